package com.syledor.tapatalkpro.activity.forum.profile;

import android.content.DialogInterface;

import com.syledor.tapatalkpro.util.ForumProfileActions;

/**
 * The pick list of a forum with private messages (profile_chat_pm_list): 0 writes the member a
 * private message, 1 starts a chat.
 */
final class PrivateMessagePickListener implements DialogInterface.OnClickListener {
    private final ProfileFragment fragment;

    PrivateMessagePickListener(ProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String name = nameOf(fragment);
        if (which == 0) {
            ForumProfileActions.sendPmToUsername(fragment.activity, fragment.forumStatus, name);
        } else {
            ForumProfileActions.startChatWithUser(fragment.activity, fragment.forumStatus,
                    fragment.profileLoader == null ? null : fragment.profileLoader.user, fragment.followInfo, name);
        }
    }

    /** The name the profile was opened with, else the loaded member's name. */
    static String nameOf(ProfileFragment fragment) {
        if (fragment.userName != null && fragment.userName.length() > 0) {
            return fragment.userName;
        }
        return fragment.profileLoader != null && fragment.profileLoader.user != null
                ? fragment.profileLoader.user.getName() : "";
    }
}
