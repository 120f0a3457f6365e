/*
 * Turns a top-topic push intent into a system notification. show derives a notification id from
 * the forum and topic ids and builds the thread-opening intent. It then hands a callback to
 * NotificationTool, picture style when an "image" extra is present, plain style otherwise.
 * NotificationTool calls customize with a builder, and the callback attaches the tap intent and
 * posts the notification under that id.
 */
package com.syledor.tapatalkpro.push.notifier;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.bean.Topic;
import com.syledor.tapatalkpro.data.ForumLoader;
import com.syledor.tapatalkpro.forum.thread.ThreadActivity;
import com.syledor.tapatalkpro.push.NotificationCallback;
import com.syledor.tapatalkpro.push.NotificationTool;

/**
 * Shows a "top topic" push: a popular topic of a forum ("fid", "tid", "title", "message",
 * "forum_name", the forum's icon in "avatar" and an optional picture in "image"). Tapping it
 * opens the thread marked with EXTRA_IS_TOP_TOPIC, so the thread screen can add the forum when
 * the user does not follow it yet.
 */
public class TopTopicPush {

    public static final String EXTRA_IS_TOP_TOPIC = "is_top_topic_push";

    private final Context context;
    private final Intent intent;

    public TopTopicPush(Context context, Intent intent) {
        this.context = context;
        this.intent = intent;
    }

    /**
     * A missing extra reads as "", never null, so the length checks and string building below need
     * no null checks.
     */
    private String extra(String key) {
        Object value = intent.getExtras() == null ? null : intent.getExtras().get(key);
        return value == null ? "" : String.valueOf(value);
    }

    public void show() {
        // The same fid and tid always give the same id, so a repeated push for a topic replaces
        // its earlier notification; the id is also the PendingIntent request code.
        final int notifyId = ("top_topic" + extra("fid") + extra("tid")).hashCode();
        final Intent open = buildOpenIntent();
        final NotificationTool tool = new NotificationTool(context, "top_topic");
        NotificationCallback callback = new NotificationCallback() {
            @Override
            public void customize(NotificationCompat.Builder builder) {
                // With no builder nothing is posted.
                if (builder == null) {
                    return;
                }
                // open is null when fid is not a number; the notification is then posted without a
                // tap action.
                if (open != null) {
                    builder.setContentIntent(PendingIntent.getActivity(context, notifyId, open,
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
                }
                tool.postNotification(notifyId, builder.build());
            }
        };
        if (extra("image").length() > 0) {
            tool.showPictureNotification(extra("avatar"), extra("image"), extra("title"), extra("message"),
                    extra("forum_name"), callback);
        } else {
            tool.showNotification(extra("avatar"), extra("title"), extra("message"), extra("forum_name"), 1,
                    callback, open);
        }
    }

    /**
     * Returns null when the forum id cannot be read, otherwise an intent for ThreadActivity
     * carrying the topic, the forum id and, if it loads, the forum itself.
     */
    private Intent buildOpenIntent() {
        int fid;
        try {
            // A missing fid reads as "", which parseInt rejects like any non-numeric text, so both
            // give null.
            fid = Integer.parseInt(extra("fid").trim());
        } catch (NumberFormatException e) {
            return null;
        }
        Topic topic = new Topic();
        topic.setId(extra("tid"));
        topic.setTitle(extra("title"));
        topic.setTapatalkForumId(String.valueOf(fid));
        Intent open = new Intent(context, ThreadActivity.class);
        open.putExtra("topic", topic);
        open.putExtra("topic_id", extra("tid"));
        open.putExtra("tapatalk_forum_id", fid);
        // If the forum lookup fails or finds nothing, the thread is opened by its ids alone.
        try {
            TapatalkForum forum = new ForumLoader().getForumById(context, fid);
            if (forum != null) {
                open.putExtra("tapatalkforum", forum);
            }
        } catch (Exception e) {
            // opened by id alone
        }
        open.putExtra(EXTRA_IS_TOP_TOPIC, true);
        open.putExtra("isFromPush", true);
        open.putExtra("channel", "push");
        // NEW_TASK lets the thread screen start from the notification outside an existing task;
        // CLEAR_TOP closes screens above an existing ThreadActivity instead of stacking another.
        open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return open;
    }
}
