/*
 * Builds Android notifications for push events in three layouts: big text, big picture and inbox.
 * The show methods store their arguments in instance fields and start asynchronous image loads
 * through ImageUtil. The load listeners then call buildNotification, which picks the picture
 * layout when a picture URL is set and the text layout otherwise. The finished builder goes to the
 * stored NotificationCallback. Because titles, content, icons and the callback live in fields, a
 * later show call on the same instance keeps any field it does not set, such as pictureUrl or
 * largeIcon. Sound, vibration and LED settings are read from the notification settings screens.
 */
package com.syledor.tapatalkpro.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.ColorInt;
import android.support.v4.app.NotificationCompat;

import com.syledor.tapatalkpro.byo.ByoManager;
import com.syledor.tapatalkpro.settings.AdvanceNotificationFragment;
import com.syledor.tapatalkpro.settings.PushSettingsFragment;
import com.syledor.tapatalkpro.util.AppPrefs;
import com.syledor.tapatalkpro.util.BBcodeUtil;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tapatalksdnmcharge.activity.R;
import com.syledor.tools.ImageUtil;

import java.util.ArrayList;

/**
 * Builds one notification from the fields set by the show methods. Image loads are asynchronous,
 * so the builder reaches the callback only after the loads finish. A failed load builds the
 * notification without that image.
 */
public final class NotificationTool {

	private String eventKey;
	private int count;
	private String notificationType;
	/**
	 * Set here only by showPictureNotification; a non-empty value on API above 15 switches
	 * buildNotification to the big-picture layout.
	 */
	String pictureUrl;
	private String content;
	private String title;
	private String subText;
	private String ticker;

	/**
	 * Filled by the event-key image load; stays null when that load fails or returns null, and the
	 * notification is then built without a large icon.
	 */
	Bitmap largeIcon;
	Bitmap bigPicture;
	/**
	 * Holds the last builder made by showEventNotification; the other build methods return theirs
	 * without storing it.
	 */
	NotificationCompat.Builder builder = null;
	Context context;
	private ArrayList<String> lines;
	/**
	 * Read by the load listeners after the show method has returned, so it must be set before the
	 * load starts.
	 */
	NotificationCallback callback;

	public NotificationTool(Context context) {
		this.context = context;
	}

	public NotificationTool(Context context, String notificationType) {
		this.context = context;
		this.notificationType = notificationType;
	}

	/**
	 * Returns the primary color from ByoManager; it is used as the notification accent on API 21
	 * and up.
	 */
	public static @ColorInt int getAccentColor(Context context) {
		StringUtils.isByoApp();
		return ByoManager.getPrimaryColor(context);
	}

	/**
	 * Returns null for a missing or empty event extra, so callers only have to test for null.
	 */
	public static String getEventFromIntent(Intent intent) {
		String event = intent.getStringExtra("event");
		if (StringUtils.isEmpty(event))
			return null;
		return event;
	}

	/**
	 * Android reads the pattern as alternating off and on times in milliseconds, starting with
	 * off: {500, 500} waits 500 ms and then vibrates 500 ms. Mode 1 gets the one-entry pattern and
	 * any other mode gets the two-entry one.
	 */
	private void applyVibration(NotificationCompat.Builder builder) {
		if (AdvanceNotificationFragment.getVibrateMode(context) == 1) {
			builder.setVibrate(new long[] { 500 });

		} else {
			builder.setVibrate(new long[] { 500, 500 });
		}
	}

	/**
	 * Loads the big picture and builds the notification when the load ends, whether it succeeds or
	 * fails. It runs last in the picture chain, after largeIcon is settled, so the build sees both
	 * images.
	 */
	private void loadBigPicture(String url) {
		try {
			ImageUtil.preloadImage(url, new BitmapImageListener() {
				@Override
				public void onSuccess(Bitmap bitmap) {
					if (null != bitmap) {
						bigPicture = bitmap;
					}
					NotificationCompat.Builder builder = buildNotification();
					if (null != builder) {
						// Only a non-null builder reaches the callback. A thrown exception shows no
						// notification.
						callback.customize(builder);
					}
				}

				// A failed load leaves bigPicture unchanged, which is null on a fresh instance, so
				// the big-picture style is built with no bitmap.
				@Override
				public void onFail() {
					NotificationCompat.Builder builder = buildNotification();
					if (null != builder) {
						callback.customize(builder);
					}
				}
			});

		} catch (Exception e) {
		}
	}

	/**
	 * Builds the big-text layout from the fields and returns null when any step throws. It writes
	 * back to content and title, so the swap below happens at most once per instance.
	 */
	NotificationCompat.Builder buildTextNotification() {
		NotificationCompat.Builder builder = null;
		try {
			// With no content, the title becomes the body and a fixed app name becomes the title:
			// title New reply with empty content gives title ForumOne and text New reply.
			if (StringUtils.isEmpty(content)) {
				StringUtils.isByoApp();
				content = title;
				title = "ForumOne";
			}
            // Emoji parsing runs only on API 21 and up; older versions show the content as given.
            if (Build.VERSION.SDK_INT >= 21) {
                content = BBcodeUtil.parseAllEmoji(content);
            }
			NotificationCompat.Builder builder1 = new NotificationCompat.Builder(
					context)
					.setContentTitle(title)
					.setContentText(content)
					.setTicker(ticker)
					.setAutoCancel(true);
			StringUtils.isByoApp();
			builder = builder1.setSmallIcon(
							R.drawable.byo_push_icon);
			StringUtils.isByoApp();

			if (null != largeIcon) {
				builder.setLargeIcon(largeIcon);
			}
            if (Build.VERSION.SDK_INT >= 21) {
                builder.setColor(getAccentColor(context));
            }

			// BigTextStyle is applied only on API 16 and up, and the sub text is set only on that
			// path, so older versions show no sub text.
			if (Build.VERSION.SDK_INT > 15) {
				NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
				style.setBigContentTitle(title);
				style.bigText(content);
				builder.setStyle(style);
				if (!StringUtils.isEmpty(subText)) {
					builder.setSubText(subText);
				}
			}

			// Blog pushes and grouped pushes with a count above 1 stay silent; only a single
			// non-blog push plays the sound.
			if ("blog".equals(notificationType) || count > 1) {

			} else {
				builder.setSound(getSoundUri());
			}
			applyVibration(builder);
            // For the LED, an advanced-setting color of 0 sets the LED color to 0. Otherwise a
            // push-setting color of -1 defers to the advanced color, and any other push-setting
            // color wins. The lights blink 1000 ms on and 1000 ms off.
            if(AdvanceNotificationFragment.getLedColor(context)==0) {
                builder.setLights(0, 1000, 1000);
            }else if(PushSettingsFragment.getLedColor(context)==-1){
                builder.setLights(AdvanceNotificationFragment.getLedColor(context), 1000, 1000);

            } else{
                builder.setLights(PushSettingsFragment.getLedColor(context), 1000, 1000);
            }
		} catch (Exception e) {
			e.printStackTrace();
			builder = null;
		}
		return builder;
	}

	/**
	 * Returns the stored ringtone, falling back to the system default notification sound. It
	 * returns null, so no sound plays, when the ringer is silent or the app is muted.
	 */
	private Uri getSoundUri() {
		Uri alarmSound = null;
		context.getResources();
		SharedPreferences prefs = AppPrefs.getDefaultPrefs(context);
		String defaultRingtone = Settings.System.DEFAULT_NOTIFICATION_URI
				.toString();
		String ringtoneUri = prefs.getString("tapatalk_ringtone",
				defaultRingtone);
		if (ringtoneUri != null) {
			alarmSound = Uri.parse(ringtoneUri);
		}
		AudioManager audioManager = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
		boolean silent = audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT;
		if (silent || AdvanceNotificationFragment.isMuted(context)) {
			alarmSound = null;
		}
		return alarmSound;
	}

	/**
	 * On API above 15 with a non-empty pictureUrl this builds the big-picture style; otherwise it
	 * delegates to buildTextNotification. Returns null if the picture build throws.
	 */
	public NotificationCompat.Builder buildNotification() {
		NotificationCompat.Builder mBuilder = null;
		if (Build.VERSION.SDK_INT > 15 && !StringUtils.isEmpty(pictureUrl)) {
			try {
				NotificationCompat.BigPictureStyle style = new NotificationCompat.BigPictureStyle();
				// The expanded title is taken before the empty-content swap below, so with empty
				// content the expanded view shows the original title while the collapsed view
				// shows ForumOne.
				style.setBigContentTitle(title);
				style.setSummaryText(subText);
				style.bigPicture(bigPicture);
				if (StringUtils.isEmpty(content)) {
					StringUtils.isByoApp();
					content = title;
					title = "ForumOne";
				}

				StringUtils.isByoApp();
				mBuilder = new NotificationCompat.Builder(context)
						.setSmallIcon(R.drawable.byo_push_icon)
						.setContentTitle(title).setContentText(content)
						.setAutoCancel(true).setStyle(style);
                // A failure reading the accent color is caught here, so the notification is still
                // built, just without a color.
                if(Build.VERSION.SDK_INT >= 21){
                    try {
                        mBuilder.setColor(NotificationTool.getAccentColor(context));
                    } catch(Exception e){

                    }
                }

				if (null != largeIcon) {
					mBuilder.setLargeIcon(largeIcon);
				}
				// Unlike the text layout, count is not checked here: every non-blog picture push
				// gets the sound.
				if (!"blog".equals(notificationType)) {
					mBuilder.setSound(getSoundUri());
				}
				applyVibration(mBuilder);
                if(AdvanceNotificationFragment.getLedColor(context)==0) {
                    mBuilder.setLights(0, 1000, 1000);
                }else if(PushSettingsFragment.getLedColor(context)==-1){
                    mBuilder.setLights(AdvanceNotificationFragment.getLedColor(context), 1000, 1000);

                } else{
                    mBuilder.setLights(PushSettingsFragment.getLedColor(context), 1000, 1000);
                }
			} catch (Exception e) {
				e.printStackTrace();
				mBuilder = null;
			}
		} else {
			mBuilder = buildTextNotification();
		}
		return mBuilder;
	}

	/**
	 * Builds an inbox layout with one row per entry of lines; the passed title, subText and lines
	 * replace the fields. Returns null if anything throws, including a null lines list, and prints
	 * nothing.
	 */
	public NotificationCompat.Builder buildInboxNotification(String title,
			String subText, ArrayList<String> lines) {
		this.title = title;
		this.subText = subText;
		this.lines = lines;
		NotificationCompat.Builder builder = null;
		try {
			StringUtils.isBrandedApp();
			// The passed subText is always replaced, so both the summary and the collapsed text
			// read ForumOne.
			this.subText = "ForumOne";
			if (StringUtils.isEmpty(content)) {
				content = this.title;
				this.title = "ForumOne";
			}
			NotificationCompat.Builder builder1 = new NotificationCompat.Builder(context)
					.setContentTitle(this.title)
					.setTicker(this.title)
					.setContentText(this.subText)
					.setAutoCancel(true);
			StringUtils.isByoApp();
			builder = builder1.setSmallIcon(
							R.drawable.byo_push_icon);
            if (Build.VERSION.SDK_INT >= 21) {
                builder.setColor(getAccentColor(context));
            }
			// Rows are added only on API 16 and up; older versions show just the title and the sub
			// text.
			if (Build.VERSION.SDK_INT > 15) {
				NotificationCompat.InboxStyle style = new NotificationCompat.InboxStyle();
				style.setBigContentTitle(this.title);
				style.setSummaryText(this.subText);
				for (int n = 0; n < lines.size(); n++) {
					style.addLine(lines.get(n));
				}
				builder.setStyle(style);
			}
			// Sound plays only for a single row with sound mode 0, so a summary of several pushes
			// arrives silent.
			if (AdvanceNotificationFragment.getSoundMode(context) == 0
					&& lines.size() == 1) {
				builder.setSound(getSoundUri());
			}
			applyVibration(builder);
            if(AdvanceNotificationFragment.getLedColor(context)==0) {
                builder.setLights(0, 1000, 1000);
            }else if(PushSettingsFragment.getLedColor(context)==-1){
                builder.setLights(AdvanceNotificationFragment.getLedColor(context), 1000, 1000);

            } else{
                builder.setLights(PushSettingsFragment.getLedColor(context), 1000, 1000);
            }
		} catch (Exception e) {
			builder = null;
		}
		return builder;
	}

	/**
	 * Posting again with the same notifyId replaces the earlier notification instead of adding a
	 * new one.
	 */
	public void postNotification(int notifyId, Notification notification) {
		NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.notify(notifyId, notification);
	}

	/**
	 * Same as showEventNotification, with the title reused as the ticker.
	 */
	public void showNotification(String eventKey, String title,
			String content, String subText, int count,
			NotificationCallback callback, Intent contentIntent) {
		showEventNotification(eventKey, title, title, content, subText, count, callback, contentIntent);
	}

	/**
	 * Stores the arguments, then builds either at once or after the large icon load ends.
	 */
	public void showEventNotification(String eventKey, String title,
			String ticker, String content, String subText, int count,
			NotificationCallback callback, Intent contentIntent) {
		this.eventKey = eventKey;
		this.title = title;
		this.content = content;
		this.ticker = ticker;
		this.subText = subText;
		this.callback = callback;
		this.count = count;
		// Without an event key, the text layout is built synchronously and the callback is called
		// even when the build returned null. The load listeners below skip a null builder instead.
		if (StringUtils.isEmpty(eventKey)) {
			builder = buildTextNotification();
			this.callback.customize(builder);
		} else {
			try {
				// The event key is loaded as the large icon image. The notification is built once
				// that load ends, without the icon if the load fails.
				ImageUtil.preloadImage(eventKey, new BitmapImageListener() {
					@Override
					public void onSuccess(Bitmap bitmap) {
						if (null != bitmap) {
							largeIcon = bitmap;
						}
						// buildNotification may pick the picture layout if pictureUrl was set by
						// an earlier call on this instance.
						builder = buildNotification();
						if (null != builder) {
							callback.customize(builder);
						}
					}

					@Override
					public void onFail() {
						builder = buildNotification();
						if (null != builder) {
							callback.customize(builder);
						}
					}
				});
			} catch (Exception ex) {
			}
		}
	}

	/**
	 * Chains two loads: the event-key image as the large icon, then pictureUrl as the big picture,
	 * and then the build. count is not set here, so it keeps its prior value, which is 0 on a
	 * fresh instance.
	 */
	public void showPictureNotification(String eventKey,
			String pictureUrl, String title,
			String content, String subText, NotificationCallback callback) {
		this.eventKey = eventKey;
		this.pictureUrl = pictureUrl;
		this.title = title;
		this.content = content;
		this.subText = subText;
		this.callback = callback;
		// With no event key, the icon load is skipped and the big picture loads directly.
		if (StringUtils.isEmpty(eventKey)) {
			loadBigPicture(pictureUrl);
		} else {
			try {
				ImageUtil.preloadImage(eventKey, new BitmapImageListener() {

					@Override
					public void onSuccess(Bitmap bitmap) {
						if (null != bitmap) {
							largeIcon = bitmap;
						}
						loadBigPicture(NotificationTool.this.pictureUrl);
					}

					@Override
					public void onFail() {
						// A failed icon load still goes on to the big picture, so the notification
						// shows without the icon.
						loadBigPicture(NotificationTool.this.pictureUrl);
					}
				});
			} catch (Exception ex) {
			}
		}
	}


}
