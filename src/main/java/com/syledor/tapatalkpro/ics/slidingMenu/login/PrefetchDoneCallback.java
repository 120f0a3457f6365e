/*
 * Done callback that registerForum attaches to the prefetch promise. It keeps the resolved account
 * info on the flow and notifies the account-info listener when that info is a different object. If
 * the forum has a stored user name without a password, a password prompt takes the place of
 * registering. Otherwise it continues by loginMode, which registerForum sets to 3, so registration
 * starts.
 */
package com.syledor.tapatalkpro.ics.slidingMenu.login;

import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tapatalksdnmcharge.activity.R;

import org.jdeferred.DoneCallback;

/**
 * Done callback when prefetch account info on register.
 */
final class PrefetchDoneCallback implements DoneCallback {
    final ForumLoginFlow loginFlow;

    PrefetchDoneCallback(ForumLoginFlow loginFlow) {
        this.loginFlow = loginFlow;
    }

    @Override
    public final void onDone(Object result) {
        // PrefetchResultCallback resolves with null when prefetch fails; the account update and
        // password check are then skipped and the mode dispatch runs.
        PrefetchAccountInfo accountInfo = (PrefetchAccountInfo) result;
        boolean allowOpenRegister = true;
        if (accountInfo != null) {
            // This is a reference comparison, so cached info handed back unchanged by
            // fetchAccountInfo triggers no update.
            if (loginFlow.accountInfo != accountInfo) {
                if (loginFlow.accountInfoListener != null) {
                    loginFlow.accountInfoListener.onAccountInfoUpdated(accountInfo);
                }
            }
            loginFlow.accountInfo = accountInfo;
            if (loginFlow.accountInfo.hasUser) {
                StringUtils.log();
            }

            // For example, a saved user name with no password sets allowOpenRegister to false and
            // shows the prompt, while an empty user name lets registration continue.
            if (!StringUtils.isEmpty(loginFlow.forumStatus.tapatalkForum.getUserName()) && !loginFlow.forumStatus.tapatalkForum.hasPassword()) {
                allowOpenRegister = false;
                String forumName = loginFlow.forumStatus.tapatalkForum.getName();
                String userName = loginFlow.forumStatus.tapatalkForum.getUserName();
                StringUtils.isEmpty(userName);
                // If the activity is finishing, no prompt appears, and since allowOpenRegister is
                // false, registration does not start either.
                if (loginFlow.activity != null && !loginFlow.activity.isFinishing()) {
                    View view = LayoutInflater.from(loginFlow.activity).inflate(R.layout.enter_password_view, null);
                    TextView tv_txt = (TextView) view.findViewById(R.id.message_tv);
                    EditText pwd_et = (EditText) view.findViewById(R.id.password_et);
                    tv_txt.setText(loginFlow.activity.getString(R.string.createtopic_enterpassword_message, loginFlow.forumStatus.tapatalkForum.getUserName(), forumName));

                    AlertDialog.Builder dialog = new AlertDialog.Builder(loginFlow.activity).setTitle(forumName).setView(view).setPositiveButton(R.string.ok,
                            new PasswordRetryClickListener(loginFlow, pwd_et, userName)).setNegativeButton(R.string.cancel, new CancelClickListener(loginFlow));

                    AlertDialog retryDialog = dialog.create();
                    // Outside touches are ignored, so the prompt ends only through OK
                    // (PasswordRetryClickListener) or Cancel (CancelClickListener).
                    retryDialog.setCanceledOnTouchOutside(false);
                    retryDialog.show();
                }
            }
        }
        if (allowOpenRegister) {
            // With mode 3 from registerForum, startRegister opens the register activity only when
            // the forum supports SSO registration, and otherwise shows a tip dialog.
            if (loginFlow.loginMode == 1) {
                loginFlow.showLoginMenu();
            } else if (loginFlow.loginMode == 2) {
                loginFlow.openLoginActivity();
            } else if (loginFlow.loginMode == 3) {
                loginFlow.startRegister();
            }
        }
    }
}
