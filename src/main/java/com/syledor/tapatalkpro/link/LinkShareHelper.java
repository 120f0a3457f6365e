/*
 * Builds plain text and hands it to the system share chooser, with lines joined by "\r\n": the
 * title first, then the article link, then appUrl. Each line is left out when its value is
 * missing.
 */
package com.syledor.tapatalkpro.link;

import android.app.Activity;
import android.content.Intent;

import com.syledor.tapatalkpro.bean.BlogListItem;

/** Shares a blog article: its title and its link on the forum's site, plus the app's link. */
public class LinkShareHelper {
    public static void share(Activity activity, BlogListItem item, String forumId, String cmsUrl, String appUrl) {
        // The item's own site address wins over the cmsUrl argument.
        String base = item.getCmsUrl() != null && item.getCmsUrl().length() > 0 ? item.getCmsUrl() : cmsUrl;
        StringBuilder text = new StringBuilder();
        if (item.getBlogTitle() != null) {
            text.append(item.getBlogTitle()).append("\r\n");
        }
        if (base != null && base.length() > 0) {
            text.append(base.endsWith("/") ? base : base + "/").append("?p=").append(item.getBlogId());
        }
        if (appUrl != null && appUrl.length() > 0) {
            text.append("\r\n").append(appUrl);
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, item.getBlogTitle());
        intent.putExtra(Intent.EXTRA_TEXT, text.toString());
        activity.startActivity(Intent.createChooser(intent, item.getBlogTitle()));
    }
}
