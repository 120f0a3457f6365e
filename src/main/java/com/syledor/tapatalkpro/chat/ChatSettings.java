package com.syledor.tapatalkpro.chat;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;

import com.syledor.tapatalksdnmcharge.activity.R;

/**
 * The social settings screen (channel "auto_follow_setting"): whether liking a post subscribes its
 * topic, whether liking a post follows its author, and whether being quoted follows the quoting
 * user. The thread screens read them through the static getters.
 */
public class ChatSettings extends PreferenceFragment {

    public static final String KEY_SUBSCRIBE_ON_LIKE = "social_setting_auto_subscribe_when_like_posts";
    public static final String KEY_FOLLOW_ON_LIKE = "social_setting_auto_follow_when_like_posts";
    /** Read by QuoteAutoFollowReceiver. */
    public static final String KEY_FOLLOW_WHEN_QUOTED = "social_setting_auto_follow_when_quoted_posts";

    public static ChatSettings getInstance() {
        return new ChatSettings();
    }

    /** Liking a post subscribes its topic (when it is neither subscribed nor ignored). */
    public static boolean isAutoSubscribeOnLike(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_SUBSCRIBE_ON_LIKE, true);
    }

    /** Liking a post follows its author. */
    public static boolean isAutoFollowOnLike(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_FOLLOW_ON_LIKE, true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(getActivity());
        screen.addPreference(toggle(KEY_SUBSCRIBE_ON_LIKE, R.string.settings_auto_subscribe_on_like));
        screen.addPreference(toggle(KEY_FOLLOW_ON_LIKE, R.string.settings_auto_follow_on_like));
        screen.addPreference(toggle(KEY_FOLLOW_WHEN_QUOTED, R.string.settings_auto_follow_when_quoted));
        setPreferenceScreen(screen);
    }

    private SwitchPreference toggle(String key, int title) {
        SwitchPreference preference = new SwitchPreference(getActivity());
        preference.setKey(key);
        preference.setTitle(title);
        preference.setDefaultValue(true);
        return preference;
    }
}
