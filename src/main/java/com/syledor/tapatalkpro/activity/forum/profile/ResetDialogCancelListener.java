package com.syledor.tapatalkpro.activity.forum.profile;

import android.content.DialogInterface;

/** "Cancel" on the reset-password dialog: closes it, nothing is sent. */
final class ResetDialogCancelListener implements DialogInterface.OnClickListener {
    private final ProfileFragment fragment;

    ResetDialogCancelListener(ProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
