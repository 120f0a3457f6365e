/*
 * Wraps one lazily created ProgressDialog per instance for an activity: show builds it on the
 * first call and re-shows it afterwards, dismiss cancels it only while it is visible, and any
 * exception from either is swallowed so callers need no checks.
 */
package com.syledor.tapatalkpro.util;

import android.app.Activity;
import android.app.ProgressDialog;

import com.syledor.tapatalksdnmcharge.activity.R;

public final class LoadingDialog {

    private Activity activity;
    private ProgressDialog progressDialog;
    private int messageResId = 0;

    public LoadingDialog(Activity a) {
        this(a, R.string.connecting_to_server);
    }

    public LoadingDialog(Activity a, int progress_message) {
        this.activity = a;
        this.messageResId = progress_message;
    }

    private boolean isDialogCreated() {
        return progressDialog != null;
    }

    /**
     * The first call builds an indeterminate, cancelable dialog with the message resource from the
     * constructor; because the user can close it, a later show reuses the same object instead of
     * building another.
     */
    public void show() {
        try {
            if(isDialogCreated()) {
                if(! progressDialog.isShowing()) {
                    progressDialog.show();
                }
            } else {
                int messageResId = this.messageResId;

                progressDialog = new ProgressDialog(activity);
                progressDialog.setMessage(activity.getString(messageResId));
                progressDialog.setIndeterminate(true);
                progressDialog.setCancelable(true);

                progressDialog.show();
            }
        } catch (Exception ignored) {
        }
    }

    public void dismiss() {
        try {
            if(isDialogCreated() && progressDialog.isShowing()) {
                progressDialog.cancel();
            }
        } catch (Exception ignored) {
        }
    }
}
