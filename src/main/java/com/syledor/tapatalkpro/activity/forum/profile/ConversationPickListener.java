/*
 * Handles a tap in a two-item pick list. Index 0 sends a message by username through
 * sendPmToUsernameReordered. Any other index starts a chat, passing the loaded user only when a
 * profile loader exists. The name comes from PrivateMessagePickListener.nameOf, so both pick lists
 * resolve it the same way.
 */
package com.syledor.tapatalkpro.activity.forum.profile;

import android.content.DialogInterface;

import com.syledor.tapatalkpro.util.ForumProfileActions;

/**
 * The pick list of a forum with conversations (profile_chat_conversation_list): 0 starts a
 * conversation with the member, 1 a chat.
 */
final class ConversationPickListener implements DialogInterface.OnClickListener {
    private final ProfileFragment fragment;

    ConversationPickListener(ProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String name = PrivateMessagePickListener.nameOf(fragment);
        if (which == 0) {
            ForumProfileActions.sendPmToUsernameReordered(fragment.activity, name, fragment.forumStatus);
        } else {
            ForumProfileActions.startChatWithUser(fragment.activity, fragment.forumStatus,
                    fragment.profileLoader == null ? null : fragment.profileLoader.user, fragment.followInfo, name);
        }
    }
}
