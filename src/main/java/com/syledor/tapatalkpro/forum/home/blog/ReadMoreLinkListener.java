/*
 * Handles taps on the read-more link of the blog detail row; the clicked URL argument is ignored
 * and the bean's topic id is used as the target. When that id equals the blog URL from getBlogUrl,
 * ignoring case, it opens directly as a link. Otherwise a cancellable progress dialog is shown and
 * ForumLoader resolves the id, with ForumLoadCallback and ForumSwitchCallback continuing and
 * closing the dialog.
 */
package com.syledor.tapatalkpro.forum.home.blog;

import android.app.ProgressDialog;
import android.widget.TextView;

import com.syledor.tapatalkpro.data.ForumLoader;
import com.syledor.tapatalkpro.bean.PostContentBean;
import com.syledor.tapatalkpro.link.LinkHandler;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tapatalksdnmcharge.activity.R;
import com.syledor.tools.text.TextLinkClickListener;

final class ReadMoreLinkListener extends TextLinkClickListener {
    final BlogListAdapter adapter;
    final PostContentBean blogItem;

    ReadMoreLinkListener(BlogListAdapter adapter, PostContentBean blogItem) {
        this.adapter = adapter;
        this.blogItem = blogItem;
    }

    @Override
    public void onClick(TextView v, String url) {
        String mTopicId = blogItem.getTopicId();
        String blogUrl = getBlogUrl();

        // An empty or null blog URL always takes the loader path.
        if (!StringUtils.isEmpty(blogUrl) && blogUrl.equalsIgnoreCase(mTopicId)) {
            LinkHandler.openUrl(adapter.context, mTopicId);
        } else {
            final ProgressDialog progressDialog =
                    StringUtils.createProgressDialog(adapter.context, adapter.context.getResources().getString(R.string.loading), 0);
            progressDialog.setCancelable(true);
            progressDialog.setIndeterminate(true);
            progressDialog.show();

            new ForumLoader(adapter.context,
                    StringUtils.parseId(adapter.forumStatus.getForumId())).load(mTopicId, new ForumLoadCallback(adapter, progressDialog, mTopicId));
        }
    }

    /**
     * Reads the adapter's current blog bean, not the one captured at bind time, and returns null
     * when there is none. With an empty forum id field it builds the URL from the forum's CMS URL:
     * a base ending in a slash gets "?p=", any other base "/?p=", then the title, so base
     * "site/blog" and title 42 give "site/blog/?p=42".
     */
    private String getBlogUrl() {
        if (adapter.blogItem == null)
            return null;

        String blogUrl = adapter.blogItem.getForumId();
        if (StringUtils.isEmpty((CharSequence) blogUrl)) {
            blogUrl = adapter.forumStatus.getCmsUrl(adapter.context);
            blogUrl += blogUrl.endsWith("/") ? "?p=" : "/?p=";
            blogUrl += adapter.blogItem.getTitle();
        }
        return blogUrl;
    }
}
