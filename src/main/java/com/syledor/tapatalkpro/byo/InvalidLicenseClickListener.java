package com.syledor.tapatalkpro.byo;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * "OK" on the invalid-licence dialog: the app can't be used, so the screen closes.
 */
public class InvalidLicenseClickListener implements DialogInterface.OnClickListener {
    private final Activity activity;

    public InvalidLicenseClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.finish();
    }
}
