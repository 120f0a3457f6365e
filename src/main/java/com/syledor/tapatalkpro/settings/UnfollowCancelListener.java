/*
 * Negative-button handler for the unfollow dialog; it does nothing, so the dialog closes and the
 * follow state is unchanged.
 */
package com.syledor.tapatalkpro.settings;

import android.content.DialogInterface;

final class UnfollowCancelListener implements DialogInterface.OnClickListener {
    final FeedSettingsFragment outer;

    UnfollowCancelListener(FeedSettingsFragment outer) {
        this.outer = outer;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
