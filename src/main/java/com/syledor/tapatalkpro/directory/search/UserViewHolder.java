/*
 * Holds one row of a grouped user list whose group names appear as section headers. The
 * constructor finds the views, picks the theme's default avatar, reads the signed-in user's id
 * once and, when a listener is given, passes taps on the row and the follow button to it with the
 * current adapter position. bind shows the group header when the row's group name differs from the
 * name it is given, draws the user in one of two ways by group, sets the VIP or Tapatalk badge and
 * hides the follow button for blocked users and for the signed-in user. Every visibility is set on
 * each bind because rows are reused.
 */
package com.syledor.tapatalkpro.directory.search;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syledor.tapatalkpro.activity.vip.VipBadgeHelper;
import com.syledor.tapatalkpro.bean.NamedUserBean;
import com.syledor.tapatalkpro.bean.UserBean;
import com.syledor.tapatalkpro.bean.UserSession;
import com.syledor.tapatalkpro.cache.SubforumCache2;
import com.syledor.tapatalkpro.settings.ThemeSettings;
import com.syledor.tapatalkpro.ui.FollowButton;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tapatalkpro.util.ViewClickListener;
import com.syledor.tapatalksdnmcharge.activity.R;
import com.syledor.tools.ImageUtil;

final class UserViewHolder extends RecyclerView.ViewHolder {

    private FollowButton follow;
    private TextView username;
    private TextView forumName;
    private TextView forumNameView;
    private ImageView vipImage;
    private ImageView tapaUserImage;
    private ImageView avatar;
    private View topView;
    private View divider;

    private int defaultAvatarRes;
    /**
     * Read once when the holder is built and compared with each bound user's id.
     */
    private int currentUserId;
    /**
     * Name of the group whose rows show Tapatalk identity first.
     */
    private String helloText;

    UserViewHolder(View itemView, final ViewClickListener listener) {
        super(itemView);

        avatar = (ImageView) itemView.findViewById(R.id.person_item_avatar);
        follow = (FollowButton) itemView.findViewById(R.id.person_item_follow);
        username = (TextView) itemView.findViewById(R.id.person_item_username);
        forumName = (TextView) itemView.findViewById(R.id.person_item_forum_name);
        vipImage = (ImageView) itemView.findViewById(R.id.person_item_vip_img);
        forumNameView = (TextView) itemView.findViewById(R.id.forum_name);
        tapaUserImage = (ImageView) itemView.findViewById(R.id.person_item_tapauser_img);
        topView = itemView.findViewById(R.id.top);
        divider = itemView.findViewById(R.id.divider);

        defaultAvatarRes = ThemeSettings.isLightTheme(itemView.getContext()) ? R.drawable.default_avatar : R.drawable.default_avatar_dark;
        follow.setVisibility(View.VISIBLE);

        helloText = itemView.getContext().getString(R.string.hello_tapatalk);
        // The subline starts hidden; bind shows it only when the user has a forum name.
        forumName.setVisibility(View.GONE);

        // Without a listener neither the row nor the follow button reacts to taps.
        if (listener != null) {
            follow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onViewClick(view, getAdapterPosition());
                }
            });

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onViewClick(view, getAdapterPosition());
                }
            });
        }

        currentUserId = UserSession.getInstance().getAuid();
    }

    public final void bind(int position, NamedUserBean bean, String currentName) {
        UserBean userBean = bean.getUser();

        // Example: group "ForumA" with currentName "ForumA" hides the header; with "Tapatalk" it
        // shows "ForumA". A null group name never shows a header.
        if (bean.getName() != null && !bean.getName().equals(currentName)) {
            topView.setVisibility(View.VISIBLE);
            divider.setVisibility(View.VISIBLE);
            forumNameView.setVisibility(View.VISIBLE);
            forumNameView.setText(bean.getName());
        } else {
            forumNameView.setVisibility(View.GONE);
            topView.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
        }

        // The first row keeps its header text and divider but never shows the top view.
        if (position == 0) {
            topView.setVisibility(View.GONE);
        }

        // In the hello group the row shows the Tapatalk avatar and name, and the subline reads
        // "forum name · forum" (for example "bob · ForumA").
        if (bean.getName() != null && bean.getName().equalsIgnoreCase(helloText)) {
            ImageUtil.loadImageWithPlaceholder(itemView.getContext(), userBean.getTapaAvatarUrl(), avatar, defaultAvatarRes);
            username.setText(userBean.getTTUserNameOrUserName());
            if (StringUtils.notEmpty(userBean.getForumName())) {
                forumName.setText(userBean.getUsernameOrTTUserName() + " · " + userBean.getForumName());
                forumName.setVisibility(View.VISIBLE);
            } else {
                forumName.setVisibility(View.GONE);
            }
        } else {
            // In any other group the row shows the forum avatar and forum name, with only the
            // forum as subline.
            ImageUtil.loadImageWithPlaceholder(itemView.getContext(), userBean.getForumAvatarUrl(), avatar, defaultAvatarRes);
            username.setText(userBean.getUsernameOrTTUserName());
            if (StringUtils.notEmpty(userBean.getForumName())) {
                forumName.setText(userBean.getForumName());
                forumName.setVisibility(View.VISIBLE);
            } else {
                forumName.setVisibility(View.GONE);
            }
        }

        // A VIP badge wins over the Tapatalk badge.
        if (userBean.isVip()) {
            vipImage.setVisibility(View.VISIBLE);
            VipBadgeHelper.loadVipIcon(itemView.getContext(), vipImage);
            tapaUserImage.setVisibility(View.GONE);
        } else {
            vipImage.setVisibility(View.GONE);
            if (userBean.isTapaUser()) {
                tapaUserImage.setVisibility(View.VISIBLE);
            } else {
                tapaUserImage.setVisibility(View.GONE);
            }
        }
        // Example: a blocked user, or one whose id equals the signed-in id, gets no follow button;
        // anyone else gets it with state from the shared cache.
        if (!userBean.isBlocked() && userBean.getAuid() != currentUserId) {
            follow.setVisibility(View.VISIBLE);
            follow.setFollow(SubforumCache2.getInstance().isFollowing(userBean));
        } else {
            follow.setVisibility(View.GONE);
        }
    }
}
