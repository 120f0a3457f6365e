/*
 * Stand-in for the Facebook SDK's LoginButton (com.facebook.login.widget, not served): a button
 * that, when clicked, starts the sign-in with the read permissions set on it, from the activity
 * it was made in.
 */
package com.facebook.login.widget;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;
import android.widget.Button;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A button that starts the sign-in through LoginManager with the last read permissions set, from
 * the Activity its context wraps; unlike Facebook's own button, it never switches to logging out.
 */
public class LoginButton extends Button {
    private final List<String> readPermissions = new ArrayList<String>();

    public LoginButton(Context context) {
        super(context);
        setText("Log in with Facebook");
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = findActivity(getContext());
                if (activity == null) {
                    throw new IllegalStateException("LoginButton needs an Activity to start the sign-in");
                }
                LoginManager.getInstance().logInWithReadPermissions(activity, readPermissions);
            }
        });
    }

    public void setReadPermissions(String... permissions) {
        readPermissions.clear();
        readPermissions.addAll(Arrays.asList(permissions));
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        LoginManager.getInstance().registerCallback(callbackManager, callback);
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
