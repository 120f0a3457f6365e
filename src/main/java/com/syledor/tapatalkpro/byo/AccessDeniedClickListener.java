package com.syledor.tapatalkpro.byo;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * "OK" on the access-denied dialog (the licence server could not be reached): the screen closes.
 */
public class AccessDeniedClickListener implements DialogInterface.OnClickListener {
    private final Activity activity;

    public AccessDeniedClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.finish();
    }
}
