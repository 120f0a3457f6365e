package com.syledor.tapatalkpro.activity.forum.feed;

import android.os.Bundle;

import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.forum.conversation.ForumStatusCache;
import com.syledor.tapatalkpro.ics.home.HomeTabFactory;

/**
 * The forum home's "Home" tab (2002): the forum's latest topics (engine get_latest_topic) as topic
 * cards, 20 a page, the next page loaded when the list is scrolled to its end; pull down to
 * reload. A tap opens the topic.
 */
public class ForumTopicTabFactory extends HomeTabFactory {

    public static ForumTopicTabFactory newInstance(int forumId) {
        ForumTopicTabFactory tab = new ForumTopicTabFactory();
        Bundle args = new Bundle();
        args.putInt("forumid", forumId);
        tab.setArguments(args);
        return tab;
    }

    /** The engine method of the list (start, end). */
    @Override
    protected String listMethod() {
        return "get_latest_topic";
    }

    /** The forum the hosting screen shows, else the open forum of the id given. */
    @Override
    protected ForumStatus findForumStatus() {
        ForumStatus forumStatus = super.findForumStatus();
        int forumId = getArguments() == null ? 0 : getArguments().getInt("forumid", 0);
        return forumStatus != null || forumId == 0 ? forumStatus : ForumStatusCache.getInstance().getStatus(forumId);
    }

    @Override
    public void onReselected() {
        super.onReselected();
        if (listView != null) {
            listView.setSelection(0);
        }
    }
}
