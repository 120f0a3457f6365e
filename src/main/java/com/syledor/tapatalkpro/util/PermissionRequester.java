package com.syledor.tapatalkpro.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;

import com.syledor.tapatalksdnmcharge.activity.R;

/**
 * Shown after the user refused a permission (type numbers as in PermissionHelper). The dialog
 * says why the app needs it. While Android still lets the app ask, its button asks again (the
 * request code is the type); once the user has refused for good, the button opens the app's
 * system settings page, the only place left to grant it.
 */
public final class PermissionRequester {
    private final Activity activity;
    private final int type;

    public PermissionRequester(Activity activity, int type) {
        this.activity = activity;
        this.type = type;
    }

    public void show() {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        final String permission = PermissionHelper.permission(type);
        final boolean canAsk = permission != null && ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putBoolean(PermissionHelper.promptKey(type), true).apply();
        new AlertDialog.Builder(activity)
                .setTitle(R.string.permission_needed_title)
                .setMessage(PermissionHelper.message(type))
                .setPositiveButton(canAsk ? R.string.permission_allow : R.string.permission_open_settings,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (canAsk) {
                                    ActivityCompat.requestPermissions(activity, new String[]{permission}, type);
                                } else {
                                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                            Uri.fromParts("package", activity.getPackageName(), null));
                                    activity.startActivity(intent);
                                }
                            }
                        })
                .setNegativeButton(R.string.permission_not_now, null)
                .show();
    }
}
