package com.syledor.tapatalkpro.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives a push from the push service (extras type, sub_type, location and the fields of the
 * push) and hands it to PushDispatcher, which keeps it and shows the notification.
 */
public class PushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getExtras() != null && intent.getExtras().getString("type") != null) {
            PushDispatcher.handlePush(context, intent);
        }
    }
}
