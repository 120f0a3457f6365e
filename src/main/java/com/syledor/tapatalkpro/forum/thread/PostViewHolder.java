/*
 * Fills one recycled row with one post of a thread. The constructor finds every view, saves the
 * original paint flags and time colours, reads display settings once and sends every click to
 * onClick. bind resets the row for a PostData and attaches the post's cached body built by
 * addPostContent. It then decides which author, quote, follow, like and thank controls show, based
 * on login state, the post's flags and the optional follow bean. onClick turns the tapped view
 * into a numeric code and sends it, with the adapter position, to the callback if it implements
 * PageSelectListener.
 */
package com.syledor.tapatalkpro.forum.thread;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syledor.tapatalkpro.adapter.content.ForumContentViewBuilder;
import com.syledor.tapatalkpro.activity.vip.VipBadgeHelper;
import com.syledor.tapatalkpro.bean.Attachment;
import com.syledor.tapatalkpro.bean.AttachmentViewBuilder;
import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.PostData;
import com.syledor.tapatalkpro.bean.ProfilesCheckFollowBean;
import com.syledor.tapatalkpro.bean.Topic;
import com.syledor.tapatalkpro.chat.ChatManager;
import com.syledor.tapatalkpro.settings.SlowConnectionSettingsFragment;
import com.syledor.tapatalkpro.settings.ThemeSettings;
import com.syledor.tapatalkpro.settings.TimeFormatSettingsFragment;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tapatalkpro.util.ThemeUtils;
import com.syledor.tapatalksdnmcharge.activity.R;
import com.syledor.tools.base.BaseActivity;
import com.syledor.tools.ImageUtil;
import com.syledor.tools.roundedimageview.RoundedImageView;

public final class PostViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private BaseActivity activity;
    /**
     * Kept as passed in even when it is not a PageSelectListener; onClick checks its type on every
     * click.
     */
    private ThreadCallback listener;

    // Post view
    private View itemDivider;
    private RoundedImageView authorIcon;
    private TextView authorNameView;
    private TextView replyTimeView;
    private TextView floorNumberView;
    private TextView titleView;
    private LinearLayout contentLayout;
    private LinearLayout attachLayout;
    private ImageView onlineStatusView;
    private ImageView approveIcon;
    private ImageView likeIcon;
    private int authorPaintFlags;
    private int replyPaintFlags;
    private ColorStateList replyTextColors;
    private TextView editReasonView;
    private ImageView followIcon;
    private ImageView tapatalkIcon;
    private ImageView vipIcon;
    private TextView quoteIcon;

    private ImageView thankIcon;
    private TextView likeActionView;
    private View likeActionPoint;
    private TextView likeCountView;
    private View likeCountPoint;
    private TextView thankActionView;
    private View thankActionPoint;
    private TextView thankCountView;
    private View thankCountPoint;
    private View moderatorLogo, adminLogo, opLogo;

    /**
     * Set only in the constructor, so a holder keeps these values for its whole life. A changed
     * setting shows only in holders created afterwards.
     */
    private boolean lightTheme;
    private boolean showOption;
    private boolean showAvatar;
    private boolean showSetting;
    private boolean useRelativeTime;

    public PostViewHolder(View itemView, ThreadCallback callback) {
        super(itemView);
        // The cast requires the item view to be inflated with a BaseActivity context; any other
        // context type throws ClassCastException here.
        this.activity = (BaseActivity) itemView.getContext();
        this.listener = callback;

        itemDivider = itemView.findViewById(R.id.itemdivice);

        authorIcon = (RoundedImageView) itemView.findViewById(R.id.icon_lay);
        authorNameView = (TextView) itemView.findViewById(R.id.post_author_name);
        replyTimeView = (TextView) itemView.findViewById(R.id.post_reply_time);
        floorNumberView = (TextView) itemView.findViewById(R.id.post_reply_floornumber);
        titleView = (TextView) itemView.findViewById(R.id.topic_title);
        contentLayout = (LinearLayout) itemView.findViewById(R.id.post_content);
        attachLayout = (LinearLayout) itemView.findViewById(R.id.post_attach);
        onlineStatusView = (ImageView) itemView.findViewById(R.id.onlineStatus);
        approveIcon = (ImageView) itemView.findViewById(R.id.approve);
        likeIcon = (ImageView) itemView.findViewById(R.id.like_icon);

        // These are captured from the freshly inflated views. When the holder is recycled for a
        // live post, bind restores them to undo the strike-through and grey colour a deleted post
        // applied.
        authorPaintFlags = authorNameView.getPaintFlags();
        replyPaintFlags = replyTimeView.getPaintFlags();
        replyTextColors = replyTimeView.getTextColors();

        editReasonView = (TextView) itemView.findViewById(R.id.edit_reason);

        followIcon = (ImageView) itemView.findViewById(R.id.follow_icon);
        tapatalkIcon = (ImageView) itemView.findViewById(R.id.tapatalk_icon);
        quoteIcon = (TextView) itemView.findViewById(R.id.quote_icon);
        likeIcon = (ImageView) itemView.findViewById(R.id.like_icon);
        thankIcon = (ImageView) itemView.findViewById(R.id.thank_icon);
        likeActionView = (TextView) itemView.findViewById(R.id.like_action);
        likeActionPoint = itemView.findViewById(R.id.like_action_point);
        likeCountView = (TextView) itemView.findViewById(R.id.like_count);
        likeCountPoint = itemView.findViewById(R.id.like_count_point);
        thankActionView = (TextView) itemView.findViewById(R.id.thankuser_action);
        thankActionPoint = itemView.findViewById(R.id.thank_action_point);
        thankCountView = (TextView) itemView.findViewById(R.id.thank_count);
        thankCountPoint = itemView.findViewById(R.id.thank_count_point);
        vipIcon = (ImageView) itemView.findViewById(R.id.vip_icon);

        moderatorLogo = itemView.findViewById(R.id.moderator_logo);
        adminLogo = itemView.findViewById(R.id.admin_logo);
        opLogo = itemView.findViewById(R.id.op_logo);

        // These start visible, but bind sets each of them again from login state and post data.
        quoteIcon.setVisibility(View.VISIBLE);
        likeIcon.setVisibility(View.VISIBLE);
        likeActionView.setVisibility(View.VISIBLE);
        likeCountView.setVisibility(View.VISIBLE);


        lightTheme = ThemeSettings.isLightTheme(activity);
        showOption = ThemeSettings.isShowOption(activity);
        showAvatar = ThemeSettings.isShowAvatar(activity);
        // Reads the slow-connection setting, which bind uses as the alternative to Wi-Fi when
        // deciding whether to load avatars.
        showSetting = SlowConnectionSettingsFragment.shouldLoadAvatarOnSlowConn(activity);
        useRelativeTime = TimeFormatSettingsFragment.isSmartTimeEnabled(activity);

        likeActionView.setText(activity.getString(R.string.QuickAction_Like).toUpperCase());
        thankActionView.setText(activity.getString(R.string.QuickAction_Thanks).toUpperCase());
        quoteIcon.setTextColor(ActivityCompat.getColor(activity, R.color.text_gray_a8));
        // Every clickable part goes to this one onClick, which tells them apart by view id. This
        // includes the small point views beside the like and thank labels.
        itemView.setOnClickListener(this);
        authorNameView.setOnClickListener(this);
        authorIcon.setOnClickListener(this);
        likeIcon.setOnClickListener(this);
        quoteIcon.setOnClickListener(this);
        thankIcon.setOnClickListener(this);
        followIcon.setOnClickListener(this);
        likeActionView.setOnClickListener(this);
        thankActionView.setOnClickListener(this);
        likeCountView.setOnClickListener(this);
        thankCountView.setOnClickListener(this);

        likeActionPoint.setOnClickListener(this);
        likeCountPoint.setOnClickListener(this);
        thankActionPoint.setOnClickListener(this);
        thankCountPoint.setOnClickListener(this);

        itemView.setTag("preventautoscroll");
    }

    /**
     * Builds the post body only the first time a PostData is shown and caches it in
     * item.postContent, so scrolling back reuses the same views instead of building them again.
     * Every call, including later ones, moves that cached view into this holder's contentLayout.
     */
    private void addPostContent(ForumStatus fs, PostData item, int position) {
        if (item.postContent == null) {
            // Full width, height that wraps the content, vertical orientation: one column holding
            // the built pieces in the order buildViews returns them.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            item.postContent = new LinearLayout(activity);
            item.postContent.setLayoutParams(lp);
            item.postContent.setOrientation(LinearLayout.VERTICAL);
            ForumContentViewBuilder cvb = new ForumContentViewBuilder(activity, null, fs, true);
            View trend = null;
            // Null entries in the returned array are skipped, so only real views are added to the
            // body.
            View[] viewArray = cvb.buildViews(item.posts, item, position, false);
            for (View v : viewArray) {
                trend = v;
                if (trend != null)
                    item.postContent.addView(trend);
            }

            // Bottom attachments get their own vertical layout, which is handed to
            // item.setAttachLay. Because this sits inside the null check, they are built only once
            // per PostData, together with the body.
            if (!StringUtils.isEmptyCollection(item.getBottomAttachments())) {
                LinearLayout bottomAttLay = new LinearLayout(activity);
                ViewGroup.LayoutParams attlp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                bottomAttLay.setLayoutParams(attlp);
                bottomAttLay.setOrientation(LinearLayout.VERTICAL);
                for (Attachment toAtt : item.getBottomAttachments()) {
                    View v = new AttachmentViewBuilder().buildView(activity, fs, toAtt, item);
                    bottomAttLay.addView(v);
                }
                item.setAttachLay(bottomAttLay);
            }
        }

        // A view can have only one parent, and after recycling the cached body may still sit in
        // another holder's layout. It is removed there first; otherwise addView throws
        // IllegalStateException.
        if (item.postContent.getParent() != null) {
            LinearLayout ll = (LinearLayout) item.postContent.getParent();
            ll.removeView(item.postContent);
        }
        contentLayout.addView(item.postContent);
    }

    /**
     * Always makes the icon visible and only chooses between the followed and not-followed
     * drawables, so callers that want it hidden must not call this.
     */
    private static void setFollowIcon(boolean isFollow, ImageView iconView) {
        iconView.setVisibility(View.VISIBLE);
        if (isFollow) {
            iconView.setImageResource(R.drawable.profile_followed);
        } else {
            iconView.setImageResource(R.drawable.profile_follow);
        }
    }

    /**
     * Rewrites every part of the row because the holder may have shown another post before. Order
     * matters where later steps read earlier results: the like and thank points read the quote
     * icon's visibility. topicData is read for the floor-1 title and the quote check, and fs for
     * content, avatar and login checks.
     */
    final void bind(final PostData postData, final int pos, int floorNum,
                    final Topic topicData, final ForumStatus fs,
                    final ProfilesCheckFollowBean checkFollowBean, boolean isOldThemePost) {
        // Both containers are cleared first so views left by the post this holder showed before do
        // not remain.
        contentLayout.removeAllViews();
        attachLayout.removeAllViews();

        // A deleted post gets a grey, struck-through author and time. Any other post gets the
        // saved flags and time colour back, and its author colour is reapplied from the theme just
        // below.
        if (postData.isDeleted) {
            authorNameView.setTextColor(Color.GRAY);
            replyTimeView.setTextColor(Color.GRAY);
            authorNameView.setPaintFlags(authorNameView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            replyTimeView.setPaintFlags(replyTimeView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            authorNameView.setPaintFlags(authorPaintFlags);
            replyTimeView.setPaintFlags(replyPaintFlags);
            replyTimeView.setTextColor(replyTextColors);
        }
        // Falls back to the login name when the display name is empty. The same fallback is used
        // later for the follow bean and the OP check.
        if (!StringUtils.isEmpty(postData.authorDisplayName))
            authorNameView.setText(postData.authorDisplayName);
        else
            authorNameView.setText(postData.authorName);
        if (!postData.isDeleted)
            ThemeUtils.setTextThemeColor(activity, authorNameView);
        // The avatar block below can override this and hide the online mark when avatars are not
        // shown.
        if (postData.isOnline) {
            this.onlineStatusView.setVisibility(View.VISIBLE);
            this.onlineStatusView.setImageResource(R.drawable.online);
        } else
            this.onlineStatusView.setVisibility(View.GONE);

        // A post whose isApprove flag is false shows the waiting icon.
        if (!postData.isApprove) {
            this.approveIcon.setVisibility(View.VISIBLE);
            approveIcon.setImageResource(R.drawable.topic_wait);
        } else
            this.approveIcon.setVisibility(View.GONE);
        // Example: floorNum 3 shows "#3" and hides the title; only floorNum 1 shows the topic
        // title.
        floorNumberView.setText("#" + floorNum);
        if (floorNum == 1) {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(topicData.getTitle());
        } else
            titleView.setVisibility(View.GONE);
        // A zero timestamp falls back to the post's replyTime text as is. Otherwise the time is
        // shown as an absolute or a relative time, depending on the setting read at construction.
        if (postData.timeStamp != 0) {
            if (!useRelativeTime) {
                replyTimeView.setText(StringUtils.getFormattedTime(activity, postData.timeStamp));
            } else {
                replyTimeView.setText(StringUtils.getSmartTime(activity, postData.timeStamp));
            }
        } else
            replyTimeView.setText(postData.replyTime);
        // An exception in any step of this block skips the rest of it and is only printed; the
        // identity and OP logos after the block are still set.
        try {
            if (postData.edit_time != 0) {
                // The text is built from the "last edit by" string, the editor's name and the
                // relative edit time. A null edit_reason leaves off the ": reason" suffix.
                String editReason = activity.getResources().getString(
                        R.string.edit_reason_last_edit_by)
                        + postData.edit_name
                        + " "
                        + StringUtils.getSmartTime(activity, postData.edit_time)
                        + (postData.edit_reason == null ? "" : (": " + postData.edit_reason));
                // The text is wrapped in small italic markup coloured with the forum title colour
                // and rendered through Html.fromHtml.
                String txt = "<small><i><font color=\"" + activity.getResources().getColor(R.color.forum_title_color) + "\">" + editReason + "</font><i></small>";
                editReasonView.setText(Html.fromHtml(txt));
                editReasonView.setVisibility(View.VISIBLE);
            } else
                editReasonView.setVisibility(View.GONE);

            addPostContent(fs, postData, pos);
            // Attachments are added only when the attach view exists and has at least one child.
            // Like the body, it is first detached from any earlier parent.
            if (postData.attach != null && postData.attach.getChildCount() > 0) {
                if (postData.attach.getParent() != null) {
                    LinearLayout ll = (LinearLayout) postData.attach.getParent();
                    ll.removeView(postData.attach);
                }
                attachLayout.addView(postData.attach);
            }
            // Old-theme posts take the theme background; all other posts get a fixed light or dark
            // colour depending on lightTheme.
            if (isOldThemePost) {
                ThemeUtils.setThemeBackground(activity, itemView);
            } else if (lightTheme)
                itemView.setBackgroundColor(ActivityCompat.getColor(activity, R.color.white_f8f8f8));
            else
                itemView.setBackgroundColor(ActivityCompat.getColor(activity, R.color.background_black_2f3132));

            // Avatars load only when showAvatar is on and either the slow-connection setting
            // allows it or the network is Wi-Fi. For example, with avatars on, the setting off and
            // mobile data, both the avatar and the online mark are hidden. The default drawable
            // follows the theme.
            if (showAvatar && (showSetting || com.syledor.tools.net.NetworkUtil.getNetworkType(activity) == android.net.ConnectivityManager.TYPE_WIFI)) {
                this.authorIcon.setVisibility(View.VISIBLE);
                this.onlineStatusView.setVisibility(postData.isOnline ? View.VISIBLE : View.GONE);
                ImageUtil.loadUserAvatar(
                        fs.getId(),
                        postData.getAuthorId(),
                        postData.getIcon_url(), authorIcon,
                        lightTheme ? R.drawable.default_avatar
                                : R.drawable.default_avatar_dark);
            } else {
                this.authorIcon.setVisibility(View.GONE);
                this.onlineStatusView.setVisibility(View.GONE);
            }

            // Quoting needs a login. When topicData.isAnn() and fs.isVB() are both true, the quote
            // icon stays hidden even when logged in.
            if (fs.isLogin()) {
                quoteIcon.setVisibility(View.VISIBLE);
                if (topicData.isAnn() && fs.isVB())
                    quoteIcon.setVisibility(View.GONE);
            } else
                quoteIcon.setVisibility(View.GONE);

            // Follow, Tapatalk and VIP icons are hidden first, so with a null checkFollowBean all
            // three stay hidden.
            followIcon.setVisibility(View.GONE);
            tapatalkIcon.setVisibility(View.GONE);
            vipIcon.setVisibility(View.GONE);
            if (checkFollowBean != null) {
                // An empty bean name is filled with the post's display name, or the login name
                // when that is empty. This writes into the caller's bean, so the name stays set
                // after this bind.
                if (StringUtils.isEmpty(checkFollowBean.getDisplay_name())) {
                    if (!StringUtils.isEmpty(postData.authorDisplayName))
                        checkFollowBean.setDisplay_name(postData.authorDisplayName);
                    else
                        checkFollowBean.setDisplay_name(postData.authorName);
                }
                // When isTid() is true and the target is the current chat user, no follow icon is
                // shown. In every other case setFollowIcon shows it in the bean's following state.
                if (checkFollowBean.isTid()) {
                    if (ChatManager.getInstance().isCurrentUser(checkFollowBean.getTarget_au_id())) {
                        followIcon.setVisibility(View.GONE);
                    } else {
                        setFollowIcon(checkFollowBean.isIs_following(), followIcon);
                    }
                } else {
                    setFollowIcon(checkFollowBean.isIs_following(), followIcon);
                }

                if (checkFollowBean.isTid()) {
                    tapatalkIcon.setVisibility(View.VISIBLE);
                } else {
                    tapatalkIcon.setVisibility(View.GONE);
                }
                // A VIP status that is non-empty and not "0" replaces the Tapatalk icon with the
                // VIP badge. An empty status or "0" keeps the Tapatalk icon as decided just above.
                if (!StringUtils.isEmpty(checkFollowBean.getVipStatus()) && !checkFollowBean.getVipStatus().equals("0")) {
                    tapatalkIcon.setVisibility(View.GONE);
                    vipIcon.setVisibility(View.VISIBLE);
                    VipBadgeHelper.loadVipIcon(activity, vipIcon);
                } else {
                    vipIcon.setVisibility(View.GONE);
                }
            }

            // Logged-out users see no like or thank controls at all.
            if (!fs.isLogin()) {
                thankActionView.setVisibility(View.GONE);
                thankActionPoint.setVisibility(View.GONE);
                thankCountView.setVisibility(View.GONE);
                thankCountPoint.setVisibility(View.GONE);
                thankIcon.setVisibility(View.GONE);

                likeActionView.setVisibility(View.GONE);
                likeActionPoint.setVisibility(View.GONE);
                likeIcon.setVisibility(View.GONE);
                likeCountView.setVisibility(View.GONE);
                likeCountPoint.setVisibility(View.GONE);
            } else {

                // Like views
                if (postData.isCanLike() || postData.isLike()) {
                    likeActionView.setVisibility(View.VISIBLE);
                    likeActionPoint.setVisibility(View.VISIBLE);
                    if (postData.isLike()) {
                        likeIcon.setImageResource(R.drawable.thread_liked);
                        likeActionView.setTextColor(ActivityCompat.getColor(itemView.getContext(), R.color.text_blue_14B6DA));
                        likeCountView.setTextColor(ActivityCompat.getColor(itemView.getContext(), R.color.text_blue_14B6DA));
                        if (postData.isDisableUnlike) {
                            likeActionView.setVisibility(View.GONE);
                            likeActionPoint.setVisibility(View.GONE);
                        }
                    } else {
                        likeIcon.setImageResource(R.drawable.thread_like);
                        likeActionView.setTextColor(ActivityCompat.getColor(itemView.getContext(), R.color.text_gray_a8));
                        likeCountView.setTextColor(ActivityCompat.getColor(itemView.getContext(), R.color.text_gray_a8));
                    }
                } else {
                    likeIcon.setImageResource(R.drawable.thread_like);
                    likeCountView.setTextColor(ActivityCompat.getColor(itemView.getContext(), R.color.text_gray_a8));
                    likeActionView.setVisibility(View.GONE);
                    likeActionPoint.setVisibility(View.GONE);
                }

                // The like icon and count depend only on the number of likers. For example, 2
                // likers shows "2" with the icon, and 0 likers hides both even when liking is
                // allowed. The point beside the count shows only when the quote icon, decided
                // earlier, is visible.
                if (postData.getLikeUsers().size() > 0) {
                    likeIcon.setVisibility(View.VISIBLE);
                    likeCountView.setVisibility(View.VISIBLE);
                    likeCountView.setText(String.valueOf(postData.getLikeUsers().size()));
                    if (quoteIcon.getVisibility() == View.VISIBLE)
                        likeCountPoint.setVisibility(View.VISIBLE);
                    else
                        likeCountPoint.setVisibility(View.GONE);
                } else {
                    likeCountView.setVisibility(View.GONE);
                    likeIcon.setVisibility(View.GONE);
                    likeCountPoint.setVisibility(View.GONE);
                }


                // Same rule as for likes: the thank label shows when the post can be thanked or
                // already is, and blue marks an existing thank.
                if (postData.isCanThank() || postData.isThank()) {
                    thankActionView.setVisibility(View.VISIBLE);
                    thankActionPoint.setVisibility(View.VISIBLE);
                    if (postData.isThank()) {
                        thankActionPoint.setVisibility(View.VISIBLE);
                        thankActionView.setTextColor(ActivityCompat.getColor(itemView.getContext(), R.color.text_blue_14B6DA));
                        thankCountView.setTextColor(ActivityCompat.getColor(itemView.getContext(), R.color.text_blue_14B6DA));
                        thankIcon.setImageResource(R.drawable.thread_thanked);
                    } else {
                        thankActionView.setTextColor(ActivityCompat.getColor(itemView.getContext(), R.color.text_gray_a8));
                        thankCountView.setTextColor(ActivityCompat.getColor(itemView.getContext(), R.color.text_gray_a8));
                        thankIcon.setImageResource(R.drawable.thread_thank);
                    }
                } else {
                    thankIcon.setImageResource(R.drawable.thread_thank);
                    thankCountView.setTextColor(ActivityCompat.getColor(itemView.getContext(), R.color.text_gray_a8));
                    thankActionView.setVisibility(View.GONE);
                    thankActionPoint.setVisibility(View.GONE);
                }

                // Unlike the like icon, the thank icon needs both at least one thanker and a
                // visible quote icon. For example, 3 thankers with quoting hidden shows the count
                // "3" with no icon or point.
                if (postData.getThanksUsers().size() > 0) {
                    thankCountView.setVisibility(View.VISIBLE);
                    thankCountView.setText(String.valueOf(postData.getThanksUsers().size()));
                    if (quoteIcon.getVisibility() == View.VISIBLE) {
                        thankIcon.setVisibility(View.VISIBLE);
                        thankCountPoint.setVisibility(View.VISIBLE);
                    } else {
                        thankIcon.setVisibility(View.GONE);
                        thankCountPoint.setVisibility(View.GONE);
                    }
                } else {
                    thankIcon.setVisibility(View.GONE);
                    thankCountView.setVisibility(View.GONE);
                    thankCountPoint.setVisibility(View.GONE);
                }


            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Identity 0 hides both staff logos, 1 shows the moderator logo and 2 shows the admin
        // logo. Any other value leaves whatever an earlier bind of this holder set.
        switch (postData.getUserIndentity()) {
            case 0:
                adminLogo.setVisibility(View.GONE);
                moderatorLogo.setVisibility(View.GONE);
                break;
            case 1:
                moderatorLogo.setVisibility(View.VISIBLE);
                adminLogo.setVisibility(View.GONE);
                break;
            case 2:
                moderatorLogo.setVisibility(View.GONE);
                adminLogo.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
        // The OP logo shows when the post author's name equals the topic's author display name or
        // author name. A null post author name leaves the logo as it was, and a null topicData
        // hides it.
        if (topicData != null) {
            String postAuthorName;
            if (!StringUtils.isEmpty(postData.authorDisplayName))
                postAuthorName = postData.authorDisplayName;
            else
                postAuthorName = postData.authorName;

            if (postAuthorName != null) {
                if (postAuthorName.equals(topicData.getAuthorDisplayName())
                        || postAuthorName.equals(topicData.getAuthorName()))
                    opLogo.setVisibility(View.VISIBLE);
                else opLogo.setVisibility(View.GONE);
            }
        } else
            opLogo.setVisibility(View.GONE);
    }

    @Override
    public final void onClick(View v) {
        // Clicks are ignored unless the callback implements PageSelectListener. Views that act as
        // one control share a code; for example, the like icon, count and count point all send 5.
        // Any id not listed, such as the row itself, sends 7. The position is read at click time.
        if (listener instanceof PageSelectListener) {
            switch (v.getId()) {
                case R.id.icon_lay:
                case R.id.post_author_name:
                    ((PageSelectListener) listener).onPageRangeChange(0, getAdapterPosition());
                    break;
                case R.id.like_action:
                case R.id.like_action_point:
                    ((PageSelectListener) listener).onPageRangeChange(1, getAdapterPosition());
                    break;
                case R.id.thankuser_action:
                case R.id.thank_action_point:
                    ((PageSelectListener) listener).onPageRangeChange(3, getAdapterPosition());
                    break;
                case R.id.quote_icon:
                    ((PageSelectListener) listener).onPageRangeChange(2, getAdapterPosition());
                    break;
                case R.id.follow_icon:
                    ((PageSelectListener) listener).onPageRangeChange(4, getAdapterPosition());
                    break;
                case R.id.like_icon:
                case R.id.like_count:
                case R.id.like_count_point:
                    ((PageSelectListener) listener).onPageRangeChange(5, getAdapterPosition());
                    break;
                case R.id.thank_icon:
                case R.id.thank_count:
                case R.id.thank_count_point:
                    ((PageSelectListener) listener).onPageRangeChange(6, getAdapterPosition());
                    break;
                default:
                    ((PageSelectListener) listener).onPageRangeChange(7, getAdapterPosition());
                    break;
            }
        }
    }
}
