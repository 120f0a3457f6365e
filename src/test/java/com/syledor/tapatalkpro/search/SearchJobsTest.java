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

import com.syledor.tapatalkpro.ForumTestSupport;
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

import java.time.Duration;

/** The search screens against the forum and directory stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class SearchJobsTest {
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
        ForumTestSupport.await(() -> false, 3000);
        home.onOptionsItemSelected(new RoboMenuItem(7008));
        Intent formIntent = shadowOf(home).getNextStartedActivity();
        assertEquals(ForumSearchActivity.class.getName(), formIntent.getComponent().getClassName());
        ForumSearchActivity form = Robolectric.buildActivity(ForumSearchActivity.class, formIntent).setup().get();
        View root = form.getWindow().getDecorView();

        first(root, EditText.class).setText("which");
        String all = results(form, root);
        assertTrue(all, all.contains("First soldering iron?") && all.contains("Which glue for outdoor furniture?"));

        // Limited to Electronics, the Woodworking topic with the word drops out.
        final Spinner subforums = first(root, Spinner.class);
        assertTrue(ForumTestSupport.await(() -> subforums.getAdapter().getCount() > 1, 5000));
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
        support.openForum(support.forum("alice", "wonder1"));
        TKSearchContainerActivity search = Robolectric.buildActivity(TKSearchContainerActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TKSearchContainerActivity.class)).setup().get();
        assertTrue(ForumTestSupport.await(() -> ForumTestSupport.texts(search).contains("RECOMMENDED GROUPS"), 8000));

        type(search, "Riverside");
        assertTrue(search.getSupportFragmentManager().findFragmentByTag("ForumSearchFragment").isVisible());
        assertTrue(ForumTestSupport.await(() -> ForumTestSupport.texts(search).contains("Riverside Makers"), 8000));

        type(search, "steam");
        assertTrue(ForumTestSupport.texts(search), ForumTestSupport.await(() -> ForumTestSupport.texts(search).contains("Steam bending oak for chair backs"), 8000));

        type(search, "alice");
        assertTrue(ForumTestSupport.texts(search), ForumTestSupport.await(() -> !ForumTestSupport.texts(search).contains("Steam bending oak")
                && ForumTestSupport.texts(search).contains("alice\nFOLLOW"), 8000));

        // Clearing the box goes back to the explore page and searches nothing.
        search.findViewById(com.syledor.tapatalksdnmcharge.activity.R.id.clear).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertTrue(search.getSupportFragmentManager().findFragmentByTag(ExploreFragment.class.getSimpleName()).isVisible());
        assertFalse(search.getSupportFragmentManager().findFragmentByTag(ForumSearchFragment.class.getSimpleName()).isVisible());
        assertTrue(ForumTestSupport.texts(search).contains("RECOMMENDED GROUPS"));
    }

    /** Types as the user does: the search starts once the box has been still for 300 ms. */
    private static void type(TKSearchContainerActivity search, String text) throws Exception {
        search.searchEdit.setText(text);
        Thread.sleep(350);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    /** Taps Search on the form and returns what the results screen shows. */
    private static String results(Activity form, View root) throws Exception {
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
        ForumTestSupport.await(() -> ForumTestSupport.texts(results).contains("\u00b7")
                || ForumTestSupport.texts(results).contains("No user"), 8000);
        return ForumTestSupport.texts(results);
    }

    private static <T extends View> T first(View view, Class<T> type) {
        return nth(view, type, 0);
    }

    private static <T extends View> T nth(View view, Class<T> type, int n) {
        java.util.List<T> found = new java.util.ArrayList<>();
        collect(view, type, found);
        return n < found.size() ? found.get(n) : null;
    }

    private static <T extends View> void collect(View view, Class<T> type, java.util.List<T> found) {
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
