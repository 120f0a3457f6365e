package com.syledor.tapatalkpro.action.topic;

import android.app.Activity;

import com.syledor.tapatalkpro.activity.forum.home.forumlist.ForumListManager;
import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.PostData;
import com.syledor.tapatalkpro.bean.Topic;
import com.syledor.tapatalkpro.bean.parser.PostDataParser;
import com.syledor.tapatalkpro.net.EngineResponse;
import com.syledor.tapatalkpro.util.BBcodeUtil;
import com.syledor.tools.net.forum.EngineListener;
import com.syledor.tools.net.forum.TapatalkEngine;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The forum calls behind a thread: pages of posts, the topic around a post, quote text, raw post
 * for editing, report, delete/undelete, approve, move, and the reply itself. Every call goes
 * through TapatalkEngine (off the main thread, answered on the main thread).
 */
public class PostActionEngine {
    private final ForumStatus forumStatus;
    private final Activity activity;

    public PostActionEngine(ForumStatus forumStatus, Activity activity) {
        this.forumStatus = forumStatus;
        this.activity = activity;
    }

    /** Runs one forum method; the reply goes to the listener (none: the reply is dropped). */
    private void call(String method, ArrayList params, EngineListener listener, EngineListener unused) {
        if (listener == null) {
            listener = unused;
        }
        if (listener == null) {
            listener = new EngineListener() {
                @Override
                public void onResponse(EngineResponse engineResponse) {
                }
            };
        }
        new TapatalkEngine(listener, forumStatus, activity).call(method, params);
    }

    private static byte[] bytes(String s) {
        try {
            return (s == null ? "" : s).getBytes("UTF-8");
        } catch (Exception e) {
            return new byte[0];
        }
    }

    /** get_thread(topic_id, start, end, return_html): posts start..end of a topic. */
    public void loadPosts(String topicId, int start, int end, final TopicActionListener listener) {
        ArrayList params = new ArrayList();
        params.add(topicId);
        params.add(start);
        params.add(end);
        params.add(true);
        requestPage("get_thread", params, listener);
    }

    /** get_announcement(topic_id, start, end, return_html): vBulletin announcements. */
    public void loadAnnouncement(String topicId, final TopicActionListener listener) {
        ArrayList params = new ArrayList();
        params.add(topicId);
        params.add(0);
        params.add(19);
        params.add(true);
        requestPage("get_announcement", params, listener);
    }

    private void requestPage(final String method, ArrayList params, final TopicActionListener listener) {
        call(method, params, null, new EngineListener() {
            @Override
            public void onResponse(EngineResponse response) {
                if (listener == null) {
                    return;
                }
                Object data = response == null ? null : response.getResponse();
                if (response == null || !response.isSuccess() || !(data instanceof HashMap)
                        || Boolean.FALSE.equals(((HashMap) data).get("result"))) {
                    listener.onFollowChanged(false, errorText(response, data), method);
                    return;
                }
                listener.onQuotedTopic(parseThread((HashMap) data), method);
            }
        });
    }

    /**
     * The topic to land on, with the position of the landing post: get_thread_by_post(post_id,
     * posts_per_request, return_html) when postId is given; get_thread_by_unread(topic_id,
     * posts_per_request, return_html) for an unread topic; else its first page (get_thread).
     */
    public void loadTopic(final String topicId, final String postId, int perPage, boolean unread, final TopicActionCallback callback) {
        ArrayList params = new ArrayList();
        final String method;
        if (postId != null && postId.length() > 0) {
            method = "get_thread_by_post";
            params.add(postId);
            params.add(perPage);
        } else if (unread) {
            method = "get_thread_by_unread";
            params.add(topicId);
            params.add(perPage);
        } else {
            method = "get_thread";
            params.add(topicId);
            params.add(0);
            params.add(perPage - 1);
        }
        params.add(true);
        call(method, params, null, new EngineListener() {
            @Override
            public void onResponse(EngineResponse response) {
                Object data = response == null ? null : response.getResponse();
                if (response == null || !response.isSuccess() || !(data instanceof HashMap)
                        || Boolean.FALSE.equals(((HashMap) data).get("result"))) {
                    callback.onStateAction(false, errorText(response, data), method);
                    return;
                }
                callback.onTopicAction(parseThread((HashMap) data), postId);
            }
        });
    }

    /** Sends a moderation or other post action by name with the post id and a target id. */
    public void sendAction(String action, String postId, int target, EngineListener callback) {
        ArrayList params = new ArrayList();
        params.add(postId);
        params.add(String.valueOf(target));
        call(action, params, null, callback);
    }

    /** get_quote_post(post_id): the quote text of one post (post_title, post_content). */
    public void getQuotePost(String postId, EngineListener callback) {
        ArrayList params = new ArrayList();
        params.add(postId);
        call("get_quote_post", params, callback, null);
    }

    /** get_raw_post(post_id): the post's own BBCode, for editing. */
    public void getRawPost(String postId, EngineListener callback) {
        ArrayList params = new ArrayList();
        params.add(postId);
        call("get_raw_post", params, callback, null);
    }

    /** save_raw_post(post_id, post_title, post_content, return_html, attachment ids, group id, reason). */
    public void saveRawPost(String postId, String title, String content, String reason, EngineListener callback) {
        ArrayList params = new ArrayList();
        params.add(postId);
        params.add(bytes(title));
        params.add(bytes(content));
        params.add(true);
        params.add(new Object[0]);
        params.add("");
        params.add(bytes(reason));
        call("save_raw_post", params, callback, null);
    }

    /** reply_post(forum_id, topic_id, subject, text_body, attachment ids, group id, return_html). */
    public void replyPost(String forumId, String topicId, String title, String content, Object[] attachmentIds, String groupId, EngineListener callback) {
        ArrayList params = new ArrayList();
        params.add(forumId);
        params.add(topicId);
        params.add(bytes(title));
        params.add(bytes(content));
        params.add(attachmentIds);
        params.add(groupId);
        params.add(true);
        call("reply_post", params, callback, null);
    }

    /** report_post(post_id, reason). */
    public void reportPost(String reason, String postId, EngineListener callback) {
        ArrayList params = new ArrayList();
        params.add(postId);
        params.add(bytes(reason));
        call("report_post", params, callback, null);
    }

    /** m_delete_post(post_id, mode 1 = soft delete, reason). */
    public void deletePost(String postId, EngineListener callback) {
        ArrayList params = new ArrayList();
        params.add(postId);
        params.add(1);
        params.add(bytes(""));
        call("m_delete_post", params, callback, null);
    }

    /** m_undelete_post(post_id, reason). */
    public void undeletePost(String postId, EngineListener callback) {
        ArrayList params = new ArrayList();
        params.add(postId);
        params.add(bytes(""));
        call("m_undelete_post", params, callback, null);
    }

    /** m_approve_post(post_id, 1 approve | 2 unapprove). */
    public void approvePost(String postId, boolean approve, EngineListener callback) {
        ArrayList params = new ArrayList();
        params.add(postId);
        params.add(approve ? 1 : 2);
        call("m_approve_post", params, callback, null);
    }

    /**
     * m_move_post(post_id, topic_id, topic_title, forum_id): moves the post into a topic, or, with
     * an empty topic id, into a new topic of that title in forum forumId.
     */
    public void movePost(String postId, String topicId, String newTitle, String forumId, EngineListener callback) {
        ArrayList params = new ArrayList();
        params.add(postId);
        params.add(topicId == null ? "" : topicId);
        params.add(bytes(newTitle));
        params.add(forumId == null ? "" : forumId);
        call("m_move_post", params, callback, null);
    }

    private String errorText(EngineResponse response, Object data) {
        if (data instanceof HashMap && ((HashMap) data).get("result_text") instanceof byte[]) {
            try {
                return new String((byte[]) ((HashMap) data).get("result_text"), "UTF-8");
            } catch (Exception e) {
                return "";
            }
        }
        if (response != null && response.getErrorMessage() != null) {
            return response.getErrorMessage();
        }
        return "";
    }

    /** Topic fields of a get_thread* reply plus its posts parsed into PostData. */
    private Topic parseThread(HashMap data) {
        Topic topic = ForumListManager.parseTopic(data, forumStatus);
        ArrayList<PostData> posts = new ArrayList<PostData>();
        Object[] list = data.get("posts") instanceof Object[] ? (Object[]) data.get("posts") : new Object[0];
        BBcodeUtil bbcodeUtil = new BBcodeUtil();
        for (Object o : list) {
            if (o instanceof HashMap) {
                PostData postData = PostDataParser.parse((HashMap) o, activity, forumStatus, bbcodeUtil);
                postData.topicId = topic.getId();
                posts.add(postData);
            }
        }
        topic.setPostDatas(posts);
        if (data.get("total_post_num") != null) {
            topic.setReplyCount(toInt(data.get("total_post_num")));
        }
        if (data.get("position") != null) {
            topic.setJumpToposition(toInt(data.get("position")));
        }
        return topic;
    }

    static int toInt(Object o) {
        if (o instanceof Integer) {
            return (Integer) o;
        }
        try {
            return Integer.parseInt(String.valueOf(o));
        } catch (Exception e) {
            return 0;
        }
    }
}
