package com.syledor.tapatalkpro.action.forum;

import android.app.Activity;

import com.syledor.tapatalkpro.action.notification.NotificationLoader;
import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.forum.conversation.ForumStatusCache;
import com.syledor.tapatalkpro.ics.slidingMenu.SlidingMenuActivity;
import com.syledor.tapatalkpro.net.EngineResponse;
import com.syledor.tools.net.forum.EngineListener;
import com.syledor.tools.net.forum.TapatalkEngine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The unread counts of a forum's home tabs for the signed-in user, as {discussion, inbox,
 * notifications, other}: unread topics (engine get_unread_topic [0, 0], its total_topic_num) and
 * unread private messages (engine get_box_info, the inbox's unread_count), or unread
 * conversations (engine get_conversations [0, 19], those with new_post) on forums that have them,
 * and unread alerts (engine get_alert [1, 50], as the notifications tab asks, those unread).
 * A guest, a forum not open on this device, or a failed call counts 0. The listener hears once,
 * on the main thread, after all calls answered.
 */
public class TabCountLoader {

    /** The counts, always four. */
    public interface OnTabCountListener {
        void onTabUnreadLoaded(int[] unreadCounts);
    }

    private final Activity activity;
    private final OnTabCountListener listener;

    public TabCountLoader(Activity activity, OnTabCountListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void load(String forumId) {
        final int[] counts = new int[4];
        ForumStatus forumStatus = status(forumId);
        if (forumStatus == null || !forumStatus.isLogin()) {
            deliver(counts);
            return;
        }
        final int[] pending = {3};
        ArrayList<Object> range = new ArrayList<>();
        range.add(0);
        range.add(0);
        call(forumStatus, "get_unread_topic", range, new Count() {
            @Override
            public void on(HashMap answer) {
                counts[0] = toInt(answer.get("total_topic_num"));
            }
        }, counts, pending);
        ArrayList<Object> alerts = new ArrayList<>();
        alerts.add(1);
        alerts.add(NotificationLoader.PAGE_SIZE);
        call(forumStatus, "get_alert", alerts, new Count() {
            @Override
            public void on(HashMap answer) {
                Object items = answer.get("items");
                for (Object item : items instanceof Object[] ? (Object[]) items : new Object[0]) {
                    if (item instanceof Map && Boolean.TRUE.equals(((Map) item).get("unread"))) {
                        counts[2]++;
                    }
                }
            }
        }, counts, pending);
        if (forumStatus.isSupportConversation()) {
            ArrayList<Object> page = new ArrayList<>();
            page.add(0);
            page.add(19);
            call(forumStatus, "get_conversations", page, new Count() {
                @Override
                public void on(HashMap answer) {
                    if (answer.get("unread_count") != null) {
                        counts[1] = toInt(answer.get("unread_count"));
                        return;
                    }
                    Object list = answer.get("list");
                    if (list instanceof Object[]) {
                        for (Object item : (Object[]) list) {
                            if (item instanceof Map && Boolean.TRUE.equals(((Map) item).get("new_post"))) {
                                counts[1]++;
                            }
                        }
                    }
                }
            }, counts, pending);
        } else {
            call(forumStatus, "get_box_info", new ArrayList<Object>(), new Count() {
                @Override
                public void on(HashMap answer) {
                    Object list = answer.get("list");
                    if (list instanceof Object[]) {
                        for (Object box : (Object[]) list) {
                            if (box instanceof Map && "INBOX".equals(String.valueOf(((Map) box).get("box_type")))) {
                                counts[1] += toInt(((Map) box).get("unread_count"));
                            }
                        }
                    }
                }
            }, counts, pending);
        }
    }

    private interface Count {
        void on(HashMap answer);
    }

    private void call(ForumStatus forumStatus, String method, ArrayList<Object> params, final Count count,
                      final int[] counts, final int[] pending) {
        new TapatalkEngine(new EngineListener() {
            @Override
            public void onResponse(EngineResponse response) {
                Object answer = response == null ? null : response.getResponse();
                if (response != null && response.isSuccess() && answer instanceof HashMap
                        && !Boolean.FALSE.equals(((HashMap) answer).get("result"))) {
                    count.on((HashMap) answer);
                }
                if (--pending[0] == 0) {
                    deliver(counts);
                }
            }
        }, forumStatus, activity).call(method, params);
    }

    private void deliver(int[] counts) {
        if (listener != null && !activity.isFinishing()) {
            listener.onTabUnreadLoaded(counts);
        }
    }

    private ForumStatus status(String forumId) {
        if (activity instanceof SlidingMenuActivity) {
            ForumStatus shown = ((SlidingMenuActivity) activity).forumStatus;
            if (shown != null && String.valueOf(shown.getId()).equals(forumId)) {
                return shown;
            }
        }
        try {
            return ForumStatusCache.getInstance().getStatus(Integer.parseInt(forumId));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static int toInt(Object value) {
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        try {
            return value == null ? 0 : Integer.parseInt(String.valueOf(value).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
