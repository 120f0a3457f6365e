/*
 * Builds a per-forum push notification settings screen. onActivityCreated sets up the action bar
 * and opens the "pushsetting_remote_cache" preferences. It then fills the parallel items and
 * forums lists from every stored forum except those of site type 3. It passes the forums to
 * NotificationAction.updateForums, which runs on an io thread, and observes the result on the main
 * thread through ForumsSubscriber. ForumsSubscriber then replaces items and builds the switch
 * screen. The subscription is composed with the activity's lifecycle binding, and the
 * package-visible fields are read later by ForumsSubscriber and NotificationSwitchListener.
 */
package com.syledor.tapatalkpro.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.support.v7.app.ActionBar;

import com.syledor.tapatalkpro.action.NotificationAction;
import com.syledor.tapatalkpro.bean.ForumNotificationItem;
import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.data.ForumLoader;
import com.syledor.tools.base.BaseActivity;
import com.syledor.tapatalksdnmcharge.activity.R;

import java.util.ArrayList;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public final class AdvancedNotificationFragment extends PreferenceFragment {
    private ArrayList<TapatalkForum> forums = new ArrayList<>();
    BaseActivity activity;
    private SharedPreferences prefs;
    NotificationAction notificationAction;
    ArrayList<ForumNotificationItem> items;
    PreferenceScreen screen;

    public static AdvancedNotificationFragment newInstance() {
        return new AdvancedNotificationFragment();
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The cast requires the host activity to be a BaseActivity; activity, notificationAction
        // and items must be set before any result or switch change arrives.
        activity = (BaseActivity) getActivity();
        notificationAction = new NotificationAction(activity);
        prefs = activity.getSharedPreferences("pushsetting_remote_cache", Context.MODE_PRIVATE);
        setHasOptionsMenu(true);
        ActionBar actionBar = activity.getSupportActionBar();
        actionBar.setTitle(R.string.notification_push_setting_advanced_notification_settings);
        actionBar.setDisplayHomeAsUpEnabled(true);
        items = new ArrayList<>();
        forums = new ArrayList<>();
        for (TapatalkForum tapatalkForum : new ForumLoader().getAllForums(activity)) {
            // Forums with site type 3 are left out of both lists, so they never get a notification
            // switch.
            if (tapatalkForum.getSiteType() == 3) {
                continue;
            }
            ForumNotificationItem item = new ForumNotificationItem();
            item.setForum(tapatalkForum);
            items.add(item);
            forums.add(tapatalkForum);
        }
        // This request uses its own NotificationAction; the notificationAction field is the one
        // NotificationSwitchListener later uses to upload push settings.
        new NotificationAction(activity)
                .updateForums(forums)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(activity.bindToLifecycle())
                .subscribe(new ForumsSubscriber(this));
    }
}
