/*
 * Receives the result of ForumLoginFlow. It first resets the form's loading state and the sign-in
 * helper, whatever the outcome. On failure it shows an error; on success it tracks the user id and
 * completes the login.
 */
package com.syledor.tapatalkpro.ics.slidingMenu.login;

import com.syledor.tapatalkpro.action.ActionTracker;
import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.util.StringUtils;

final class LoginResultCallback implements LoginResultListener{
    final ForumLoginFragment fragment;

    LoginResultCallback(ForumLoginFragment loginFragment) {
        fragment = loginFragment;
    }

    @Override
    public final void onLoginResult(boolean success, ForumStatus forumStatus, String token, String message, boolean isSignin) {
            fragment.resetLoadingState();
            if (fragment.oauthHelper != null) {
                fragment.oauthHelper.reset();
            }
            if (!success) {
                // The token argument is what showLoginError toasts; an empty token gives the
                // generic login-failed text.
                fragment.showLoginError(token, message, isSignin);
            } else {
                StringUtils.logEvent();
                new ActionTracker(fragment.activity).track(forumStatus.getUserId());
                if (!fragment.checkLoginStatus(forumStatus)) {
                    fragment.onLoginSuccess();
                }
            }
        }
}
