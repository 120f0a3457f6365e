package com.syledor.tapatalkpro.push.event;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.syledor.tapatalkpro.bean.PrivateMessage;
import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.bean.Topic;
import com.syledor.tapatalkpro.cache.PushNotification;
import com.syledor.tapatalkpro.cache.SubforumCache2;
import com.syledor.tapatalkpro.data.ForumLoader;
import com.syledor.tapatalkpro.forum.conversation.TkConversationActivity;
import com.syledor.tapatalkpro.forum.pm.PMContentActivity;
import com.syledor.tapatalkpro.forum.thread.ThreadActivity;
import com.syledor.tapatalkpro.push.NotificationCallback;
import com.syledor.tapatalkpro.push.NotificationTool;

import java.util.HashMap;

/**
 * Shows one forum event push (a reply, quote, like, thank, tag, new topic in a subscription, a
 * private message or a conversation message) as a system notification. The push carries the
 * forum id ("fid"), the topic ("tid"), post ("pid"), message ("msgid", "boxid") or conversation
 * ("convid") it is about, a title, the author and a text. The push is kept as a PushNotification
 * row; tapping the notification opens the thread at the post, the message or the conversation.
 */
public class EventPush {

    private final Context context;
    private final String type;
    private final Intent intent;

    public EventPush(Context context, String type, Intent intent) {
        this.context = context;
        this.type = type;
        this.intent = intent;
    }

    private String extra(String key) {
        Object value = intent.getExtras() == null ? null : intent.getExtras().get(key);
        return value == null ? "" : String.valueOf(value);
    }

    /** The thing the push is about: the conversation, the message or the topic. */
    private String targetId() {
        if ("conv".equals(type)) {
            return extra("convid");
        }
        if ("pm".equals(type)) {
            return extra("msgid");
        }
        return extra("tid");
    }

    /** The same id TkConversationActivity rebuilds to cancel the notification. */
    public int getNotifyId() {
        return (extra("fid") + targetId() + extra("pid") + type).hashCode();
    }

    public void show() {
        final PushNotification push = new PushNotification();
        push.setForum_chat_id(extra("fid"));
        push.setDid(targetId());
        push.setPid(extra("pid"));
        push.setSubfid(extra("subfid"));
        push.setType(type);
        push.setTitle(extra("title"));
        push.setTime(Long.valueOf(System.currentTimeMillis()));
        try {
            SubforumCache2.getPushNotificationDao().insert(push);
        } catch (Exception e) {
            // the notification is shown even when it can't be kept
        }
        final int notifyId = getNotifyId();
        final Intent open = buildOpenIntent(push, notifyId);
        String author = extra("author");
        String title = extra("title");
        String content = extra("message");
        String heading = author.length() > 0 ? author + ": " + title : title;
        final NotificationTool tool = new NotificationTool(context, type);
        tool.showNotification(extra("avatar"), heading, content, extra("forum_name"), 1,
                new NotificationCallback() {
                    @Override
                    public void customize(NotificationCompat.Builder builder) {
                        if (builder == null) {
                            return;
                        }
                        if (open != null) {
                            builder.setContentIntent(PendingIntent.getActivity(context, notifyId, open,
                                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
                        }
                        tool.postNotification(notifyId, builder.build());
                    }
                }, open);
    }

    /**
     * The screen a tap opens: the conversation, the message, or the thread at the post.
     */
    Intent buildOpenIntent(PushNotification push, int notifyId) {
        int fid;
        try {
            fid = Integer.parseInt(extra("fid").trim());
        } catch (NumberFormatException e) {
            return null;
        }
        TapatalkForum forum = null;
        try {
            forum = new ForumLoader().getForumById(context, fid);
        } catch (Exception e) {
            forum = null;
        }
        Intent open;
        if ("conv".equals(type)) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("conv_id", extra("convid"));
            map.put("isFromPush", Boolean.TRUE);
            map.put("need_get_config", Boolean.FALSE);
            if (forum != null) {
                map.put("tapatalkforum", forum);
            }
            open = new Intent(context, TkConversationActivity.class);
            open.putExtra("hashmap", map);
            open.putExtra("pushnotification", push);
        } else if ("pm".equals(type)) {
            HashMap<String, Object> fields = new HashMap<String, Object>();
            fields.put("msg_id", extra("msgid"));
            fields.put("msg_subject", extra("title"));
            fields.put("msg_from", extra("author"));
            PrivateMessage pm = PrivateMessage.createPMBean(fields, context, extra("boxid"), true);
            open = new Intent(context, PMContentActivity.class);
            open.putExtra("PrivateMessage", pm);
            open.putExtra("should_show_enter_inbox", true);
        } else {
            Topic topic = new Topic();
            topic.setId(extra("tid"));
            topic.setTitle(extra("title"));
            topic.setPostId(extra("pid"));
            topic.setTapatalkForumId(String.valueOf(fid));
            open = new Intent(context, ThreadActivity.class);
            open.putExtra("topic", topic);
            open.putExtra("topic_id", extra("tid"));
            if (extra("pid").length() > 0) {
                open.putExtra("post_id", extra("pid"));
            }
            open.putExtra("channel", "push");
            open.putExtra("push_notification_id", notifyId);
        }
        open.putExtra("tapatalk_forum_id", fid);
        if (forum != null) {
            open.putExtra("tapatalkforum", forum);
        }
        open.putExtra("isFromPush", true);
        open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return open;
    }
}
