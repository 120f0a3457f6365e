/*
 * Finishes the prefetch step of the login flow once the promise from ForumLoginFlow resolves. It
 * stores the resolved account info on the flow and tells the flow's account-info listener when
 * that info is a different object from the one the flow held. If the forum has a saved user name
 * but no password, a password prompt replaces the usual next step, and its OK and Cancel buttons
 * hand control to PasswordRetryClickListener and CancelClickListener. Otherwise loginMode picks
 * the next step: 1 shows the login menu, 2 opens the login activity and 3 starts registration.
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
 * Done callback for account info prefetch.
 */
final class AccountInfoDoneCallback implements DoneCallback {
    final ForumLoginFlow loginFlow;

    AccountInfoDoneCallback(ForumLoginFlow loginFlow) {
        this.loginFlow = loginFlow;
    }

    @Override
    public final void onDone(Object result) {
        // A failed prefetch resolves with null, so a null result skips the account update and the
        // password check and goes straight to the mode dispatch.
        PrefetchAccountInfo accountInfo = (PrefetchAccountInfo) result;
        boolean accountCheckPass = true;
        if (accountInfo != null) {
            // This compares by reference, so when fetchAccountInfo resolved at once with the
            // flow's own cached info, the listener is not notified again.
            if (loginFlow.accountInfo != accountInfo) {
                if (loginFlow.accountInfoListener != null) {
                    loginFlow.accountInfoListener.onAccountInfoUpdated(accountInfo);
                }
            }
            loginFlow.accountInfo = accountInfo;
            if (loginFlow.accountInfo.hasUser) {
                StringUtils.log();
            }

            // With a user name saved and no password, the flow cannot log in from stored data, so
            // the user is asked for the password.
            if (!StringUtils.isEmpty(loginFlow.forumStatus.tapatalkForum.getUserName()) && !loginFlow.forumStatus.tapatalkForum.hasPassword()) {
                accountCheckPass = false;
                String forumName = loginFlow.forumStatus.tapatalkForum.getName();
                String userName = loginFlow.forumStatus.tapatalkForum.getUserName();
                StringUtils.isEmpty(userName);
                // If the activity is finishing, no prompt is shown, and because accountCheckPass
                // is already false, nothing further happens in this callback.
                if (loginFlow.activity != null && !loginFlow.activity.isFinishing()) {
                    View view = LayoutInflater.from(loginFlow.activity).inflate(R.layout.enter_password_view, null);
                    TextView tv_txt = (TextView) view.findViewById(R.id.message_tv);
                    EditText pwd_et = (EditText) view.findViewById(R.id.password_et);
                    tv_txt.setText(loginFlow.activity.getString(R.string.createtopic_enterpassword_message, loginFlow.forumStatus.tapatalkForum.getUserName(), forumName));

                    AlertDialog.Builder dialog = new AlertDialog.Builder(loginFlow.activity).setTitle(forumName).setView(view).setPositiveButton(R.string.ok,
                            new PasswordRetryClickListener(loginFlow, pwd_et, userName)).setNegativeButton(R.string.cancel, new CancelClickListener(loginFlow));

                    AlertDialog retryDialog = dialog.create();
                    // The prompt cannot be dismissed by an outside touch, so the flow goes on only
                    // through OK or Cancel.
                    retryDialog.setCanceledOnTouchOutside(false);
                    retryDialog.show();
                }
            }
        }
        // Mode 0, or any value other than 1 to 3, matches no branch and does nothing.
        if (accountCheckPass) {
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
