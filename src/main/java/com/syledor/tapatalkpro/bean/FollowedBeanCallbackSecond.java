/*
 * Same as FollowedBeanCallback: on success it flags the given profile bean as followed, then
 * redraws through the post's mAdapter field.
 */
package com.syledor.tapatalkpro.bean;

import com.syledor.tapatalkpro.action.follow.ActionCallback;

final class FollowedBeanCallbackSecond implements ActionCallback {
    final PostData postData;
    final ProfilesCheckFollowBean bean;

    FollowedBeanCallbackSecond(PostData postData, ProfilesCheckFollowBean bean) {
        this.postData = postData;
        this.bean = bean;
    }

    @Override
    public final void onSuccess() {
        this.bean.setIs_following(true);
        this.postData.mAdapter.notifyDataSetChanged();
    }
}
