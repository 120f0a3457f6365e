package com.syledor.tapatalkpro.directory.loader;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.syledor.tapatalkpro.cache.PushNotification;
import com.syledor.tapatalkpro.cache.SubforumCache2;
import com.syledor.tapatalkpro.util.TapatalkTracker;

import java.lang.ref.WeakReference;

/**
 * Ties screens opened from a notification to the notification list: handleIntent clears the
 * system notification that opened the screen and its stored row (extras "pushnotification" or
 * "push_notification_id"), and then has the notification list on screen, if one is bound, show
 * the change.
 */
public class DirectoryLoader {
    /** The notification list shown last; held weakly so it can go with its screen. */
    private static WeakReference<RecyclerView.Adapter> boundAdapter = new WeakReference<>(null);

    private final Activity activity;

    public DirectoryLoader(Activity activity) {
        this.activity = activity;
    }

    /** The notification list to refresh when a notification is handled. */
    public void bindAdapter(RecyclerView.Adapter adapter) {
        boundAdapter = new WeakReference<>(adapter);
    }

    /**
     * markRead: the notification counts as read now (its row is removed); fromPush: the screen was
     * opened from a push, which is tracked.
     */
    public void handleIntent(Activity activity, Intent intent, boolean markRead, boolean fromPush) {
        Activity host = activity != null ? activity : this.activity;
        if (host == null || intent == null) {
            return;
        }
        NotificationManager manager = (NotificationManager) host.getSystemService(Context.NOTIFICATION_SERVICE);
        PushNotification push = (PushNotification) intent.getSerializableExtra("pushnotification");
        if (push != null) {
            if (manager != null) {
                manager.cancel((push.getForum_chat_id() + push.getDid() + push.getType()).hashCode());
            }
            if (markRead) {
                SubforumCache2.getInstance().delete(push);
            }
        }
        int notificationId = intent.getIntExtra("push_notification_id", 0);
        if (notificationId != 0 && manager != null) {
            manager.cancel(notificationId);
        }
        if (fromPush) {
            TapatalkTracker.getInstance().trackEvent("push_open", TapatalkTracker.TrackerType.ALL);
        }
        RecyclerView.Adapter adapter = boundAdapter.get();
        if (markRead && adapter != null && (push != null || notificationId != 0)) {
            adapter.notifyDataSetChanged();
        }
    }
}
