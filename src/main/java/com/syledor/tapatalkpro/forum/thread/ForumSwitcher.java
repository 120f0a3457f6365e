/*
 * Logs into a different forum when a message is pending and then signals that the message is
 * ready, and separately sends posts through a stored forum status. The one piece of shared state
 * is forumStatus: it comes from the two-argument constructor or from a successful login in
 * switchForum, and sendPost reads it. switchForum starts ForumLoginTask.login, which answers
 * through the ForumActionCallback's onResult or onFailure.
 */
package com.syledor.tapatalkpro.forum.thread;

import android.app.Activity;
import android.widget.Toast;

import com.syledor.tapatalkpro.action.ForumActionCallback;
import com.syledor.tapatalkpro.action.ForumLoginTask;
import com.syledor.tapatalkpro.action.subscription.SendPostAction;
import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.forum.session.ForumSessionManager;
import com.syledor.tapatalkpro.util.StringUtils;

public final class ForumSwitcher {

    Activity activity;
    ForumStatus forumStatus;

    public ForumSwitcher(Activity activity){
        this.activity = activity;
    }

    public ForumSwitcher(Activity activity, final ForumStatus forumStatus){
        this.activity = activity;
        this.forumStatus = forumStatus;
    }

    public final void switchForum(final TapatalkForum tapatalkForum, final String message) {
        String forumsId = ForumSessionManager.getInstance().getCurrentForum().getId();
        // Login runs only when a target forum is given, the message is non-empty, and the current
        // forum id is empty or differs from the target's id. For example, a current id "12" and a
        // target id of 12 give Integer.valueOf("12").equals(12) as true, so nothing happens. A
        // non-numeric current id makes Integer.valueOf throw NumberFormatException.
        if (tapatalkForum != null && !StringUtils.isEmpty(message) && (StringUtils.isEmpty(forumsId) || !Integer.valueOf(forumsId).equals(tapatalkForum.getId()))) {
            ForumLoginTask forumLoginAction = new ForumLoginTask(activity ,tapatalkForum);
            forumLoginAction.login(false,new ForumActionCallback() {
                @Override
                public void onResult(ForumStatus status) {
                    // A null status is ignored, so the previous forumStatus stays in place and no
                    // message is signalled.
                    if(status != null) {
                        forumStatus = status;
                        ForumSwitcher.this.showMessage(message);
                    }
                }

                @Override
                public void onFailure(boolean show, String message) {
                    // This message is the failure text passed to the callback, which shadows the
                    // outer message argument.
                    Toast.makeText(ForumSwitcher.this.activity, message, Toast.LENGTH_SHORT).show();
                }
            });

        }
    }

    public final void showMessage(final String message) {
        // Only emptiness is checked; the message text itself is not passed to notifyMessageReady.
        if(!StringUtils.isEmpty(message)) {
            StringUtils.notifyMessageReady();
        }
    }

    public final void sendPost(final String content,final Integer id,final String postCountSource) {
        // forumStatus must already be set, either by the constructor or by a successful
        // switchForum; content must be non-null and non-empty.
        if (content != null && forumStatus.tapatalkForum.getId() != null && !StringUtils.isEmpty(content)) {
            new SendPostAction(activity,forumStatus).send(forumStatus.tapatalkForum.getId().intValue(),forumStatus.tapatalkForum.getUserId(),content,id,postCountSource);
        }
    }

}
