/*
 * Follow-action callback that, on success, marks the post author's entry in the adapter's
 * follow-profile lookup as followed and then redraws the list.
 */
package com.syledor.tapatalkpro.bean;

import com.syledor.tapatalkpro.action.follow.ActionCallback;
import com.syledor.tapatalkpro.forum.thread.ThreadAdapter;

final class AuthorFollowAdapterCallback implements ActionCallback {
    final PostData postData;
    final ThreadAdapter adapter;

    AuthorFollowAdapterCallback(PostData postData, ThreadAdapter adapter) {
        this.postData = postData;
        this.adapter = adapter;
    }

    @Override
    public final void onSuccess() {
        // The entry is looked up by the post's author id; when the lookup has none, no flag is set
        // and no redraw happens.
        ProfilesCheckFollowBean pfcb = (ProfilesCheckFollowBean) this.adapter.getFollowProfiles().get(this.postData.getAuthorId());
        if (pfcb != null) {
            pfcb.setIs_following(true);
            this.adapter.notifyDataSetChanged();
        }
    }
}
