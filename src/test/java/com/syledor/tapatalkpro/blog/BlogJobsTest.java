/*
 * Drives the blog features of the forum home and the blog screen through Robolectric, against the
 * StubServer that ForumTestSupport starts before each test and stops after it. Screens come from
 * the intents the app starts, taken with getNextStartedActivity and built with
 * Robolectric.buildActivity. Since answers arrive from background calls, each check polls
 * ForumTestSupport.await until the visible texts match. Private helpers find the screens and
 * views, and some tests change the server's account state through services() before asserting on
 * it.
 */
package com.syledor.tapatalkpro.blog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.syledor.tapatalkpro.ForumTestSupport;
import com.syledor.tapatalkpro.activity.forum.BlogCategoryActivity;
import com.syledor.tapatalkpro.bean.BlogListItem;
import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.data.ForumLoader;
import com.syledor.tapatalkpro.forum.thread.ThreadActivity;
import com.syledor.tapatalkpro.ics.tapatalkid.TapatalkIdSignHelper;
import com.syledor.tapatalkpro.settings.FeedSettingsFragment;
import com.syledor.tapatalkpro.ui.UniversalCardView;
import com.syledor.tapatalkpro.util.AppPrefs;
import com.syledor.tapatalkpro.forum.home.blog.BlogActivity;
import com.syledor.tapatalkpro.forum.home.blog.BlogListFragment2;
import com.syledor.tapatalkpro.ics.slidingMenu.SlidingMenuActivity;
import com.syledor.tapatalksdnmcharge.activity.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Set;

/** The forum's blogs, from the blog tab of the forum home, against the blog stand-in (blogs.txt). */
@RunWith(RobolectricTestRunner.class)
public class BlogJobsTest {
    /**
     * A new instance for each test also clears the process-wide forum statuses and event bus
     * subscribers an earlier test left.
     */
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
        SlidingMenuActivity home = openBlogTab(support.forum("alice", "wonder1"));
        final RecyclerView list = blogList(home);

        // Page 1 holds the 20 newest of 24; scrolling to its end brings page 2 with the oldest one.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        assertTrue(ForumTestSupport.await(() -> {
            // The scroll is repeated on each poll so it follows the list as page 2 makes it
            // longer.
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            return ForumTestSupport.texts(list).contains("Building a split-top workbench");
        }, 8000));

        // The category header opens the picker; picking "Club news" leaves only its five blogs.
        list.scrollToPosition(0);
        // A condition that never holds turns await into a 300 ms pause that keeps running the main
        // looper, so the scroll settles before rows are searched.
        ForumTestSupport.await(() -> false, 300);
        // rowWith only sees attached rows, which is why the list was scrolled back to the top
        // first.
        rowWith(list, "All categories").performClick();
        Intent pickIntent = shadowOf(home).getNextStartedActivity();
        assertEquals(BlogCategoryActivity.class.getName(), pickIntent.getComponent().getClassName());
        Activity picker = Robolectric.buildActivity(BlogCategoryActivity.class, pickIntent).setup().get();
        final ListView categories = first(picker.getWindow().getDecorView(), ListView.class);
        assertTrue(ForumTestSupport.await(() -> ForumTestSupport.texts(categories).contains("Club news (5)"), 5000));
        // Position 3 in the picker's list is the category picked here. Picking finishes the
        // picker, which the next line checks.
        categories.performItemClick(categories.getChildAt(3), 3, 3);
        assertTrue(picker.isFinishing());
        // Both parts are needed: the filtered blog must show and a blog outside the category must
        // be gone, so a list still showing every blog fails.
        assertTrue(ForumTestSupport.await(() -> ForumTestSupport.texts(list).contains("Summer build challenge")
                && !ForumTestSupport.texts(list).contains("Repairing a toaster"), 8000));

        // A card opens the blog with its text.
        View card = rowWith(list, "Summer build challenge");
        // The click goes to the CardView inside the row, not to the row itself.
        first(card, android.support.v7.widget.CardView.class).performClick();
        Intent blogIntent = shadowOf(home).getNextStartedActivity();
        assertEquals(BlogActivity.class.getName(), blogIntent.getComponent().getClassName());
        // Robolectric does not launch a started intent by itself. Building the activity from it is
        // what opens the blog.
        final BlogActivity blog = Robolectric.buildActivity(BlogActivity.class, blogIntent).setup().get();
        assertTrue(ForumTestSupport.await(() -> ForumTestSupport.texts(blog).contains("Build something from one board"), 8000));
        assertTrue(ForumTestSupport.texts(blog).contains("carol"));

        // The author's avatar on the card opens carol's profile.
        card.findViewById(R.id.avatar).performClick();
        Intent profile = shadowOf(home).getNextStartedActivity();
        assertNotNull(profile);
        // The extras are also the failure message, so the log shows them if carol's name is
        // missing.
        assertTrue(String.valueOf(profile.getExtras()), String.valueOf(profile.getExtras()).contains("carol"));
    }

    /** Blog 12 links to part two's page (a card) and has related blogs: a refresh keeps them, "show less" hides them. */
    @Test
    public void aBlogPostShowsItsLinkCardAndRelatedBlogsUntilShownLess() throws Exception {
        final BlogActivity blog = openBlog("12", "Shaker side table, part three");
        final ListView list = first(blog.getWindow().getDecorView(), ListView.class);
        // The card may not exist yet, so the condition checks for it before reading its texts.
        assertTrue(ForumTestSupport.await(() -> first(list, UniversalCardView.class) != null
                && ForumTestSupport.texts(first(list, UniversalCardView.class)).contains("Mortise and tenon joinery"), 10000));
        assertTrue(ForumTestSupport.texts(first(list, UniversalCardView.class)).contains("Shaker side table, part two"));
        assertTrue(relatedShown(blog, list));

        // A refresh reloads the post and keeps its related blogs in the carousel.
        shadowOf(blog).clickMenuItem(0);
        // The refresh has finished once the SwipeRefreshLayout stops refreshing, so the next check
        // reads the reloaded post.
        assertTrue(ForumTestSupport.await(() -> !first(blog.getWindow().getDecorView(), android.support.v4.widget.SwipeRefreshLayout.class).isRefreshing(), 10000));
        assertTrue(relatedShown(blog, list));

        // "Show less" asks, then removes the carousel; it stays away on refresh for a week.
        blog.findViewById(R.id.google_trending_group_moreaction_icon).performClick();
        android.support.v7.app.AlertDialog ask = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        // Confirming hides the carousel at once, with no reload.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertFalse(relatedShown(blog, list));
        shadowOf(blog).clickMenuItem(0);
        // A one-second pause lets the refresh answer arrive before checking that it did not bring
        // the carousel back.
        ForumTestSupport.await(() -> false, 1000);
        assertFalse(relatedShown(blog, list));

        // A week on, the other blogs show theirs again, but never the one dismissed.
        String fid = String.valueOf(ForumTestSupport.FORUM_ID);
        // Moves the dismissal 8 days into the past: 8 × 24 × 3600 × 1000 = 691,200,000 ms, more
        // than the week that hides related blogs.
        AppPrefs.setLastTriggerDismissRelatedBlogTime(blog, fid, System.currentTimeMillis() - 8L * 24 * 3600 * 1000);
        shadowOf(blog).clickMenuItem(0);
        ForumTestSupport.await(() -> false, 1000);
        // Blog 12 still shows none after the week, because it is the blog that was dismissed.
        assertFalse(relatedShown(blog, list));
        // Blog 11 shows its related blogs again, so the hold ends for the others.
        final BlogActivity other = openBlog("11", "Shaker side table, part two");
        assertTrue(relatedShown(other, first(other.getWindow().getDecorView(), ListView.class)));
    }

    /** The share button, "open in browser" and "read more" (its forum topic, in the thread screen). */
    @Test
    public void aBlogIsSharedOpenedInTheBrowserAndReadOnInItsForumTopic() throws Exception {
        ForumLoader.saveForum(support.forum("alice", "wonder1")); // the user follows the forum
        final BlogActivity blog = openBlog("1", "Building a split-top workbench");
        assertTrue(ForumTestSupport.await(() -> ForumTestSupport.texts(blog).contains("The bench is done"), 10000));
        // The expected page is built from the server URL, so it follows whatever port the server
        // got.
        String page = support.server.getUrl() + "/index.php?p=1";

        blog.findViewById(R.id.share).performClick();
        // The share button starts a chooser, and the actual send intent travels in its
        // EXTRA_INTENT.
        Intent share = shadowOf(blog).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text is the page address, then CRLF, then the blog title.
        assertEquals(page + "\r\nBuilding a split-top workbench", share.getStringExtra(Intent.EXTRA_TEXT));

        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "org.example.browser";
        browser.activityInfo.name = "Browser";
        // Registers an activity for the page's VIEW intent, so the package manager resolves one
        // when the menu item runs.
        shadowOf(blog.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(page)), browser);
        // Menu item 44 is the open-in-browser action on this screen.
        shadowOf(blog).clickMenuItem(44);
        Intent view = shadowOf(blog).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(page, view.getDataString());

        TextView readMore = (TextView) blog.findViewById(R.id.webview_link);
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point and time make one tap on the link text.
        readMore.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        readMore.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
        final Intent[] topic = new Intent[1];
        // getNextStartedActivity removes the intent from the queue, so it is kept in topic[0] the
        // moment it shows up.
        assertTrue(ForumTestSupport.await(() -> (topic[0] = shadowOf(blog).getNextStartedActivity()) != null, 10000));
        assertEquals(ThreadActivity.class.getName(), topic[0].getComponent().getClassName());
        // Topic 15 is the forum topic that the read-more link of blog 1 leads to.
        assertEquals("15", topic[0].getStringExtra("topic_id"));
        final Activity thread = Robolectric.buildActivity(ThreadActivity.class, topic[0]).setup().get();
        assertTrue(ForumTestSupport.await(() -> ForumTestSupport.texts(thread).contains("Build log: a Roubo workbench"), 10000));
    }

    /** A rotation recreates the blog screen: it shows one blog, with its text again. */
    @Test
    public void aRecreatedBlogScreenShowsTheBlogOnceWithItsText() throws Exception {
        ActivityController<BlogActivity> screen = blogScreen("1", "Building a split-top workbench");
        assertTrue(ForumTestSupport.await(() -> ForumTestSupport.texts(screen.get()).contains("The bench is done"), 10000));
        // recreate runs the same destroy-and-restore cycle a rotation causes, on the same
        // controller.
        screen.recreate();
        final BlogActivity blog = screen.get();
        int shown = 0;
        // Counts fragments in content_frame. Two would mean the restore added the blog fragment
        // again.
        for (Fragment fragment : blog.getSupportFragmentManager().getFragments()) {
            if (fragment.getId() == R.id.content_frame) {
                shown++;
            }
        }
        assertEquals(1, shown);
        assertTrue(ForumTestSupport.await(() -> ForumTestSupport.texts(blog).contains("The bench is done"), 10000));
    }

    /** The blog home's menu: "show in feed" off (kept by the account and the settings), then unfollow. */
    @Test
    public void blogHomeTurnsTheFeedOffAndUnfollowsTheForum() throws Exception {
        final boolean[] signed = new boolean[1];
        // Signs in to the account with the forum id, then waits until the callback reports
        // success, because the menu actions below need the account.
        new TapatalkIdSignHelper(RuntimeEnvironment.getApplication()).signIn(String.valueOf(ForumTestSupport.FORUM_ID),
                "alice", "wonder1", (success, message) -> signed[0] = success);
        assertTrue(ForumTestSupport.await(() -> signed[0], 10000));
        TapatalkForum forum = support.forum("alice", "wonder1");
        ForumLoader.saveForum(forum); // alice follows the forum
        // This keeps the server's live set, so the later unfollow can be seen in it without
        // fetching again.
        final Set<String> followed = support.server.services().findAccount("alice").followedForums;
        followed.add(String.valueOf(ForumTestSupport.FORUM_ID));
        SlidingMenuActivity home = openBlogTab(forum);

        // Turning show-in-feed off is checked on both sides: the server setting becomes "0" and
        // the local preference becomes false.
        shadowOf(home).clickMenuItem(R.id.show_in_feed);
        assertTrue(ForumTestSupport.await(() -> "0".equals(support.server.services().findAccount("alice").settings
                .get("forum:" + ForumTestSupport.FORUM_ID + ":feed")), 10000));
        // With a default of true, this assertion fails if the preference was never written.
        assertFalse(AppPrefs.getDefaultPrefs(home).getBoolean(FeedSettingsFragment.PREF_BLOG_PREFIX + ForumTestSupport.FORUM_ID, true));
        // The menu is rebuilt so the checked state is read back from what was stored, not left
        // over from the click.
        home.invalidateOptionsMenu();
        ForumTestSupport.await(() -> false, 300);
        assertFalse(shadowOf(home).getOptionsMenu().findItem(R.id.show_in_feed).isChecked());

        shadowOf(home).clickMenuItem(R.id.unfollow);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(ForumTestSupport.texts(confirm.getWindow().getDecorView()).contains("Unfollow"));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Unfollowing has to remove the id from the server's followed set and also delete the
        // local forum record.
        assertTrue(ForumTestSupport.await(() -> !followed.contains(String.valueOf(ForumTestSupport.FORUM_ID)), 10000));
        assertEquals(null, new ForumLoader().getForumById(home, ForumTestSupport.FORUM_ID));
        ForumTestSupport.await(() -> false, 300);
        // After a short pause on the main looper, the unfollow item is no longer visible.
        assertFalse(shadowOf(home).getOptionsMenu().findItem(R.id.unfollow).isVisible());
    }

    /** The forum home with its blog tab picked and the first page of blogs shown. */
    private SlidingMenuActivity openBlogTab(TapatalkForum forum) throws Exception {
        SlidingMenuActivity home = support.openForum(forum).get();
        final TabLayout tabs = first(home.getWindow().getDecorView(), TabLayout.class);
        // Tabs appear only once the forum home has loaded, so their count is awaited before one is
        // picked.
        assertTrue(ForumTestSupport.await(() -> tabs.getTabCount() > 0, 8000));
        for (int i = 0; i < tabs.getTabCount(); i++) {
            // contentEquals accepts the tab's CharSequence text, which need not be a String. Every
            // tab titled "Blogs" is selected.
            if ("Blogs".contentEquals(tabs.getTabAt(i).getText())) {
                tabs.getTabAt(i).select();
            }
        }
        final RecyclerView list = blogList(home);
        // "Repairing a toaster" is on page 1, so seeing it shows the first page has loaded. It is
        // also the blog that the category filter later removes.
        assertTrue(ForumTestSupport.await(() -> ForumTestSupport.texts(list).contains("Repairing a toaster"), 8000));
        return home;
    }

    /** A blog opened as a blog card opens it (BlogListItem.openBlog). */
    private BlogActivity openBlog(String id, String title) throws Exception {
        return blogScreen(id, title).get();
    }

    private ActivityController<BlogActivity> blogScreen(String id, String title) throws Exception {
        // A plain Activity serves only as the caller, so the intent openBlog starts can be taken
        // from it.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        BlogListItem item = new BlogListItem();
        item.setBlogId(id);
        item.setBlogTitle(title);
        item.setTapatalkForumId(String.valueOf(ForumTestSupport.FORUM_ID));
        item.openBlog(from, support.forum("alice", "wonder1"), false);
        // setup creates, starts and resumes the screen. The controller is returned so a caller can
        // recreate it.
        return Robolectric.buildActivity(BlogActivity.class, shadowOf(from).getNextStartedActivity()).setup();
    }

    /** Whether the post's last row, the related-blogs carousel, shows blogs (after the list scrolls to it). */
    private static boolean relatedShown(Activity blog, final ListView list) throws Exception {
        return ForumTestSupport.await(() -> {
            // texts only reads rows the ListView has created, so each poll selects the last row to
            // bring the carousel into view as the list grows.
            list.setSelection(list.getAdapter().getCount() - 1);
            // Both the heading and a related blog's title must show, so an empty carousel does not
            // count.
            return ForumTestSupport.texts(list).contains("RELATED DISCUSSIONS") && ForumTestSupport.texts(list).contains("Shaker side table, part one");
        }, 3000);
    }

    private static RecyclerView blogList(SlidingMenuActivity home) throws Exception {
        final RecyclerView[] found = new RecyclerView[1];
        // The fragment's view appears only after the tab is picked, so the search repeats until it
        // is found. The result is null if that takes longer than 5 seconds.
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
        // Only rows currently attached to the RecyclerView are searched, so the row must be on
        // screen.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (ForumTestSupport.texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row with " + text + " in\n" + ForumTestSupport.texts(list));
    }

    /**
     * Searches depth-first, the view itself before its children in order. It returns null when
     * nothing matches, so callers check inside await or rely on a failing assertion.
     */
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
