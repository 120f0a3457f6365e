/*
 * Dialog click listener whose onClick ignores the click; any closing of the dialog is left to the
 * dialog itself.
 */
package com.syledor.tapatalkpro.bean;

import android.content.DialogInterface;

final class NoOpDialogListener implements DialogInterface.OnClickListener {
    final PostData postData;

    NoOpDialogListener(PostData postData) {
        this.postData = postData;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
