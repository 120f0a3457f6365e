/*
 * Receives the forum notification items that NotificationAction.updateForums emits on the main
 * thread and rebuilds the fragment's preference screen from them. Completion and errors do
 * nothing, so after a failure the screen stays as it was.
 */
package com.syledor.tapatalkpro.settings;

import android.preference.SwitchPreference;

import com.syledor.tapatalkpro.bean.ForumNotificationItem;

import java.util.ArrayList;

import rx.Subscriber;

final class ForumsSubscriber extends Subscriber {
    final AdvancedNotificationFragment fragment;

    ForumsSubscriber(AdvancedNotificationFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onCompleted() {

    }

    @Override
    public final void onError(Throwable e) {

    }

    @Override
    public final void onNext(Object o) {
        // Unchecked cast: the emitted value must be an ArrayList of ForumNotificationItem.
        ArrayList<ForumNotificationItem> result = (ArrayList<ForumNotificationItem>) o;
        fragment.items.clear();
        fragment.items.addAll(result);
        // A new screen is built on every emission, so a repeated result replaces the switches
        // instead of appending; an empty result leaves an empty screen.
        fragment.screen = fragment.getPreferenceManager().createPreferenceScreen(fragment.activity);
        if (fragment.items.size() != 0) {
            for (ForumNotificationItem setting : fragment.items) {
                SwitchPreference showPreference = new SwitchPreference(fragment.activity);
                showPreference.setTitle(setting.getForum().getName());
                // Each switch starts from the item's push flag and gets a listener bound to that
                // item.
                showPreference.setDefaultValue(setting.isPushEnabled());
                showPreference.setOnPreferenceChangeListener(new NotificationSwitchListener(fragment, setting));
                fragment.screen.addPreference(showPreference);
            }
        }
        fragment.setPreferenceScreen(fragment.screen);
    }
}
