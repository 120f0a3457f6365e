/*
 * Drives the forum home, SlidingMenuActivity, logged in as bob, through browsing jobs, then checks
 * both the screens and the server's ForumState. openHome() runs before each test and waits until
 * the Discussions and Browse tab fragments have views, because the helpers look fragments up by
 * type. The helpers walk view trees to find lists, fields and buttons by what a user sees; the
 * package-level ones are also used by ComposerRulesTest and EntryPointsTest. Screens that a tap
 * starts are rebuilt from the intent Robolectric recorded, and server state is read only under its
 * lock.
 */
package com.syledor.tapatalkpro.topics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.syledor.tapatalkpro.ForumTestSupport;
import com.syledor.tapatalkpro.activity.forum.home.forumlist.SubForumActivity;
import com.syledor.tapatalkpro.activity.forum.newtopic.CreateTopicActivity;
import com.syledor.tapatalkpro.activity.forum.subforum.SubforumListTabFactory;
import com.syledor.tapatalkpro.bean.Subforum;
import com.syledor.tapatalkpro.bean.Topic;
import com.syledor.tapatalkpro.forum.thread.ThreadActivity;
import com.syledor.tapatalkpro.ics.home.DiscussionTab;
import com.syledor.tapatalkpro.ics.slidingMenu.SlidingMenuActivity;
import com.syledor.tapatalksdnmcharge.activity.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.ForumState;

/**
 * The browsing jobs from the forum home: the Browse tab into a subforum and its pages, the
 * Discussions tab's unread and subscribed lists, the card menu, marking the forum read, and a new
 * topic from the subforum's action button.
 */
@RunWith(RobolectricTestRunner.class)
public class TopicJobsTest {
    private ForumTestSupport support;
    /**
     * The home screen every test starts from; tab() and show() search its fragments.
     */
    private SlidingMenuActivity home;

    @Before
    public void openHome() throws Exception {
        support = new ForumTestSupport();
        // openForum returns an activity controller, and get() gives the set-up activity.
        home = support.openForum(support.forum("bob", "builder2")).get();
        // Both tabs must be attached with views before tab() can find them.
        assertTrue(ForumTestSupport.await(() -> tab(DiscussionTab.class) != null && tab(SubforumListTabFactory.class) != null, 15000));
    }

    @After
    public void stop() {
        support.stop();
    }

    @Test
    public void openSubforumAndPageThroughItsTopics() throws Exception {
        SubForumActivity wood = openWoodworking();
        ListView list = list(wood.getWindow().getDecorView());
        // announcements and stickies first, then the first page of topics
        assertEquals(Arrays.asList("Sticky topics", "Rules of the Woodworking board", "Shop safety: read before you post", "Topics"),
                labels(list).subList(0, 4));
        // topics() counts the two sticky topics as well, so subtracting 2 leaves the regular first
        // page of 20.
        assertEquals(20, topics(list).size() - 2);
        assertTrue(ForumTestSupport.texts(wood).contains("Rules of the Woodworking board"));
        // the end of the list loads the next page; the last page stops the paging
        scrollToEnd(list);
        // The second page brings the regular topics to 28, so it holds 8.
        assertTrue(ForumTestSupport.await(() -> topics(list).size() - 2 == 28, 10000));
        scrollToEnd(list);
        ForumTestSupport.await(() -> false, 1000);
        assertEquals(28, topics(list).size() - 2);
        // Two stickies plus 28 topics make 30, so index 29 is the last topic of the last page.
        assertEquals("Dovetails by hand", topics(list).get(29).getTitle());
    }

    @Test
    public void subforumShowsItsTopicsWhenTheForumRefusesAnnouncements() throws Exception {
        synchronized (state()) {
            state().refusesAnnouncements = true; // the stand-in goes with this test
        }
        // Without announcements, the list holds one sticky and 20 topics, so it waits for 21
        // rather than the usual 22.
        SubForumActivity wood = openWoodworking(21);
        ListView list = list(wood.getWindow().getDecorView());
        // The announcement row "Rules of the Woodworking board" is gone, but the sticky and topic
        // sections still show.
        assertEquals(Arrays.asList("Sticky topics", "Shop safety: read before you post", "Topics"), labels(list).subList(0, 3));
        // Index 0 is the sticky, so index 1 is the first regular topic, and its title must be on
        // screen.
        assertTrue(ForumTestSupport.texts(wood).contains(topics(list).get(1).getTitle()));
    }

    @Test
    public void unreadListThenMarkOneAndTheForumRead() throws Exception {
        DiscussionTab discussions = show(DiscussionTab.class);
        // Taps the text "Unread" in the Discussions tab to switch its list.
        click(discussions.getView(), "Unread");
        ListView list = list(discussions.getView());
        assertTrue(ForumTestSupport.await(() -> topics(list).size() == 20, 10000));
        assertTrue(ForumTestSupport.texts(discussions.getView()).contains(topics(list).get(0).getTitle()));
        // the card's mark-read icon marks the topic read at the forum; the card stays, read,
        // unless the setting takes read cards out of the unread list
        Topic first = topics(list).get(0);
        // getView builds a fresh row for position 0; clicking its icon runs the same handler a tap
        // on screen would.
        list.getAdapter().getView(0, null, list).findViewById(R.id.markread_icon).performClick();
        assertTrue(topics(list).contains(first));
        // The card is marked read on the device at once, while the server's mark arrives later and
        // is awaited below.
        assertFalse(first.getNewPost());
        assertTrue(ForumTestSupport.await(() -> { synchronized (state()) { return state().userByName("bob").readMarks.containsKey(first.getId()); } }, 5000));
        // commit() writes the setting synchronously, so the very next click already sees it.
        PreferenceManager.getDefaultSharedPreferences(home).edit().putBoolean("editdiscussioncard_removeread_inunreadtab", true).commit();
        Topic second = topics(list).get(1);
        list.getAdapter().getView(1, null, list).findViewById(R.id.markread_icon).performClick();
        // With the setting on, the marked card leaves the unread list at once.
        assertFalse(topics(list).contains(second));
        // menu: mark the whole forum read; the list reloads empty
        assertTrue(shadowOf(home).clickMenuItem(R.id.threads_menu_mark_read));
        // After the whole forum is marked read, the unread list reloads and shows its empty-list
        // text.
        assertTrue(ForumTestSupport.await(() -> ForumTestSupport.texts(discussions.getView()).contains("No topics here yet"), 10000));
        assertTrue(topics(list).isEmpty());
    }

    @Test
    public void subscribeTopicFromCardMenuThenSeeItInSubscribedList() throws Exception {
        SubForumActivity wood = openWoodworking();
        ListView list = list(wood.getWindow().getDecorView());
        // The card's position is kept, so the test can check below that subscribing does not move
        // it.
        int at = indexOf(list, "Build log: a Roubo workbench");
        list.getAdapter().getView(at, null, list).findViewById(R.id.moreaction_icon).performClick();
        // The card's more-actions icon opens an AlertDialog, whose items are matched by their
        // text.
        AlertDialog menu = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        List<CharSequence> items = Arrays.asList(shadowOf(menu).getItems());
        assertTrue(items.toString(), items.contains("Subscribe") && items.contains("Share"));
        shadowOf(menu).clickOnItem(items.indexOf("Subscribe"));
        // The subscription is checked on the server by topic id, "15".
        assertTrue(ForumTestSupport.await(() -> { synchronized (state()) { return state().userByName("bob").subscribedTopics.contains("15"); } }, 5000));
        // the card stays in the subforum's list
        assertEquals(at, indexOf(list, "Build log: a Roubo workbench"));
        // the menu now offers to unsubscribe; Share sends the topic's link and title
        list.getAdapter().getView(at, null, list).findViewById(R.id.moreaction_icon).performClick();
        AlertDialog again = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        List<CharSequence> now = Arrays.asList(shadowOf(again).getItems());
        assertTrue(now.toString(), now.contains("Unsubscribe"));
        shadowOf(again).clickOnItem(now.indexOf("Share"));
        // Share starts a chooser, and the ACTION_SEND intent it wraps sits in its EXTRA_INTENT
        // extra.
        Intent send = shadowOf(wood).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared text ends with a CRLF and then the topic's title, after the link.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("\r\nBuild log: a Roubo workbench"));
        // the subforum's own menu: subscribe it, and mark it (only it) read
        assertTrue(shadowOf(wood).clickMenuItem(R.id.threads_menu_subscribe));
        assertTrue(shadowOf(wood).clickMenuItem(R.id.threads_menu_mark_read));
        assertTrue(ForumTestSupport.await(() -> { synchronized (state()) {
            ForumState.User bob = state().userByName("bob");
            // Subscribing the subforum puts its id, "2", in bob's subscribed forums, and its
            // mark-read records a read mark under "45".
            return bob.subscribedForums.contains("2") && bob.readMarks.containsKey("45"); } }, 5000));
        synchronized (state()) {
            // The key "11" must still be absent, so the mark-read did not reach beyond this
            // subforum.
            assertFalse(state().userByName("bob").readMarks.containsKey("11"));
        }

        DiscussionTab discussions = show(DiscussionTab.class);
        click(discussions.getView(), "Subscribed");
        ListView subscribed = list(discussions.getView());
        // Only the topic subscribed above shows in the Subscribed list.
        assertTrue(ForumTestSupport.await(() -> topics(subscribed).size() == 1, 10000));
        assertEquals("Build log: a Roubo workbench", topics(subscribed).get(0).getTitle());
        assertTrue(ForumTestSupport.texts(discussions.getView()).contains("Build log: a Roubo workbench"));
        // unsubscribing from the subscribed list takes the card out of it
        subscribed.getAdapter().getView(0, null, subscribed).findViewById(R.id.moreaction_icon).performClick();
        AlertDialog last = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        shadowOf(last).clickOnItem(Arrays.asList(shadowOf(last).getItems()).indexOf("Unsubscribe"));
        // The card leaves the list at once, before the server's unsubscribe has been seen.
        assertTrue(topics(subscribed).isEmpty());
        assertTrue(ForumTestSupport.await(() -> { synchronized (state()) { return state().userByName("bob").subscribedTopics.isEmpty(); } }, 5000));
    }

    @Test
    public void postNewTopicThatThenComesFirstInItsSubforum() throws Exception {
        SubForumActivity wood = openWoodworking();
        assertTrue(shadowOf(wood).clickMenuItem(R.id.threads_menu_new_topic));
        // The new-topic action starts the composer for a result; its intent is kept so the result
        // can be handed back later.
        Intent intent = shadowOf(wood).getNextStartedActivityForResult().intent;
        CreateTopicActivity composer = Robolectric.buildActivity(CreateTopicActivity.class, intent).setup().get();
        // The composer names the subforum it will post into.
        assertTrue(ForumTestSupport.texts(composer).contains("Woodworking"));
        List<EditText> fields = edits(composer.getWindow().getDecorView(), new ArrayList<EditText>());
        fields.get(0).setText("Sanding sealer under oil?");
        fields.get(1).setText("Does a sealer help before an oil finish?");
        // a picture picked as oven.png goes in at the cursor
        File oven = new File(composer.getCacheDir(), "oven.png");
        try (FileOutputStream out = new FileOutputStream(oven)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertTrue(shadowOf(composer).clickMenuItem(R.id.threads_menu_attach_image));
        shadowOf(composer).receiveResult(shadowOf(composer).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(oven)));
        assertTrue(ForumTestSupport.await(() -> fields.get(1).getText().toString().contains("[/ATTACH]"), 10000));
        assertTrue(shadowOf(composer).clickMenuItem(R.id.threads_menu_post));
        // The composer finishes once the server has accepted the topic.
        assertTrue(ForumTestSupport.await(composer::isFinishing, 10000));
        ForumState.Topic posted = null;
        synchronized (state()) {
            for (ForumState.Topic t : state().topics.values()) {
                if ("Sanding sealer under oil?".equals(t.title)) {
                    posted = t;
                }
            }
        }
        assertNotNull(posted);
        // The topic is filed under subforum "2", with bob's author id of 2.
        assertEquals("2", posted.forumId);
        assertEquals(2, posted.authorId);
        // (?s) lets .* match across line breaks, and the group pulls out the id between the ATTACH
        // tags. With no tag, replaceAll would return the whole body unchanged.
        String attachment = fields.get(1).getText().toString().replaceAll("(?s).*\\[ATTACH\\](\\w+)\\[/ATTACH\\].*", "$1");
        assertEquals("oven.jpg", state().attachments.get(attachment).filename); // compressed to JPEG, under the picked name

        // The composer's result is handed back to the subforum screen by hand, as the framework
        // would, so the list can reload with the new topic.
        shadowOf(wood).receiveResult(intent, shadowOf(composer).getResultCode(), shadowOf(composer).getResultIntent());
        ListView list = list(wood.getWindow().getDecorView());
        assertTrue(ForumTestSupport.await(() -> indexOf(list, "Sanding sealer under oil?") > 0, 10000));
        // The new topic is the first regular topic: the row just above it is the "Topics" section
        // header.
        assertEquals("Topics", labels(list).get(indexOf(list, "Sanding sealer under oil?") - 1));
        String card = ForumTestSupport.texts(list.getAdapter().getView(indexOf(list, "Sanding sealer under oil?"), null, list));
        // The card's preview shows the body text, but never the attachment id.
        assertTrue(card, card.contains("Does a sealer help before an oil finish?") && !card.contains(attachment));
        // the thread shows the post's text and no bare attachment id
        list.performItemClick(null, indexOf(list, "Sanding sealer under oil?"), 0);
        // Tapping the card starts ThreadActivity, which is built from the recorded intent.
        ThreadActivity thread = Robolectric.buildActivity(ThreadActivity.class, shadowOf(wood).getNextStartedActivity()).setup().get();
        assertTrue(ForumTestSupport.await(() -> ForumTestSupport.texts(thread).contains("Does a sealer help before an oil finish?"), 10000));
        assertFalse(ForumTestSupport.texts(thread), ForumTestSupport.texts(thread).contains(attachment));
    }

    // ---- helpers: what the user taps and sees ----

    private ForumState state() {
        // The server's shared ForumState; callers lock on this same object while reading it.
        return support.server.getState();
    }

    /**
     * Returns the first attached fragment of the given type that has a view, or null if there is
     * none, so openHome's wait can poll it.
     */
    private <T extends Fragment> T tab(Class<T> type) {
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.getView() != null) {
                return type.cast(f);
            }
        }
        return null;
    }

    /** Taps the tab of the page (the pager shows it). */
    private <T extends Fragment> T show(Class<T> type) throws Exception {
        // The page is looked up first; if no fragment matches, null is returned and no tab is
        // selected.
        T page = tab(type);
        ViewPager pager = (ViewPager) home.findViewById(R.id.viewpager);
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            // instantiateItem returns the fragment the pager already holds at i, so comparing
            // identity finds the page's position.
            if (pager.getAdapter().instantiateItem(pager, i) == page) {
                pager.setCurrentItem(i);
            }
        }
        // Waits 300 ms so the pager can settle on the new page.
        ForumTestSupport.await(() -> false, 300);
        return page;
    }

    /** Browse tab → Workshop → Woodworking, following the screens the taps start. */
    private SubForumActivity openWoodworking() throws Exception {
        // 22 = the two sticky topics plus the first page of 20.
        return openWoodworking(22);
    }

    /** As openWoodworking(), once the list holds the given number of topics. */
    private SubForumActivity openWoodworking(int topicsShown) throws Exception {
        SubforumListTabFactory browse = show(SubforumListTabFactory.class);
        ListView top = list(browse.getView());
        assertTrue(ForumTestSupport.await(() -> indexOf(top, "Workshop") >= 0, 10000));
        // Drains any intent already recorded, so the next call returns the one the Workshop tap
        // starts.
        shadowOf(home).getNextStartedActivity();
        top.performItemClick(null, indexOf(top, "Workshop"), 0);
        // Each tapped row starts a new SubForumActivity, which is built from the intent the
        // previous screen recorded.
        SubForumActivity workshop = Robolectric.buildActivity(SubForumActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        ListView children = list(workshop.getWindow().getDecorView());
        assertTrue(ForumTestSupport.await(() -> indexOf(children, "Woodworking") >= 0, 10000));
        children.performItemClick(null, indexOf(children, "Woodworking"), 0);
        SubForumActivity wood = Robolectric.buildActivity(SubForumActivity.class, shadowOf(workshop).getNextStartedActivity()).setup().get();
        ListView list = list(wood.getWindow().getDecorView());
        // The list's topic rows, stickies included, must reach topicsShown before the screen is
        // returned.
        assertTrue(ForumTestSupport.await(() -> topics(list).size() >= topicsShown, 10000));
        return wood;
    }

    private static void scrollToEnd(ListView list) {
        // Selecting the last row and laying the rows out reaches the end of the list, which is
        // what asks for the next page.
        list.setSelection(list.getAdapter().getCount() - 1);
        shadowOf(list).populateItems();
    }

    /** Row labels: a subforum's or topic's name, a section title. */
    private static List<String> labels(ListView list) {
        List<String> out = new ArrayList<String>();
        // A list with no adapter yields an empty list rather than failing.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // Topics give their title and subforums their name; any other item, such as a section
            // header, gives its String.valueOf.
            out.add(item instanceof Topic ? ((Topic) item).getTitle() : item instanceof Subforum ? ((Subforum) item).getName() : String.valueOf(item));
        }
        return out;
    }

    private static int indexOf(ListView list, String label) {
        // Returns -1 when no row has that label.
        return labels(list).indexOf(label);
    }

    private static List<Topic> topics(ListView list) {
        List<Topic> out = new ArrayList<Topic>();
        // Keeps only Topic items, in list order, so section headers and subforum rows are skipped.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof Topic) {
                out.add((Topic) list.getAdapter().getItem(i));
            }
        }
        return out;
    }

    /**
     * Searches depth-first and returns the first ListView found, or null if the tree has none.
     */
    static ListView list(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = list(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Clicks every TextView whose text equals the given text, not just the first one found.
     */
    static void click(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            view.performClick();
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                click(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }

    /**
     * Depth-first, returns the first view whose content description equals the given text, or
     * null.
     */
    static View byDescription(View view, String description) {
        if (description.contentEquals(String.valueOf(view.getContentDescription()))) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = byDescription(((ViewGroup) view).getChildAt(i), description);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Depth-first, returns the first view of the given type, the root included, or null.
     */
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Adds only visible EditTexts, in view-tree order, into the caller's list and returns that
     * same list.
     */
    static List<EditText> edits(View view, List<EditText> out) {
        if (view instanceof EditText && view.getVisibility() == View.VISIBLE) {
            out.add((EditText) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                edits(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }
}
