/*
 * Builds a preference screen in code for four push alert settings and exposes static getters that
 * read the same keys from the default shared preferences. List choices are stored as strings, so
 * each int getter parses them back and falls back to its default on unreadable text. The fragment
 * listens to its list preferences to keep each summary showing the chosen entry's name.
 */
package com.syledor.tapatalkpro.settings;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;

import com.syledor.tapatalksdnmcharge.activity.R;

/**
 * Alert and grouping of push notifications (channel "advance_notification"): mute, the sound of
 * grouped notifications, vibration and the LED colour. NotificationTool reads them through the
 * static getters when it builds a notification.
 */
public class AdvanceNotificationFragment extends PreferenceFragment implements Preference.OnPreferenceChangeListener {

    /**
     * The screen writes and the getters read these keys; changing one makes the stored choice
     * unreachable and the getter return its default.
     */
    static final String KEY_MUTE = "advance_notification_mute";
    static final String KEY_SOUND = "advance_notification_sound_mode";
    static final String KEY_VIBRATE = "advance_notification_vibrate_mode";
    static final String KEY_LED = "advance_notification_led_color";

    /** LED colours offered; 0 is no light. */
    static final int[] LED_COLORS = {Color.WHITE, Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW, 0};

    public static AdvanceNotificationFragment newInstance() {
        return new AdvanceNotificationFragment();
    }

    /** No sound at all for pushes. */
    public static boolean isMuted(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_MUTE, false);
    }

    /** 0: a grouped notification sounds for its first message only; 1: grouped notifications stay silent. */
    public static int getSoundMode(Context context) {
        return parse(PreferenceManager.getDefaultSharedPreferences(context).getString(KEY_SOUND, "0"), 0);
    }

    /** 0: vibrate; 1: no vibration. */
    public static int getVibrateMode(Context context) {
        return parse(PreferenceManager.getDefaultSharedPreferences(context).getString(KEY_VIBRATE, "0"), 0);
    }

    /** The LED colour (white by default); 0 means no light. */
    public static int getLedColor(Context context) {
        // The default is the decimal text of Color.WHITE, which is "-1", the same form the LED
        // list stores its values in.
        return parse(PreferenceManager.getDefaultSharedPreferences(context).getString(KEY_LED, String.valueOf(Color.WHITE)), Color.WHITE);
    }

    /**
     * Returns otherwise for text that is not an int; a null value also lands here, since parseInt
     * throws NumberFormatException for null.
     */
    private static int parse(String value, int otherwise) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivity().setTitle(R.string.settings_alert_and_grouping);
        Context context = getActivity();
        PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(context);

        SwitchPreference mute = new SwitchPreference(context);
        mute.setKey(KEY_MUTE);
        mute.setTitle(R.string.settings_notification_mute);
        // False matches isMuted's default, so the switch and the getter agree before the user
        // makes a choice.
        mute.setDefaultValue(false);
        screen.addPreference(mute);

        screen.addPreference(list(KEY_SOUND, R.string.settings_notification_sound, "0",
                new CharSequence[]{getString(R.string.settings_sound_first_only), getString(R.string.settings_sound_silent_grouped)},
                new CharSequence[]{"0", "1"}));
        screen.addPreference(list(KEY_VIBRATE, R.string.settings_notification_vibrate, "0",
                new CharSequence[]{getString(R.string.settings_vibrate_on), getString(R.string.settings_vibrate_off)},
                new CharSequence[]{"0", "1"}));

        // List values must be strings, so each colour int becomes its decimal text, the form
        // getLedColor parses. The names resource must list colours in the order of LED_COLORS,
        // since name i labels value i.
        CharSequence[] ledValues = new CharSequence[LED_COLORS.length];
        for (int i = 0; i < LED_COLORS.length; i++) {
            ledValues[i] = String.valueOf(LED_COLORS[i]);
        }
        screen.addPreference(list(KEY_LED, R.string.settings_notification_led, String.valueOf(Color.WHITE),
                getResources().getStringArray(R.array.settings_led_color_names), ledValues));
        setPreferenceScreen(screen);
    }

    private ListPreference list(String key, int title, String defaultValue, CharSequence[] names, CharSequence[] values) {
        ListPreference preference = new ListPreference(getActivity());
        preference.setKey(key);
        preference.setTitle(title);
        preference.setDialogTitle(title);
        preference.setEntries(names);
        preference.setEntryValues(values);
        preference.setDefaultValue(defaultValue);
        preference.setOnPreferenceChangeListener(this);
        // The summary is set from the stored value once, at build time; a stored value not among
        // the entry values gives index -1 and no summary.
        String current = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString(key, defaultValue);
        int index = preference.findIndexOfValue(current);
        preference.setSummary(index >= 0 ? names[index] : null);
        return preference;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // The cast holds because only list() registers this listener; the mute switch has none.
        ListPreference list = (ListPreference) preference;
        int index = list.findIndexOfValue(String.valueOf(newValue));
        list.setSummary(index >= 0 ? list.getEntries()[index] : null);
        // Returning true lets the new value be saved.
        return true;
    }
}
