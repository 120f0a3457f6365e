/*
 * Asks the web service for topics related to one topic and maps each entry of the answer's topics
 * array into a Topic. The listener gets the list, which may be empty, or null when no answer came
 * at all. Fields missing from an entry come out as the JSONObject opt defaults, "" or 0.
 */
package com.syledor.tapatalkpro.action.topic;

import android.app.Activity;
import android.net.Uri;

import com.syledor.tapatalkpro.bean.Topic;
import com.syledor.tools.net.NetCallback;
import com.syledor.tools.request.ForumRequestBuilder;
import com.syledor.tools.request.ServiceRequest;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * "Related discussions" of a topic from the account web service
 * (/api/topic/recommend?fid=&tid=&title=): a JSON {"result":true,"topics":[{fid, tid, title,
 * forum_name, author, avatar, image, reply_count, timestamp}]}.
 */
public class RecommendTopicsAction {
    private final Activity activity;

    public RecommendTopicsAction(Activity activity) {
        this.activity = activity;
    }

    public void loadRecommendTopics(String forumId, String title, String topicId, final TopicsLoadedListener listener) {
        // The forum and topic ids are encoded as given; a null title is sent empty.
        String url = ForumRequestBuilder.build(activity, ForumRequestBuilder.DEFAULT_BASE_URL + "/api/topic/recommend")
                + "&fid=" + Uri.encode(forumId) + "&tid=" + Uri.encode(topicId) + "&title=" + Uri.encode(title == null ? "" : title);
        ServiceRequest.get(url, new NetCallback() {
            @Override
            public void onResponse(Object obj) {
                ArrayList<Topic> topics = new ArrayList<Topic>();
                // An answer that is not a JSON object, or has no topics array, gives an empty
                // list.
                JSONArray list = obj instanceof JSONObject ? ((JSONObject) obj).optJSONArray("topics") : null;
                for (int i = 0; list != null && i < list.length(); i++) {
                    JSONObject o = list.optJSONObject(i);
                    // Entries that are not objects are skipped.
                    if (o == null) {
                        continue;
                    }
                    Topic topic = new Topic();
                    // fid becomes the directory forum id and tid the topic id, both as strings.
                    topic.setTapatalkForumId(o.optString("fid"));
                    topic.setId(o.optString("tid"));
                    topic.setTitle(o.optString("title"));
                    topic.setForumName(o.optString("forum_name"));
                    topic.setAuthorName(o.optString("author"));
                    // The author name fills both the author and the display name.
                    topic.setDisplayUsername(o.optString("author"));
                    topic.setIconUrl(o.optString("avatar"));
                    topic.setTopicImgUrl(o.optString("image"));
                    topic.setReplyCount(o.optInt("reply_count"));
                    topic.setTimeStamp(o.optLong("timestamp"));
                    topics.add(topic);
                }
                if (listener != null) {
                    // A null answer gives null rather than an empty list, so the listener can tell
                    // a failed request from no related topics.
                    listener.onRecommendTopicsLoaded(obj == null ? null : topics);
                }
            }
        });
    }
}
