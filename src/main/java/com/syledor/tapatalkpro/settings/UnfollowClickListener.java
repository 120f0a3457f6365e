/*
 * Shows a yes/no dialog titled with the unfollow text followed by the tag's display name or the
 * forum name, depending on the fragment's mode. Yes runs UnfollowConfirmListener and no runs
 * UnfollowCancelListener.
 */
package com.syledor.tapatalkpro.settings;

import android.app.AlertDialog;
import android.preference.Preference;

import com.syledor.tapatalksdnmcharge.activity.R;

final class UnfollowClickListener implements Preference.OnPreferenceClickListener {
    final FeedSettingsFragment outer;

    UnfollowClickListener(FeedSettingsFragment outer) {
        this.outer = outer;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        AlertDialog.Builder builder = new AlertDialog.Builder(outer.activity);
        // Stays empty, so the title is blank, when the tag or forum for the current mode is null.
        String followStr = "";
        if (outer.isInterest) {
            if (outer.interestTag != null) {
                followStr = outer.activity.getString(R.string.feedcard_dialog_unfollow) + " " + outer.interestTag.getTagDisplay();
            }
        } else if (outer.forum != null) {
            followStr = outer.activity.getString(R.string.feedcard_dialog_unfollow) + " " + outer.forum.getName();
        }
        builder.setTitle(followStr);
        builder.setPositiveButton(outer.activity.getString(R.string.yes), new UnfollowConfirmListener(outer));
        builder.setNegativeButton(outer.activity.getString(R.string.no), new UnfollowCancelListener(outer));
        builder.show();
        return true;
    }
}
