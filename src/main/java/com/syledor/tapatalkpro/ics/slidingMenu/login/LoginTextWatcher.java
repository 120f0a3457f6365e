/*
 * Enables the login button only while both fields have text. It also copies a non-empty username
 * into the fragment's userName, which is saved with the instance state and pre-fills the
 * forgot-password screen. Only onTextChanged does any work.
 */
package com.syledor.tapatalkpro.ics.slidingMenu.login;

import android.text.Editable;
import android.text.TextWatcher;

final class LoginTextWatcher implements TextWatcher {
    final ForumLoginFragment fragment;

    LoginTextWatcher(ForumLoginFragment loginFragment) {
        fragment = loginFragment;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        // Clearing the field keeps the previous userName instead of blanking it.
        if (fragment.usernameEdit.getText().toString().length() > 0) {
            fragment.userName = fragment.usernameEdit.getText().toString();
        }
        fragment.loginButton.setEnabled(fragment.usernameEdit.getText().toString().length() > 0 && fragment.passwordEdit.getText().toString().length() > 0);
    }
}
