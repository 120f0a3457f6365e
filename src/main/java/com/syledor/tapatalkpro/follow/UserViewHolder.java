/*
 * Looks up the views of one user row for FollowAdapter to fill. When the adapter already has a
 * listener, clicks on the row, the avatar and the follow button go to that listener along with the
 * holder's position at the moment of the click. The listener is read only once, here, so one set
 * later leaves existing holders with no click handling.
 */
package com.syledor.tapatalkpro.follow;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syledor.tapatalkpro.activity.vip.VipBadgeHelper;
import com.syledor.tapatalkpro.ui.FollowButton;
import com.syledor.tapatalksdnmcharge.activity.R;

public final class UserViewHolder extends RecyclerView.ViewHolder {

    ImageView avatar;
    FollowButton followButton;
    TextView usernameView;
    ImageView vipImage;
    ImageView tapaUserImage;
    TextView forumNameView;
    View rootView;
    final com.syledor.tapatalkpro.follow.FollowAdapter adapter;

    public UserViewHolder(final com.syledor.tapatalkpro.follow.FollowAdapter adapter, View rootView) {
        super(rootView);
        this.adapter = adapter;
        this.rootView = rootView;
        avatar = (ImageView) rootView.findViewById(R.id.person_item_avatar);
        followButton = (FollowButton) rootView.findViewById(R.id.person_item_follow);
        usernameView = (TextView) rootView.findViewById(R.id.person_item_username);
        vipImage = (ImageView) rootView.findViewById(R.id.person_item_vip_img);
        forumNameView = (TextView) rootView.findViewById(R.id.person_item_forum_name);
        tapaUserImage = (ImageView) rootView.findViewById(R.id.person_item_tapauser_img);
        // getAdapterPosition runs inside each handler, so it reports the row's current position
        // rather than the one it had when the holder was created. The VIP icon is loaded only on
        // this branch.
        if (adapter.listener != null) {
            rootView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    adapter.listener.onItemClicked(getAdapterPosition(), view);
                }
            });
            avatar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    adapter.listener.onAvatarClicked(getAdapterPosition(), view);
                }
            });
            followButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    adapter.listener.onFollowClicked(getAdapterPosition(), view);
                }
            });
            VipBadgeHelper.loadVipIcon(adapter.activity, vipImage);
        }
    }

}
