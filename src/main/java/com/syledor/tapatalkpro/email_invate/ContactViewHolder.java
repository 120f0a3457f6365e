package com.syledor.tapatalkpro.email_invate;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syledor.tapatalkpro.ui.FollowButton;
import com.syledor.tapatalksdnmcharge.activity.R;

/**
 * A contact row (layout_person_item): avatar, name, e-mail address in the second line, and the
 * selection shown on the follow button (follow for contacts with an account, invite for the
 * others). Type 3, an account already followed, can't be selected. A tap selects or deselects.
 */
public class ContactViewHolder extends RecyclerView.ViewHolder {
    final ImageView avatarView;
    final TextView nameText;
    final TextView emailText;
    final FollowButton followButton;

    public ContactViewHolder(View view, int viewType, final ContactInviteAdapter adapter) {
        super(view);
        avatarView = (ImageView) view.findViewById(R.id.person_item_avatar);
        nameText = (TextView) view.findViewById(R.id.person_item_username);
        emailText = (TextView) view.findViewById(R.id.person_item_forum_name);
        followButton = (FollowButton) view.findViewById(R.id.person_item_follow);
        emailText.setVisibility(View.VISIBLE);
        followButton.setVisibility(View.VISIBLE);
        View arrow = view.findViewById(R.id.person_item_arrowicon);
        if (arrow != null) {
            arrow.setVisibility(View.GONE);
        }
        if (viewType == 3) {
            followButton.setFollow(true);
            followButton.setEnabled(false);
            return;
        }
        View.OnClickListener toggle = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = getAdapterPosition();
                if (position != RecyclerView.NO_POSITION) {
                    adapter.toggleSelection(position);
                }
            }
        };
        view.setOnClickListener(toggle);
        followButton.setOnClickListener(toggle);
    }
}
