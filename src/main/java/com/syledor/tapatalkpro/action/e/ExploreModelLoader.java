/*
 * Fetches the explore page and the pages of interest categories from the web services and turns
 * their JSON into view objects. loadExploreModel parses a whole answer with parseModel and caches
 * the result only when the answer had a data object. loadCategory builds a flat list of tags
 * followed by groups. parseModel links each trending item to a forum from the same answer's forums
 * list, and both paths share parseTags and GroupSearchAction.parseForums.
 */
package com.syledor.tapatalkpro.action.e;

import android.app.Activity;
import android.net.Uri;

import com.syledor.tapatalkpro.action.blog.BlogListLoader;
import com.syledor.tapatalkpro.action.search.GroupSearchAction;
import com.syledor.tapatalkpro.bean.BlogListItem;
import com.syledor.tapatalkpro.bean.InterestTag;
import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.bean.Topic;
import com.syledor.tapatalkpro.bean.UserBean;
import com.syledor.tapatalkpro.cache.CacheManager;
import com.syledor.tapatalkpro.directory.search.ExploreModel;
import com.syledor.tapatalkpro.ics.search.DiscussionSearchAction;
import com.syledor.tools.net.JsonConfigReader;
import com.syledor.tools.net.NetCallback;
import com.syledor.tools.request.ForumRequestBuilder;
import com.syledor.tools.request.ServiceRequest;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Loads the explore page from the web services ("/api/search/explore", data {"forums": [forum],
 * "trending": [topic or blog], "groups": [forum], "kol": [user], "categories": [tag]}) and keeps
 * it in the cache the explore page shows first; and the pages of one interest category
 * ("/api/search/category?tag_id=&page=", data {"categories": [tag], "groups": [forum]}).
 */
public class ExploreModelLoader {
    /** The key ExploreFragment reads the cached model under. */
    private static final String CACHE_KEY = "ExploreFragment_explore_v1";

    private final Activity activity;

    public ExploreModelLoader(Activity activity) {
        this.activity = activity;
    }

    /** A failed request gives null and leaves the cache as it was. */
    public void loadExploreModel(final ExploreModelCallback callback) {
        String url = ForumRequestBuilder.build(activity, ForumRequestBuilder.DEFAULT_BASE_URL + "/api/search/explore");
        ServiceRequest.get(url, new NetCallback() {
            @Override
            public void onResponse(Object obj) {
                // An answer that is not a JSON object, or has no data object, counts as failed
                // just like a failed request.
                ExploreModel model = obj instanceof JSONObject && ((JSONObject) obj).optJSONObject("data") != null
                        ? parseModel(obj) : null;
                if (model != null) {
                    // The model is stored under the key the explore page reads, so the page can
                    // show it before a later load finishes.
                    CacheManager.getInstance(activity).put(CACHE_KEY, model);
                }
                if (callback != null) {
                    callback.onModelLoaded(model);
                }
            }
        });
    }

    /**
     * One page of a category: page 1 starts with the category's sub-categories (InterestTag), then
     * come its groups (TapatalkForum). Null when the request failed.
     */
    public void loadCategory(InterestTag category, int page, final ListResultCallback callback) {
        // A null category, or one without a tag, asks for tag_id 0 and an empty tag. The tag text
        // is percent-encoded.
        String url = ForumRequestBuilder.build(activity, ForumRequestBuilder.DEFAULT_BASE_URL + "/api/search/category")
                + "&tag_id=" + (category == null ? 0 : category.getId())
                + "&tag=" + Uri.encode(category == null || category.getTag() == null ? "" : category.getTag())
                + "&page=" + page;
        ServiceRequest.get(url, new NetCallback() {
            @Override
            public void onResponse(Object obj) {
                List<Object> items = null;
                // Without a data object the list stays null, which tells a failed request apart
                // from an empty page.
                if (obj instanceof JSONObject && ((JSONObject) obj).optJSONObject("data") != null) {
                    items = new ArrayList<>();
                    JSONObject data = ((JSONObject) obj).optJSONObject("data");
                    items.addAll(parseTags(data == null ? null : data.optJSONArray("categories")));
                    items.addAll(GroupSearchAction.parseForums(obj, "groups"));
                }
                if (callback != null) {
                    callback.onResult(items);
                }
            }
        });
    }

    /**
     * Forums of the answer are indexed by their id as a string. Each trending item gets the forum
     * whose key equals its forum id, or null when none matches. For example, with forums of ids 7
     * and 42, an item whose forum id is "42" is linked to the second forum.
     */
    static ExploreModel parseModel(Object answer) {
        ExploreModel model = new ExploreModel();
        JSONObject data = ((JSONObject) answer).optJSONObject("data");
        if (data == null) {
            return model;
        }
        HashMap<String, TapatalkForum> forums = new HashMap<>();
        for (TapatalkForum forum : GroupSearchAction.parseForums(answer, "forums")) {
            forums.put(String.valueOf(forum.getId()), forum);
        }
        JSONArray trending = data.optJSONArray("trending");
        for (int i = 0; trending != null && i < trending.length(); i++) {
            JSONObject item = trending.optJSONObject(i);
            if (item == null) {
                continue;
            }
            // Only entries whose type equals the blog type become BlogListItems; any other type, a
            // missing one included, is parsed as a Topic.
            if (DiscussionSearchAction.TYPE_BLOG.equals(item.optString("type"))) {
                BlogListItem blog = BlogListLoader.parseBlog(item, null);
                blog.setTapatalkForum(forums.get(blog.getTapatalkForumId()));
                model.getTrendingList().add(blog);
            } else {
                Topic topic = DiscussionSearchAction.parseTopic(item);
                topic.setTapatalkForum(forums.get(topic.getTapatalkForumId()));
                model.getTrendingList().add(topic);
            }
        }
        // Recommended groups come from the groups array. Unlike the forums array, they are not
        // indexed for trending items.
        model.getRecommendedGroupList().addAll(GroupSearchAction.parseForums(answer, "groups"));
        JSONArray kol = data.optJSONArray("kol");
        for (int i = 0; kol != null && i < kol.length(); i++) {
            // Entries of kol that are not objects are skipped.
            if (kol.optJSONObject(i) != null) {
                model.getKolList().add(parseUser(kol.optJSONObject(i)));
            }
        }
        model.getInterestTags().addAll(parseTags(data.optJSONArray("categories")));
        return model;
    }

    /**
     * A null array gives an empty list, and entries that InterestTag.getTag turns into null are
     * left out.
     */
    static List<InterestTag> parseTags(JSONArray array) {
        List<InterestTag> tags = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            InterestTag tag = InterestTag.getTag(array.optJSONObject(i));
            if (tag != null) {
                tags.add(tag);
            }
        }
        return tags;
    }

    /** {au_id, username, avatar, fid, uid, forum_username, forum_avatar, forum_name}. */
    static UserBean parseUser(JSONObject json) {
        // Maps fields the same way as DirectoryActionTask.toUserBean, except that the
        // show-in-account flag is not set here.
        JsonConfigReader user = new JsonConfigReader(json);
        UserBean bean = new UserBean();
        bean.setAuid(user.optInt("au_id", 0));
        bean.setTapaUsername(user.optString("username", ""));
        bean.setIsTapaUser(user.optInt("au_id", 0) > 0);
        bean.setFid(user.optInt("fid", 0));
        bean.setFuid(user.optInt("uid", 0));
        bean.setForumUsername(user.optString("forum_username", ""));
        bean.setForumUserDisplayName(user.optString("forum_username", ""));
        bean.setForumAvatarUrl(user.optString("forum_avatar", user.optString("avatar", "")));
        bean.setForumName(user.optString("forum_name", ""));
        return bean;
    }
}
