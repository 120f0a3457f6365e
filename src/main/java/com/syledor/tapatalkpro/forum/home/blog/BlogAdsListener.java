/*
 * Ad callback that redraws every row of the blog list adapter whenever the ad manager reports an
 * update.
 */
package com.syledor.tapatalkpro.forum.home.blog;

import com.syledor.tapatalkpro.ads.AdListener;

final class BlogAdsListener extends AdListener {
    final BlogListAdapter adapter;

    BlogAdsListener(BlogListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onUpdate() {
        adapter.notifyDataSetChanged();
    }
}
