/*
 * Switches the create-account password field between visible and masked text as the show-password
 * box changes. The field is the one captured when the dialog was built.
 */
package com.syledor.tapatalkpro.ics.slidingMenu.login;

import android.text.InputType;
import android.widget.CompoundButton;
import android.widget.EditText;

final class PasswordVisibilityListener implements CompoundButton.OnCheckedChangeListener {
    final ForumLoginFragment fragment;
    final EditText passwordField;

    PasswordVisibilityListener(ForumLoginFragment loginFragment, EditText editText) {
        fragment = loginFragment;
        passwordField = editText;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean checked) {
        if (checked) {
            passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        } else {
            passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
    }
}
