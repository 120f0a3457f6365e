package com.syledor.tapatalkpro.settings;

import android.content.Context;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import com.syledor.tapatalksdnmcharge.activity.R;

/**
 * How read discussions are handled (channel "unread_handling"): whether read discussions are
 * grayed out in the lists, and whether a discussion read from the unread tab leaves that tab. The
 * keys are the ones the discussion card settings screen stores, so both screens show one value.
 */
public class UnreadSettingsFragment extends PreferenceFragment {

    static final String KEY_REMOVE_READ = "editdiscussioncard_removeread_inunreadtab";

    public static UnreadSettingsFragment newInstance() {
        return new UnreadSettingsFragment();
    }

    /** Read discussions are drawn grayed out (off by default). */
    public static boolean isTitleGrayed(Context context) {
        return DisplaySettings.isGrayReadEnabled(context);
    }

    /** A discussion read from the unread tab is taken off that tab (off by default). */
    public static boolean isRemoveReadInUnreadTab(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_REMOVE_READ, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivity().setTitle(R.string.settings_unread);
        PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(getActivity());
        CheckBoxPreference grayed = new CheckBoxPreference(getActivity());
        grayed.setKey(DisplaySettings.KEY_GRAY_READ);
        grayed.setTitle(R.string.settings_gray_read);
        grayed.setDefaultValue(false);
        screen.addPreference(grayed);
        CheckBoxPreference removeRead = new CheckBoxPreference(getActivity());
        removeRead.setKey(KEY_REMOVE_READ);
        removeRead.setTitle(R.string.settings_removeread_inunreadtab);
        removeRead.setDefaultValue(false);
        screen.addPreference(removeRead);
        setPreferenceScreen(screen);
    }
}
