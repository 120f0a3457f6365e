/*
 * OK button of the password prompt shown by the prefetch done callbacks. An empty entry shows a
 * toast and resumes the flow by loginMode, as if no prompt had been needed. Otherwise it stores
 * the typed password on the forum, clears the forum cache and starts a login from stored data.
 * LoginResultHandler then closes the progress dialog and ends the original flow.
 */
package com.syledor.tapatalkpro.ics.slidingMenu.login;

import android.content.DialogInterface;
import android.widget.EditText;

import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tapatalkpro.util.tk.KeyboardUtil;
import com.syledor.tapatalksdnmcharge.activity.R;

/**
 * OnClickListener listening to retry password input.
 */
final class PasswordRetryClickListener implements DialogInterface.OnClickListener {
    final ForumLoginFlow loginFlow;
    final EditText passwordField;
    final String userName;

    PasswordRetryClickListener(ForumLoginFlow loginFlow, EditText passwordField, String userName) {
        this.loginFlow = loginFlow;
        this.passwordField = passwordField;
        this.userName = userName;
    }

    @Override
    public final void onClick(DialogInterface dialog, int i) {
        // Surrounding whitespace is trimmed, so a password of only spaces counts as empty.
        String inputPassword = passwordField.getText().toString().trim();
        if (StringUtils.isEmpty(inputPassword)) {
            StringUtils.showToast(loginFlow.activity, loginFlow.activity.getResources().getString(R.string.register_sgin_empty));
            if (loginFlow.loginMode == 1) {
                loginFlow.showLoginMenu();
            } else if (loginFlow.loginMode == 2) {
                loginFlow.openLoginActivity();
            } else if (loginFlow.loginMode == 3) {
                loginFlow.startRegister();
            }
        } else {
            KeyboardUtil.hideKeyboard(loginFlow.activity, passwordField);
            // The progress dialog is kept on the original loginFlow, which is the one
            // LoginResultHandler later cancels.
            loginFlow.showProgressDialog();
            // Retried password need to replace old forum password first.
            // And clear forum cache for login with no credentials.
            loginFlow.forumStatus.tapatalkForum.setUnEncodePassword(inputPassword, loginFlow.forumStatus.isSupportMd5());
            loginFlow.forumStatus.clearForumCache(loginFlow.activity);
            // Start login with the new password.
            LoginParams params = new LoginParams();
            params.userName = userName;
            // Because useCredentials is false, performLogin ignores rememberPassword and useSso
            // and logs in with the forum's stored password, which was set above, and the user name
            // captured when the prompt was built.
            params.rememberPassword = false;
            params.useSso = true;
            params.useCredentials = false;
            // A fresh ForumLoginFlow sends the request, so the original flow's mode and fields
            // stay as they are; only the result handler is tied to the original.
            ForumLoginFlow.newInstance(loginFlow.activity).performLogin(loginFlow.forumStatus, params, new LoginResultHandler(loginFlow));
        }
    }
}
