/*
 * Re-logs the screen's held ForumStatus in. The login method reloads the config into that same
 * status object and then runs a LoginAction without SSO. The ssoLogin method skips the config and
 * runs a LoginAction with SSO, but only once the app session has a token. Both paths give
 * LoginAction a Reporter, which passes its result to the ForumLoginCallback and to whichever
 * listener that path supplied. Callers set ssoLoading, and Reporter clears it when either login
 * finishes.
 */
package com.syledor.tapatalkpro.action;

import android.app.Activity;

import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.UserSession;
import com.syledor.tapatalkpro.util.StringUtils;

import java.util.HashMap;

/**
 * Logs the forum screen's account back in when its login has expired: first the forum's config
 * again (a closed or unreachable forum is reported as such), then the login, with the user name
 * and password or, for SSO forums, with the app account's token.
 */
public class ForumLoginHelper {

    public interface OnLoginListener {
        void onLoginSuccess(ForumStatus status);

        void onLoginFailure(String errorMsg, String status, boolean timeout);

        void onForumUnavailable(boolean unavailable);

        void onForumConfigError(boolean unavailable, boolean unpublished);
    }

    public interface OnSsoLoginListener {
        void onSsoSuccess(ForumStatus status);

        void onSsoFailure(String errorMsg, String status, boolean timeout);

        /** The account token isn't there yet; true when the caller will try again later. */
        boolean onSsoPending(boolean waiting);
    }

    private final Activity activity;
    private final ForumStatus forumStatus;
    private String registerEmail;
    private boolean ssoLoading;

    public ForumLoginHelper(Activity activity, ForumStatus forumStatus) {
        this.activity = activity;
        this.forumStatus = forumStatus;
    }

    public void setRegisterEmail(String registerEmail) {
        this.registerEmail = registerEmail;
    }

    public void setSsoLoading(boolean ssoLoading) {
        this.ssoLoading = ssoLoading;
    }

    public boolean isSsoLoading() {
        return ssoLoading;
    }

    public void login(final String userName, final String password, final boolean saveAccount, final boolean rememberPassword,
                      boolean storedPassword, final ForumLoginCallback forumCallback, final OnLoginListener listener) {
        // The config goes into the held status itself, not a new one, so the object the screen
        // holds is the one that gets logged in.
        new ForumConfigAction(activity, forumStatus.tapatalkForum).loadInto(forumStatus, new ForumStatusCallback() {
            @Override
            public void onForumStatusLoaded(ForumStatus status) {
                // The screen gets the refreshed status before the login starts, and again from
                // Reporter if the login succeeds.
                if (forumCallback != null) {
                    forumCallback.onForumStatus(status);
                }
                LoginAction action = new LoginAction(activity, status);
                action.setUseSso(false);
                action.login(userName, password, saveAccount, rememberPassword, (HashMap) null,
                        new Reporter(forumCallback, listener, null), null);
            }

            @Override
            public void onFailed(String errorMsg) {
                if (listener != null) {
                    // An empty reason, such as a closed forum that gave no result_text, counts as
                    // a config error; a non-empty one means the forum is unavailable.
                    if (StringUtils.isEmpty(errorMsg)) {
                        listener.onForumConfigError(true, false);
                    } else {
                        listener.onForumUnavailable(true);
                    }
                }
            }
        });
    }

    public void ssoLogin(final String userName, final String password, final boolean saveAccount, final boolean rememberPassword,
                         final HashMap extraParams, final ForumLoginCallback forumCallback, final OnSsoLoginListener listener) {
        UserSession session = UserSession.getInstance();
        // With no app account or no token, the pending hook decides what happens. The failure
        // fires only when the hook returns false, with null texts and no timeout.
        if (!session.isLoggedIn() || StringUtils.isEmpty(session.getToken())) {
            if (listener != null && !listener.onSsoPending(true)) {
                listener.onSsoFailure(null, null, false);
            }
            return;
        }
        // Unlike login, no config is fetched here, so forumStatus must already hold one.
        LoginAction action = new LoginAction(activity, forumStatus);
        action.setUseSso(true);
        action.login(userName, password, saveAccount, rememberPassword, extraParams,
                new Reporter(forumCallback, null, listener), null);
    }

    /** Passes a LoginAction result on to the screen's listeners. */
    private final class Reporter implements LoginCallback {
        /**
         * Only one of listener and ssoListener is non-null, depending on which path built this
         * Reporter.
         */
        private final ForumLoginCallback forumCallback;
        private final OnLoginListener listener;
        private final OnSsoLoginListener ssoListener;

        Reporter(ForumLoginCallback forumCallback, OnLoginListener listener, OnSsoLoginListener ssoListener) {
            this.forumCallback = forumCallback;
            this.listener = listener;
            this.ssoListener = ssoListener;
        }

        @Override
        public void onLoginSuccess(ForumStatus status) {
            // The flag is cleared on success and on failure alike, so isSsoLoading reads false
            // after any finished attempt.
            ssoLoading = false;
            if (forumCallback != null) {
                forumCallback.onForumStatus(status);
                forumCallback.onUserInfo(status.getCurrentUserName(), status.getAvatarUrl(), true);
            }
            if (listener != null) {
                listener.onLoginSuccess(status);
            }
            if (ssoListener != null) {
                ssoListener.onSsoSuccess(status);
            }
        }

        @Override
        public void onLoginFailed(String errorMsg, String errorCode, boolean timeout) {
            ssoLoading = false;
            // On failure forumCallback hears nothing; only the listeners get the message, code and
            // timeout flag.
            if (listener != null) {
                listener.onLoginFailure(errorMsg, errorCode, timeout);
            }
            if (ssoListener != null) {
                ssoListener.onSsoFailure(errorMsg, errorCode, timeout);
            }
        }
    }
}
