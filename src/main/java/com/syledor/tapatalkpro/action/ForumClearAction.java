package com.syledor.tapatalkpro.action;

import android.app.Activity;

import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.data.ForumLoader;
import com.syledor.tapatalkpro.forum.conversation.ForumStatusCache;

/**
 * Logs the account out of a forum and forgets it on this device: the forum is asked to end the
 * session (engine logout_user, through ForumSignOutAction), then the stored user name and password,
 * the login answer and the forum's cookies are cleared whatever the forum answered, so the forum
 * opens as a guest afterwards.
 */
public final class ForumClearAction {

    /** The account is cleared. */
    public interface OnClearListener {
        void onCleared();
    }

    private ForumClearAction() {
    }

    public static void logout(final Activity activity, final ForumStatus forumStatus, final OnClearListener listener) {
        ForumSignOutAction.signOut(activity, forumStatus, new ForumStatusCallback() {
            @Override
            public void onForumStatusLoaded(ForumStatus status) {
                clear(activity, forumStatus, listener);
            }

            @Override
            public void onFailed(String errorMsg) {
                clear(activity, forumStatus, listener);
            }
        });
    }

    static void clear(Activity activity, ForumStatus forumStatus, OnClearListener listener) {
        forumStatus.setLoginResult(null);
        forumStatus.loginExpire = false;
        forumStatus.clearForumCache(activity);
        if (forumStatus.tapatalkForum != null) {
            forumStatus.tapatalkForum.setUserName("");
            forumStatus.tapatalkForum.setUnEncodePassword("", false);
            new ForumLoader().syncForum(forumStatus.tapatalkForum);
        }
        ForumStatusCache.getInstance().putStatus(forumStatus);
        if (listener != null && activity != null && !activity.isFinishing()) {
            listener.onCleared();
        }
    }
}
