/*
 * Builds one switch for each entry of SETTINGS and reports each toggle through onPreferenceChange,
 * which turns the stored key back into the setting name.
 */
package com.syledor.tapatalkpro.settings;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;

import com.syledor.tapatalkpro.action.NotificationAction;
import com.syledor.tapatalksdnmcharge.activity.R;

/**
 * The account's own push notifications (channel "tapatalk_push_settings"), apart from any forum:
 * new followers and recommended discussions. Each change is kept on the device and sent to the
 * account service as an account-wide setting.
 */
public class TapatalkPushSettingsFragment extends PreferenceFragment implements Preference.OnPreferenceChangeListener {

    /**
     * SETTINGS and TITLES are read by the same index, so both must keep the same length and order.
     */
    static final String[] SETTINGS = {"push_new_follower", "push_recommended_topics"};
    static final int[] TITLES = {R.string.settings_push_new_follower, R.string.settings_push_recommended_topics};

    public static TapatalkPushSettingsFragment newInstance() {
        return new TapatalkPushSettingsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivity().setTitle(R.string.settings_tapatalk_notifications);
        PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(getActivity());
        for (int i = 0; i < SETTINGS.length; i++) {
            SwitchPreference item = new SwitchPreference(getActivity());
            // Stored in the default preferences with a tapatalk_ prefix; onPreferenceChange strips
            // it again, so the prefix must match there.
            item.setKey("tapatalk_" + SETTINGS[i]);
            item.setTitle(TITLES[i]);
            item.setDefaultValue(true);
            item.setOnPreferenceChangeListener(this);
            screen.addPreference(item);
        }
        setPreferenceScreen(screen);
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // For example, the key "tapatalk_push_new_follower" yields "push_new_follower", sent as 1
        // when switched on and 0 when off.
        String name = preference.getKey().substring("tapatalk_".length());
        new NotificationAction(getActivity()).updateSetting(name, Boolean.TRUE.equals(newValue) ? 1 : 0);
        // Returning true lets the switch save the new value on the device.
        return true;
    }
}
