/*
 * Holds one user row in a RecyclerView list: avatar, name, forum name, a VIP or Tapatalk badge and
 * a follow button. The constructor looks up the views, picks the theme's default avatar and, when
 * a listener is given, routes taps on the row and on the follow button to it with the current
 * adapter position. bind fills the views from a UserBean and reads follow state from the shared
 * subforum cache.
 */
package com.syledor.tapatalkpro.directory.search;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syledor.tapatalkpro.activity.vip.VipBadgeHelper;
import com.syledor.tapatalkpro.bean.UserBean;
import com.syledor.tapatalkpro.cache.SubforumCache2;
import com.syledor.tapatalkpro.settings.ThemeSettings;
import com.syledor.tapatalkpro.ui.FollowButton;
import com.syledor.tapatalkpro.util.ViewClickListener;
import com.syledor.tapatalksdnmcharge.activity.R;
import com.syledor.tools.ImageUtil;

final class SimpleUserViewHolder extends RecyclerView.ViewHolder {

    private FollowButton follow;
    private TextView username;
    private TextView forumName;
    private ImageView vipImage;
    private ImageView tapaUserImage;
    private ImageView avatar;

    /**
     * Chosen once from the theme at construction and used as the avatar placeholder on every bind.
     */
    private int defaultAvatarRes;

    SimpleUserViewHolder(View itemView, final ViewClickListener listener) {
        super(itemView);

        avatar = (ImageView) itemView.findViewById(R.id.person_item_avatar);
        follow = (FollowButton) itemView.findViewById(R.id.person_item_follow);
        username = (TextView) itemView.findViewById(R.id.person_item_username);
        vipImage = (ImageView) itemView.findViewById(R.id.person_item_vip_img);
        forumName = (TextView) itemView.findViewById(R.id.person_item_forum_name);
        tapaUserImage = (ImageView) itemView.findViewById(R.id.person_item_tapauser_img);

        defaultAvatarRes = ThemeSettings.isLightTheme(itemView.getContext()) ? R.drawable.default_avatar : R.drawable.default_avatar_dark;
        // The follow button is always shown in this row.
        follow.setVisibility(View.VISIBLE);

        // Without a listener neither the row nor the follow button reacts to taps.
        if (listener != null) {
            follow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read at click time, so it stays right after items move.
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
    }

    final void bind(UserBean bean) {
        // The avatar always comes from the Tapatalk avatar URL.
        ImageUtil.loadImageWithPlaceholder(itemView.getContext(), bean.getTapaAvatarUrl(), avatar, defaultAvatarRes);
        username.setText(bean.getTTUserNameOrUserName());
        forumName.setText(bean.getForumName());

        // A VIP badge wins over the Tapatalk badge; every branch sets each badge's visibility so a
        // reused row drops the previous user's badges.
        if (bean.isVip()) {
            vipImage.setVisibility(View.VISIBLE);
            VipBadgeHelper.loadVipIcon(itemView.getContext(), vipImage);
            tapaUserImage.setVisibility(View.GONE);
        } else {
            vipImage.setVisibility(View.GONE);
            if (bean.isTapaUser()) {
                tapaUserImage.setVisibility(View.VISIBLE);
            } else {
                tapaUserImage.setVisibility(View.GONE);
            }
        }
        // Follow state comes from the shared cache at bind time and is not updated later by this
        // holder.
        follow.setFollow(SubforumCache2.getInstance().isFollowing(bean));
    }
}
