/*
 * Cancel handler of the show-less dialog; the dialog closes on its own while the trending row and
 * stored preferences stay unchanged.
 */
package com.syledor.tapatalkpro.forum.home.blog;

import android.content.DialogInterface;

final class ShowLessCancelListener implements DialogInterface.OnClickListener {
    final ShowLessClickListener owner;

    ShowLessCancelListener(ShowLessClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        //do nothing
    }
}
