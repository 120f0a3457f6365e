/*
 * Time-format settings screen plus two static helpers other code calls to read the same choices.
 * isTwentyFourHourFormat uses the stored checkbox value only once the "prefernece.default" marker
 * is set, and otherwise follows the system clock setting. isSmartTimeEnabled seeds its flag from
 * an older "prefernece.timechoice" string on first use. The screen's 24-hour checkbox sets that
 * marker on any change, which switches the helper from the system setting to the user's choice.
 */
package com.syledor.tapatalkpro.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.format.DateFormat;

import com.syledor.tapatalkpro.util.AppPrefs;
import com.syledor.tapatalkpro.util.ThemeUtils;
import com.syledor.tapatalksdnmcharge.activity.R;

public final class TimeFormatSettingsFragment extends PreferenceFragment {
    private PreferenceScreen preferenceScreen;
    AppCompatActivity activity;

    public static TimeFormatSettingsFragment newInstance() {

        TimeFormatSettingsFragment fragment = new TimeFormatSettingsFragment();
        return fragment;

    }

    public static boolean isTwentyFourHourFormat(Context context) {
        boolean twentyFourHourFormat;
        try {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            // Until the user changes the checkbox the marker is false and the system setting
            // decides; after one change the stored value decides, even if it matches the system.
            if (sharedPreferences.getBoolean("prefernece.default", false)) {
                twentyFourHourFormat = sharedPreferences.getBoolean("prefernece.timeformat", false);
            } else {
                twentyFourHourFormat = DateFormat.is24HourFormat(context);
            }
        } catch (Exception e) {
            e.printStackTrace();
            twentyFourHourFormat = false;
        }

        return twentyFourHourFormat;
    }

    public static boolean isSmartTimeEnabled(Context context) {
        SharedPreferences sharedPreferences = AppPrefs.getDefaultPrefs(context);
        // Seeds the flag only when it is absent: a stored "0" in any letter case, or no stored
        // choice at all, gives true; any other value gives false.
        if (!sharedPreferences.contains("settings_showsmarttime")) {
            Editor editor = sharedPreferences.edit();
            String timeChoice = PreferenceManager.getDefaultSharedPreferences(context).getString("prefernece.timechoice", "0");
            editor.putBoolean("settings_showsmarttime", timeChoice.equalsIgnoreCase("0"));
            editor.commit();
        }
        // The default true applies only if the key is still missing, which the seeding above
        // prevents.
        return sharedPreferences.getBoolean("settings_showsmarttime", true);
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {

        ThemeUtils.refreshActivityTheme(getActivity());

        super.onActivityCreated(savedInstanceState);

        activity = (AppCompatActivity) getActivity();
        ActionBar actionBar = activity.getSupportActionBar();

        actionBar.setTitle(activity.getResources().getString(R.string.setting_time_format));

        actionBar.setDisplayHomeAsUpEnabled(true);
        preferenceScreen = getPreferenceManager().createPreferenceScreen(activity);

        CheckBoxPreference timeZone = new CheckBoxPreference(activity);
        timeZone.setKey("prefernece.timeformat");
        timeZone.setTitle(R.string.settings_show24hourtimeformat);

        // The summary shows a sample for the format actually in effect, which may come from the
        // system rather than the stored box.
        if (isTwentyFourHourFormat(activity))
            timeZone.setSummary(activity.getString(R.string.SettingsFragment_timeforumat_sample1));
        else
            timeZone.setSummary(activity.getString(R.string.SettingsFragment_timeforumat_sample2));

        // With nothing stored, the checkbox default follows the system 24-hour setting so it
        // matches what the helper reports.
        if (DateFormat.is24HourFormat(activity))
            timeZone.setDefaultValue(true);
        else
            timeZone.setDefaultValue(false);

        timeZone.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
            @Override
            public final boolean onPreferenceChange(Preference preference, Object newValue) {
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
                Editor editor = sharedPreferences.edit();
                // Sets the marker on every change, so from now on isTwentyFourHourFormat reads
                // this box instead of the system setting; commit writes it before the summary is
                // updated.
                editor.putBoolean("prefernece.default", true);
                editor.commit();
                if ((Boolean) newValue)
                    preference.setSummary(activity.getString(R.string.SettingsFragment_timeforumat_sample1));
                else
                    preference.setSummary(activity.getString(R.string.SettingsFragment_timeforumat_sample2));
                return true;
            }
        });
        preferenceScreen.addPreference(timeZone);

        CheckBoxPreference showsmarttime = new CheckBoxPreference(activity);
        // Uses the same key that isSmartTimeEnabled reads, so toggling this box changes that
        // helper's result.
        showsmarttime.setKey("settings_showsmarttime");
        showsmarttime.setTitle(R.string.settings_showsmarttime);
        showsmarttime.setDefaultValue(true);
        showsmarttime.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
            @Override
            public final boolean onPreferenceChange(Preference preference, Object newValue) {
                return true;
            }
        });
        preferenceScreen.addPreference(showsmarttime);
        setPreferenceScreen(preferenceScreen);

    }

}
