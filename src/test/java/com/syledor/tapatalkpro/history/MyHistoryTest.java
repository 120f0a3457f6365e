/*
 * Exercises the My history screen. In the first test a signed-in user reads two threads and a blog
 * from the forum home, opens the history from the own profile's menu, checks the newest-first
 * order, opens entries from it and clears it. The second test seeds 35 entries straight through
 * the server's HTTP API and checks that scrolling to the end of the list loads the older ones. The
 * static helpers tap, read, ownProfile, pick and allRows are also called from
 * MyPhotosAndDownloadTest, so changing how they behave affects both classes. Screens are built by
 * hand from the intents Robolectric records, and controllers kept in opened are torn down after
 * each test, before the server stops.
 */
package com.syledor.tapatalkpro.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.syledor.tapatalkpro.ForumTestSupport;
import com.syledor.tapatalkpro.activity.directory.ics.MyActiveActivity;
import com.syledor.tapatalkpro.activity.forum.profile.ProfilesActivity;
import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.forum.conversation.ForumStatusCache;
import com.syledor.tapatalkpro.forum.home.blog.BlogActivity;
import com.syledor.tapatalkpro.forum.thread.ThreadActivity;
import com.syledor.tapatalkpro.ics.slidingMenu.SlidingMenuActivity;
import com.syledor.tapatalkpro.ics.tapatalkid.TapatalkIdSignHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The user reads two threads, finds them in My history, opens one from there and clears it. */
@RunWith(RobolectricTestRunner.class)
public class MyHistoryTest {

    private ForumTestSupport support;
    /**
     * Robolectric's application context, used for sign-in, the history intents and the request
     * builder.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        support = new ForumTestSupport();
    }

    /**
     * Controllers of screens that a test leaves open; tearDown destroys each one in turn.
     */
    private final java.util.List<org.robolectric.android.controller.ActivityController<?>> opened = new java.util.ArrayList<>();

    @After
    public void tearDown() {
        for (org.robolectric.android.controller.ActivityController<?> screen : opened) {
            screen.pause().stop().destroy(); // its event-bus subscriptions go with it
        }
        // Runs only after every screen in opened has been destroyed.
        support.stop();
    }

    /** Taps the text shown under root as the user would (its clickable view or its list row); false if not shown. */
    static boolean tap(View root, String text) {
        // Hidden subtrees are skipped whole, so text inside a view that is not VISIBLE is never
        // tapped.
        if (root.getVisibility() != View.VISIBLE) {
            return false;
        }
        // Only a match of the whole text counts; contentEquals also accepts styled CharSequence
        // text.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            // Walks upward from the matched text view, including that view itself. The first view
            // with a click listener is clicked; failing that, the first view whose parent is an
            // AdapterView gets an item click as a row.
            for (View v = root; v.getParent() instanceof View; v = (View) v.getParent()) {
                if (v.hasOnClickListeners()) {
                    return v.performClick();
                }
                if (v.getParent() instanceof AdapterView) {
                    AdapterView<?> list = (AdapterView<?>) v.getParent();
                    // The row's adapter position comes from the list, since it can differ from the
                    // child index once the list has scrolled.
                    int position = list.getPositionForView(v);
                    return list.performItemClick(v, position, list.getItemIdAtPosition(position));
                }
            }
            // Reached when nothing on the way to the root is clickable or a list row: the text is
            // shown but nothing reacts to it.
            return false;
        }
        // Depth first over the children, stopping at the first subtree where a tap succeeded.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            if (tap(((ViewGroup) root).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Taps the thread title on the forum home, retrying until it is shown, then builds
     * ThreadActivity from the recorded intent and waits for the first post's text. It returns the
     * running thread screen, and a tap that starts any other screen fails the assertion.
     */
    public static Activity read(SlidingMenuActivity home, String title, String firstPost) throws Exception {
        assertTrue(ForumTestSupport.await(() -> tap(home.getWindow().getDecorView(), title), 10000));
        // getNextStartedActivity consumes the recorded intent, so a later call sees only
        // activities started after this one.
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(ThreadActivity.class.getName(), intent.getComponent().getClassName());
        Activity thread = Robolectric.buildActivity(ThreadActivity.class, intent).setup().get();
        assertTrue(ForumTestSupport.await(() -> ForumTestSupport.texts(thread).contains(firstPost), 10000));
        return thread;
    }

    /** The user's own profile, opened at their name in a thread as the user does, once its menu offers their items. */
    public static ActivityController<ProfilesActivity> ownProfile(Activity thread, String name) throws Exception {
        assertTrue(ForumTestSupport.await(() -> tap(thread.getWindow().getDecorView(), name), 10000));
        ActivityController<ProfilesActivity> profile = Robolectric.buildActivity(ProfilesActivity.class,
                shadowOf(thread).getNextStartedActivity()).setup();
        // The profile is handed back only once its menu contains item 3, so callers can pick from
        // the menu at once.
        assertTrue(ForumTestSupport.await(() -> shadowOf(profile.get()).getOptionsMenu().findItem(3) != null, 10000));
        return profile;
    }

    /** Picks the item of the own profile's menu: the screen it starts. The profile is closed (its event-bus subscriptions go with it). */
    public static <T extends Activity> ActivityController<T> pick(ActivityController<ProfilesActivity> profile, int item, Class<T> screen) {
        shadowOf(profile.get()).clickMenuItem(item);
        Intent intent = shadowOf(profile.get()).getNextStartedActivity();
        // The profile is destroyed before the class check, so it is torn down even when an
        // unexpected screen was started.
        profile.pause().stop().destroy();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // Returned as a controller, so callers can either take the activity or destroy it
        // themselves later.
        return Robolectric.buildActivity(screen, intent).setup();
    }

    @Test
    public void readThreadsAreInMyHistoryAndClearEmptiesIt() throws Exception {
        final boolean[] signed = new boolean[1];
        new TapatalkIdSignHelper(context).signIn(String.valueOf(ForumTestSupport.FORUM_ID), "alice", "wonder1",
                (success, message) -> signed[0] = success);
        assertTrue(ForumTestSupport.await(() -> signed[0], 10000));
        // The forum home is opened with the same account that just signed in.
        SlidingMenuActivity home = support.openForum(support.forum("alice", "wonder1")).get();
        // Reading waits for this login, so the threads are recorded in this account's history.
        assertTrue(ForumTestSupport.await(() -> {
            ForumStatus status = ForumStatusCache.getInstance().getStatus(ForumTestSupport.FORUM_ID);
            return status != null && status.isLogin() && status.getUrl().startsWith(support.server.getUrl()); // not a session left by an earlier test
        }, 30000));
        // The first thread's screen is kept, because the own profile is opened later from the
        // account name shown in it.
        Activity shellac = read(home, "Shellac mixing ratios", "I have had good results going slowly and testing on scrap first.");
        // Only the start of the first post, "Day ", is matched.
        read(home, "Build log: a Roubo workbench", "Day ");
        // alice's own profile, at her name in the first thread
        ActivityController<ProfilesActivity> own = ownProfile(shellac, "alice");
        // and a blog, from the forum's Blogs tab
        android.support.design.widget.TabLayout tabs = MyPhotosAndDownloadTest.find(home.getWindow().getDecorView(),
                android.support.design.widget.TabLayout.class);
        // Tabs are selected by label, as in ChatJobsTest; the blog list comes from the Blogs tab.
        for (int i = 0; i < tabs.getTabCount(); i++) {
            if ("Blogs".contentEquals(tabs.getTabAt(i).getText())) {
                tabs.getTabAt(i).select();
            }
        }
        // The blog is opened last, after both threads, so it should lead the history.
        assertTrue(ForumTestSupport.await(() -> tap(home.getWindow().getDecorView(), "Repairing a toaster"), 10000));
        Intent blogIntent = shadowOf(home).getNextStartedActivity();
        assertEquals(BlogActivity.class.getName(), blogIntent.getComponent().getClassName());
        // Kept in opened so tearDown destroys it.
        opened.add(Robolectric.buildActivity(BlogActivity.class, blogIntent).setup());

        // My history, from her profile's menu
        MyActiveActivity history = pick(own, 3, MyActiveActivity.class).get();
        // The history is reached through pick with item 3, which also destroys the profile.
        // Entries arrive asynchronously, so the test waits until both thread titles are in the
        // laid-out rows.
        assertTrue(ForumTestSupport.await(() -> allRows(history).contains("Build log: a Roubo workbench")
                && allRows(history).contains("Shellac mixing ratios"), 10000));
        // Positions in the collected text give the expected order: the blog read last comes first,
        // then the second thread, then the first.
        String shown = allRows(history);
        // newest first
        assertTrue(shown, shown.indexOf("Repairing a toaster") < shown.indexOf("Build log: a Roubo workbench")
                && shown.indexOf("Build log: a Roubo workbench") < shown.indexOf("Shellac mixing ratios"));

        // a tap on the blog's card opens that blog
        allRows(history);
        // The list is laid out again right before the tap, because tap walks child views and only
        // bound rows exist as children.
        assertTrue(tap(history.getWindow().getDecorView(), "Repairing a toaster"));
        // peekNextStartedActivity leaves the intent in place, so the next line can still take it.
        assertTrue(ForumTestSupport.await(() -> shadowOf(history).peekNextStartedActivity() != null, 10000));
        Intent blog = shadowOf(history).getNextStartedActivity();
        assertEquals(BlogActivity.class.getName(), blog.getComponent().getClassName());
        // The blog opened from history must carry the same blogId extra as the one opened from the
        // Blogs tab.
        assertEquals(blogIntent.getStringExtra("blogId"), blog.getStringExtra("blogId"));

        // a tap on a card opens that thread
        allRows(history);
        // The list is laid out again after the blog tap; unlike the blog row, the thread row is
        // expected to start its screen during the tap itself, with no wait.
        assertTrue(tap(history.getWindow().getDecorView(), "Shellac mixing ratios"));
        Intent open = shadowOf(history).getNextStartedActivity();
        assertEquals(ThreadActivity.class.getName(), open.getComponent().getClassName());

        // Clear, confirmed: the list empties and the stand-in holds nothing for the account
        assertTrue(tap(history.getWindow().getDecorView(), "Clear"));
        // The confirmation dialog, opened by tapping the visible "Clear" label, is taken from
        // Robolectric's record of the latest dialog; the positive button confirms.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(ForumTestSupport.await(() -> !ForumTestSupport.texts(history).contains("Shellac mixing ratios"), 5000));
        // Checks the server side as well: historyAtStandIn returns an empty string only once the
        // account's list on the server is empty.
        assertTrue(ForumTestSupport.await(() -> support.server.getState() != null && historyAtStandIn().isEmpty(), 5000));
    }

    @Test
    public void olderHistoryLoadsAtTheEndOfTheList() throws Exception {
        final boolean[] signed = new boolean[1];
        new TapatalkIdSignHelper(context).signIn(String.valueOf(ForumTestSupport.FORUM_ID), "alice", "wonder1",
                (success, message) -> signed[0] = success);
        assertTrue(ForumTestSupport.await(() -> signed[0], 10000));
        // 35 read threads, the oldest 5 a second before the rest: the first page of 30 holds "Entry 35".."Entry 6"
        for (int i = 1; i <= 35; i++) {
            // Before entry 6 is added, the test waits for the clock to tick into the next whole
            // second, so entries 1 to 5 carry an earlier second than entries 6 to 35.
            if (i == 6) {
                long second = System.currentTimeMillis() / 1000;
                assertTrue(ForumTestSupport.await(() -> System.currentTimeMillis() / 1000 > second, 3000));
            }
            // Each entry is added with a direct GET on a URL built by ForumRequestBuilder, with no
            // UI involved. Topic ids run from 901 to 935, and the titles from "Entry 1" to "Entry
            // 35", with %20 for the space.
            new java.net.URL(com.syledor.tools.request.ForumRequestBuilder.build(context, support.server.getUrl()
                    + "/api/user/history/add") + "&type=topic&fid=7&topic_id=" + (900 + i) + "&title=Entry%20" + i)
                    .openStream().close();
        }
        // The history page is opened directly through its extras rather than through the profile
        // menu.
        ActivityController<MyActiveActivity> screen = Robolectric.buildActivity(MyActiveActivity.class,
                new Intent(context, MyActiveActivity.class).putExtra(MyActiveActivity.EXTRA_PAGE, MyActiveActivity.PAGE_HISTORY)).setup();
        opened.add(screen);
        MyActiveActivity history = screen.get();
        // "Entry 35" is the newest entry, so it is the first one expected on screen.
        assertTrue(ForumTestSupport.await(() -> ForumTestSupport.texts(history).contains("Entry 35"), 10000));

        // the user scrolls the list (as the screen lays it out) to its end
        android.support.v7.widget.RecyclerView list = MyPhotosAndDownloadTest.find(history.getWindow().getDecorView(),
                android.support.v7.widget.RecyclerView.class);
        // Repeats the scroll on every poll, because the item count grows once the next page
        // arrives.
        assertTrue(ForumTestSupport.await(() -> {
            // The last adapter position is re-read each time. The trailing line break in "Entry
            // 1\n" keeps "Entry 10" to "Entry 19" from matching.
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            return ForumTestSupport.texts(history).contains("Entry 1\n");
        }, 10000));
    }

    /** The texts of every row of the screen's list, as the user reads them scrolling down (laid out on one tall page). */
    static String allRows(Activity screen) {
        android.support.v7.widget.RecyclerView list = MyPhotosAndDownloadTest.find(screen.getWindow().getDecorView(),
                android.support.v7.widget.RecyclerView.class);
        // Measures the list at exactly 480 by 40,000 pixels and lays it out at that size, so the
        // RecyclerView binds rows for a far taller page than a screen before the texts are read.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(40000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 40000);
        return ForumTestSupport.texts(screen);
    }

    private String historyAtStandIn() throws Exception {
        // The request URL is built with ForumRequestBuilder, the same way the entries are added in
        // the second test.
        java.net.URL url = new java.net.URL(com.syledor.tools.request.ForumRequestBuilder.build(context,
                support.server.getUrl() + "/api/user/history"));
        // The "\\A" delimiter makes next() return the whole stream as one token;
        // try-with-resources closes the scanner and its stream.
        try (java.util.Scanner in = new java.util.Scanner(url.openStream(), "UTF-8").useDelimiter("\\A")) {
            String body = in.next();
            // Returns an empty string when data.items is an empty JSON array and the raw body
            // otherwise, so callers test the result with isEmpty.
            return new org.json.JSONObject(body).getJSONObject("data").getJSONArray("items").length() == 0 ? "" : body;
        }
    }
}
