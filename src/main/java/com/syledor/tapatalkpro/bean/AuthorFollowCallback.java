/*
 * On success, flags the post author's follow-profile entry as followed and redraws the list,
 * reaching the adapter through the post's own mAdapter field.
 */
package com.syledor.tapatalkpro.bean;

import com.syledor.tapatalkpro.action.follow.ActionCallback;

final class AuthorFollowCallback implements ActionCallback {
    final PostData postData;

    AuthorFollowCallback(PostData postData) {
        this.postData = postData;
    }

    @Override
    public final void onSuccess() {
        ProfilesCheckFollowBean pfcb = (ProfilesCheckFollowBean) this.postData.mAdapter.getFollowProfiles().get(this.postData.getAuthorId());
        // A missing entry for the author id leaves everything unchanged.
        if (pfcb != null) {
            pfcb.setIs_following(true);
            this.postData.mAdapter.notifyDataSetChanged();
        }
    }
}
