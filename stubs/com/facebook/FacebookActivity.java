/*
 * Stand-in for the Facebook SDK's sign-in screen (com.facebook, not served). The user types the
 * name and email of the account to sign in as (and may leave the email out, declining it); "Log
 * in" returns RESULT_OK with a new token, "Cancel" or Back returns RESULT_CANCELED. The user id
 * is the same for the same email (or name), so a returning user keeps one id.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class FacebookActivity extends Activity {
    public static final String EXTRA_PERMISSIONS = "com.facebook.permissions";
    private static final String EXTRA_TOKEN = "com.facebook.token";
    private static final String EXTRA_USER_ID = "com.facebook.user_id";
    private static final String EXTRA_NAME = "com.facebook.name";
    private static final String EXTRA_EMAIL = "com.facebook.email";
    private static final String EXTRA_BIRTHDAY = "com.facebook.birthday";

    EditText nameView;
    EditText emailView;
    EditText birthdayView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Log in with Facebook");
        int pad = Math.round(16 * getResources().getDisplayMetrics().density);
        LinearLayout form = new LinearLayout(this);
        form.setOrientation(LinearLayout.VERTICAL);
        form.setPadding(pad, pad, pad, pad);
        TextView intro = new TextView(this);
        intro.setText("Sign in to share your name and email with the app.");
        form.addView(intro);
        nameView = field(form, "Name", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
        emailView = field(form, "Email (optional)", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        birthdayView = field(form, "Birthday MM/DD/YYYY (optional)", InputType.TYPE_CLASS_DATETIME);
        Button login = new Button(this);
        login.setText("Log in");
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logIn();
            }
        });
        form.addView(login);
        Button cancel = new Button(this);
        cancel.setText("Cancel");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        form.addView(cancel);
        setContentView(form);
    }

    private EditText field(LinearLayout form, String hint, int inputType) {
        EditText edit = new EditText(this);
        edit.setHint(hint);
        edit.setInputType(inputType);
        form.addView(edit);
        return edit;
    }

    /** A name is needed; without one the form stays open and says so. */
    final void logIn() {
        String name = nameView.getText().toString().trim();
        String email = emailView.getText().toString().trim();
        String birthday = birthdayView.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            nameView.setError("Enter your name");
            return;
        }
        // The email permission counts as granted only when an email is given.
        ArrayList<String> asked = getIntent().getStringArrayListExtra(EXTRA_PERMISSIONS);
        ArrayList<String> granted = new ArrayList<String>();
        if (asked != null) {
            for (String permission : asked) {
                if (!"email".equals(permission) || !TextUtils.isEmpty(email)) {
                    granted.add(permission);
                }
            }
        }
        granted.remove("public_profile");
        granted.add("public_profile");
        String key = TextUtils.isEmpty(email) ? "name:" + name : "email:" + email.toLowerCase();
        long bits = UUID.nameUUIDFromBytes(key.getBytes(Charset.forName("UTF-8"))).getMostSignificantBits();
        Intent result = new Intent();
        result.putExtra(EXTRA_TOKEN, UUID.randomUUID().toString().replace("-", ""));
        result.putExtra(EXTRA_USER_ID, String.valueOf(bits & Long.MAX_VALUE));
        result.putExtra(EXTRA_NAME, name);
        result.putExtra(EXTRA_EMAIL, email);
        result.putExtra(EXTRA_BIRTHDAY, birthday);
        result.putStringArrayListExtra(EXTRA_PERMISSIONS, granted);
        setResult(RESULT_OK, result);
        finish();
    }

    /** The token this screen returned, or null when the data carries none. */
    public static AccessToken tokenFrom(Intent data) {
        String token = data.getStringExtra(EXTRA_TOKEN);
        if (TextUtils.isEmpty(token)) {
            return null;
        }
        ArrayList<String> granted = data.getStringArrayListExtra(EXTRA_PERMISSIONS);
        Set<String> permissions = granted == null ? new HashSet<String>() : new HashSet<String>(granted);
        return new AccessToken(token, data.getStringExtra(EXTRA_USER_ID), permissions,
                data.getStringExtra(EXTRA_NAME), data.getStringExtra(EXTRA_EMAIL), data.getStringExtra(EXTRA_BIRTHDAY));
    }
}
