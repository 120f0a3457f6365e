/*
 * Routes an incoming push intent, by its type extra, to the matching notifier or background
 * action. Every push first updates usage counters in the default preferences. Chat sub types are
 * rewritten into their own types before the type checks. Social and message pushes are shown
 * through EventPush only when the forum's push setting allows it. Sync pushes refresh follows and
 * ad stats, activation pushes show the email confirmation, and top-topic pushes show only when
 * recommended topics are enabled.
 */
package com.syledor.tapatalkpro.push;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.syledor.tapatalkpro.data.ForumLoader;
import com.syledor.tapatalkpro.action.DirectoryFollowAction;
import com.syledor.tapatalkpro.ads.AdStatTracker;
import com.syledor.tapatalkpro.bean.UserSession;
import com.syledor.tapatalkpro.push.event.EventPush;
import com.syledor.tapatalkpro.push.notifier.ConfirmEmailNotifier;
import com.syledor.tapatalkpro.push.notifier.TopTopicPush;
import com.syledor.tapatalkpro.settings.PushSettingsFragment;
import com.syledor.tapatalkpro.settings.ThemeSettings;
import com.syledor.tapatalkpro.util.AppPrefs;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tools.net.ValueConverter;

import java.util.ArrayList;
import java.util.Arrays;

public final class PushDispatcher {

	/**
	 * Types that EventPush shows. A type must pass the check in handlePush and also be in this
	 * list, so accepted types outside it, such as follow or ttchat, show nothing.
	 */
	private static final ArrayList<String> pushTypes = new ArrayList<String>(Arrays.asList("like",
			"thank", "quote", "tag", "sub", "newtopic", "pm", "conv", "sync", "top_topic"));

	public static void handlePush(Context context, Intent intent) {
		updateUseTapatalkCountForPush(context);
		intent.getExtras().getString("location");
		String type = intent.getExtras().getString("type");
		String subType = intent.getStringExtra("sub_type");
		// A ttchat push with a like or mention sub type gets its own type name; the sub_type
		// comparison ignores case.
		if ("ttchat".equals(type) &&
				"chat_like".equalsIgnoreCase(subType)) {
			type = "ttchat_like_PIC";
		}
		if ("ttchat".equals(type) &&
				"chat_mention".equalsIgnoreCase(subType)) {
			type = "chat_mention";
		}
		if ("tag".equals(type) || "quote".equals(type) || "like".equals(type)
				|| "thank".equals(type) || "ttchat".equals(type)
				|| "pm".equals(type) || "conv".equals(type)
				|| "sub".equals(type) || "newtopic".equals(type)
				|| "ttchat_like_PIC".equals(type)||"chat_mention".equals(type)
				|| "follow".equals(type)|| "follows_tt_topic".equals(type)
				|| "follows_topic".equals(type)) {
			SharedPreferences prefs = AppPrefs.getDefaultPrefs(context);
			prefs.getBoolean("NT_ALL", true);
			StringUtils.isBrandedApp();
            // Push settings are checked for the push's forum ("fid"), else for the current forum.
            com.syledor.tapatalkpro.bean.TapatalkForum current = new ForumLoader().getCurrentForum(context);
            int forumId = ValueConverter.convert(intent.getExtras().get("fid"), current == null ? null : current.getId());
            // A forum id of 0 skips the per-forum setting and shows the push.
            if (forumId == 0 || PushSettingsFragment.isForumPushEnabled(context, forumId)) {
                StringUtils.isBrandedApp();
                if (pushTypes.contains(type)) {
                    new EventPush(context, type, intent).show();
                }
            }
		} else if ("sync".equals(type)) {
			new DirectoryFollowAction(context).sync();
			new AdStatTracker(context).update();
		} else if ("activation".equals(type)) {
			new ConfirmEmailNotifier().showConfirmEmailNotification(context, intent);
		} else if ("top_topic".equals(type) && ThemeSettings.isRecommendTopicEnabled(context)) {
			new TopTopicPush(context, intent).show();
		}
	}

	/**
	 * Records the last push time for logged-in users. While the flag is true, it also adds 10 to
	 * the rate-us usage count once, capped at 29: 5 becomes 15, 25 becomes 29, and 30 or more
	 * stays unchanged.
	 */
	private static void updateUseTapatalkCountForPush(Context context) {
		if (UserSession.getInstance().isLoggedIn()) {
			AppPrefs.getDefaultPrefs(context).edit()
					.putLong("latest_receive_push_time", System.currentTimeMillis()).commit();
		}
		SharedPreferences sharedPreferences = AppPrefs.getDefaultPrefs(context);
		if (sharedPreferences.getBoolean(AppPrefs.rateUsNeedAddUseTapatalkCountForReceivedPush, true)) {
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putBoolean(AppPrefs.rateUsNeedAddUseTapatalkCountForReceivedPush, false);
			int useCount = sharedPreferences.getInt(AppPrefs.rateUsUseTapatalkCount, 1);
			if (useCount < 30) {
				if (useCount + 10 >= 30) {
					editor.putInt(AppPrefs.rateUsUseTapatalkCount, 29);
				} else {
					editor.putInt(AppPrefs.rateUsUseTapatalkCount, useCount + 10);
				}
			}
			// commit writes synchronously, so the cleared flag is stored before the next push
			// reads it.
			editor.commit();
		}
	}

}
