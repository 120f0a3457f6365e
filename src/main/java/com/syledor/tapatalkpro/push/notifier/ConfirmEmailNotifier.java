/*
 * Shows the email confirmation notification for an activation push, using the push's msg extra as
 * the body. Tapping it opens the account entry screen in a new, cleared task with the
 * confirm-email dialog requested. Any exception while building or posting is swallowed, and then
 * nothing is shown.
 */
package com.syledor.tapatalkpro.push.notifier;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.syledor.tapatalkpro.activity.directory.ics.AccountEntryActivity;
import com.syledor.tapatalkpro.push.NotificationTool;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tapatalksdnmcharge.activity.R;

public final class ConfirmEmailNotifier {

	/**
	 * Its hashCode is the notify id, so each new confirmation replaces the one already shown.
	 */
	public static String notificationId = "10005";
	public static String confirmEmailTag = "confirum_email_notification";

	private String appName = "BoardApp";
	private String message;
	private Intent intent;
	private PendingIntent contentIntent;

	public void showConfirmEmailNotification(Context context,
			Intent pushIntent) {
		intent = pushIntent;
		message = pushIntent.getStringExtra("msg");
		Intent resultIntent = new Intent(context, AccountEntryActivity.class);
		resultIntent
				.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		resultIntent.putExtra(
				AccountEntryActivity.EXTRA_TYPE, 3);
		resultIntent.putExtra("show_confirm_email_dialog", true);
		resultIntent.putExtra("notificationtab", 0);
		// The request code mixes the tag with the current time, so each PendingIntent is distinct
		// and is not matched to an earlier one created with flags 0.
		contentIntent = PendingIntent.getActivity(context,
				(confirmEmailTag + System.currentTimeMillis()).hashCode(),
				resultIntent, 0);

		try {
			NotificationCompat.Builder builder = new NotificationCompat.Builder(
					context).setContentTitle(appName).setTicker(appName)
					.setContentText(message).setAutoCancel(true);
			StringUtils.isByoApp();
			NotificationCompat.Builder mBuilder = builder.setSmallIcon(
							R.drawable.byo_push_icon);
            if (Build.VERSION.SDK_INT >= 21) {
                mBuilder.setColor(NotificationTool.getAccentColor(context));
            }

			if (Build.VERSION.SDK_INT > 15) {
				NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
				style.setBigContentTitle(appName);
				style.bigText(message);
				mBuilder.setStyle(style);
			}

			if (null != contentIntent) {
				mBuilder.setContentIntent(contentIntent);
			}

			Notification notification;
			// build() is used on API 16 and up; older versions use getNotification().
			if (Build.VERSION.SDK_INT > 15) {
				notification = mBuilder.build();
			} else {
				notification = mBuilder.getNotification();
			}
			NotificationManager nm = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			nm.notify(notificationId.hashCode(), notification);
		} catch (Exception e) {
		}
	}

}
