package com.syledor.tapatalkpro.blog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.syledor.tapatalkpro.ForumTestSupport;
import com.syledor.tapatalkpro.activity.forum.BlogCategoryActivity;
import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.forum.home.blog.BlogActivity;
import com.syledor.tapatalkpro.forum.home.blog.BlogListFragment2;
import com.syledor.tapatalkpro.ics.slidingMenu.SlidingMenuActivity;
import com.syledor.tapatalksdnmcharge.activity.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The forum's blogs, from the blog tab of the forum home, against the blog stand-in (blogs.txt). */
@RunWith(RobolectricTestRunner.class)
public class BlogJobsTest {
    private ForumTestSupport support;

    @Before
    public void setUp() throws Exception {
        support = new ForumTestSupport();
    }

    @After
    public void tearDown() {
        support.stop();
    }

    @Test
    public void blogTabListsTwoPagesFiltersOpensABlogAndItsAuthor() throws Exception {
        SlidingMenuActivity home = support.openForum(blogForum()).get();
        final TabLayout tabs = first(home.getWindow().getDecorView(), TabLayout.class);
        assertTrue(ForumTestSupport.await(() -> tabs.getTabCount() > 0, 8000));
        for (int i = 0; i < tabs.getTabCount(); i++) {
            if ("Blogs".contentEquals(tabs.getTabAt(i).getText())) {
                tabs.getTabAt(i).select();
            }
        }
        final RecyclerView list = blogList(home);
        assertTrue(ForumTestSupport.await(() -> ForumTestSupport.texts(list).contains("Repairing a toaster"), 8000));

        // Page 1 holds the 20 newest of 24; scrolling to its end brings page 2 with the oldest one.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        assertTrue(ForumTestSupport.await(() -> {
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            return ForumTestSupport.texts(list).contains("Building a split-top workbench");
        }, 8000));

        // The category header opens the picker; picking "Club news" leaves only its five blogs.
        list.scrollToPosition(0);
        ForumTestSupport.await(() -> false, 300);
        rowWith(list, "All categories").performClick();
        Intent pickIntent = shadowOf(home).getNextStartedActivity();
        assertEquals(BlogCategoryActivity.class.getName(), pickIntent.getComponent().getClassName());
        Activity picker = Robolectric.buildActivity(BlogCategoryActivity.class, pickIntent).setup().get();
        final ListView categories = first(picker.getWindow().getDecorView(), ListView.class);
        assertTrue(ForumTestSupport.await(() -> ForumTestSupport.texts(categories).contains("Club news (5)"), 5000));
        categories.performItemClick(categories.getChildAt(3), 3, 3);
        assertTrue(picker.isFinishing());
        assertTrue(ForumTestSupport.await(() -> ForumTestSupport.texts(list).contains("Summer build challenge")
                && !ForumTestSupport.texts(list).contains("Repairing a toaster"), 8000));

        // A card opens the blog with its text.
        View card = rowWith(list, "Summer build challenge");
        first(card, android.support.v7.widget.CardView.class).performClick();
        Intent blogIntent = shadowOf(home).getNextStartedActivity();
        assertEquals(BlogActivity.class.getName(), blogIntent.getComponent().getClassName());
        final BlogActivity blog = Robolectric.buildActivity(BlogActivity.class, blogIntent).setup().get();
        assertTrue(ForumTestSupport.await(() -> ForumTestSupport.texts(blog).contains("Build something from one board"), 8000));
        assertTrue(ForumTestSupport.texts(blog).contains("carol"));

        // The author's avatar on the card opens carol's profile.
        card.findViewById(R.id.avatar).performClick();
        Intent profile = shadowOf(home).getNextStartedActivity();
        assertNotNull(profile);
        assertTrue(String.valueOf(profile.getExtras()), String.valueOf(profile.getExtras()).contains("carol"));
    }

    @Test
    public void aForumWithoutABlogAddressHasNoBlogTab() throws Exception {
        SlidingMenuActivity home = support.openForum(support.forum("alice", "wonder1")).get();
        final TabLayout tabs = first(home.getWindow().getDecorView(), TabLayout.class);
        assertTrue(ForumTestSupport.await(() -> tabs.getTabCount() > 0, 8000));
        for (int i = 0; i < tabs.getTabCount(); i++) {
            assertFalse("Blogs".contentEquals(tabs.getTabAt(i).getText()));
        }
    }

    private TapatalkForum blogForum() throws Exception {
        TapatalkForum forum = new TapatalkForum(new JSONObject().put("id", ForumTestSupport.FORUM_ID)
                .put("name", "Riverside Makers").put("url", support.server.getUrl()).put("cms_url", support.server.getUrl()));
        forum.setUserName("alice");
        forum.setUnEncodePassword("wonder1", false);
        return forum;
    }

    private static RecyclerView blogList(SlidingMenuActivity home) throws Exception {
        final RecyclerView[] found = new RecyclerView[1];
        ForumTestSupport.await(() -> {
            for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
                if (fragment instanceof BlogListFragment2 && fragment.getView() != null) {
                    found[0] = first(fragment.getView(), RecyclerView.class);
                }
            }
            return found[0] != null;
        }, 5000);
        return found[0];
    }

    private static View rowWith(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (ForumTestSupport.texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row with " + text + " in\n" + ForumTestSupport.texts(list));
    }

    static <T extends View> T first(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = first(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
