package com.syledor.tapatalkpro.action;

import android.app.Activity;

import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.net.EngineResponse;
import com.syledor.tools.net.forum.EngineListener;
import com.syledor.tools.net.forum.TapatalkEngine;

import java.util.ArrayList;

/**
 * Signs the user out of a forum (engine logout_user): the forum's session cookies and the stored
 * password are dropped and the status becomes a guest's, kept as the current session.
 */
public final class ForumSignOutAction {

    private ForumSignOutAction() {
    }

    public static void signOut(final Activity activity, final ForumStatus forumStatus, final ForumStatusCallback callback) {
        new TapatalkEngine(new EngineListener() {
            @Override
            public void onResponse(EngineResponse response) {
                if (!response.isSuccess()) {
                    if (callback != null) {
                        callback.onFailed(response.getErrorMessage());
                    }
                    return;
                }
                TapatalkEngine.clearCookies(forumStatus.getUrl());
                forumStatus.setLoginResult(null);
                if (forumStatus.tapatalkForum != null) {
                    forumStatus.tapatalkForum.setUnEncodePassword("", false);
                }
                LoginAction.keep(activity, forumStatus);
                if (callback != null) {
                    callback.onForumStatusLoaded(forumStatus);
                }
            }
        }, forumStatus, activity).call("logout_user", new ArrayList<Object>());
    }
}
