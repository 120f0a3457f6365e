package com.syledor.tapatalkpro.action;

import android.app.Activity;

import com.syledor.tapatalkpro.action.blog.BlogListLoader;
import com.syledor.tapatalkpro.action.blog.CategoryListListener;
import com.syledor.tapatalkpro.bean.BlogListItem;
import com.syledor.tapatalkpro.bean.TapatalkForum;

import java.util.ArrayList;

/**
 * Prepares a blog-only site before its home opens: reads its blog categories from the CMS
 * ("<cms>/index.php?tapatalk=category"), which the blog list then finds in the cache. The
 * listener is called when the answer (or the failure) is in.
 */
public class BlogInfoAction {
    private final Activity activity;
    private final TapatalkForum forum;

    public BlogInfoAction(Activity activity, TapatalkForum forum) {
        this.activity = activity;
        this.forum = forum;
    }

    public void load(final OnBlogLoadedListener listener) {
        String cms = forum == null ? null : forum.getCms_url();
        if (cms == null || cms.length() == 0) {
            cms = forum == null ? "" : forum.getUrl();
        }
        if (cms == null || cms.length() == 0) {
            listener.onBlogLoaded();
            return;
        }
        String url = cms + "/index.php?tapatalk=category";
        new BlogListLoader(activity, null).loadCategories(url, new CategoryListListener() {
            @Override
            public void onCategoriesLoaded(ArrayList<BlogListItem> categories) {
                listener.onBlogLoaded();
            }
        });
    }

    public interface OnBlogLoadedListener {
        void onBlogLoaded();
    }
}
