package com.syledor.tapatalkpro.action.blog;

import com.syledor.tapatalkpro.bean.PostContentBean;

/**
 * One blog post, or null when it could not be loaded.
 */
public interface BlogListCallback {
    void onBlogLoaded(PostContentBean postContent);
}
