/*
 * Loads one page of a forum's alerts and marks them read, using the forum session that findStatus
 * resolves for the forum id. loadNotifications sends get_alert, and on success it turns the answer
 * into NotificationData rows with parse, counts the unread ones and hands both to the callback.
 * markAllRead sends mark_alert_read and then refreshes the notification badge. The activity is
 * held only weakly; once it is gone, a load reports failure and mark-all-read does nothing.
 */
package com.syledor.tapatalkpro.action.notification;

import com.syledor.tools.net.ValueConverter;
import android.app.Activity;

import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.NotificationData;
import com.syledor.tapatalkpro.forum.BaseForumActivity;
import com.syledor.tapatalkpro.forum.conversation.ForumStatusCache;
import com.syledor.tapatalkpro.net.EngineResponse;
import com.syledor.tapatalkpro.util.EventBusPoster;
import com.syledor.tools.net.forum.EngineListener;
import com.syledor.tools.net.forum.TapatalkEngine;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Loads the signed-in user's notifications of one forum (the forum's get_alert: replies to, quotes
 * of, likes and thanks of the user's posts, new messages and conversation messages, newest first)
 * and marks them all read (mark_alert_read). The forum session is the one kept for the forum id.
 */
public class NotificationLoader {

    /** Told on the main thread. */
    public interface Callback {
        /**
         * Items keep the answer's order; unreadCount is counted from these items' own unread
         * flags, not taken from a server total.
         */
        void onNotificationsLoaded(ArrayList<NotificationData> items, int unreadCount);

        /**
         * message is null when no activity or session could be found, else the engine's error
         * message, which may itself be null.
         */
        void onNotificationsFailed(String message);

        /** The session of the forum shown, when the screen holds one. */
        default ForumStatus getForumStatus() {
            // With the default null, findStatus falls back only to the kept session or the
            // activity's own.
            return null;
        }
    }

    /**
     * Sent as the per-page count of the single page (page 1) that loadNotifications asks for.
     */
    public static final int PAGE_SIZE = 50;

    /**
     * Weak so the loader does not keep a closed screen alive; a cleared reference ends
     * loadNotifications and markAllRead early.
     */
    private final WeakReference<Activity> activityRef;
    /**
     * May be null: the get_alert request is still sent, but its answer is dropped.
     */
    private final Callback callback;

    /**
     * Without a callback, loads give no result, so this form suits markAllRead.
     */
    public NotificationLoader(Activity activity) {
        this(activity, null);
    }

    public NotificationLoader(Activity activity, Callback callback) {
        this.activityRef = new WeakReference<Activity>(activity);
        this.callback = callback;
    }

    /**
     * The forum session for the forum id: the kept one, else the one the screen holds (which is
     * then kept for the forum id, so a later mark-all-read finds it).
     */
    ForumStatus findStatus(String forumId) {
        ForumStatus status = null;
        try {
            // The id is trimmed before parsing, so " 42 " finds session 42; a null or non-numeric
            // id lands in the catch and falls through to the fallbacks.
            status = ForumStatusCache.getInstance().getStatus(Integer.parseInt(forumId.trim()));
        } catch (Exception e) {
            status = null;
        }
        Activity activity = activityRef.get();
        // The activity's session is used but not kept, unlike the callback's below.
        if (status == null && activity instanceof BaseForumActivity) {
            status = ((BaseForumActivity) activity).getForumStatus();
        }
        if (status == null && callback != null && callback.getForumStatus() != null) {
            status = callback.getForumStatus();
            // A session without an id is used for this call but not kept.
            if (status.getId() != null) {
                ForumStatusCache.getInstance().putStatus(status);
            }
        }
        return status;
    }

    public void loadNotifications(String forumId) {
        final Activity activity = activityRef.get();
        final ForumStatus status = findStatus(forumId);
        // Both are needed to build the TapatalkEngine below.
        if (activity == null || status == null) {
            if (callback != null) {
                callback.onNotificationsFailed(null);
            }
            return;
        }
        ArrayList<Object> params = new ArrayList<Object>();
        // Parameters in order: page 1, then PAGE_SIZE.
        params.add(Integer.valueOf(1));
        params.add(Integer.valueOf(PAGE_SIZE));
        new TapatalkEngine(new EngineListener() {
            @Override
            public void onResponse(EngineResponse response) {
                if (callback == null) {
                    return;
                }
                Object answer = response.getResponse();
                // Fails on a transport error, a non-map answer, or result explicitly false; a
                // missing result counts as success.
                if (!response.isSuccess() || !(answer instanceof HashMap)
                        || Boolean.FALSE.equals(((HashMap) answer).get("result"))) {
                    callback.onNotificationsFailed(response.getErrorMessage());
                    return;
                }
                // Counted here: for example, 3 of 50 items flagged unread gives 3.
                int unread = 0;
                ArrayList<NotificationData> items = parse((HashMap) answer, status);
                for (NotificationData item : items) {
                    if (item.isUnread()) {
                        unread++;
                    }
                }
                callback.onNotificationsLoaded(items, unread);
            }
        }, status, activity).call("get_alert", params);
    }

    public void markAllRead(String forumId) {
        Activity activity = activityRef.get();
        ForumStatus status = findStatus(forumId);
        if (activity == null || status == null) {
            return;
        }
        // Sent with no parameters, so every alert is marked, not just the loaded page.
        new TapatalkEngine(new EngineListener() {
            @Override
            public void onResponse(EngineResponse response) {
                // Runs on every answer, success or failure.
                EventBusPoster.updateNotificationBadge();
            }
        }, status, activity).call("mark_alert_read", new ArrayList<Object>());
    }

    /** The get_alert answer's items as notification rows of this forum. */
    static ArrayList<NotificationData> parse(HashMap answer, ForumStatus status) {
        ArrayList<NotificationData> list = new ArrayList<NotificationData>();
        Object items = answer.get("items");
        // A missing or non-array items field gives an empty list, which the load reports as
        // success with zero items.
        if (!(items instanceof Object[])) {
            return list;
        }
        for (Object element : (Object[]) items) {
            // Entries that are not maps are skipped, so the list can be shorter than the answer.
            if (!(element instanceof HashMap)) {
                continue;
            }
            HashMap map = (HashMap) element;
            NotificationData data = new NotificationData();
            data.setNotificationType(text(map.get("type")));
            data.setId(text(map.get("id")));
            data.setPostId(text(map.get("post_id")));
            data.setTitle(text(map.get("title")));
            data.setContent(text(map.get("content")));
            data.setMsg(text(map.get("message")));
            // The one author value fills both the last and the display name.
            data.setLastAuthorName(text(map.get("author")));
            data.setDisplayAuthorName(text(map.get("author")));
            data.setLastAuthorId(text(map.get("author_id")));
            data.setLastAuthorAvtar(text(map.get("icon_url")));
            data.setTime(toInt(map.get("timestamp")));
            // Only a Boolean true counts as unread; a missing or other-typed value reads as read.
            boolean unread = Boolean.TRUE.equals(map.get("unread"));
            data.setUnread(unread);
            // The same flag marks the row as new.
            data.setIsNewItem(unread);
            // status is null only when parse is called directly; the rows then carry no forum id
            // or name.
            if (status != null) {
                data.setForumId(status.getForumId());
                if (status.tapatalkForum != null) {
                    data.setTapatalkForum(status.tapatalkForum);
                    data.setForumName(status.tapatalkForum.getName());
                }
            }
            list.add(data);
        }
        return list;
    }

    private static String text(Object value) {
        return ValueConverter.asString(value);
    }

    private static int toInt(Object value) {
        // Numbers are narrowed with intValue; any other value goes through its text form.
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        try {
            // Text is trimmed first, so " 1700000000 " gives 1700000000; unparsable text gives 0.
            return Integer.parseInt(text(value).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
