/*
 * Wraps one forum's TapatalkEngine calls for topic lists and topic actions. Each request builds a
 * positional parameter list and sends it through call, which makes a new engine bound to the
 * stored ForumStatus and activity. Every page load goes through load, which turns the reply map
 * into Topic objects with parseTopic and reports to the TopicsCallback either the list and a total
 * or an error text. The static converters string, toInt and bool accept loosely typed reply
 * values. parseTopic is public so other code can parse topic structs the same way.
 */
package com.syledor.tapatalkpro.activity.forum.home.forumlist;

import com.syledor.tools.net.ValueConverter;
import android.app.Activity;

import com.syledor.tapatalkpro.action.subscription.TopicSubscriber;
import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.Topic;
import com.syledor.tapatalkpro.net.EngineResponse;
import com.syledor.tools.net.forum.EngineListener;
import com.syledor.tools.net.forum.TapatalkEngine;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * Topic-list calls of one forum: pages of topics (a subforum's, unread, latest, participated,
 * subscribed), mark read, subscribe and unsubscribe; and the parsing of the forum's topic structs.
 */
public class ForumListManager {
    /** A page of topics (and the total count the forum reports), or an error text. */
    public interface TopicsCallback {
        /**
         * total is the forum's total_topic_num when the reply has it, else just the size of this
         * page.
         */
        void onTopicsLoaded(ArrayList<Topic> topics, int total);

        /**
         * message is empty when the payload was not a map and no engine message exists, and null
         * when result_text was missing and no engine message exists.
         */
        void onTopicsFailed(String message);
    }

    private final ForumStatus forumStatus;
    private final Activity activity;

    public ForumListManager(ForumStatus forumStatus, Activity activity) {
        this.forumStatus = forumStatus;
        this.activity = activity;
    }

    /**
     * A fresh engine per request, so calls share no engine state.
     */
    private void call(String method, ArrayList params, EngineListener callback) {
        new TapatalkEngine(callback, forumStatus, activity).call(method, params);
    }

    /** mark_topic_read([topic_id]) and the local read mark. */
    public void markRead(String topicId) {
        // The local read mark is set before the request goes out and whatever the reply; the empty
        // listener ignores it.
        forumStatus.addReadTopicMark(topicId);
        ArrayList params = new ArrayList();
        // The topic id is wrapped in an Object[] so the engine sends it as an array parameter.
        params.add(new Object[]{topicId});
        call("mark_topic_read", params, new EngineListener() {
            @Override
            public void onResponse(EngineResponse engineResponse) {
            }
        });
    }

    /** As markRead; the reply count is what the card shows as read. */
    public void markReadWithReplyCount(String topicId, int replyCount) {
        markRead(topicId);
    }

    /** mark_all_as_read(forum_id): a subforum, or the whole forum when forumId is empty. */
    public void markForumRead(String forumId, EngineListener callback) {
        ArrayList params = new ArrayList();
        // With a null or empty forumId no parameter is sent at all.
        if (forumId != null && forumId.length() > 0) {
            params.add(forumId);
        }
        call("mark_all_as_read", params, callback);
    }

    public void subscribe(Topic topic) {
        new TopicSubscriber(activity).subscribe(forumStatus, topic);
    }

    public void unsubscribe(Topic topic) {
        new TopicSubscriber(activity).unsubscribe(forumStatus, topic);
    }

    /** get_topic(forum_id, start, end, mode): mode "" normal topics, "TOP" stickies, "ANN" announcements. */
    public void loadSubforumTopics(String forumId, int start, int end, String mode, TopicsCallback callback) {
        ArrayList params = new ArrayList();
        params.add(forumId);
        params.add(start);
        params.add(end);
        params.add(mode == null ? "" : mode);
        load("get_topic", params, callback);
    }

    /**
     * One of the topic lists: get_unread_topic / get_latest_topic (start, end),
     * get_participated_topic (user name, start, end), get_subscribed_topic (start, end).
     */
    public void loadTopicList(String method, int start, int end, TopicsCallback callback) {
        ArrayList params = new ArrayList();
        // get_participated_topic takes the user name first, as UTF-8 bytes; the other list methods
        // take only start and end.
        if ("get_participated_topic".equals(method)) {
            params.add(toBytes(forumStatus.getCurrentUserName()));
        }
        params.add(start);
        params.add(end);
        load(method, params, callback);
    }

    private void load(String method, ArrayList params, final TopicsCallback callback) {
        call(method, params, new EngineListener() {
            @Override
            public void onResponse(EngineResponse response) {
                Object data = response == null ? null : response.getResponse();
                // Failure covers a null response, an unsuccessful call, a non-map payload, or a
                // map whose result is Boolean false; a missing result key counts as success.
                if (response == null || !response.isSuccess() || !(data instanceof HashMap)
                        || Boolean.FALSE.equals(((HashMap) data).get("result"))) {
                    // The forum's result_text wins; the engine's error message is used only when
                    // that text is null or empty.
                    String msg = data instanceof HashMap ? string(((HashMap) data).get("result_text")) : "";
                    if ((msg == null || msg.length() == 0) && response != null && response.getErrorMessage() != null) {
                        msg = response.getErrorMessage();
                    }
                    callback.onTopicsFailed(msg);
                    return;
                }
                HashMap map = (HashMap) data;
                ArrayList<Topic> topics = new ArrayList<Topic>();
                // A missing or non-array topics entry gives an empty page, and entries that are
                // not maps are skipped.
                Object[] list = map.get("topics") instanceof Object[] ? (Object[]) map.get("topics") : new Object[0];
                for (Object o : list) {
                    if (o instanceof HashMap) {
                        topics.add(parseTopic((HashMap) o, forumStatus));
                    }
                }
                // e.g. a reply with 20 topics and total_topic_num "135" reports 135; without that
                // key it reports 20.
                int total = map.get("total_topic_num") != null ? toInt(map.get("total_topic_num")) : topics.size();
                callback.onTopicsLoaded(topics, total);
            }
        });
    }

    /**
     * Null becomes an empty string, and an encoding failure gives an empty array.
     */
    private static byte[] toBytes(String s) {
        try {
            return (s == null ? "" : s).getBytes("UTF-8");
        } catch (Exception e) {
            return new byte[0];
        }
    }

    static String string(Object o) {
        return o == null ? null : ValueConverter.asString(o);
    }

    /**
     * Numbers are truncated and strings are parsed; anything unparseable, null included, gives 0,
     * e.g. "12" gives 12, 12.7 gives 12 and "abc" gives 0.
     */
    static int toInt(Object o) {
        if (o instanceof Number) {
            return ((Number) o).intValue();
        }
        try {
            return Integer.parseInt(String.valueOf(o));
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * True for Boolean true, or for any value whose text is "1" or "true" in any case (so the
     * Integer 1 counts); null, "0", "yes" and everything else give false.
     */
    static boolean bool(Object o) {
        return o instanceof Boolean ? (Boolean) o : o != null && ("1".equals(String.valueOf(o)) || "true".equalsIgnoreCase(String.valueOf(o)));
    }

    /** A topic struct of the forum (get_topic, get_*_topic, get_thread*) as a Topic. */
    public static Topic parseTopic(HashMap map, ForumStatus forumStatus) {
        Topic topic = new Topic();
        topic.setId(string(map.get("topic_id")));
        topic.setForumId(string(map.get("forum_id")));
        topic.setForumName(string(map.get("forum_name")));
        topic.setTitle(string(map.get("topic_title")));
        topic.setPrefix(string(map.get("prefix")));
        // The topic_author_* keys win whenever they are present, even with a null value; otherwise
        // the post_author_* keys of post-style structs are read.
        String authorName = string(map.get(map.containsKey("topic_author_name") ? "topic_author_name" : "post_author_name"));
        topic.setAuthorName(authorName);
        topic.setDisplayUsername(authorName);
        topic.setAuthorId(string(map.get(map.containsKey("topic_author_id") ? "topic_author_id" : "post_author_id")));
        topic.setIconUrl(string(map.get("icon_url")));
        topic.setShortContent(string(map.get("short_content")));
        topic.setReplyCount(toInt(map.get("reply_number")));
        topic.setViewCount(toInt(map.get("view_number")));
        topic.setNewPost(bool(map.get("new_post")));
        topic.setSubscribe(bool(map.get("is_subscribed")));
        topic.setClosed(bool(map.get("is_closed")));
        topic.setSticked(bool(map.get("is_sticky")));
        topic.setDeleted(bool(map.get("is_deleted")));
        // is_approved and can_reply default to true when absent, while the other flags default to
        // false.
        topic.setApproved(!map.containsKey("is_approved") || bool(map.get("is_approved")));
        topic.setCanReply(!map.containsKey("can_reply") || bool(map.get("can_reply")));
        topic.setCanUpload(bool(map.get("can_upload")));
        topic.setCanReport(bool(map.get("can_report")));
        topic.setCanMove(bool(map.get("can_move")));
        topic.setCanMerge(bool(map.get("can_merge")));
        // timestamp is taken as seconds as given; otherwise a Date last_reply_time is turned from
        // milliseconds into seconds, e.g. 1,500,000 ms becomes 1500. With neither key the
        // timestamp stays unset.
        if (map.get("timestamp") != null) {
            topic.setTimeStamp(Long.parseLong(String.valueOf(map.get("timestamp"))));
        } else if (map.get("last_reply_time") instanceof Date) {
            topic.setTimeStamp(((Date) map.get("last_reply_time")).getTime() / 1000L);
        }
        // Records the id of the forum's tapatalkForum, when the status has one.
        if (forumStatus != null && forumStatus.tapatalkForum != null) {
            topic.setTapatalkForumId(String.valueOf(forumStatus.tapatalkForum.getId()));
        }
        return topic;
    }
}
