/*
 * Drives the thread screen end to end under Robolectric against a local forum server. Each test
 * logs in, loads the subforum tree and a topic list, and opens topic 15 through the same opener a
 * topic card uses. It then reads, replies, quotes, likes, moderates, moves, merges, follows links
 * or hides related discussions, and checks both the rendered views and the server's ForumState.
 * Helpers share the home, thread and picker fields, so anything that reads thread only works after
 * openThread or open has set it. Waiting goes through holds and idle, which poll
 * ForumTestSupport.await so that asynchronous loads settle before each assertion.
 */
package com.syledor.tapatalkpro.thread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.syledor.tapatalkpro.ForumTestSupport;
import com.syledor.tapatalkpro.action.ForumLoginTask;
import com.syledor.tapatalkpro.action.TopicOpener;
import com.syledor.tapatalkpro.action.forum.ForumSubscribeAction;
import com.syledor.tapatalkpro.activity.forum.home.forumlist.SubForumActivity;
import com.syledor.tapatalkpro.activity.forum.newtopic.CreateTopicActivity;
import com.syledor.tapatalkpro.activity.forum.home.forumlist.ForumListManager;
import com.syledor.tapatalkpro.activity.forum.profile.BanUserActivity;
import com.syledor.tapatalkpro.activity.forum.profile.ProfilesActivity;
import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.PostData;
import com.syledor.tapatalkpro.bean.Subforum;
import com.syledor.tapatalkpro.bean.Topic;
import com.syledor.tapatalkpro.forum.conversation.ForumStatusCache;
import com.syledor.tapatalkpro.forum.moderator.ModerateActivity;
import com.syledor.tapatalkpro.forum.thread.ThreadActivity;
import com.syledor.tapatalkpro.forum.thread.ThreadFragment2;
import com.syledor.tapatalkpro.forum.thread.ThreadPageFragment;
import com.syledor.tapatalkpro.ics.slidingMenu.SlidingMenuActivity;
import com.syledor.tapatalkpro.util.AppPrefs;
import com.syledor.tapatalksdnmcharge.activity.R;
import com.thefinestartist.finestwebview.FinestWebViewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.function.Predicate;

import stubserver.ForumState;

/**
 * The thread jobs on the forum stand-in: topic 15 ("Build log: a Roubo workbench", 47 posts = 3
 * pages of 20) opened as a tap on its card in the Woodworking topic list opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class ThreadJobsTest {
    /**
     * Created fresh for each test in setUp and stopped in tearDown. It supplies the server, the
     * forum accounts and the await loop every wait relies on.
     */
    private ForumTestSupport support;
    /**
     * Forum home activity built by openThread. It serves as the context for login, subforum
     * loading and topic opening, and again for the refused login in the ban test.
     */
    private SlidingMenuActivity home;
    /**
     * The thread activity most recently built by open. runComposer, next, text, topicMenu and
     * receiveResult calls all go through it, so reassigning it redirects them.
     * postActionsLinksFollowAndBan saves and restores it around a second thread screen.
     */
    private ThreadActivity thread;

    /**
     * Pairs with tearDown: one ForumTestSupport per test, started here and stopped after the test.
     */
    @Before
    public void setUp() throws Exception {
        support = new ForumTestSupport();
    }

    @After
    public void tearDown() {
        support.stop();
    }

    /** Logs in from the forum home, taps topic 15 in the Woodworking list, waits for its posts. */
    private ThreadFragment2 openThread(final String user, String password) throws Exception {
        home = support.openForum(support.forum(user, password)).get();
        // The login result is stored in ForumStatusCache because every later step looks the status
        // up by FORUM_ID. The subscription runs asynchronously, so the poll below waits for it.
        new ForumLoginTask(home, support.forum(user, password)).login().subscribe(s -> ForumStatusCache.getInstance().putStatus(s));
        // The login flag, the user name and the server URL must all match before the cached status
        // counts. A status left from another account or pointing at another server does not pass.
        assertTrue(holds(() -> {
            ForumStatus fs = ForumStatusCache.getInstance().getStatus(ForumTestSupport.FORUM_ID);
            return fs != null && fs.isLogin() && user.equals(fs.getCurrentUserName()) && support.server.getUrl().equals(fs.tapatalkForum.getUrl());
        }));
        // Read again after the poll, so the assertion above guarantees it is non-null and belongs
        // to this user.
        final ForumStatus fs = ForumStatusCache.getInstance().getStatus(ForumTestSupport.FORUM_ID);
        // the forum list the user picks Woodworking from (stores the subforum tree)
        final boolean[] listed = new boolean[1];
        // Only the arrival of the success callback matters here. A failure leaves listed false,
        // and the poll below then fails after its 15-second limit.
        new ForumSubscribeAction(home).load(fs, false, new ForumSubscribeAction.SubforumsCallback() {
            public void onSubforumsLoaded(ArrayList<Subforum> all, java.util.HashMap<String, ArrayList<Subforum>> children) {
                listed[0] = true;
            }

            public void onSubforumsFailed(String message) {
            }
        });
        assertTrue(holds(() -> listed[0]));
        // One-element arrays let the anonymous callbacks hand results to the polling lambdas,
        // since captured locals must be effectively final.
        final Topic[] card = new Topic[1];
        // Asks for subforum "2" with start 0 and end 19. The callback keeps only the card for
        // topic 15 and ignores the total.
        new ForumListManager(fs, home).loadSubforumTopics("2", 0, 19, "", new ForumListManager.TopicsCallback() {
            public void onTopicsLoaded(ArrayList<Topic> topics, int total) {
                for (Topic t : topics) {
                    // A topic with another id leaves card[0] unchanged, so the result is the last
                    // "15" in the list, or null if none arrived.
                    card[0] = "15".equals(t.getId()) ? t : card[0];
                }
            }

            public void onTopicsFailed(String message) {
            }
        });
        assertTrue(holds(() -> card[0] != null));
        // The opener starts an activity instead of returning a screen, so the intent it built is
        // taken from the home activity's shadow and checked for the thread activity.
        TopicOpener.openTopic(home, card[0], fs, "forum", "feed", TopicOpener.OPEN_UNREAD);
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(ThreadActivity.class.getName(), intent.getComponent().getClassName());
        // Opening the exact intent the app built means the thread screen receives the same extras
        // a real tap would give it.
        return open(intent);
    }

    /** The thread screen started with the intent the app built, once it shows posts. */
    private ThreadFragment2 open(Intent intent) throws Exception {
        // setup() runs the create, start and resume lifecycle. The field is overwritten, so
        // callers that need the previous thread screen must keep their own reference.
        thread = Robolectric.buildActivity(ThreadActivity.class, intent).setup().get();
        final ThreadFragment2 f = thread.fragment;
        // Waits for both the adapter and at least one PostData, since the adapter can exist before
        // the first page of posts has loaded.
        assertTrue(holds(() -> f.getCurrentAdapter() != null && !posts(f).isEmpty()));
        return f;
    }

    /**
     * Keeps only PostData items, because the adapter also holds non-post rows such as the
     * "THREAD_RECOMMEND_TOPICS" tag. With no adapter yet it returns an empty list, so polls may
     * call it early.
     */
    static ArrayList<PostData> posts(ThreadFragment2 f) {
        ArrayList<PostData> out = new ArrayList<PostData>();
        for (Object o : f.getCurrentAdapter() == null ? new ArrayList<Object>() : f.getCurrentAdapter().getItems()) {
            if (o instanceof PostData) {
                out.add((PostData) o);
            }
        }
        return out;
    }

    /** The row of the post with this id (or of the row tag) on the current page, scrolled into view. */
    static View row(ThreadFragment2 f, String key) throws Exception {
        // Works on the page currently shown in the pager, so a caller that jumped pages must wait
        // for that page first.
        ThreadPageFragment page = f.getCurrentPage();
        RecyclerView list = (RecyclerView) page.getView().findViewById(R.id.recyclerview);
        int position = -1;
        for (int i = 0; i < page.getAdapter().getItems().size(); i++) {
            Object o = page.getAdapter().getItems().get(i);
            // An item matches either as a row tag equal to key or as a PostData whose id equals
            // key. The last match wins, and -1 means the key is not on this page.
            position = key.equals(o) || o instanceof PostData && key.equals(((PostData) o).getPostId()) ? i : position;
        }
        assertTrue(key + " on page", position >= 0);
        RecyclerView.ViewHolder holder = null;
        // RecyclerView creates holders only for laid-out positions. Each try scrolls, idles 100 ms
        // and looks again, for up to 10 tries or about one second.
        for (int i = 0; i < 10 && holder == null; i++) {
            list.scrollToPosition(position);
            idle(100);
            holder = list.findViewHolderForAdapterPosition(position);
        }
        assertNotNull(holder);
        return holder.itemView;
    }

    private void waitPage(final ThreadFragment2 f, final String firstPostId) throws Exception {
        // The first post id identifies the page being shown. In this topic, pages of 20 start at
        // post 200, 220 and 240, so waiting for "220" means page two has loaded.
        assertTrue("page starting at " + firstPostId, holds(() -> !posts(f).isEmpty() && firstPostId.equals(posts(f).get(0).getPostId())));
    }

    /**
     * Reads the thread through its three pages with the pager buttons, checking the title, page
     * counter, breadcrumb and post counts.
     */
    @Test
    public void readThreadPageByPage() throws Exception {
        ThreadFragment2 f = openThread("bob", "builder2");
        // 47 posts at 20 per page gives ceil(47 / 20) = 3 pager pages.
        assertEquals(3, f.pagerAdapter.getCount());
        waitPage(f, "200");
        assertEquals(20, posts(f).size());
        // Gives the toolbar and breadcrumb time to render before the screen's text is collected.
        idle(200);
        String screen = ForumTestSupport.texts(thread);
        assertTrue(screen, screen.contains("Build log: a Roubo workbench"));
        assertTrue(screen, screen.contains("1/3"));
        // The forum, parent and subforum names must appear in this order, one per collected text
        // line.
        assertTrue(screen, screen.contains("Riverside Makers\nWorkshop\nWoodworking\n"));
        // next steps forward one page. fast_next here reaches the last page, which starts at post
        // 240.
        f.getCurrentPage().getView().findViewById(R.id.next).performClick();
        waitPage(f, "220");
        f.getCurrentPage().getView().findViewById(R.id.fast_next).performClick();
        waitPage(f, "240");
        // The last page holds 47 - 40 = 7 posts, so index 6 is the final post of the topic.
        assertEquals(7, posts(f).size());
        assertEquals("bob", posts(f).get(6).authorName);
        // fast_prev from the last page returns straight to the first page, not to the second.
        f.getCurrentPage().getView().findViewById(R.id.fast_prev).performClick();
        waitPage(f, "200");
    }

    /** The composer the thread started for result, run: its text checked, then sent. */
    private void runComposer(String expectText, String addText) throws Exception {
        // Pops the next for-result start recorded on thread, so a click that opens the composer
        // must come right before this call.
        final IntentForResult request = shadowOf(thread).getNextStartedActivityForResult();
        assertNotNull("composer started", request);
        assertEquals(CreateTopicActivity.class.getName(), request.intent.getComponent().getClassName());
        // Building the composer from the captured intent gives it the same prefilled text the
        // thread prepared, such as a quote.
        final CreateTopicActivity composer = Robolectric.buildActivity(CreateTopicActivity.class, request.intent).setup().get();
        String shown = ForumTestSupport.texts(composer);
        assertTrue(shown, shown.contains(expectText));
        // The body field is found by its prefilled text rather than by id. addText is appended so
        // the quote or original content stays in place.
        EditText content = (EditText) find(composer, v -> v instanceof EditText && ((EditText) v).getText().toString().contains(expectText));
        content.setText(content.getText() + addText);
        assertTrue(shadowOf(composer).clickMenuItem(R.id.threads_menu_post));
        // The composer finishing is taken as the sign that the post was sent.
        assertTrue("composer sent", holds(composer::isFinishing));
        // Hands the composer's result to the thread screen as onActivityResult would. Without this
        // step the thread never reloads to show the new or edited post.
        shadowOf(thread).receiveResult(request.intent, shadowOf(composer).getResultCode(), shadowOf(composer).getResultIntent());
    }

    /** The first view under the activity's (or view's) root that matches. */
    public static View find(Object root, Predicate<View> match) {
        // Depth-first, pre-order search that returns the first match, or null. Any root that is
        // not a View is cast to an Activity, whose decor view becomes the starting point.
        View v = root instanceof View ? (View) root : ((android.app.Activity) root).getWindow().getDecorView();
        if (match.test(v)) {
            return v;
        }
        // The instanceof check lets leaf views end the loop without a cast.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), match);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Uses a substring match, so link text inside a longer post body is found.
     */
    static View findText(Object root, String text) {
        return find(root, v -> v instanceof TextView && ((TextView) v).getText().toString().contains(text));
    }

    /**
     * Returns the first EditText in the tree, or null. The cast is sound because the predicate
     * accepts only EditText.
     */
    static EditText editor(Object root) {
        return (EditText) find(root, v -> v instanceof EditText);
    }

    /**
     * Scans every post on the server and keeps the last one in topic 15 in the map's iteration
     * order. Returns null if the topic has no posts.
     */
    private ForumState.Post lastPost() {
        ForumState.Post last = null;
        for (ForumState.Post p : support.server.getState().posts.values()) {
            last = "15".equals(p.topicId) ? p : last;
        }
        return last;
    }

    private boolean shownOnLastPage(final ThreadFragment2 f, final String text) throws Exception {
        return holds(() -> {
            ArrayList<PostData> p = posts(f);
            // Item 2 is the third, zero-based pager page. A reply takes the topic from 47 to 48
            // posts, still three pages, so a new post lands there.
            return f.viewPager.getCurrentItem() == 2 && !p.isEmpty() && p.get(p.size() - 1).content != null
                    && p.get(p.size() - 1).content.contains(text);
        });
    }

    /** Types into the quick-reply bar and sends; the reply shows at the end of the thread. */
    private void quickReply(ThreadFragment2 f, String text, String shown) throws Exception {
        // The send button is taken to be the last child of the reply field's parent bar.
        f.replyEditText.setText(text);
        ViewGroup bar = (ViewGroup) f.replyEditText.getParent();
        bar.getChildAt(bar.getChildCount() - 1).performClick();
        assertTrue(shownOnLastPage(f, shown));
    }

    @Test
    public void replyQuoteAndMultiQuote() throws Exception {
        final ThreadFragment2 f = openThread("dave", "quiet44");
        waitPage(f, "200");
        // Passes a shorter probe text than the one typed, because the rendered content is matched
        // with contains.
        quickReply(f, "Quick one: what finish on the top?", "Quick one");
        // Checks the stored content on the server as well, since the screen check only confirms
        // the probe substring.
        assertTrue(lastPost().content, lastPost().content.startsWith("Quick one: what finish on the top?"));
        assertEquals(4, lastPost().authorId);
        // quote one post through the full composer
        f.jumpToPage(0);
        waitPage(f, "200");
        row(f, "201").findViewById(R.id.quote_icon).performClick();
        // Gives the quote click time to start the composer before runComposer reads the next
        // started activity.
        idle(1500);
        // The composer must come prefilled with a quote tag naming the quoted post's author and
        // post id 201.
        runComposer("[quote name=\"carol\" post=201]Looks great", "\nAsh, I guess.");
        assertTrue(shownOnLastPage(f, "Ash, I guess."));
        assertTrue(lastPost().content, lastPost().content.startsWith("[quote name=\"carol\" post=201]"));
        // multi-quote: two posts picked, then quoted together
        f.jumpToPage(0);
        waitPage(f, "200");
        // Plain taps on two rows select both posts. The count of 2 confirms the second tap added
        // to the selection instead of replacing it.
        row(f, "203").performClick();
        row(f, "205").performClick();
        assertEquals(2, f.selectedPosts.size());
        // Quoting from a selected row quotes the whole selection. The result must hold both quote
        // tags, even though the prefill is only checked for the first.
        row(f, "205").findViewById(R.id.quote_icon).performClick();
        idle(2000);
        runComposer("[quote name=\"alice\" post=203]", "\nBoth good points.");
        String multi = lastPost().content;
        assertTrue(multi, multi.contains("[quote name=\"alice\" post=203]") && multi.contains("[quote name=\"dave\" post=205]")
                && multi.contains("Both good points."));
    }

    @Test
    public void aPictureGoesOutWithTheReply() throws Exception {
        // Starts from a quote so the composer opens with "[quote" text to locate the body field.
        final ThreadFragment2 f = openThread("dave", "quiet44");
        waitPage(f, "200");
        row(f, "201").findViewById(R.id.quote_icon).performClick();
        idle(1500);
        final CreateTopicActivity composer = Robolectric.buildActivity(CreateTopicActivity.class,
                shadowOf(thread).getNextStartedActivityForResult().intent).setup().get();
        final EditText content = (EditText) find(composer, v -> v instanceof EditText && ((EditText) v).getText().toString().contains("[quote"));
        // Writes a real 40x30 PNG into the cache directory, so the attach flow has an actual file
        // to read and upload.
        java.io.File picture = new java.io.File(thread.getCacheDir(), "top.png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(picture)) {
            android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        // The attach item starts an image picker for result. It is answered with RESULT_OK and the
        // file's Uri, as a gallery would answer.
        assertTrue(shadowOf(composer).clickMenuItem(R.id.threads_menu_attach_image));
        shadowOf(composer).receiveResult(shadowOf(composer).getNextStartedActivityForResult().intent, android.app.Activity.RESULT_OK,
                new Intent().setData(android.net.Uri.fromFile(picture)));
        // The "[/ATTACH]" closing tag appearing in the body marks the upload as done, so sending
        // before it would lose the picture.
        assertTrue(holds(() -> content.getText().toString().contains("[/ATTACH]")));
        assertTrue(shadowOf(composer).clickMenuItem(R.id.threads_menu_post));
        assertTrue("composer sent", holds(composer::isFinishing));
        // Exactly one attachment id must be stored on the new post.
        assertEquals(1, lastPost().attachmentIds.size());
    }

    /**
     * Polls a condition that is never true, so it waits the full time. The false result is
     * dropped.
     */
    private static void idle(long millis) throws Exception {
        ForumTestSupport.await(() -> false, millis);
    }

    /** Long-press bar of one post: the row tapped, then the bar's item. */
    private void postAction(ThreadFragment2 f, String postId, int itemId) throws Exception {
        // A tap on a row opens the action mode on multiSelect. The item is then performed by its
        // numeric id.
        row(f, postId).performClick();
        assertNotNull("post action bar", f.multiSelect.actionMode);
        assertTrue(f.multiSelect.actionMode.getMenu().performIdentifierAction(itemId, 0));
        idle(300);
    }

    /** The post's moderation menu, and its item with this text tapped. */
    private void moderate(ThreadFragment2 f, String postId, String item) throws Exception {
        postAction(f, postId, 1044);
        // The menu item opens a list dialog. Its entries are plain strings compared with the
        // resource text passed in.
        android.app.AlertDialog menu = (android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestDialog();
        android.widget.ListAdapter items = menu.getListView().getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            // Matching is exact against the adapter item, so the caller's text must come from the
            // same resources the app uses.
            if (item.equals(items.getItem(i))) {
                shadowOf(menu).clickOnItem(i);
                idle(300);
                return;
            }
        }
        // Reached only when no entry matched, naming the missing entry in the failure.
        throw new AssertionError(item + " not in the menu");
    }

    private String text(int id) {
        // Resolves through thread, so it needs open to have run first.
        return thread.getString(id);
    }

    private static boolean holds(ForumTestSupport.Condition c) throws Exception {
        // Shared 15-second limit for every wait in these tests.
        return ForumTestSupport.await(c, 15000);
    }

    /**
     * Edits and then deletes the final post of the topic through the moderation list dialog.
     */
    @Test
    public void editAndDeleteOwnPost() throws Exception {
        final ThreadFragment2 f = openThread("bob", "builder2");
        // Post 246 is the last of the 47 posts, on page three, which starts at 240.
        f.jumpToLastPage();
        waitPage(f, "240");
        moderate(f, "246", text(R.string.QuickAction_Edit));
        // Gives the edit item time to fetch the post and start the composer.
        idle(1000);
        runComposer("Day 60: a week of use", " Update: still flat.");
        final ForumState.Post post = support.server.getState().posts.get("246");
        // The appended text must follow the original content, which proves the composer was
        // prefilled with the existing body.
        assertTrue(post.content, post.content.endsWith("Worth every hour. Update: still flat."));
        assertTrue(holds(() -> posts(f).size() > 0 && posts(f).get(posts(f).size() - 1).content.contains("still flat")));
        moderate(f, "246", text(R.string.ThreadActivity_dlgitem_delete));
        // The Post reference taken before deleting is polled, so the deletion must mark the stored
        // object instead of replacing it.
        assertTrue(holds(() -> post.deleted));
    }

    @Test
    public void likeThankSeeLikersAndReport() throws Exception {
        final ThreadFragment2 f = openThread("carol", "singer3");
        waitPage(f, "200");
        // The server's Post objects are held and polled directly, so the likes and thanks sets are
        // read as the server updates them.
        final ForumState.Post first = support.server.getState().posts.get("200");
        row(f, "200").findViewById(R.id.like_action).performClick();
        assertTrue(holds(() -> first.likes.contains(3)));
        final ForumState.Post third = support.server.getState().posts.get("202");
        row(f, "202").findViewById(R.id.thankuser_action).performClick();
        assertTrue(holds(() -> third.thanks.contains(3)));
        // Tapping the like count opens the likers list. Its extras must name the account that just
        // liked the post.
        row(f, "200").findViewById(R.id.like_count).performClick();
        Intent likers = shadowOf(thread).getNextStartedActivity();
        assertNotNull("liker list", likers);
        assertTrue(likers.getExtras().toString(), likers.getExtras().toString().contains("carol"));
        // unlike
        row(f, "200").findViewById(R.id.like_action).performClick();
        assertTrue(holds(() -> !first.likes.contains(3)));
        // report with a reason
        postAction(f, "203", 1142);
        // The report item opens a dialog whose first EditText takes the reason before the positive
        // button sends it.
        android.app.AlertDialog dialog = (android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestDialog();
        editor(dialog.getWindow().getDecorView()).setText("Off topic advertising");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(holds(() -> {
            for (ForumState.Report r : support.server.getState().reports) {
                // A report counts only when the post id, the exact reason and the reporting user
                // all match.
                if ("203".equals(r.id) && "Off topic advertising".equals(r.reason) && r.byUserId == 3) {
                    return true;
                }
            }
            return false;
        }));
    }

    /** Taps the subforum (or topic) row with this name once the list shows it. */
    private void tapRow(final android.widget.ListView list, final String name) throws Exception {
        // Matches a Subforum by name or a Topic by title, keeping the last matching index. It
        // waits because the list fills asynchronously.
        final int[] at = {-1};
        assertTrue(name, holds(() -> {
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                Object row = list.getAdapter().getItem(i);
                at[0] = row instanceof Subforum && name.equals(((Subforum) row).getName())
                        || row instanceof Topic && name.equals(((Topic) row).getTitle()) ? i : at[0];
            }
            return at[0] >= 0;
        }));
        // A null view is passed, with the position doubling as the row id.
        list.performItemClick(null, at[0], at[0]);
    }

    @Test
    public void moderatorDeletesUndeletesAndMoves() throws Exception {
        final ThreadFragment2 f = openThread("alice", "wonder1");
        f.jumpToPage(0);
        waitPage(f, "200");
        final ForumState state = support.server.getState();
        // Deletes and then restores post 205, and checks the server's deleted flag after each
        // step.
        moderate(f, "205", text(R.string.ThreadActivity_dlgitem_delete));
        assertTrue(holds(() -> state.posts.get("205").deleted));
        // After each change the page reloads. Waiting for its first post and idling keeps the next
        // menu from opening on a stale row.
        waitPage(f, "200");
        idle(500);
        moderate(f, "205", text(R.string.ThreadActivity_dlgitem_undelete));
        assertTrue(holds(() -> !state.posts.get("205").deleted));
        waitPage(f, "200");
        idle(500);
        // move carol's post into a new topic in Electronics
        moderate(f, "207", text(R.string.move));
        // Moving a post starts the ModerateActivity picker for result from the thread screen.
        IntentForResult request = shadowOf(thread).getNextStartedActivityForResult();
        assertNotNull("move screen", request);
        final ModerateActivity mover = Robolectric.buildActivity(ModerateActivity.class, request.intent).setup().get();
        final android.widget.ListView list = (android.widget.ListView) mover.findViewById(R.id.topicmain);
        // Workshop is opened first so that its child Electronics appears in the same list.
        tapRow(list, "Workshop");
        tapRow(list, "Electronics");
        // Confirming asks for the new topic's title in a dialog before the move is sent.
        mover.findViewById(R.id.share_to).performClick();
        android.app.AlertDialog title = (android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestDialog();
        editor(title.getWindow().getDecorView()).setText("Chamfering leg bottoms");
        title.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(holds(mover::isFinishing));
        ForumState.Post moved = state.posts.get("207");
        ForumState.Topic target = state.topics.get(moved.topicId);
        // The new topic must sit in forum "3" and carry the typed title.
        assertEquals("3", target.forumId);
        assertEquals("Chamfering leg bottoms", target.title);
        // Passing the picker's result back makes the thread reload its first page.
        shadowOf(thread).receiveResult(request.intent, shadowOf(mover).getResultCode(), shadowOf(mover).getResultIntent());
        assertTrue(holds(() -> {
            for (PostData d : posts(f)) {
                if ("207".equals(d.getPostId())) {
                    return false;
                }
            }
            // Page one still shows 20 posts with 207 gone, because the next post moves up into the
            // freed slot.
            return posts(f).size() == 20;
        }));
    }

    /** The thread menu's item tapped once the loaded topic offers it: the picker it starts. */
    private ModerateActivity topicMenu(int itemId) throws Exception {
        // Toolbar items appear only once the topic has loaded with moderator rights, hence the
        // wait for the item.
        final android.view.Menu menu = ((android.support.v7.widget.Toolbar) thread.findViewById(R.id.toolbar)).getMenu();
        assertTrue(holds(() -> menu.findItem(itemId) != null));
        assertTrue(menu.performIdentifierAction(itemId, 0));
        picker = shadowOf(thread).getNextStartedActivityForResult();
        // Request code 901 is the one backToThread later answers through picker.
        assertEquals(901, picker.requestCode);
        return Robolectric.buildActivity(ModerateActivity.class, picker.intent).setup().get();
    }

    /**
     * Set by topicMenu and read by backToThread. Calling backToThread first would dereference
     * null.
     */
    private IntentForResult picker;

    /** The picker's result handed back to the thread screen. */
    private void backToThread(ModerateActivity done) {
        shadowOf(thread).receiveResult(picker.intent, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
    }

    @Test
    public void moderatorMovesTopic() throws Exception {
        // Moves the whole topic 15 through the toolbar's move item.
        openThread("alice", "wonder1");
        ModerateActivity mover = topicMenu(R.id.threads_menu_move);
        android.widget.ListView list = (android.widget.ListView) mover.findViewById(R.id.topicmain);
        tapRow(list, "Workshop");
        tapRow(list, "Electronics");
        idle(300);
        TextView confirm = (TextView) mover.findViewById(R.id.share_to);
        // The confirm view must be shown and name the chosen target subforum before it is clicked.
        assertTrue(confirm.getText().toString(), confirm.isShown() && confirm.getText().toString().contains("Electronics"));
        confirm.performClick();
        ((android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(holds(mover::isFinishing));
        // Topic 15's forumId on the server must become "3".
        assertEquals("3", support.server.getState().topics.get("15").forumId);
        // the thread's path names the new subforum
        ThreadFragment2 f = thread.fragment;
        // The result makes the thread refresh its breadcrumb, which must then drop the old
        // subforum name.
        backToThread(mover);
        assertTrue(f.breadcrumbNames.toString(), holds(() -> f.breadcrumbNames.contains("Electronics") && !f.breadcrumbNames.contains("Woodworking")));
    }

    @Test
    public void moderatorMergesTopic() throws Exception {
        // Merges topic 15 through the toolbar's merge item.
        openThread("alice", "wonder1");
        ModerateActivity merger = topicMenu(R.id.threads_menu_merge);
        tapRow((android.widget.ListView) merger.findViewById(R.id.topicmain), "Shellac mixing ratios");
        ((android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(holds(merger::isFinishing));
        ForumState state = support.server.getState();
        // Merging moves the posts, for example 246, into topic 45 and removes topic 15 from the
        // server.
        assertEquals("45", state.posts.get("246").topicId);
        assertEquals(null, state.topics.get("15"));
        // the thread screen gives way to the topic it went into
        backToThread(merger);
        // The thread screen finishes and starts a thread screen for the target topic.
        assertTrue(thread.isFinishing());
        Intent next = shadowOf(thread).getNextStartedActivity();
        assertEquals("45", ((Topic) next.getSerializableExtra("topic")).getId());
        // open reassigns thread to the merged topic's screen.
        assertTrue(ForumTestSupport.texts(open(next).getActivity()).contains("Shellac mixing ratios"));
    }

    private Intent next() throws Exception {
        // Clicks often start activities only after asynchronous work, so this idles first. It
        // returns null if nothing was started.
        idle(500);
        return shadowOf(thread).getNextStartedActivity();
    }

    @Test
    public void postActionsLinksFollowAndBan() throws Exception {
        // Covers post links and actions: profile, follow, share, copy, browser, approval, links in
        // a post, post links and ban.
        final ThreadFragment2 f = openThread("alice", "wonder1");
        waitPage(f, "200");
        // the author's profile
        row(f, "201").findViewById(R.id.post_author_name).performClick();
        Intent profile = next();
        // The profile intent carries the author's user id under "userid" and the name under
        // "iconusername".
        assertEquals("3", String.valueOf(profile.getExtras().get("userid")));
        assertEquals("carol", profile.getStringExtra("iconusername"));
        // follow the author: the people service holds alice (account 501) following carol (member 3)
        View follow = row(f, "201").findViewById(R.id.follow_icon);
        assertEquals(View.VISIBLE, follow.getVisibility());
        follow.performClick();
        // getOrDefault returns an empty set when the account follows nobody yet, so the poll never
        // meets null.
        assertTrue(holds(() -> support.server.people().follows.getOrDefault(501, java.util.Collections.emptySet()).contains(100003)));
        row(f, "201").findViewById(R.id.follow_icon).performClick();
        assertTrue("unfollowed", holds(() -> support.server.people().follows.getOrDefault(501, java.util.Collections.emptySet()).isEmpty()));
        // share, copy the link, open in the browser: the post's link on this forum
        postAction(f, "201", 1045);
        // The share action wraps the real share intent in EXTRA_INTENT, as a chooser does.
        Intent share = (Intent) next().getParcelableExtra(Intent.EXTRA_INTENT);
        String link = share.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(link, link.startsWith(support.server.getUrl()) && link.contains("201"));
        postAction(f, "201", 1144);
        android.content.ClipboardManager clipboard = (android.content.ClipboardManager) thread.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        // The clipboard text must be a prefix of the shared link.
        assertTrue(link.startsWith(clipboard.getPrimaryClip().getItemAt(0).getText().toString()));
        postAction(f, "201", 1146);
        Intent browser = next();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertTrue(link.startsWith(browser.getDataString()));
        // unapprove, then approve from the menu item
        final ForumState.Post post = support.server.getState().posts.get("201");
        // The post's approved flag must go false and then true again on the server.
        moderate(f, "201", text(R.string.ThreadActivity_dlgitem_unapprove));
        assertTrue(holds(() -> !post.approved));
        moderate(f, "201", text(R.string.ThreadActivity_dlgitem_approve));
        assertTrue(holds(() -> post.approved));
        // links in a post: this forum's topic, post, member and board open in the app, another page of
        // the forum in the in-app browser, another site in the system browser
        String u = support.server.getUrl();
        // Six BBCode links cover a topic, a post, a member and a board on this forum, a plain page
        // on this forum, and an outside site. "dovetail" is the probe for the reply's arrival.
        quickReply(f, "See [url=" + u + "/showthread.php?t=10]the dovetail thread[/url], [url=" + u + "/showthread.php?p=201]carol's post[/url],"
                + " [url=" + u + "/member.php?u=3]her page[/url], [url=" + u + "/forumdisplay.php?f=3]the Electronics board[/url],"
                + " [url=" + u + "/faq.php]the FAQ[/url] and [url=https://example.org/bench]a page elsewhere[/url]", "dovetail");
        // The reply's row is found by the id the server gave the new post.
        View reply = row(f, lastPost().id);
        findText(reply, "the dovetail thread").performClick();
        assertEquals("10", next().getStringExtra("topic_id"));
        findText(reply, "her page").performClick();
        Intent member = next();
        assertEquals(ProfilesActivity.class.getName(), member.getComponent().getClassName());
        assertEquals("3", String.valueOf(member.getExtras().get("userid")));
        findText(reply, "the Electronics board").performClick();
        Intent board = next();
        assertEquals(SubForumActivity.class.getName(), board.getComponent().getClassName());
        assertEquals("3", board.getStringExtra("subforum_id"));
        findText(reply, "the FAQ").performClick();
        Intent page = next();
        assertEquals(FinestWebViewActivity.class.getName(), page.getComponent().getClassName());
        // The in-app browser activity is built only to read the URL its WebView last loaded.
        android.webkit.WebView web = (android.webkit.WebView) find(Robolectric.buildActivity(FinestWebViewActivity.class, page).setup().get(),
                v -> v instanceof android.webkit.WebView);
        assertEquals(u + "/faq.php", shadowOf(web).getLastLoadedUrl());
        android.content.pm.ResolveInfo browserApp = new android.content.pm.ResolveInfo();
        browserApp.activityInfo = new android.content.pm.ActivityInfo();
        browserApp.activityInfo.packageName = "org.example.browser";
        browserApp.activityInfo.name = "Browser";
        // Registers an activity for the outside URL, so the shadow package manager can resolve the
        // ACTION_VIEW intent started for it.
        shadowOf(thread.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("https://example.org/bench")), browserApp);
        findText(reply, "a page elsewhere").performClick();
        Intent outside = next();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals("https://example.org/bench", outside.getDataString());
        // the post link lands on carol's post, on the thread's first page
        findText(reply, "carol's post").performClick();
        Intent at = next();
        // open replaces thread with the post link's screen. The original is kept and put back so
        // later helpers act on the first thread.
        ThreadActivity postThread = thread;
        ThreadFragment2 landed = open(at);
        assertEquals("15", landed.topic.getId());
        // row asserts that post 201 is on the landed page, which is the topic's first page.
        row(landed, "201");
        thread = postThread;
        f.jumpToPage(0);
        waitPage(f, "200");
        // ban the author: a reason is needed, then the forum bans carol and refuses her login
        moderate(f, "201", text(R.string.ban) + " carol");
        BanUserActivity ban = Robolectric.buildActivity(BanUserActivity.class, next()).setup().get();
        // The first Button that is not a CompoundButton, so checkboxes and switches are skipped.
        View banButton = find(ban, v -> v instanceof android.widget.Button && !(v instanceof android.widget.CompoundButton));
        banButton.performClick();
        // Submitting with an empty reason only shows a toast and leaves the screen open.
        assertEquals(ban.getString(R.string.ban_reason_needed), ShadowToast.getTextOfLatestToast());
        editor(ban).setText("Spam links");
        banButton.performClick();
        assertTrue(holds(ban::isFinishing));
        assertEquals("banned", support.server.getState().users.get(3).type);
        final Throwable[] refused = new Throwable[1];
        // The error callback records the refusal. A successful login would leave refused[0] null
        // and fail the poll.
        new ForumLoginTask(home, support.forum("carol", "singer3")).login().subscribe(s -> { }, e -> refused[0] = e);
        assertTrue(holds(() -> refused[0] != null));
        assertTrue(refused[0].getMessage(), refused[0].getMessage().contains("banned"));
    }

    @Test
    public void refusedApprovalLeavesThePostAsItWas() throws Exception {
        final ThreadFragment2 f = openThread("alice", "wonder1");
        waitPage(f, "200");
        // alice's moderator rights are taken while the thread is open: the forum refuses the unapprove
        synchronized (support.server.getState()) {
            support.server.getState().users.get(1).type = "member";
        }
        moderate(f, "201", text(R.string.ThreadActivity_dlgitem_unapprove));
        // The server's refusal text must surface as the latest toast.
        assertTrue(holds(() -> "You do not have permission to moderate.".equals(ShadowToast.getTextOfLatestToast())));
        for (PostData shown : posts(f)) {
            // Post 201 must still show as approved on screen, since the refused change must not be
            // applied locally.
            assertTrue(!"201".equals(shown.postId) || shown.isApprove);
        }
        assertTrue(support.server.getState().posts.get("201").approved);
    }

    @Test
    public void relatedDiscussionsOpenAndHide() throws Exception {
        final ThreadFragment2 f = openThread("dave", "quiet44");
        f.jumpToLastPage();
        waitPage(f, "240");
        // The related-discussions carousel is an adapter row tagged "THREAD_RECOMMEND_TOPICS" at
        // the end of the last page. The wait covers its asynchronous load.
        assertTrue(holds(() -> ForumTestSupport.texts(row(f, "THREAD_RECOMMEND_TOPICS")).contains("Oil and wax on a workbench")));
        View carousel = row(f, "THREAD_RECOMMEND_TOPICS");
        assertTrue(ForumTestSupport.texts(carousel).startsWith(text(R.string.upper_related_discussions)));
        ((ViewGroup) carousel.findViewById(R.id.google_trending_group_recyclerview)).getChildAt(0).performClick();
        // Tapping the first card opens topic 38.
        Intent related = next();
        assertEquals("38", related.getStringExtra("topic_id"));
        // "show less like this": the row goes, and no thread shows the carousel for a week
        carousel.findViewById(R.id.google_trending_group_moreaction_icon).performClick();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(300);
        // The tag is gone from the current adapter after the positive button of the dismiss
        // dialog.
        assertFalse(f.getCurrentAdapter().getItems().contains("THREAD_RECOMMEND_TOPICS"));
        // Opening topic 38 checks that the dismissal also hides the carousel on another thread.
        ThreadFragment2 other = open(related);
        assertEquals("Oil and wax on a workbench", other.topic.getTitle());
        // Idles so that a late carousel load would have time to show before the check.
        idle(1000);
        assertFalse(other.getCurrentAdapter().getItems().contains("THREAD_RECOMMEND_TOPICS"));
    }

    @Test
    public void aThreadDismissedAmongOthersStaysWithoutRelatedDiscussions() throws Exception {
        // "show less like this" on thread 38, then on this one (15), over a week ago
        android.content.Context context = org.robolectric.RuntimeEnvironment.getApplication();
        // The dismissal preferences are keyed by the forum id as a string.
        String fid = String.valueOf(ForumTestSupport.FORUM_ID);
        AppPrefs.setDismissRelatedThreadIds(context, fid, "38");
        AppPrefs.setDismissRelatedThreadIds(context, fid, "15");
        // 8 * 24 * 3600 * 1000 = 691,200,000 ms, eight days before now.
        AppPrefs.setLastDismissedRelatedThreadTime(context, fid, System.currentTimeMillis() - 8L * 24 * 3600 * 1000);
        final ThreadFragment2 f = openThread("dave", "quiet44");
        f.jumpToLastPage();
        waitPage(f, "240");
        // await returns false when the condition never holds within 3 seconds. The carousel must
        // stay absent for the whole window.
        assertFalse(ForumTestSupport.await(() -> f.getCurrentAdapter().getItems().contains("THREAD_RECOMMEND_TOPICS"), 3000));
    }
}
