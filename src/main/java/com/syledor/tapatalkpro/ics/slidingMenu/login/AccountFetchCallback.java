/*
 * Handles the result of an account prefetch started for registration. On success it stores the
 * account info on the fragment and moves on to registration. On failure it shows the server's
 * error text, a registration-disabled notice, or a generic network error.
 */
package com.syledor.tapatalkpro.ics.slidingMenu.login;

import android.support.v7.app.AlertDialog;

import com.syledor.tapatalkpro.activity.forum.ProgressDialogHost;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tapatalksdnmcharge.activity.R;

final class AccountFetchCallback implements AccountInfoCallback {
    final ForumLoginFragment fragment;

    AccountFetchCallback(ForumLoginFragment loginFragment) {
        fragment = loginFragment;
    }

    @Override
    public final void onAccountInfoFetched(PrefetchAccountInfo accountInfo, String error) {
        ((ProgressDialogHost) fragment.activity).hideProgressDialog();
        if (accountInfo != null) {
            fragment.accountInfo = accountInfo;
            fragment.handleSsoRegister(accountInfo);
        } else {
            // If there is no info and no error text, a forum without SSO registration gets the
            // disabled-tip dialog and the method returns. Any other forum, or a dialog that throws
            // while showing, falls through to the network-error toast.
            if (StringUtils.isEmpty(error)) {
                if (!fragment.forumStatus.isSsoRegister()) {
                    try {
                        new AlertDialog.Builder(fragment.activity).setTitle(fragment.forumStatus.tapatalkForum.getName()).
                                setMessage(R.string.forum_sso_register_disable_tip).
                                setNegativeButton(R.string.ok, null).create().show();
                        return;
                    } catch (Exception e) {
                    }
                }
                error = fragment.activity.getString(R.string.network_error);
            }
            StringUtils.showToast(fragment.activity, error);
        }
    }
}
