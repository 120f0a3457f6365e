/*
 * Static actions for a forum profile screen: each records a tracker event and then shows a dialog,
 * opens a chat, or opens the private-message composer. Chat goes through ChatManager with a
 * TapaTalkToChatBean built from the follow-check result and the forum status. The four
 * private-message helpers differ only in whether they start the composer for a result and in their
 * argument order.
 */
package com.syledor.tapatalkpro.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.ForumUser;
import com.syledor.tapatalkpro.bean.ProfilesCheckFollowBean;
import com.syledor.tapatalkpro.bean.UserBean;
import com.syledor.tapatalkpro.chat.ChatManager;
import com.syledor.tapatalkpro.chat.TapaTalkToChatBean;
import com.syledor.tapatalkpro.forum.pm.CreateMessageActivity;
import com.syledor.tapatalksdnmcharge.activity.R;

public final class ForumProfileActions {

    /**
     * Built on the given activity, using its string resources for title, message and the single
     * button, which only dismisses the dialog.
     */
    public static void showChatNotSupportedDialog(final Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(activity.getString(R.string.profiles_follow_chat_not_support_title));
        builder.setMessage(activity.getString(R.string.profiles_follow_chat_not_support_content));
        builder.setNegativeButton(activity.getString(R.string.profiles_follow_chat_not_support_btn), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * The tracker event is sent even when followProfile is null, in which case no chat starts.
     * currentUser must not be null; when its name is null the passed profile name is used as the
     * sender name instead.
     */
    public static void startChatWithUser(Activity activity, ForumStatus forumStatus, ForumUser currentUser, ProfilesCheckFollowBean followProfile, String mProfileName) {
        TapatalkTracker.getInstance().trackEvent("Forum Profile: Chat", TapatalkTracker.TrackerType.ALL);
        if(followProfile != null) {
            TapaTalkToChatBean chatBean = new TapaTalkToChatBean(
                    followProfile.isForumProfileEnable(),
                    followProfile.getAvatar(),
                    currentUser.getName() != null ? currentUser.getName() : mProfileName,
                    followProfile.getUsername(),
                    followProfile.getTarget_au_id(),
                    forumStatus.isLogin());
            chatBean.setForumStatus(forumStatus);
            ChatManager.getInstance().startChat(activity, chatBean);
        }

    }

    /**
     * Opens the composer for a result with the full user bean and the forum id; the last argument
     * is passed as null.
     */
    public static void sendPmToUser(final Activity activity, final ForumStatus forumStatus, final UserBean userBean) {
        TapatalkTracker.getInstance().trackEvent("Forum Profile: : ForumPM", TapatalkTracker.TrackerType.ALL);
        CreateMessageActivity.startPrivateMessageForResult(activity, forumStatus.getId(), userBean, null);
    }

    /**
     * Only the forum username is set on the new bean, so the composer gets no other user details.
     */
    public static void sendPmToUsername(final Activity activity, final ForumStatus forumStatus, final String authorName) {
        TapatalkTracker.getInstance().trackEvent("Forum Profile: : ForumPM", TapatalkTracker.TrackerType.ALL);
        UserBean userBean = new UserBean();
        userBean.setForumUsername(authorName);
        CreateMessageActivity.startPrivateMessageForResult(activity, forumStatus.getId(), userBean, null);
    }

    /**
     * Same as sendPmToUser with the arguments reordered, but starts the composer without waiting
     * for a result.
     */
    public static void sendPmToUserReordered(final Activity activity, final UserBean userBean, final ForumStatus forumStatus) {
        TapatalkTracker.getInstance().trackEvent("Forum Profile: : ForumPM", TapatalkTracker.TrackerType.ALL);
        CreateMessageActivity.startPrivateMessage(activity, forumStatus.getId(), userBean, null);
    }

    public static void sendPmToUsernameReordered(final Activity activity, final String authorName, final ForumStatus forumStatus) {
        TapatalkTracker.getInstance().trackEvent("Forum Profile: : ForumPM", TapatalkTracker.TrackerType.ALL);
        UserBean userBean = new UserBean();
        userBean.setForumUsername(authorName);
        CreateMessageActivity.startPrivateMessage(activity, forumStatus.getId(), userBean, null);
    }
}
