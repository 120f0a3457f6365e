/*
 * Fetches related blogs with one request to the web services and parses each entry of data.blogs
 * with BlogListLoader.parseBlog. The result goes through CacheManager under a key made from the
 * id. The callback runs straight away on a cache hit, otherwise when the answer arrives.
 */
package com.syledor.tapatalkpro.action;

import android.app.Activity;
import android.net.Uri;

import com.syledor.tapatalkpro.action.blog.BlogListLoader;
import com.syledor.tapatalkpro.bean.BlogListItem;
import com.syledor.tapatalkpro.cache.CacheManager;
import com.syledor.tools.net.NetCallback;
import com.syledor.tools.request.ForumRequestBuilder;
import com.syledor.tools.request.ServiceRequest;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Blogs related to the one being read, from the web services' search
 * ("/api/search/related_blogs?title=&id=", data {"blogs": [blog]}), where id is
 * "<forum id>_<blog id>". An answer is kept for an hour under the id.
 */
public class BlogItemLoader {
    /**
     * One hour in milliseconds.
     */
    private static final long CACHE_TIME = 3600000L;
    private final Activity activity;

    public BlogItemLoader(Activity activity) {
        this.activity = activity;
    }

    public void load(String title, final String id, final BlogItemsCallback callback) {
        final String cacheKey = "related_blogs_" + id;
        Object cached = CacheManager.getInstance(activity).get(cacheKey);
        // On a cache hit the callback runs before load returns and no request is sent.
        if (cached instanceof ArrayList) {
            callback.onItemsLoaded((ArrayList<BlogListItem>) cached);
            return;
        }
        String url = ForumRequestBuilder.build(activity, ForumRequestBuilder.DEFAULT_BASE_URL + "/api/search/related_blogs")
                + "&title=" + Uri.encode(title == null ? "" : title) + "&id=" + Uri.encode(id == null ? "" : id);
        ServiceRequest.get(url, new NetCallback() {
            @Override
            public void onResponse(Object obj) {
                ArrayList<BlogListItem> items = new ArrayList<>();
                // A missing or non-object answer, or one without data or blogs, leaves the list
                // empty.
                JSONObject data = obj instanceof JSONObject ? ((JSONObject) obj).optJSONObject("data") : null;
                JSONArray blogs = data == null ? null : data.optJSONArray("blogs");
                for (int i = 0; blogs != null && i < blogs.length(); i++) {
                    if (blogs.optJSONObject(i) != null) {
                        items.add(BlogListLoader.parseBlog(blogs.optJSONObject(i), null));
                    }
                }
                // Only a null answer is not cached; an answer with no blogs is kept as an empty
                // list for the hour.
                if (obj != null) {
                    CacheManager.getInstance(activity).put(cacheKey, items, CACHE_TIME);
                }
                // Runs on success and on failure alike, with an empty list when nothing was
                // parsed.
                callback.onItemsLoaded((List<BlogListItem>) items);
            }
        });
    }
}
