/*
 * Describes one forum account from a public profile and renders it as a row of a list. getView
 * follows the view-holder pattern: for a fresh row it inflates layout_person_item, looks up the
 * child views once and stores them in a PostUserViewHolder kept in the view tag, and a recycled
 * row reuses that holder. Each call then rebinds the avatar, name, forum name and role logos from
 * the given account, so a reused row does not keep the previous account's values. The other
 * members are plain accessors for fields set elsewhere.
 */
package com.syledor.tapatalkpro.bean;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.syledor.tapatalkpro.ui.FollowButton;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tapatalkpro.util.ThemeUtils;
import com.syledor.tapatalkpro.view.TtfTypeTextView;
import com.syledor.tapatalksdnmcharge.activity.R;
import com.syledor.tools.ImageUtil;
import com.syledor.tools.roundedimageview.RoundedImageView;

import java.io.Serializable;

public class PublicProfilesForumAccount implements Serializable {
    private static final long serialVersionUID = -8483626313747975491L;
    private int userAuEmail;
    private String displayName;
    private String username;
    private String auid;
    private int siteType;
    private String avatar;
    private int post = 0;
    private String url;
    private String uid;
    private String forumName;
    private int status;
    private int hide;
    private int feed;
    private int listOrder;
    private String fid;
    private String created;
    private String updated;
    private String email;

    /**
     * Returns the row for forumAccount and reuses view when it is non-null. A non-null view must
     * have come from this method, because its tag is cast to PostUserViewHolder.
     */
    public static View getView(View view, PublicProfilesForumAccount forumAccount, LayoutInflater inflater, int pos,
                               ViewGroup pnt, Context context) {
        PostUserViewHolder holder;

        if (view == null) {
            holder = new PostUserViewHolder();
            // Inflates with attachToRoot false so the list attaches the row itself, while pnt
            // still supplies the layout params.
            view = inflater.inflate(R.layout.layout_person_item, pnt, false);
            holder.avatarView = (RoundedImageView) view.findViewById(R.id.person_item_avatar);
            holder.infoView = (TtfTypeTextView) view.findViewById(R.id.person_item_forum_name);
            holder.nameView = (TtfTypeTextView) view.findViewById(R.id.person_item_username);
            holder.badgeView = (ImageView) view.findViewById(R.id.person_item_arrowicon);
            holder.followButton = (FollowButton) view.findViewById(R.id.person_item_follow);
            holder.arrowView = (ImageView) view.findViewById(R.id.person_item_vip_img);
            holder.dividerView = view.findViewById(R.id.person_item_divider);
            holder.contentView = view.findViewById(R.id.moderator_logo);
            holder.footerView = view.findViewById(R.id.admin_logo);
            // These two visibilities are set only at inflation and are not changed by later binds,
            // so they hold for the row's whole life.
            holder.badgeView.setVisibility(View.VISIBLE);
            holder.followButton.setVisibility(View.GONE);
            view.setTag(holder);
        } else {
            holder = (PostUserViewHolder) view.getTag();
        }

        // The divider and the avatar placeholder are chosen by theme on each bind, so a reused row
        // follows the theme that is current at bind time.
        holder.dividerView.setBackgroundResource(ThemeUtils.selectByTheme(context, R.drawable.forum_item_diver, R.drawable.forum_item_diver_dark));
        holder.arrowView.setVisibility(View.GONE);
        holder.badgeView.setImageResource(R.drawable.chat_arrow);
        ImageUtil.loadImageWithPlaceholder(context, forumAccount.getAvatar(), holder.avatarView, ThemeUtils.selectByTheme(context, R.drawable.default_avatar, R.drawable.default_avatar_dark));
        // A null, empty or "0" uid is shown with the guest label. Otherwise the username is used
        // first, then the display name, then the guest label: uid "15" with an empty username and
        // display name "mod_team" shows "mod_team".
        if (forumAccount.getUid() == null || "0".equals(forumAccount.getUid()) || StringUtils.isEmpty((CharSequence) forumAccount.getUid())) {
            holder.nameView.setText(context.getString(R.string.fav_guest_label));

        } else {
            if (!StringUtils.isEmpty((CharSequence) forumAccount.getUsername())) {
                holder.nameView.setText(forumAccount.getUsername());
            } else {
                if (!StringUtils.isEmpty((CharSequence) forumAccount.getDisplayName())) {
                    holder.nameView.setText(forumAccount.getDisplayName());
                } else {
                    holder.nameView.setText(context.getString(R.string.fav_guest_label));
                }
            }
        }
        holder.infoView.setText(forumAccount.getForumName());


        // 1 shows the moderator logo, 2 the admin logo
        switch (forumAccount.getUserIdentity()){
            case 1:
                holder.contentView.setVisibility(View.VISIBLE);
                holder.footerView.setVisibility(View.GONE);
                break;
            case 2:
                holder.contentView.setVisibility(View.GONE);
                holder.footerView.setVisibility(View.VISIBLE);
                break;
            // Any other value, including the default 0, hides both logos. Setting both
            // visibilities in every branch matters, because a recycled row could otherwise still
            // show the logo of its previous account.
            default:
                holder.contentView.setVisibility(View.GONE);
                holder.footerView.setVisibility(View.GONE);
                break;
        }

        return view;
    }

    /**
     * Defaults to 0, which falls to the switch's default branch and shows no role logo.
     */
    private int userIdentity = 0;

    public String getAuid() {
        return auid;
    }

    public void setAuid(String auid) {
        this.auid = auid;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public int getFeed() {
        return feed;
    }

    public void setFeed(int feed) {
        this.feed = feed;
    }

    public String getFid() {
        return fid;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public String getForumName() {
        return forumName;
    }

    public void setForumName(String forumName) {
        this.forumName = forumName;
    }

    public int getHide() {
        return hide;
    }

    public void setHide(int hide) {
        this.hide = hide;
    }

    public int getListOrder() {
        return listOrder;
    }

    public void setListOrder(int listOrder) {
        this.listOrder = listOrder;
    }

    public int getPost() {
        return post;
    }

    public void setPost(int post) {
        this.post = post;
    }

    public int getSiteType() {
        return siteType;
    }

    public void setSiteType(int siteType) {
        this.siteType = siteType;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUpdated() {
        return updated;
    }

    public void setUpdated(String updated) {
        this.updated = updated;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getUserAuEmail() {
        return userAuEmail;
    }

    public void setUserAuEmail(int userAuEmail) {
        this.userAuEmail = userAuEmail;
    }

    public int getUserIdentity() {
        return userIdentity;
    }

    public void setUserIdentity(int userIdentity) {
        this.userIdentity = userIdentity;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
