package com.syledor.tapatalkpro.action;

import android.app.Activity;
import android.net.Uri;

import com.syledor.tapatalkpro.bean.BlogListItem;
import com.syledor.tools.request.ForumRequestBuilder;
import com.syledor.tools.request.ServiceRequest;

/**
 * Tells the web services that a blog was opened ("/api/search/blog_click?fid=&blog_id="); the
 * clicks rank the trending articles. Nothing is waited for.
 */
public class BlogClickAction {
    private final Activity activity;

    public BlogClickAction(Activity activity) {
        this.activity = activity;
    }

    public void report(BlogListItem item, String forumId) {
        if (item == null || activity == null) {
            return;
        }
        String url = ForumRequestBuilder.build(activity, ForumRequestBuilder.DEFAULT_BASE_URL + "/api/search/blog_click")
                + "&fid=" + Uri.encode(forumId == null ? "" : forumId)
                + "&blog_id=" + Uri.encode(item.getBlogId() == null ? "" : item.getBlogId());
        ServiceRequest.get(url, null);
    }
}
