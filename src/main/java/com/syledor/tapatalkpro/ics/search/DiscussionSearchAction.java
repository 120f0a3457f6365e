package com.syledor.tapatalkpro.ics.search;

import android.app.Activity;
import android.net.Uri;

import com.syledor.tapatalkpro.action.blog.BlogListLoader;
import com.syledor.tapatalkpro.action.search.GroupSearchAction;
import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.bean.Topic;
import com.syledor.tapatalkpro.directory.search.SearchResultData;
import com.syledor.tools.net.JsonConfigReader;
import com.syledor.tools.net.NetCallback;
import com.syledor.tools.request.ForumRequestBuilder;
import com.syledor.tools.request.ServiceRequest;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Searches the directory's discussions (forum topics and blog articles) by keyword, one page at a
 * time, through the web services ("/api/search/discussions?keyword=&page=&type=&title_only=
 * &newest=", data {"forums": [forum], "items": [topic or blog, "type" telling which]}). The
 * result holds the items in order and their forums by id.
 */
public class DiscussionSearchAction {
    /** Topics and blog articles. */
    public static final String DEFAULT_TYPE = "all";
    public static final String TYPE_TOPIC = "topic";
    public static final String TYPE_BLOG = "blog";

    private final Activity activity;

    public DiscussionSearchAction(Activity activity) {
        this.activity = activity;
    }

    /** titleOnly matches titles only; newestFirst orders by time instead of by relevance. */
    public void search(final String keyword, int page, boolean titleOnly, boolean newestFirst, String type,
                       final SearchResultListener listener) {
        String url = ForumRequestBuilder.build(activity, ForumRequestBuilder.DEFAULT_BASE_URL + "/api/search/discussions")
                + "&keyword=" + Uri.encode(keyword == null ? "" : keyword) + "&page=" + page
                + "&type=" + Uri.encode(type == null ? DEFAULT_TYPE : type)
                + "&title_only=" + (titleOnly ? 1 : 0) + "&newest=" + (newestFirst ? 1 : 0);
        ServiceRequest.get(url, new NetCallback() {
            @Override
            public void onResponse(Object obj) {
                SearchResultData result = null;
                if (obj instanceof JSONObject) {
                    result = new SearchResultData();
                    HashMap<String, TapatalkForum> forums = new HashMap<>();
                    for (TapatalkForum forum : GroupSearchAction.parseForums(obj, "forums")) {
                        forums.put(String.valueOf(forum.getId()), forum);
                    }
                    ArrayList<Object> items = new ArrayList<>();
                    JSONObject data = ((JSONObject) obj).optJSONObject("data");
                    JSONArray array = data == null ? null : data.optJSONArray("items");
                    for (int i = 0; array != null && i < array.length(); i++) {
                        JSONObject item = array.optJSONObject(i);
                        if (item == null) {
                            continue;
                        }
                        if (TYPE_BLOG.equals(item.optString("type"))) {
                            items.add(BlogListLoader.parseBlog(item, null));
                        } else {
                            items.add(parseTopic(item));
                        }
                    }
                    result.setItems(items);
                    result.setForumMap(forums);
                }
                if (listener != null) {
                    listener.onSearchResult(result, keyword);
                }
            }
        });
    }

    /**
     * A topic of a web-service list: {id, title, fid (its forum in the directory), forum_id (its
     * subforum), forum_name, forum_logo, subforum_name, author_id, author, avatar, short_content,
     * timestamp, post_id, reply_count, view_count, image, keyword}.
     */
    public static Topic parseTopic(JSONObject json) {
        JsonConfigReader reader = new JsonConfigReader(json);
        Topic topic = new Topic();
        topic.setId(reader.optString("id", ""));
        topic.setTitle(reader.optString("title", ""));
        topic.setTapatalkForumId(reader.optString("fid", ""));
        topic.setForumId(reader.optString("forum_id", ""));
        topic.setForumName(reader.optString("subforum_name", ""));
        topic.setAuthorId(reader.optString("author_id", ""));
        topic.setAuthorName(reader.optString("author", ""));
        topic.setIconUrl(reader.optString("avatar", ""));
        topic.setShortContent(reader.optString("short_content", ""));
        topic.setTimeStamp(reader.optLong("timestamp", 0L));
        topic.setPostId(reader.optString("post_id", ""));
        topic.setReplyCount(reader.optInt("reply_count", 0));
        topic.setViewCount(reader.optInt("view_count", 0));
        topic.setTopicImgUrl(reader.optString("image", ""));
        return topic;
    }
}
