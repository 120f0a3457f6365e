package com.syledor.tapatalkpro.ics.slidingMenu.login;

import com.syledor.tapatalkpro.bean.ForumStatus;

/**
 * Handle login result for outside handler.
 */
public interface LoginResultListener {
    /**
     * On login result.
     *
     * @param isSuccess   indicating login is success.
     * @param forumStatus logged forum status. Valid when {@code isSuccess}.
     * @param errorMsg    error message for the failed login.
     * @param errorCode   error code for the failed login.
     * @param showSsoErr  indicating whether to show error tip dialog.
     */
    void onLoginResult(boolean isSuccess, ForumStatus forumStatus, String errorMsg, String errorCode, boolean showSsoErr);
}
