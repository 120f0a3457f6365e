/*
 * Receives the outcome of the LoginAction started by ForumLoginFlow.performLogin and passes it to
 * the caller's LoginResultListener before it touches the hosting activity. On success it either
 * only notifies the ProgressDialogHost, or by default also saves and caches the forum status,
 * finishes a ForumLoginActivity, posts a login event and tracks the user. On failure, one specific
 * error code finishes the login activity.
 */
package com.syledor.tapatalkpro.ics.slidingMenu.login;

import com.syledor.tapatalkpro.action.ActionTracker;
import com.syledor.tapatalkpro.action.LoginCallback;
import com.syledor.tapatalkpro.activity.forum.ProgressDialogHost;
import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.cache.ForumCacheUtil;
import com.syledor.tapatalkpro.forum.conversation.ForumStatusCache;
import com.syledor.tapatalkpro.util.EventBusPoster;
import com.syledor.tapatalkpro.util.StringUtils;

/**
 * 登录的回调
 */
final class LoginActionListener implements LoginCallback {
    final ForumLoginFlow loginFlow;
    final LoginResultListener resultCallback;
    final LoginParams params;

    LoginActionListener(ForumLoginFlow loginFlow, LoginResultListener resultCallback, LoginParams params) {
        this.loginFlow = loginFlow;
        this.resultCallback = resultCallback;
        this.params = params;
    }

    @Override
    public final void onLoginSuccess(ForumStatus forumStatus) {
        if (resultCallback != null) {
            resultCallback.onLoginResult(true, forumStatus, null, null, false);
        }
        // With shouldFinishOnSuccess the activity is cast straight to ProgressDialogHost, so it
        // must be one, and the saving, caching, event and tracking steps below are skipped.
        if (params.shouldFinishOnSuccess && loginFlow.activity != null) {
            ((ProgressDialogHost) loginFlow.activity).onForumLoggedIn();
        } else {
            if (loginFlow.activity != null) {
                if (loginFlow.activity instanceof ProgressDialogHost) {
                    ((ProgressDialogHost) loginFlow.activity).onForumLoggedIn();
                }
                if (loginFlow.activity instanceof ForumLoginActivity) {
                    // The status is persisted before the login activity finishes.
                    ForumCacheUtil.saveForumStatus(loginFlow.activity, forumStatus);
                    loginFlow.activity.finish();
                }
                // This runs for any host activity, not only ForumLoginActivity, so the in-memory
                // cache and the login event reflect the new session.
                ForumStatusCache.getInstance().putStatus(forumStatus);
                // getId() is unboxed here, so the forum id must not be null.
                EventBusPoster.loginRequest(forumStatus.getId().intValue());
                StringUtils.log();
                new ActionTracker(loginFlow.activity).track(forumStatus.getUserId());
            }
        }
    }

    @Override
    public final void onLoginFailed(String errorMsg, String errorCode, boolean needShowSsoError) {
        // The result callback is told before the activity may be finished below.
        if (resultCallback != null) {
            resultCallback.onLoginResult(false, null, errorMsg, errorCode, needShowSsoError);
        }
        if ("98".equals(errorCode) && loginFlow.activity instanceof ForumLoginActivity) {
            // Error code 98 closes the login activity.
            loginFlow.activity.finish();
        }
    }
}
