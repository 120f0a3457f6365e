/*
 * Options for ForumLoginFlow.performLogin. isRegister chooses register or login, and isSsoRegister
 * picks the SSO register call. With useCredentials false, the forum's stored password is used
 * instead of password.
 */
package com.syledor.tapatalkpro.ics.slidingMenu.login;

import java.util.HashMap;

public final class LoginParams {
    public String userName = "";
    public String password = "";
    public boolean useCredentials = true;
    public boolean rememberPassword = true;
    public boolean useSso = false;
    /**
     * Indicates if open thread after success.
     */
    public boolean shouldOpenThread = true;
    public HashMap<String, Object> extraParams = null;
    public boolean isRegister = false;
    public boolean isSsoRegister = false;
    public String forumId = "";
    public boolean shouldFinishOnSuccess = false;
}
