/*
 * Opens topic lists from outside the forum home's tabs, each test with its own ForumTestSupport
 * server that is stopped in finally. A shortcut intent to SlidingMenuActivity must forward to
 * SubForumActivity for the subforum it names, and that list must load. SeeMorePopularActivity must
 * load popular topics 20 at a time until all 32 are shown, and a tapped row must open
 * ThreadActivity with the topic's id.
 */
package com.syledor.tapatalkpro.topics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;

import com.syledor.tapatalkpro.ForumTestSupport;
import com.syledor.tapatalkpro.activity.forum.home.forumlist.SubForumActivity;
import com.syledor.tapatalkpro.activity.forum.more.SeeMorePopularActivity;
import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.bean.Topic;
import com.syledor.tapatalkpro.forum.thread.ThreadActivity;
import com.syledor.tapatalkpro.ics.slidingMenu.SlidingMenuActivity;

import org.junit.Test;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Topic lists reached from outside the forum home's tabs: a home-screen shortcut to a subforum,
 * and the explore screen's "see more" of popular topics.
 */
@RunWith(RobolectricTestRunner.class)
public class EntryPointsTest {
    @Test
    public void shortcutOpensItsSubforum() throws Exception {
        ForumTestSupport support = new ForumTestSupport();
        try {
            TapatalkForum forum = support.forum("bob", "builder2");
            // The intent carries the extras a home-screen shortcut holds: the forum, its id, the
            // shortcut flag, and in shortcutID the id of the subforum to open.
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), SlidingMenuActivity.class);
            intent.setData(Uri.parse("https://community.example"));
            intent.putExtra("forumId", String.valueOf(forum.getId()));
            intent.putExtra("forum", forum);
            intent.putExtra("shortcut", true);
            intent.putExtra("shortcutID", "3");
            SlidingMenuActivity home = Robolectric.buildActivity(SlidingMenuActivity.class, intent).setup().get();
            // A one-element array lets the lambda hand the matching intent back out.
            Intent[] next = new Intent[1];
            // getNextStartedActivity removes each intent it returns, so any other screens the home
            // starts are passed over until the SubForumActivity one appears.
            assertTrue(ForumTestSupport.await(() -> (next[0] = shadowOf(home).getNextStartedActivity()) != null
                    && SubForumActivity.class.getName().equals(next[0].getComponent().getClassName()), 15000));
            // The forwarded screen is built from that intent, as the framework would build it.
            SubForumActivity electronics = Robolectric.buildActivity(SubForumActivity.class, next[0]).setup().get();
            assertEquals("Electronics", electronics.getTitle().toString());
            assertTrue(ForumTestSupport.await(() -> ForumTestSupport.texts(electronics).contains("First soldering iron?"), 10000));
        } finally {
            support.stop();
        }
    }

    @Test
    public void popularTopicsPageAndOpen() throws Exception {
        ForumTestSupport support = new ForumTestSupport();
        try {
            SeeMorePopularActivity popular = Robolectric.buildActivity(SeeMorePopularActivity.class).setup().get();
            ListView list = TopicJobsTest.list(popular.getWindow().getDecorView());
            // The first page holds 20 topics.
            assertTrue(ForumTestSupport.await(() -> list.getAdapter().getCount() == 20, 10000));
            // the topic with the most posts comes first, drawn as a card
            assertEquals("Build log: a Roubo workbench", ((Topic) list.getAdapter().getItem(0)).getTitle());
            assertTrue(ForumTestSupport.texts(popular).contains("Build log: a Roubo workbench"));
            // the end of the list loads the last page (32 topics in all), then nothing more
            list.setSelection(19);
            shadowOf(list).populateItems();
            // 32 = 20 on the first page + 12 on the last.
            assertTrue(ForumTestSupport.await(() -> list.getAdapter().getCount() == 32, 10000));
            list.setSelection(31);
            shadowOf(list).populateItems();
            // The condition never holds, so this just waits a second for any further load that
            // would wrongly arrive.
            ForumTestSupport.await(() -> false, 1000);
            assertEquals(32, list.getAdapter().getCount());
            // Row 0 is the most-posted topic; tapping it must open its thread with that topic's
            // id, "15".
            list.performItemClick(null, 0, 0);
            Intent open = shadowOf(popular).getNextStartedActivity();
            assertEquals(ThreadActivity.class.getName(), open.getComponent().getClassName());
            assertEquals("15", open.getStringExtra("topic_id"));
        } finally {
            support.stop();
        }
    }
}
