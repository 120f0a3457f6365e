/*
 * Handles a checkbox toggle on the push settings screen. The key carries a forum id prefix, and
 * its suffix picks which field of the host's ItemLayoutConfig snapshot takes the new value. The
 * state is then committed to the host's cache under the same key and reported to the host's
 * tracker. Every field used here belongs to the host, so the host's onActivityCreated must have
 * run first.
 */
package com.syledor.tapatalkpro.settings;

import android.content.SharedPreferences;
import android.preference.Preference;

import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tools.net.ValueConverter;

public final class PushSettingChangeListener implements Preference.OnPreferenceChangeListener {

    final PushSettingsFragment host;

    public PushSettingChangeListener(PushSettingsFragment fragment) {
        host = fragment;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {

        String preferenceKey = preference.getKey();
        // Only CheckBoxPreference toggles are wired to this listener, so newValue is a Boolean;
        // any other type would throw ClassCastException.
        boolean checked = (Boolean) newValue;
        int value = ValueConverter.toInt(checked);
        // contains() is used because keys are forum id plus suffix: for forum 42,
        // "42pushsetting_like" lands in setTimeSize. On site type 3, every key sets the title
        // field instead.
        if (host.forum.getSiteType() != 3) {
            if (host.pushSettings != null) {
                if (preferenceKey.contains("pushsetting_pm") || preferenceKey.contains("pushsetting_conv")) {
                    host.pushSettings.setContentSize(value);
                } else if (preferenceKey.contains("pushsetting_like")) {
                    host.pushSettings.setTimeSize(value);
                } else if (preferenceKey.contains("pushsetting_quote")) {
                    host.pushSettings.setSpacing(value);
                } else if (preferenceKey.contains("pushsetting_metion")) {
                    host.pushSettings.setPadding(value);
                } else if (preferenceKey.contains("pushsetting_subscribed")) {
                    host.pushSettings.setAuthorSize(value);
                } else if (preferenceKey.contains("pushsetting_newtopic")) {
                    host.pushSettings.setMargin(value);
                } else if (preferenceKey.contains("pushsetting_blog")) {
                    host.pushSettings.setIconSize(value);
                }
            }
        } else {
            if (host.pushSettings != null) {
                host.pushSettings.setTitleSize(value);
            }
        }

        // Needs blogPref to exist. Value 1 zeroes the divider, and the icon field (site type 2) or
        // the title field, and unchecks blogPref; any other value sets them to 1 and checks it.
        if (host.pushSettings != null && preferenceKey.contains("pushsetting_sub_blog")) {
            if (value == 1) {
                host.pushSettings.setDividerSize(0);
                if (host.forum.getSiteType() == 2) {
                    host.pushSettings.setIconSize(0);
                } else {
                    host.pushSettings.setTitleSize(0);
                }
                host.blogPref.setChecked(false);
            } else {
                host.pushSettings.setDividerSize(1);
                if (host.forum.getSiteType() == 2) {
                    host.pushSettings.setIconSize(1);
                } else {
                    host.pushSettings.setTitleSize(1);
                }
                host.blogPref.setChecked(true);
            }
        }

        // The synchronous commit puts the flag on disk before any screen reads it back as a
        // checkbox default.
        SharedPreferences.Editor editor = host.prefs.edit();
        editor.putBoolean(preferenceKey, checked);
        editor.commit();
        StringUtils.isOtherCategoryShown();
        String type = "";
        // The tracker label uses the same suffix tests; a key matching none of them keeps the
        // empty label.
        if (preferenceKey.contains("pushsetting_pm") || preferenceKey.contains("pushsetting_conv")) {
            type = "pm";
        } else if (preferenceKey.contains("pushsetting_like")) {
            type = "thank";
        } else if (preferenceKey.contains("pushsetting_metion")) {
            type = "tag";
        } else if (preferenceKey.contains("pushsetting_subscribed")) {
            type = "sub";
        } else if (preferenceKey.contains("pushsetting_newtopic")) {
            type = "newtopic";
        } else if (preferenceKey.contains("pushsetting_blog")) {
            type = "blog";
        }
        host.statsTracker.trackPushSetting(host.userId, type, value);
        // Returning true lets the checkbox keep its new state.
        return true;
    }

}
