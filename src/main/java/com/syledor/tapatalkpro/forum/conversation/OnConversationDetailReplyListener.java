package com.syledor.tapatalkpro.forum.conversation;

/**
 * Told by the conversation's quick-reply bar: the send button with the text typed, and the expand
 * button (write the reply in the full composer).
 */
public interface OnConversationDetailReplyListener {

    void onReplySend(String text);

    void onReplyExpand(String text);
}
