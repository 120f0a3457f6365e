/*
 * On a successful follow action, sets the follow flag on the profile bean it was constructed with
 * and redraws the given ThreadAdapter.
 */
package com.syledor.tapatalkpro.bean;

import com.syledor.tapatalkpro.action.follow.ActionCallback;
import com.syledor.tapatalkpro.forum.thread.ThreadAdapter;

final class FollowedAdapterCallback implements ActionCallback {
    final PostData postData;
    final ProfilesCheckFollowBean bean;
    final ThreadAdapter adapter;

    FollowedAdapterCallback(PostData postData, ProfilesCheckFollowBean bean, ThreadAdapter adapter) {
        this.postData = postData;
        this.bean = bean;
        this.adapter = adapter;
    }

    @Override
    public final void onSuccess() {
        // The flag is set before the redraw so the refreshed rows read the new value.
        this.bean.setIs_following(true);
        this.adapter.notifyDataSetChanged();
    }
}
