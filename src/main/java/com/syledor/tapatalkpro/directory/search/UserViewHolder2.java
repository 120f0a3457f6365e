/*
 * Caches the child views of a user row inflated from the invite name layout. SearchUserAdapter
 * sets the avatar, names, badges, description and selection icon on each bind and attaches its
 * click handler to the participates container.
 */
package com.syledor.tapatalkpro.directory.search;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syledor.tapatalksdnmcharge.activity.R;
import com.syledor.tools.roundedimageview.RoundedImageView;

public final class UserViewHolder2 extends RecyclerView.ViewHolder {
    final SearchUserAdapter adapter;
    View participatesContainer;
    RoundedImageView avatarView;
    TextView usernameText;
    ImageView vipIcon;
    ImageView ttIcon;
    TextView descriptionText;
    View participatesDivider;
    ImageView selectIcon;

    public UserViewHolder2(SearchUserAdapter adapter, View view) {
        super(view);
        this.adapter = adapter;
        this.participatesContainer = view.findViewById(R.id.participates);
        this.avatarView = ((RoundedImageView) view.findViewById(R.id.avater_bg));
        this.usernameText = ((TextView) view.findViewById(R.id.participatesUser));
        this.vipIcon = ((ImageView) view.findViewById(R.id.vip_icon));
        this.ttIcon = ((ImageView) view.findViewById(R.id.tt_icon));
        this.descriptionText = ((TextView) view.findViewById(R.id.description));
        this.participatesDivider = view.findViewById(R.id.participates_diver);
        // The divider is hidden once at creation; the adapter's binding never touches it, so
        // recycled rows stay without it.
        this.participatesDivider.setVisibility(View.INVISIBLE);
        this.selectIcon = ((ImageView) view.findViewById(R.id.select));
    }
}
