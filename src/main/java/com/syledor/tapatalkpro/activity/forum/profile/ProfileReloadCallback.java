/*
 * Receives the answer to a profile reload. The progress dialog is dismissed first in every case,
 * even when the fragment is gone. The new user and info are stored in the loader and applied
 * through ProfileInfoCallback.apply. If the list exists, it is refreshed in place; otherwise
 * checkFollow runs, so the profile first shows through the follow check.
 */
package com.syledor.tapatalkpro.activity.forum.profile;

import android.app.ProgressDialog;
import android.widget.Toast;

import com.syledor.tapatalkpro.action.GetUserInfoAction;
import com.syledor.tapatalkpro.bean.ForumUser;

import java.util.HashMap;

/**
 * The member's info loaded again (reloadProfile, behind a progress dialog): the profile bean and
 * the list are refreshed in place.
 */
final class ProfileReloadCallback implements GetUserInfoAction.UserInfoCallback {
    private final ProfileFragment fragment;
    private final ProgressDialog dialog;

    ProfileReloadCallback(ProfileFragment fragment, ProgressDialog dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public void onUserInfo(ForumUser user, HashMap info) {
        // Dismissing before the isAdded check keeps the dialog from staying on screen after the
        // fragment has left.
        dismiss();
        if (fragment.activity == null || !fragment.isAdded()) {
            return;
        }
        // Without a loader the answer is still applied, but nothing keeps it for later rebinds.
        if (fragment.profileLoader != null) {
            fragment.profileLoader.user = user;
            fragment.profileLoader.info = info;
        }
        ProfileInfoCallback.apply(fragment, user, info);
        if (fragment.profileAdapter != null) {
            fragment.profileAdapter.setUserInfo(info);
            ProfileFragment.showUserHead(fragment);
            ProfileFragment.showProfileInfo(fragment);
        } else {
            ProfileFragment.checkFollow(fragment);
        }
    }

    @Override
    public void onFailed(String error) {
        dismiss();
        if (fragment.activity != null && fragment.isAdded()) {
            Toast.makeText(fragment.activity, error, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Safe to call when the dialog is null or already gone, since both callbacks always call it.
     */
    private void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
