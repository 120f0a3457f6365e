/*
 * Opens the search container activity for the interest tag chip that was tapped, passing the tag's
 * display text as "queryKeyword" and "forumfeedtrend" set to true.
 */
package com.syledor.tapatalkpro.forum.home.blog;

import android.content.Intent;
import android.view.View;

import com.syledor.tapatalkpro.bean.InterestTag;
import com.syledor.tapatalkpro.directory.search.TKSearchContainerActivity;
import com.syledor.tapatalkpro.ui.TagView;

final class TagClickListener implements View.OnClickListener {
    final BlogListAdapter adapter;

    TagClickListener(BlogListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        // Taps on views that are not TagView, or on a TagView without a tag, do nothing.
        if (v instanceof TagView) {
            InterestTag tag = ((TagView) v).getInterestTag();
            if (tag != null) {
                Intent intent = new Intent();
                intent.putExtra("forumfeedtrend", true);
                intent.putExtra("queryKeyword", tag.getTagDisplay());
                intent.setClass(adapter.context, TKSearchContainerActivity.class);
                adapter.context.startActivity(intent);
            }
        }
    }
}
