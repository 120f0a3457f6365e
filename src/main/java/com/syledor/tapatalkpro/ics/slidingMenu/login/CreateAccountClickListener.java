/*
 * Positive button of the create-account dialog. It reads the three fields captured when the dialog
 * was built, trims them and passes them to validateAndRegister. That method either reopens the
 * dialog with an error or sends the register call.
 */
package com.syledor.tapatalkpro.ics.slidingMenu.login;

import android.content.DialogInterface;
import android.widget.EditText;

import com.syledor.tapatalkpro.util.tk.KeyboardUtil;

final class CreateAccountClickListener implements DialogInterface.OnClickListener {
    final ForumLoginFragment fragment;
    final EditText usernameField;
    final EditText passwordField;
    final EditText emailField;

    CreateAccountClickListener(ForumLoginFragment loginFragment, EditText usernameEditText, EditText passwordEditText, EditText emailEditText) {
        fragment = loginFragment;
        usernameField = usernameEditText;
        passwordField = passwordEditText;
        emailField = emailEditText;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Nothing happens once the activity is gone or finishing, because validation would show
        // toasts and dialogs on it.
        if (!(fragment.activity == null || fragment.activity.isFinishing())) {
            KeyboardUtil.hideKeyboard(fragment.activity, usernameField);
            String email = emailField.getText().toString().trim();
            String username = usernameField.getText().toString().trim();
            String password = passwordField.getText().toString().trim();
            fragment.validateAndRegister(email, username, password);
        }
    }
}
