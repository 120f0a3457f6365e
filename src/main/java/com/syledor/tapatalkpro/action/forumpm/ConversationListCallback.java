/*
 * Callback that hands a loaded conversation list bean to its caller.
 */
package com.syledor.tapatalkpro.action.forumpm;

public interface ConversationListCallback {
    void onLoaded(ConversationListBean conversationListBean);
}
