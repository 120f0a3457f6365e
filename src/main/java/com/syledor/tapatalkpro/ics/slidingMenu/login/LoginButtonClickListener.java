/*
 * Login button handler: sets the suggested-card preference to true for this forum's id, then
 * starts the login through onLoginClicked.
 */
package com.syledor.tapatalkpro.ics.slidingMenu.login;

import android.view.View;

import com.syledor.tapatalkpro.util.AppPrefs;

final class LoginButtonClickListener implements View.OnClickListener {
    final ForumLoginFragment fragment;

    LoginButtonClickListener(ForumLoginFragment loginFragment) {
        fragment = loginFragment;
    }

    @Override
    public final void onClick(View v) {
        AppPrefs.setShowSuggestedCard(fragment.activity, true, fragment.forumStatus.getForumId());
        fragment.onLoginClicked();
    }
}
