/*
 * Drives the forum home screen under Robolectric against the stub forum server held by
 * ForumTestSupport, and checks both what the user sees and what the server's state records
 * afterwards. Each test opens a home through open, which records its controller in OPENED so
 * tearDown can destroy it before the support server stops; ForumLoginTest shares that list and
 * these helpers. Screens are read as text through texts and polled with await, with timeouts in
 * milliseconds, because tabs, drawer and sections appear only after the server answers.
 */
package com.syledor.tapatalkpro.home;

import static com.syledor.tapatalkpro.ForumTestSupport.await;
import static com.syledor.tapatalkpro.ForumTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;

import android.app.Activity;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.syledor.tapatalkpro.ForumTestSupport;
import com.syledor.tapatalkpro.activity.forum.ForumMenuActivity;
import com.syledor.tapatalkpro.forum.search.ForumSearchActivity;
import com.syledor.tapatalkpro.net.CloudFlareWebActivity;
import com.syledor.tapatalkpro.ics.slidingMenu.SlidingMenuActivity;
import com.syledor.tapatalksdnmcharge.activity.R;

import org.junit.After;
import org.robolectric.shadows.ShadowDialog;
import stubserver.ForumState;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.net.HttpURLConnection;
import java.net.URL;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.android.controller.ActivityController;

/** The forum home: its tabs from the tab config, the drawer, the remembered tab and signing out. */
@RunWith(RobolectricTestRunner.class)
public class ForumHomeTest {
    /**
     * A fresh support per test; it owns the stub server that the assertions about sessions and
     * read marks query.
     */
    private ForumTestSupport support;

    @Before
    public void setUp() throws Exception {
        support = new ForumTestSupport();
    }

    /** The forum homes a test opened, closed after it (so none keeps listening for events). */
    static final java.util.List<ActivityController<SlidingMenuActivity>> OPENED = new java.util.ArrayList<>();

    /**
     * A home opened with support.openForum directly is not in OPENED, so tearDown would never
     * destroy it; every test home should come through here.
     */
    static ActivityController<SlidingMenuActivity> open(ForumTestSupport support, com.syledor.tapatalkpro.bean.TapatalkForum forum) {
        ActivityController<SlidingMenuActivity> home = support.openForum(forum);
        OPENED.add(home);
        return home;
    }

    @After
    public void tearDown() {
        // Homes a test already destroyed itself, such as the first visit in
        // lastTabIsRememberedForTheNextVisit, are skipped, so each controller goes through pause,
        // stop and destroy at most once.
        for (ActivityController<SlidingMenuActivity> home : OPENED) {
            if (!home.get().isDestroyed()) home.pause().stop().destroy();
        }
        OPENED.clear();
        // The support is stopped last, after every home it served has been destroyed.
        support.stop();
    }

    /** Taps the drawer row that reads label. */
    static void tapDrawer(SlidingMenuActivity home, String label) {
        // Child view i is matched to adapter position i, so every row must be laid out as a child;
        // the first row whose text contains label is clicked, and an AssertionError naming the
        // label is thrown when none does.
        ListView menu = (ListView) home.findViewById(R.id.menu_list);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (texts(menu.getChildAt(i)).contains(label)) {
                menu.performItemClick(menu.getChildAt(i), i, i);
                return;
            }
        }
        throw new AssertionError("no drawer row " + label);
    }

    private static TabLayout tabs(SlidingMenuActivity activity) {
        return (TabLayout) activity.findViewById(R.id.tablayout);
    }

    private static String drawer(SlidingMenuActivity activity) {
        // Returns an empty string while the drawer fragment or its view does not exist yet, so
        // await predicates can poll it from the start without a null check.
        android.support.v4.app.Fragment menu = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_content);
        return menu == null || menu.getView() == null ? "" : texts(menu.getView());
    }

    @Test
    public void homeShowsTabsAndDrawerThenSignsOut() throws Exception {
        final SlidingMenuActivity home = open(support, support.forum("alice", "wonder1")).get();
        // Waits up to 15 seconds for both the tab strip and a signed-in drawer, one that offers
        // Log out.
        assertTrue(await(() -> tabs(home).getTabCount() > 0 && drawer(home).contains("Log out"), 15000));
        // Each title gets a trailing comma, so seven tabs give the seven-name string below.
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < tabs(home).getTabCount(); i++) {
            titles.append(tabs(home).getTabAt(i).getText()).append(',');
        }
        assertEquals("Home,Browse,Topics,Message,Notification,Chat,Blogs,", titles.toString());
        // the sub-forum list is the first tab shown to a new visitor
        assertEquals(1, tabs(home).getSelectedTabPosition());
        // Workshop is one of the sections the server lists; its appearance shows that the selected
        // tab has loaded.
        assertTrue(await(() -> texts(home).contains("Workshop"), 10000));
        // The drawer header shows the user name above the forum name, one per line.
        assertTrue(drawer(home).contains("alice\nRiverside Makers"));

        // Log out from the drawer: the forum forgets the session, the drawer offers login.
        ListView menu = (ListView) home.findViewById(R.id.menu_list);
        // Unlike tapDrawer, this loop keeps the last matching row rather than the first.
        int row = -1;
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (texts(menu.getChildAt(i)).contains("Log out")) row = i;
        }
        menu.performItemClick(menu.getChildAt(row), row, row);
        // Both the app's forumStatus and the drawer must change; then the server must no longer
        // count user id 1 online.
        assertTrue(await(() -> !home.forumStatus.isLogin() && drawer(home).contains("Log in"), 15000));
        assertFalse(support.server.getState().isOnline(1));
    }

    @Test
    public void lastTabIsRememberedForTheNextVisit() throws Exception {
        ActivityController<SlidingMenuActivity> first = open(support, support.forum("bob", "builder2"));
        // Seven tabs means the tab config has been applied, so selecting index 2, Topics in the
        // title order above, is a real choice.
        assertTrue(await(() -> tabs(first.get()).getTabCount() == 7, 15000));
        tabs(first.get()).getTabAt(2).select();
        // The first visit is fully destroyed before the second opens; tearDown later skips it as
        // already destroyed.
        first.pause().stop().destroy();

        final SlidingMenuActivity again = open(support, support.forum("bob", "builder2")).get();
        assertTrue(await(() -> tabs(again).getTabCount() == 7, 15000));
        // The second visit starts on Topics instead of the Browse tab at position 1 that a new
        // visitor gets.
        assertEquals("Topics", tabs(again).getTabAt(tabs(again).getSelectedTabPosition()).getText());
    }

    @Test
    public void marksTheWholeForumReadFromTheForumMenu() throws Exception {
        final SlidingMenuActivity home = open(support, support.forum("alice", "wonder1")).get();
        assertTrue(await(() -> drawer(home).contains("Forum menu"), 15000));
        tapDrawer(home, "Forum menu");
        // The Forum menu is an AppCompat dialog whose rows exist as child views only after
        // populateItems lays them out.
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        shadowOf(items).populateItems();
        // Row 2 is Mark all as read, third in the order asserted in
        // opensTheForumNotificationsAndSearchFromTheForumMenu.
        items.performItemClick(items.getChildAt(2), 2, 2);
        // A one-element array lets the lambda hand back the dialog it found, since lambdas capture
        // only effectively final locals; the confirmation is a framework AlertDialog, not an
        // AppCompat one.
        final android.app.Dialog[] confirm = new android.app.Dialog[1];
        assertTrue(await(() -> (confirm[0] = ShadowDialog.getLatestDialog()) instanceof android.app.AlertDialog, 5000));
        ((android.app.AlertDialog) confirm[0]).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        final ForumState state = support.server.getState();
        // Read marks on the server are keyed by forum id; all four of 10, 11, 12 and 15 must be
        // set.
        assertTrue(await(() -> state.userByName("alice").readMarks.keySet().containsAll(java.util.Arrays.asList("10", "11", "12", "15")), 15000));
    }

    @Test
    public void sharesTheForumLinkAndSwitchesAccount() throws Exception {
        final SlidingMenuActivity home = open(support, support.forum("bob", "builder2")).get();
        assertTrue(await(() -> drawer(home).contains("bob"), 15000));
        // The menu item is chosen by its numeric id; the started intent wraps the share intent
        // under EXTRA_INTENT, as a chooser does.
        shadowOf(home).clickMenuItem(8010);
        android.content.Intent share = shadowOf(home).getNextStartedActivity().getParcelableExtra(android.content.Intent.EXTRA_INTENT);
        // The shared text ends in the forum id from ForumTestSupport.
        assertEquals("https://www.forumhub.example/forum/" + ForumTestSupport.FORUM_ID, share.getStringExtra(android.content.Intent.EXTRA_TEXT));

        // User id 2 is online before the switch, so the offline check at the end shows the switch
        // signed out.
        assertTrue(support.server.getState().isOnline(2));
        shadowOf(home).clickMenuItem(1103);
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        // Signed out, the forum offers the login choice for the other account.
        assertTrue(await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ((AlertDialog) ShadowDialog.getLatestDialog()).getListView() != null, 15000));
        // The choice lists Log in, Register and Not now, each followed by a newline.
        assertEquals("Log in\nRegister\nNot now\n", texts(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()));
        assertFalse(home.forumStatus.isLogin());
        // The app's isLogin is checked at once, while the server's record is awaited.
        assertTrue(await(() -> !support.server.getState().isOnline(2), 15000));
    }

    @Test
    public void opensTheForumNotificationsAndSearchFromTheForumMenu() throws Exception {
        final SlidingMenuActivity home = open(support, support.forum("alice", "wonder1")).get();
        assertTrue(await(() -> drawer(home).contains("Forum menu") && support.awaitLogin(0), 15000));
        tapDrawer(home, "Forum menu");
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        shadowOf(items).populateItems();
        // Menu order is fixed as search, notifications, mark all as read; the clicks on rows 1 and
        // 0 below rely on it.
        assertEquals("Search this forum\nNotifications\nMark all as read\n", texts(items));
        items.performItemClick(items.getChildAt(1), 1, 1);
        android.content.Intent page = shadowOf(home).getNextStartedActivity();
        assertEquals(ForumMenuActivity.class.getName(), page.getComponent().getClassName());
        // Robolectric only records the started intent, so the page is built from it with setup to
        // let its list load.
        final ForumMenuActivity notifications = Robolectric.buildActivity(ForumMenuActivity.class, page).setup().get();
        assertTrue(await(() -> texts(notifications).contains("carol wrote in the conversation Spring meetup"), 15000));
        // The notifications page begins with the forum name on its own line.
        assertTrue(texts(notifications).startsWith("Riverside Makers\n"));

        // The menu dialog is gone after a choice, so it is opened again for the search row.
        tapDrawer(home, "Forum menu");
        items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        shadowOf(items).populateItems();
        items.performItemClick(items.getChildAt(0), 0, 0);
        assertEquals(ForumSearchActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void passesTheBrowserCheckInFrontOfTheForum() throws Exception {
        support.server.browserCheck().setOn(true);
        final SlidingMenuActivity home = open(support, support.forum("alice", "wonder1")).get();
        // The forum's answers are the check's web page: the forum opens it in a web view.
        final ShadowActivity.IntentForResult[] check = new ShadowActivity.IntentForResult[1];
        // The home starts the check page for a result; polling captures it once it has started.
        assertTrue(await(() -> (check[0] = shadowOf(home).getNextStartedActivityForResult()) != null, 15000));
        assertEquals(CloudFlareWebActivity.class.getName(), check[0].intent.getComponent().getClassName());
        // No sections show while the check stands in front of the forum.
        assertFalse(texts(home).contains("Workshop"));
        CloudFlareWebActivity page = Robolectric.buildActivity(CloudFlareWebActivity.class, check[0].intent).setup().get();
        WebView web = (WebView) shadowOf(page).getContentView();
        String url = shadowOf(web).getLastLoadedUrl();
        // The web view is pointed at the forum's own URL, whose answer is the check page.
        assertEquals(support.server.getUrl(), url);
        // What the web view does: loads the page, which passes the check and sets its cookie.
        HttpURLConnection load = (HttpURLConnection) new URL(url).openConnection();
        CookieManager.getInstance().setCookie(url, load.getHeaderField("Set-Cookie"));
        // Calling the client's onPageFinished by hand is what lets the page finish, and its result
        // code must be RESULT_OK.
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        // The page's result is handed to the home by hand, with the intent it was started with.
        shadowOf(home).receiveResult(check[0].intent, Activity.RESULT_OK, shadowOf(page).getResultIntent());
        // With the cookie the forum answers again: alice is signed in and the forum's sections show.
        assertTrue(await(() -> texts(home).contains("Workshop") && support.server.getState().isOnline(1), 15000));
    }
}
