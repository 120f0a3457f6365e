package com.syledor.tapatalkpro.follow;

import android.view.View;

/**
 * Taps on a user row of FollowAdapter: the row, its avatar, its follow button. position is the
 * adapter position (-1 while the row is being rebound).
 */
public interface FollowListener {
    void onItemClicked(int position, View view);

    void onAvatarClicked(int position, View view);

    void onFollowClicked(int position, View view);
}
