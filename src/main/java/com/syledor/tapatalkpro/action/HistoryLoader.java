/*
 * fetchHistory turns one GET page into Topic and BlogListItem objects through parse. recordTopic
 * and recordBlog flatten a read item, plus its forum's fields from forumFields, into a form posted
 * to HISTORY_URL + "/add". All three requests, and HistoryCleaner, build on the one HISTORY_URL,
 * so changing it moves every history call. Nothing here keeps state between calls beyond the
 * activity held for building requests and reading strings.
 */
package com.syledor.tapatalkpro.action;

import android.app.Activity;
import android.content.Context;

import com.syledor.tapatalkpro.bean.BlogListItem;
import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.bean.Topic;
import com.syledor.tapatalksdnmcharge.activity.R;
import com.syledor.tools.net.NetCallback;
import com.syledor.tools.request.ForumRequestBuilder;
import com.syledor.tools.request.ServiceRequest;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The signed-in account's reading history at the account service ("/api/user/history"): the topics
 * and blogs the user read, newest first, one page older than a dateline at a time. Reading a topic
 * or a blog is recorded there with {@link #recordTopic} / {@link #recordBlog}.
 */
public class HistoryLoader {

    static final String HISTORY_URL = ForumRequestBuilder.DEFAULT_BASE_URL + "/api/user/history";

    private final Activity activity;

    public HistoryLoader(Activity activity) {
        this.activity = activity;
    }

    /**
     * Loads up to perPage entries read before the dateline (seconds; 0 for the newest). Each entry
     * is {type "topic"|"blog", dateline, forum {id, name, url, icon_url}, …}: a topic carries
     * topic_id, title, short_content, subforum_id, author; a blog carries blog_id, blog_title,
     * content, user_id, user_name, avatar.
     */
    public void fetchHistory(long beforeDateline, int perPage, final HistoryLoadCallback callback) {
        // Paging is appended with '&' to whatever build returns: for example, beforeDateline 0 and
        // perPage 20 add "&before=0&per_page=20".
        String url = ForumRequestBuilder.build(activity, HISTORY_URL) + "&before=" + beforeDateline + "&per_page=" + perPage;
        ServiceRequest.get(url, new NetCallback() {
            @Override
            public void onResponse(Object obj) {
                // A finishing activity gets no callback at all, neither loaded nor error, so a
                // caller must not wait on one in that case.
                if (activity.isFinishing()) {
                    return;
                }
                JSONObject answer = obj instanceof JSONObject ? (JSONObject) obj : null;
                // A null or non-JSON answer is reported as the network error text; a JSON answer
                // whose result is false passes the service's result_text, which may be empty.
                if (answer == null || !answer.optBoolean("result", false)) {
                    callback.onError(answer == null ? activity.getString(R.string.network_error) : answer.optString("result_text", ""));
                    return;
                }
                JSONObject data = answer.optJSONObject("data");
                // A missing data object or items array leaves the list empty, and onLoaded then
                // reports it just like a last page.
                JSONArray list = data == null ? null : data.optJSONArray("items");
                List<Object> items = new ArrayList<Object>();
                for (int i = 0; list != null && i < list.length(); i++) {
                    Object item = parse(list.optJSONObject(i));
                    // Entries that are not JSON objects come back null from optJSONObject and
                    // parse, and are dropped, so a page can hold fewer items than perPage.
                    if (item != null) {
                        items.add(item);
                    }
                }
                callback.onLoaded(items);
            }
        });
    }

    /**
     * Builds a BlogListItem only when type is exactly "blog"; any other or missing type becomes a
     * Topic. A missing field reads as "" from optString and as 0 from optLong, never as null.
     */
    static Object parse(JSONObject json) {
        if (json == null) {
            return null;
        }
        JSONObject forumJson = json.optJSONObject("forum");
        // The forum object is optional: without it a blog gets an empty app forum id and a topic
        // carries no forum, forum id or forum name.
        TapatalkForum forum = forumJson == null ? null : new TapatalkForum(forumJson);
        long dateline = json.optLong("dateline");
        if ("blog".equals(json.optString("type"))) {
            BlogListItem blog = new BlogListItem();
            blog.setBlogId(json.optString("blog_id"));
            blog.setBlogTitle(json.optString("blog_title"));
            blog.setContent(json.optString("content"));
            blog.setUserId(json.optString("user_id"));
            blog.setUserName(json.optString("user_name"));
            blog.setAvatar(json.optString("avatar"));
            blog.setDateline(dateline);
            blog.setTapatalkForumId(forum == null ? "" : String.valueOf(forum.getId()));
            return blog;
        }
        Topic topic = new Topic();
        topic.setId(json.optString("topic_id"));
        topic.setTitle(json.optString("title"));
        topic.setShortContent(json.optString("short_content"));
        topic.setForumId(json.optString("subforum_id"));
        topic.setAuthorName(json.optString("author"));
        // The topic's time stamp holds the history entry's dateline.
        topic.setTimeStamp(dateline);
        if (forum != null) {
            topic.setTapatalkForum(forum);
            topic.setTapatalkForumId(String.valueOf(forum.getId()));
            topic.setForumName(forum.getName());
        }
        return topic;
    }

    /** Records that the signed-in user read the topic of the forum now. Nothing is reported back. */
    public static void recordTopic(Context context, TapatalkForum forum, Topic topic) {
        // Without a topic id nothing is sent; other null fields go out as empty strings, so the
        // form never holds a null value.
        if (forum == null || topic == null || topic.getId() == null) {
            return;
        }
        Map<String, String> form = forumFields(forum);
        // The topic keys here (topic_id, title, short_content, subforum_id, author) are the same
        // ones parse reads back from a history page.
        form.put("type", "topic");
        form.put("topic_id", topic.getId());
        form.put("title", topic.getTitle() == null ? "" : topic.getTitle());
        form.put("short_content", topic.getShortContent() == null ? "" : topic.getShortContent());
        form.put("subforum_id", topic.getForumId() == null ? "" : topic.getForumId());
        form.put("author", topic.getAuthorName() == null ? "" : topic.getAuthorName());
        ServiceRequest.send(ForumRequestBuilder.build(context, HISTORY_URL + "/add"), form, null);
    }

    /** Records that the signed-in user read the blog of the forum now. */
    public static void recordBlog(Context context, TapatalkForum forum, BlogListItem blog) {
        // As with topics, a blog needs its id; every other null field is sent as an empty string,
        // under the same keys parse reads for a blog.
        if (forum == null || blog == null || blog.getBlogId() == null) {
            return;
        }
        Map<String, String> form = forumFields(forum);
        form.put("type", "blog");
        form.put("blog_id", blog.getBlogId());
        form.put("blog_title", blog.getBlogTitle() == null ? "" : blog.getBlogTitle());
        form.put("content", blog.getContent() == null ? "" : blog.getContent());
        form.put("user_id", blog.getUserId() == null ? "" : blog.getUserId());
        form.put("user_name", blog.getUserName() == null ? "" : blog.getUserName());
        form.put("avatar", blog.getAvatar() == null ? "" : blog.getAvatar());
        ServiceRequest.send(ForumRequestBuilder.build(context, HISTORY_URL + "/add"), form, null);
    }

    /**
     * The forum part shared by both record methods: its app id, name, url and icon, with a null
     * name, url or icon sent as an empty string.
     */
    private static Map<String, String> forumFields(TapatalkForum forum) {
        Map<String, String> form = new HashMap<String, String>();
        form.put("fid", String.valueOf(forum.getId()));
        form.put("forum_name", forum.getName() == null ? "" : forum.getName());
        form.put("forum_url", forum.getUrl() == null ? "" : forum.getUrl());
        form.put("forum_icon", forum.getIconUrl() == null ? "" : forum.getIconUrl());
        return form;
    }
}
