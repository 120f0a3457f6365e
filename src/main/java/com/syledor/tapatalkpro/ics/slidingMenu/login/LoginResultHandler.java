/*
 * Handles the result of the login started from the password prompt. On failure it shows a toast
 * with the server message, or a network-error string when the message is empty. It then closes the
 * flow's progress dialog and ends the flow with the success flag.
 */
package com.syledor.tapatalkpro.ics.slidingMenu.login;

import android.widget.Toast;

import com.syledor.tapatalkpro.TapatalkApp;
import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tapatalksdnmcharge.activity.R;

/**
 * 登录请求发送之后，会有登录请求的回调
 * 用来处理登录回调之后的一系列操作
 */
final class LoginResultHandler implements LoginResultListener {
    final ForumLoginFlow loginFlow;

    LoginResultHandler(ForumLoginFlow loginFlow) {
        this.loginFlow = loginFlow;
    }

    @Override
    public final void onLoginResult(boolean isSuccess, ForumStatus fs, String errorMsg, String errorCode, boolean needShowSsoError) {
        if (!isSuccess) {
            String tipMessage = errorMsg;
            if (StringUtils.isEmpty(tipMessage)) {
                tipMessage = TapatalkApp.getInstance().getApplicationContext().getString(R.string.network_error);
            }
            Toast.makeText(TapatalkApp.getInstance(), tipMessage, Toast.LENGTH_SHORT).show();
        }
        // PasswordRetryClickListener opened this dialog before the login request; errors from
        // cancelling it are ignored so that finishFlow below still runs.
        try {
            if (loginFlow.progressDialog != null && loginFlow.progressDialog.isShowing()) {
                loginFlow.progressDialog.cancel();
            }
        } catch (Exception e) {
            // Do nothing if show or cancel progress dialog failed.
        }
        // finishFlow clears its listener before calling it, so a second result does not notify
        // again.
        loginFlow.finishFlow(isSuccess);
    }
}
