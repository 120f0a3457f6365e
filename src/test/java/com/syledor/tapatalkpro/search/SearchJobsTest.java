/*
 * Robolectric tests of the search screens against the local forum and directory servers: the
 * forum's own search form, the search container with its explore page, the contact picker and a
 * category list. Each test opens the forum home through ForumTestSupport, reaches a screen through
 * a menu item or a tapped view, types or taps as a user would, and checks the shown text and what
 * the server recorded (follows, search requests). Typing goes through type(), which waits out the
 * search box's 300 ms pause before searching. View lookups walk the view tree with collect; find
 * also scrolls lists to bring text into view; clickUp climbs from a text to the parent that
 * handles the tap.
 */
package com.syledor.tapatalkpro.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.syledor.tapatalkpro.ForumTestSupport;
import com.syledor.tapatalkpro.activity.forum.home.forumlist.SubForumActivity;
import com.syledor.tapatalkpro.activity.forum.profile.PublicProfilesActivity;
import com.syledor.tapatalkpro.directory.search.CategoryActivity;
import android.support.design.widget.TabLayout;
import com.syledor.tapatalkpro.directory.search.SearchFollowUserActivity;
import com.syledor.tapatalkpro.forum.pm.CreateMessageActivity;
import com.syledor.tapatalkpro.forum.thread.ThreadActivity;
import com.syledor.tapatalkpro.ics.tapatalkid.TapatalkIdSignHelper;
import com.syledor.tapatalksdnmcharge.activity.R;
import com.syledor.tapatalkpro.activity.forum.SearchActivity;
import com.syledor.tapatalkpro.directory.search.ExploreFragment;
import com.syledor.tapatalkpro.directory.search.ForumSearchFragment;
import com.syledor.tapatalkpro.directory.search.TKSearchContainerActivity;
import com.syledor.tapatalkpro.forum.search.ForumSearchActivity;
import com.syledor.tapatalkpro.ics.slidingMenu.SlidingMenuActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.LinkedHashSet;

/** The search screens against the forum and directory stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class SearchJobsTest {
    /**
     * Built before each test and stopped afterwards; tests read and change the server's people and
     * search state through it.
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
    public void forumSearchFindsATopicAndTheAdvancedSearchKeepsToOneSubforum() throws Exception {
        SlidingMenuActivity home = support.openForum(support.forum("alice", "wonder1")).get();
        // The condition never becomes true, so this simply waits the full 3000 for the home to
        // finish loading.
        ForumTestSupport.await(() -> false, 3000);
        // The search menu item, id 7008, is selected by calling onOptionsItemSelected directly
        // instead of clicking a shown menu.
        home.onOptionsItemSelected(new RoboMenuItem(7008));
        Intent formIntent = shadowOf(home).getNextStartedActivity();
        assertEquals(ForumSearchActivity.class.getName(), formIntent.getComponent().getClassName());
        ForumSearchActivity form = Robolectric.buildActivity(ForumSearchActivity.class, formIntent).setup().get();
        View root = form.getWindow().getDecorView();

        // The first EditText of the form is the keyword field.
        first(root, EditText.class).setText("which");
        String all = results(form, root);
        assertTrue(all, all.contains("First soldering iron?") && all.contains("Which glue for outdoor furniture?"));

        // Limited to Electronics, the Woodworking topic with the word drops out.
        final Spinner subforums = first(root, Spinner.class);
        // The subforum list is loaded after the form opens, so the test waits until the adapter
        // holds more than one entry.
        assertTrue(ForumTestSupport.await(() -> subforums.getAdapter().getCount() > 1, 5000));
        // Each entry is compared by its text; if more than one matched, the last match would stay
        // selected.
        for (int i = 0; i < subforums.getAdapter().getCount(); i++) {
            if ("Electronics".equals(subforums.getAdapter().getItem(i))) {
                subforums.setSelection(i);
            }
        }
        String limited = results(form, root);
        assertTrue(limited, limited.contains("First soldering iron?"));
        assertFalse(limited, limited.contains("Which glue for outdoor furniture?"));

        // A poster the forum doesn't know: the forum's refusal is shown instead of results.
        nth(root, EditText.class, 1).setText("zed");
        assertTrue(results(form, root).contains("No user named zed."));
    }

    @Test
    public void searchScreenShowsExploreWhileEmptyAndFindsForumsTopicsAndPeople() throws Exception {
        TKSearchContainerActivity search = explore(support.openForum(support.forum("alice", "wonder1")).get());
        assertTrue(ForumTestSupport.await(() -> ForumTestSupport.texts(search).contains("RECOMMENDED GROUPS"), 8000));

        type(search, "Riverside");
        // A typed query makes the ForumSearchFragment visible in place of the explore page.
        assertTrue(search.getSupportFragmentManager().findFragmentByTag("ForumSearchFragment").isVisible());
        assertTrue(ForumTestSupport.await(() -> ForumTestSupport.texts(search).contains("Riverside Makers"), 8000));

        type(search, "steam");
        assertTrue(ForumTestSupport.texts(search), ForumTestSupport.await(() -> ForumTestSupport.texts(search).contains("Steam bending oak for chair backs"), 8000));

        type(search, "alice");
        // Both parts are needed: the old topic result must be gone and the new person row present,
        // so stale results cannot pass.
        assertTrue(ForumTestSupport.texts(search), ForumTestSupport.await(() -> !ForumTestSupport.texts(search).contains("Steam bending oak")
                && ForumTestSupport.texts(search).contains("alice\nFOLLOW"), 8000));

        // Clearing the box goes back to the explore page and searches nothing.
        search.findViewById(com.syledor.tapatalksdnmcharge.activity.R.id.clear).performClick();
        // The looper is idled for 400 so the delayed posts after clearing run before the
        // visibility checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertTrue(search.getSupportFragmentManager().findFragmentByTag(ExploreFragment.class.getSimpleName()).isVisible());
        assertFalse(search.getSupportFragmentManager().findFragmentByTag(ForumSearchFragment.class.getSimpleName()).isVisible());
        assertTrue(ForumTestSupport.texts(search).contains("RECOMMENDED GROUPS"));
    }

    @Test
    public void contactPickerListsFollowedPeopleFiltersThemAndOpensTheComposer() throws Exception {
        SlidingMenuActivity host = support.openForum(support.forum("alice", "wonder1")).get();
        // The forum login has to finish before the account sign-in and before the chat tab is
        // used.
        assertTrue(support.awaitLogin(20000));
        signIn();
        // the home's chat tab (the forum's rooms) and its button on top
        TabLayout tabs = first(host.getWindow().getDecorView(), TabLayout.class);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            // contentEquals is used because the tab text is a CharSequence and may not be a
            // String.
            if ("Chat".contentEquals(tabs.getTabAt(i).getText())) {
                tabs.getTabAt(i).select();
            }
        }
        // following nobody yet: the list ends its loading row empty
        clickUp(find(host.getWindow().getDecorView(), "Chat with someone"));
        SearchFollowUserActivity nobody = Robolectric.buildActivity(SearchFollowUserActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        assertTrue(ForumTestSupport.await(() -> !loading(nobody), 8000));
        nobody.finish();

        // The following list is set straight on the server: account 501 now follows 502 and
        // 100002.
        support.server.people().follows.put(501, new LinkedHashSet<>(Arrays.asList(502, 100002)));
        clickUp(find(host.getWindow().getDecorView(), "Chat with someone"));
        Intent picker = shadowOf(host).getNextStartedActivity();
        assertEquals(SearchFollowUserActivity.class.getName(), picker.getComponent().getClassName());
        SearchFollowUserActivity pick = Robolectric.buildActivity(SearchFollowUserActivity.class, picker).setup().get();
        assertTrue(ForumTestSupport.await(() -> ForumTestSupport.texts(pick).contains("bob\nRiverside Makers"), 8000));
        assertTrue(ForumTestSupport.texts(pick).contains("erin"));

        // Typing filters the list (followed people first, then the directory's matches).
        EditText box = pick.findViewById(R.id.search_edittext);
        // Real time passes first, then the main looper is idled for 400, so the box's pause timer
        // and its follow-up posts both run; the await of false then waits a further full 1500.
        box.setText("bo");
        Thread.sleep(350);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        ForumTestSupport.await(() -> false, 1500);
        String filtered = ForumTestSupport.texts(pick);
        assertTrue(filtered, filtered.contains("bob") && !filtered.contains("erin"));
        // a search that finds no one ends its loading row too
        box.setText("zzq");
        Thread.sleep(350);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertTrue(ForumTestSupport.await(() -> !loading(pick), 5000));
        // Emptying the box brings back the full following list.
        box.setText("");
        Thread.sleep(350);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertTrue(ForumTestSupport.texts(pick).contains("erin"));

        // A forum member without an account gets a private message on the forum.
        clickUp(find(pick.findViewById(R.id.chat_search_user_recylerview), "bob"));
        // Tapping a forum member in the list starts the composer only after a lookup, so the test
        // waits until an intent has been recorded.
        assertTrue(ForumTestSupport.await(() -> shadowOf(pick).peekNextStartedActivity() != null, 8000));
        Intent composer = shadowOf(pick).getNextStartedActivity();
        assertEquals(CreateMessageActivity.class.getName(), composer.getComponent().getClassName());
        CreateMessageActivity message = Robolectric.buildActivity(CreateMessageActivity.class, composer).setup().get();
        assertTrue(ForumTestSupport.texts(message), ForumTestSupport.await(() -> ForumTestSupport.texts(message).contains("bob"), 5000));
    }

    @Test
    public void contactPickerEndsItsLoadingRowWhenThePeopleListIsRefused() throws Exception {
        support.openForum(support.forum("alice", "wonder1")).get();
        assertTrue(support.awaitLogin(20000));
        // no app account signed in: the people service refuses the following list
        SearchFollowUserActivity pick = Robolectric.buildActivity(SearchFollowUserActivity.class).setup().get();
        assertTrue(ForumTestSupport.await(() -> !loading(pick), 8000));
        // The refusal shows a toast besides ending the loading row.
        assertEquals("There is no such person.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void exploreFollowsAllFeaturedPeopleAndACategoryPagesOnScroll() throws Exception {
        SlidingMenuActivity home = support.openForum(support.forum("alice", "wonder1")).get();
        signIn();
        TKSearchContainerActivity search = explore(home);
        assertTrue(ForumTestSupport.await(() -> ForumTestSupport.texts(search).contains("RECOMMENDED GROUPS"), 8000));
        View root = search.getWindow().getDecorView();
        clickUp(find(root, "Follow all"));
        // every featured member but the signed-in one, as the people service knows them
        assertTrue(ForumTestSupport.await(() -> support.server.people().follows.containsKey(501), 5000));
        // LinkedHashSet equality is plain set equality, so only the four ids count, not their
        // order.
        assertEquals(new LinkedHashSet<>(Arrays.asList(100002, 100003, 100004, 100005)), support.server.people().follows.get(501));

        clickUp(find(root, "Workshop"));
        Intent intent = shadowOf(search).getNextStartedActivity();
        assertEquals(CategoryActivity.class.getName(), intent.getComponent().getClassName());
        // A screen only 300dp high makes the category list overflow, so scrolling it reaches the
        // end and asks for another page.
        RuntimeEnvironment.setQualifiers("h300dp");
        CategoryActivity category = Robolectric.buildActivity(CategoryActivity.class, intent).setup().get();
        assertTrue(ForumTestSupport.await(() -> ForumTestSupport.texts(category).contains("Electronics"), 5000));
        assertTrue(ForumTestSupport.texts(category).contains("GROUPS\nRiverside Makers"));
        RecyclerView list = nth(category.getWindow().getDecorView(), RecyclerView.class, 0);
        // Ten scrolls of 100 pixels, each followed by a 200 wait, give the page request time to go
        // out and return.
        for (int i = 0; i < 10; i++) {
            list.scrollBy(0, 100);
            ForumTestSupport.await(() -> false, 200);
        }
        // The second page is asked for once; it is empty, so paging ends there.
        String asked = support.server.search().asked.toString();
        // The search service's record of requests must contain page 2 of the category and no page
        // 3.
        assertTrue(asked, asked.contains("category page=2 keyword= tag_id=1") && !asked.contains("page=3"));
    }

    @Test
    public void suggestionsBecomeTheQueryAndResultsOpenTopicSubforumForumAndPerson() throws Exception {
        TKSearchContainerActivity search = explore(support.openForum(support.forum("alice", "wonder1")).get());
        assertTrue(ForumTestSupport.await(() -> ForumTestSupport.texts(search).contains("RECOMMENDED GROUPS"), 8000));
        ViewPager tabs = search.findViewById(R.id.view_pager);
        type(search, "sol");
        // The suggestions for the prefix are shown one per line in this order.
        assertTrue(ForumTestSupport.await(() -> ForumTestSupport.texts(search).contains("soldering\nsolid"), 5000));
        clickUp(find(tabs, "soldering"));
        // Tapping a suggestion puts it in the search box; the search itself runs only once it is
        // typed again on the next line.
        assertEquals("soldering", search.searchEdit.getText().toString());
        type(search, "soldering");
        assertStarts(search, find(tabs, "First soldering iron?"), ThreadActivity.class);

        type(search, "Electronics");
        assertTrue(ForumTestSupport.await(() -> find(tabs, "Electronics") != null, 5000));
        Intent subforum = assertStarts(search, find(tabs, "Electronics"), SubForumActivity.class);
        // The started SubForumActivity carries the subforum as a serializable extra, whose id must
        // be "3".
        assertEquals("3", ((com.syledor.tapatalkpro.bean.Subforum) subforum.getSerializableExtra("subforum")).getSubforumId());
        // The forum appears in the results under its server address without the scheme, and
        // tapping it opens the forum home.
        assertStarts(search, find(tabs, support.server.getUrl().replace("http://", "")), SlidingMenuActivity.class);

        // People: forum members are found under their forum, accounts open their profile.
        type(search, "bob");
        // Forum members are listed under their forum's name, so the forum name appears again above
        // the member's row.
        assertTrue(ForumTestSupport.await(() -> ForumTestSupport.texts(tabs).contains("Riverside Makers\nbob\nRiverside Makers"), 5000));
        type(search, "erin");
        assertTrue(ForumTestSupport.await(() -> find(tabs, "erin") != null, 5000));
        Intent profile = assertStarts(search, find(tabs, "erin"), PublicProfilesActivity.class);
        assertEquals("502", profile.getStringExtra(PublicProfilesActivity.EXTRA_AUID));
    }

    /** The home's Explore menu item: the directory's search screen, opened with no query. */
    private static TKSearchContainerActivity explore(SlidingMenuActivity home) throws Exception {
        // The menu is polled until item 7010 exists, since it is only there once the home has
        // built its options menu.
        assertTrue(ForumTestSupport.await(() -> shadowOf(home).getOptionsMenu().findItem(7010) != null, 10000));
        shadowOf(home).clickMenuItem(7010);
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(TKSearchContainerActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(TKSearchContainerActivity.class, intent).setup().get();
    }

    private void signIn() throws Exception {
        // The flag stays false until the callback reports success, so a refused sign-in fails the
        // assertion once the wait ends.
        final boolean[] signed = new boolean[1];
        new TapatalkIdSignHelper(RuntimeEnvironment.getApplication()).signIn("7", "alice", "wonder1",
                (success, message) -> signed[0] = success);
        assertTrue(ForumTestSupport.await(() -> signed[0], 10000));
    }

    private static Intent assertStarts(Activity from, View tapped, Class<?> screen) {
        clickUp(tapped);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Taps the view, or the nearest parent that listens for taps. */
    private static void clickUp(View view) {
        // Precondition: some ancestor must have a click listener; the loop has no other way to
        // stop.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** The shown text under root, scrolling its lists down until it comes into view; null if never. */
    private static View find(View root, String text) throws Exception {
        // The lists are collected once; the text views are collected again in each round because
        // scrolling binds new rows.
        java.util.List<RecyclerView> lists = new java.util.ArrayList<>();
        collect(root, RecyclerView.class, lists);
        // At most 30 rounds, each scrolling every list by 150 pixels and waiting 100, so up to
        // 4500 pixels are searched before giving up.
        for (int i = 0; i < 30; i++) {
            java.util.List<TextView> shown = new java.util.ArrayList<>();
            collect(root, TextView.class, shown);
            for (TextView view : shown) {
                // Only a view that is shown and whose whole text equals the wanted text counts; a
                // partial match does not.
                if (view.isShown() && text.contentEquals(view.getText())) {
                    return view;
                }
            }
            for (RecyclerView list : lists) {
                list.scrollBy(0, 150);
            }
            ForumTestSupport.await(() -> false, 100);
        }
        return null;
    }

    /** Types as the user does: the search starts once the box has been still for 300 ms. */
    private static void type(TKSearchContainerActivity search, String text) throws Exception {
        // The text is set directly, then 350 of real time and 400 of looper time are let pass so
        // the 300 ms pause has expired and its search has been posted.
        search.searchEdit.setText(text);
        Thread.sleep(350);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    /** Taps Search on the form and returns what the results screen shows. */
    private static String results(Activity form, View root) throws Exception {
        // CheckBox is a subclass of Button, so the loop skips the form's checkboxes and taps the
        // first plain button. The form must contain one, or nth returns null and the tap fails.
        for (int i = 0; ; i++) {
            Button button = nth(root, Button.class, i);
            if (!(button instanceof CheckBox)) {
                button.performClick();
                break;
            }
        }
        Intent intent = shadowOf(form).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), intent.getComponent().getClassName());
        final SearchActivity results = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        // A middle dot in the text marks a result row and "No user" marks the forum's refusal; the
        // wait is not asserted, and whatever is shown is returned for the caller to check.
        ForumTestSupport.await(() -> ForumTestSupport.texts(results).contains("\u00b7")
                || ForumTestSupport.texts(results).contains("No user"), 8000);
        return ForumTestSupport.texts(results);
    }

    /** The contact list still shows its loading row. */
    private static boolean loading(SearchFollowUserActivity pick) {
        RecyclerView.Adapter rows = ((RecyclerView) pick.findViewById(R.id.chat_search_user_recylerview)).getAdapter();
        for (int i = 0; i < rows.getItemCount(); i++) {
            // A row whose view type is 2 is taken as the loading row.
            if (rows.getItemViewType(i) == 2) {
                return true;
            }
        }
        return false;
    }

    private static <T extends View> T first(View view, Class<T> type) {
        return nth(view, type, 0);
    }

    private static <T extends View> T nth(View view, Class<T> type, int n) {
        java.util.List<T> found = new java.util.ArrayList<>();
        collect(view, type, found);
        // Null when the view tree holds fewer than n + 1 matches.
        return n < found.size() ? found.get(n) : null;
    }

    private static <T extends View> void collect(View view, Class<T> type, java.util.List<T> found) {
        // isInstance also accepts subclasses, unlike the exact class test in the profile tests'
        // findFirst. Matches are added in depth-first, pre-order order, which is the order that
        // nth counts.
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), type, found);
            }
        }
    }
}
