/*
 * Handles one forum's push notification switch. It caches the new value in
 * "pushsetting_remote_cache", the file the fragment opens, then uploads an ItemLayoutConfig for
 * the forum and its user through the fragment's NotificationAction. When the switch is on, all
 * seven config fields are set to 1; when it is off, only the title size is set to 0.
 */
package com.syledor.tapatalkpro.settings;

import android.preference.Preference;

import com.syledor.tapatalkpro.bean.ForumNotificationItem;
import com.syledor.tapatalkpro.bean.ItemLayoutConfig;

final class NotificationSwitchListener implements Preference.OnPreferenceChangeListener {
    final AdvancedNotificationFragment outer;
    final ForumNotificationItem setting;

    NotificationSwitchListener(AdvancedNotificationFragment outer, ForumNotificationItem setting) {
        this.outer = outer;
        this.setting = setting;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        ItemLayoutConfig config = new ItemLayoutConfig();
        if ((boolean) newValue) {
            config.setTitleSize(1);
            config.setTimeSize(1);
            config.setPadding(1);
            config.setAuthorSize(1);
            config.setMargin(1);
            config.setSpacing(1);
            config.setContentSize(1);
        } else {
            config.setTitleSize(0);
        }
        // Mode 0 is Context.MODE_PRIVATE; the key is the forum id followed by "pushsetting_forum",
        // e.g. forum 42 gives "42pushsetting_forum".
        outer.activity.getSharedPreferences("pushsetting_remote_cache", 0).edit().putBoolean(setting.getForum().getId() + "pushsetting_forum", (boolean) newValue).apply();
        outer.notificationAction.uploadPushSettings(setting.getForum().getId(), setting.getForum().getUserId(), config);
        return true;
    }
}
