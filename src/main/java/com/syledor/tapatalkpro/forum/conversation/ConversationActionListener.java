package com.syledor.tapatalkpro.forum.conversation;

import com.syledor.tapatalkpro.bean.Participant;

/**
 * Taps in a conversation: a participant chip or a message's author, and a message's quote button.
 */
public interface ConversationActionListener {

    void onParticipantClick(Participant participant);

    void onQuoteClick(ConversationData data);
}
