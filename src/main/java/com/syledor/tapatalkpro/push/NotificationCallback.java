/*
 * Receives a built notification builder so the caller can finish customizing it.
 */
package com.syledor.tapatalkpro.push;

import android.support.v4.app.NotificationCompat;

public interface NotificationCallback {
	public abstract void customize(NotificationCompat.Builder builder);
}
