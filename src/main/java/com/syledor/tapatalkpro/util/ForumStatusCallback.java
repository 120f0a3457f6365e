/*
 * Finishes the login started by TopicActionHandler.openForum. On success the logged-in ForumStatus
 * goes to shareTopic, which shares the topic and closes the progress dialog. On failure only the
 * dialog is closed.
 */
package com.syledor.tapatalkpro.util;

import com.syledor.tapatalkpro.action.ForumActionCallback;
import com.syledor.tapatalkpro.bean.ForumStatus;

final class ForumStatusCallback
        implements ForumActionCallback {
    final TopicActionHandler handler;

    ForumStatusCallback(TopicActionHandler topicActionHandler) {
        handler = topicActionHandler;
    }

    @Override
    public final void onResult(ForumStatus data) {
        handler.shareTopic(data);
    }

    @Override
    public final void onFailure(boolean needLoginAgain, String errorMessage) {
        handler.progressDialog.dismiss();
    }
}
