/*
 * On a successful follow action, marks the supplied profile bean as followed and redraws the list
 * held in the post's mAdapter field.
 */
package com.syledor.tapatalkpro.bean;

import com.syledor.tapatalkpro.action.follow.ActionCallback;

final class FollowedBeanCallback implements ActionCallback {
    final PostData postData;
    final ProfilesCheckFollowBean bean;

    FollowedBeanCallback(PostData postData, ProfilesCheckFollowBean bean) {
        this.postData = postData;
        this.bean = bean;
    }

    @Override
    public final void onSuccess() {
        this.bean.setIs_following(true);
        this.postData.mAdapter.notifyDataSetChanged();
    }
}
