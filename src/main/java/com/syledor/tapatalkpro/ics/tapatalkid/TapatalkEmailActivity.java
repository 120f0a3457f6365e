/*
 * Builds its form in code, with two or three single-line inputs according to the mode read once in
 * onCreate, and that same mode later decides how submit() checks the fields and which
 * TapatalkIdSignHelper request it sends. Every request, including the Facebook one that starts
 * from onActivityResult, reports to a fresh ResultCallback. That callback turns the button back
 * on, and on failure it writes the message under the inputs. On success it ends the screen with
 * RESULT_OK and the service's text under EXTRA_MESSAGE, which TapatalkIdHelper reads back.
 */
package com.syledor.tapatalkpro.ics.tapatalkid;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syledor.tapatalkpro.tapatalklogin.facebook.FacebookLoginActivity;
import com.syledor.tapatalksdnmcharge.activity.R;

/**
 * The account's e-mail and password screen. Extras: "tapatalk_forum_id" (the forum it was opened
 * from), and either "update" (true: change the e-mail; false: change the password) or
 * EXTRA_SIGN_IN (sign in with user name or e-mail and password, or with Facebook; returns
 * RESULT_OK when signed in). Failures are shown on the screen, which stays open.
 */
public class TapatalkEmailActivity extends AppCompatActivity {
    /**
     * TapatalkIdHelper.start sets this flag to true; it takes precedence over "update" when both
     * are present.
     */
    public static final String EXTRA_SIGN_IN = "signin";
    /**
     * The key under which the result Intent carries the service's result_text.
     */
    public static final String EXTRA_MESSAGE = "message";
    /**
     * Only the change-password mode enforces this: a new password of 3 characters is refused and
     * one of 4 passes.
     */
    static final int MIN_PASSWORD_LENGTH = 4;
    /**
     * onActivityResult ignores any result that comes back under another request code.
     */
    static final int REQUEST_FACEBOOK = 7301;

    private EditText firstInput;
    private EditText secondInput;
    private EditText thirdInput;
    private TextView errorText;
    private Button submitButton;
    private boolean signIn;
    private boolean updateEmail;
    /**
     * The int extra turned into text, so a missing extra becomes "0".
     */
    private String forumId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        signIn = intent.getBooleanExtra(EXTRA_SIGN_IN, false);
        updateEmail = intent.getBooleanExtra("update", false);
        forumId = String.valueOf(intent.getIntExtra("tapatalk_forum_id", 0));

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        // Converts 16 dp to pixels, so on a screen of density 2.0 the padding is 32 px on each
        // side.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        // Sign-in is tested first, so sign-in mode wins when both flags are true.
        if (signIn) {
            setTitle(R.string.websvc_sign_in_title);
            firstInput = addInput(layout, R.string.websvc_login_hint, InputType.TYPE_CLASS_TEXT);
            secondInput = addInput(layout, R.string.password, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        } else if (updateEmail) {
            setTitle(R.string.update_email);
            firstInput = addInput(layout, R.string.websvc_new_email, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            secondInput = addInput(layout, R.string.websvc_current_password, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        } else {
            setTitle(R.string.change_password);
            firstInput = addInput(layout, R.string.websvc_current_password, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            secondInput = addInput(layout, R.string.websvc_new_password, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            // Only change-password mode creates thirdInput; in the other modes it stays null, and
            // submit() reads it only in this mode.
            thirdInput = addInput(layout, R.string.websvc_confirm_password, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        errorText = new TextView(this);
        layout.addView(errorText);
        submitButton = new Button(this);
        submitButton.setText(signIn ? R.string.websvc_sign_in : R.string.websvc_submit);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        layout.addView(submitButton);
        if (signIn) {
            Button facebook = new Button(this);
            facebook.setText(R.string.websvc_sign_in_facebook);
            facebook.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivityForResult(new Intent(TapatalkEmailActivity.this, FacebookLoginActivity.class), REQUEST_FACEBOOK);
                }
            });
            layout.addView(facebook);
        }
        setContentView(layout);
    }

    /** The Facebook login handed back its token and the profile's e-mail: the account service signs that account in. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled Facebook login, or one that returns no data, leaves the screen as it was,
        // with the button still on.
        if (requestCode == REQUEST_FACEBOOK && resultCode == RESULT_OK && data != null) {
            // The button stays off until ResultCallback runs.
            submitButton.setEnabled(false);
            new TapatalkIdSignHelper(this).signInWithFacebook(forumId, data.getStringExtra("token"),
                    data.getStringExtra("fb_email"), data.getStringExtra("fb_name"), new ResultCallback());
        }
    }

    private EditText addInput(LinearLayout layout, int hint, int inputType) {
        EditText input = new EditText(this);
        input.setHint(hint);
        input.setInputType(inputType);
        input.setSingleLine(true);
        layout.addView(input);
        return input;
    }

    /** Checks the fields, then sends the request; the button stays off while it runs. */
    void submit() {
        // The first field is trimmed but the password field is not, so spaces count as part of a
        // password.
        String first = firstInput.getText().toString().trim();
        String second = secondInput.getText().toString();
        // This emptiness check applies in every mode, before any mode-specific check.
        if (first.length() == 0 || second.length() == 0) {
            errorText.setText(R.string.tapatalkid_usernameorpassword_empty);
            return;
        }
        TapatalkIdSignHelper helper = new TapatalkIdSignHelper(this);
        if (signIn) {
            submitButton.setEnabled(false);
            helper.signIn(forumId, first, second, new ResultCallback());
        } else if (updateEmail) {
            submitButton.setEnabled(false);
            // The arguments are crossed on purpose: the second field holds the current password
            // and the first holds the new e-mail.
            helper.updateAccount(second, first, null, new ResultCallback());
        } else {
            if (second.length() < MIN_PASSWORD_LENGTH) {
                errorText.setText(R.string.tapatalkid_password_lenght);
                return;
            }
            // The length check runs before the confirmation check, so a short password is reported
            // even when the two fields differ.
            if (!second.equals(thirdInput.getText().toString())) {
                errorText.setText(R.string.tapatalkid_passwordandconfirm);
                return;
            }
            submitButton.setEnabled(false);
            // Here the current password is read straight from the field, untrimmed, not from the
            // trimmed first.
            helper.updateAccount(firstInput.getText().toString(), null, second, new ResultCallback());
        }
    }

    private final class ResultCallback implements TapatalkIdSignHelper.SignCallback {
        @Override
        public void onSignResult(boolean success, String message) {
            // When the screen is already closing, a late answer changes nothing.
            if (isFinishing()) {
                return;
            }
            submitButton.setEnabled(true);
            if (!success) {
                // The service's message is put into the failure text; it may be empty, for example
                // when the answer has no result_text.
                errorText.setText(getString(R.string.websvc_sign_in_failed, message));
                return;
            }
            // A successful sign-in closes without a toast; only the two update modes show one.
            if (!signIn) {
                Toast.makeText(TapatalkEmailActivity.this,
                        updateEmail ? R.string.websvc_email_updated : R.string.tapatalkid_changepassword_success, Toast.LENGTH_SHORT).show();
            }
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_MESSAGE, message));
            finish();
        }
    }
}
