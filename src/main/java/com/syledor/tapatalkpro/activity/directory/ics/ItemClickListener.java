/*
 * Callbacks from MixedItemAdapter for taps on a topic or blog card, and on the card's forum or
 * author header.
 */
package com.syledor.tapatalkpro.activity.directory.ics;

import com.syledor.tapatalkpro.bean.BlogListItem;
import com.syledor.tapatalkpro.bean.Topic;

public interface ItemClickListener {

    void onTopicClick(Topic topic);

    void onBlogClick(BlogListItem item);

    void onForumClick(Topic topic);

    void onUserClick(BlogListItem item);

}
