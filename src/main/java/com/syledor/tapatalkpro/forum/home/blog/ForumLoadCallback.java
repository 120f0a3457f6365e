/*
 * Continues a read-more tap once ForumLoader has resolved the topic URL. A returned forum whose id
 * is 0 is treated as no forum: the dialog closes and the URL opens as a plain link. Otherwise any
 * returned config is cached and ForumLoginTask logs in, with ForumSwitchCallback closing the
 * dialog and opening the URL afterwards.
 */
package com.syledor.tapatalkpro.forum.home.blog;

import android.app.ProgressDialog;
import android.widget.Toast;

import com.syledor.tapatalkpro.action.ForumLoadListener;
import com.syledor.tapatalkpro.action.ForumLoginTask;
import com.syledor.tapatalkpro.bean.ForumConfig;
import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.cache.ForumCacheUtil;
import com.syledor.tapatalkpro.link.LinkHandler;
import com.syledor.tapatalkpro.util.StringUtils;

final class ForumLoadCallback implements ForumLoadListener {
    final BlogListAdapter adapter;
    final ProgressDialog dialog;
    final String url;

    ForumLoadCallback(BlogListAdapter adapter, ProgressDialog progressDialog, String url) {
        this.adapter = adapter;
        this.dialog = progressDialog;
        this.url = url;
    }

    @Override
    public void onSuccess(String forumUrl, TapatalkForum tapatalkForum, ForumConfig resultConfig) {
        if (tapatalkForum.getId() == 0) {
            dialog.dismiss();
            LinkHandler.openUrl(adapter.context, url);
            return;
        }
        if (resultConfig != null) {
            ForumCacheUtil.saveForumConfig(adapter.context, resultConfig, 0);
        }
        // The dialog stays open here; ForumSwitchCallback dismisses it on either login outcome.
        new ForumLoginTask(adapter.context, tapatalkForum).login(false, new ForumSwitchCallback(this, forumUrl));
    }

    @Override
    public void onError(String result) {
        dialog.dismiss();
        // The dialog is always closed, but a toast appears only when the error text is not empty.
        if (!StringUtils.isEmpty(result)) {
            Toast.makeText(adapter.context, result, Toast.LENGTH_SHORT)
                    .show();
        }
    }
}
