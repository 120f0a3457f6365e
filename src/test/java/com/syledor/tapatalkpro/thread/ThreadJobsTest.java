package com.syledor.tapatalkpro.thread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.syledor.tapatalkpro.ForumTestSupport;
import com.syledor.tapatalkpro.action.ForumLoginTask;
import com.syledor.tapatalkpro.action.TopicOpener;
import com.syledor.tapatalkpro.action.forum.ForumSubscribeAction;
import com.syledor.tapatalkpro.bean.Subforum;
import com.syledor.tapatalkpro.activity.forum.newtopic.CreateTopicActivity;
import com.syledor.tapatalkpro.activity.forum.home.forumlist.ForumListManager;
import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.PostData;
import com.syledor.tapatalkpro.bean.Topic;
import com.syledor.tapatalkpro.forum.conversation.ForumStatusCache;
import com.syledor.tapatalkpro.forum.moderator.ModerateActivity;
import com.syledor.tapatalkpro.forum.thread.ThreadActivity;
import com.syledor.tapatalkpro.forum.thread.ThreadFragment2;
import com.syledor.tapatalkpro.forum.thread.ThreadPageFragment;
import com.syledor.tapatalkpro.ics.slidingMenu.SlidingMenuActivity;
import com.syledor.tapatalksdnmcharge.activity.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import stubserver.ForumState;

/**
 * The thread jobs on the forum stand-in: topic 15 ("Build log: a Roubo workbench", 47 posts = 3
 * pages of 20) opened as a tap on its card in the Woodworking topic list opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class ThreadJobsTest {
    private ForumTestSupport support;
    private SlidingMenuActivity home;
    private ThreadActivity thread;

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
        new ForumLoginTask(home, support.forum(user, password)).login().subscribe(new rx.functions.Action1<ForumStatus>() {
            public void call(ForumStatus status) {
                ForumStatusCache.getInstance().putStatus(status);
            }
        });
        assertTrue(ForumTestSupport.await(new ForumTestSupport.Condition() {
            public boolean holds() {
                ForumStatus fs = ForumStatusCache.getInstance().getStatus(ForumTestSupport.FORUM_ID);
                return fs != null && fs.isLogin() && user.equals(fs.getCurrentUserName())
                        && support.server.getUrl().equals(fs.tapatalkForum.getUrl());
            }
        }, 20000));
        final ForumStatus fs = ForumStatusCache.getInstance().getStatus(ForumTestSupport.FORUM_ID);
        // the forum list the user picks Woodworking from (stores the subforum tree)
        final boolean[] listed = new boolean[1];
        new ForumSubscribeAction(home).load(fs, false, new ForumSubscribeAction.SubforumsCallback() {
            public void onSubforumsLoaded(ArrayList<Subforum> all, java.util.HashMap<String, ArrayList<Subforum>> children) {
                listed[0] = true;
            }

            public void onSubforumsFailed(String message) {
            }
        });
        assertTrue(ForumTestSupport.await(new ForumTestSupport.Condition() {
            public boolean holds() {
                return listed[0];
            }
        }, 10000));
        final Topic[] card = new Topic[1];
        new ForumListManager(fs, home).loadSubforumTopics("2", 0, 19, "", new ForumListManager.TopicsCallback() {
            public void onTopicsLoaded(ArrayList<Topic> topics, int total) {
                for (Topic t : topics) {
                    if ("15".equals(t.getId())) {
                        card[0] = t;
                    }
                }
            }

            public void onTopicsFailed(String message) {
                System.out.println("TOPICS FAILED " + message);
            }
        });
        assertTrue(ForumTestSupport.await(new ForumTestSupport.Condition() {
            public boolean holds() {
                return card[0] != null;
            }
        }, 10000));
        TopicOpener.openTopic(home, card[0], fs, "forum", "feed", TopicOpener.OPEN_UNREAD);
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(ThreadActivity.class.getName(), intent.getComponent().getClassName());
        thread = Robolectric.buildActivity(ThreadActivity.class, intent).setup().get();
        final ThreadFragment2 f = thread.fragment;
        assertTrue(ForumTestSupport.await(new ForumTestSupport.Condition() {
            public boolean holds() {
                return f.getCurrentAdapter() != null && !posts(f).isEmpty();
            }
        }, 15000));
        return f;
    }

    static ArrayList<PostData> posts(ThreadFragment2 f) {
        ArrayList<PostData> out = new ArrayList<PostData>();
        if (f.getCurrentAdapter() != null) {
            for (Object o : f.getCurrentAdapter().getItems()) {
                if (o instanceof PostData) {
                    out.add((PostData) o);
                }
            }
        }
        return out;
    }

    /** The row of the post on the current page, scrolled into view. */
    static View row(ThreadFragment2 f, String postId) throws Exception {
        ThreadPageFragment page = f.getCurrentPage();
        RecyclerView list = (RecyclerView) page.getView().findViewById(R.id.recyclerview);
        int position = -1;
        for (int i = 0; i < page.getAdapter().getItems().size(); i++) {
            Object o = page.getAdapter().getItems().get(i);
            if (o instanceof PostData && postId.equals(((PostData) o).getPostId())) {
                position = i;
            }
        }
        assertTrue("post " + postId + " on page", position >= 0);
        list.scrollToPosition(position);
        ForumTestSupport.await(new ForumTestSupport.Condition() {
            public boolean holds() {
                return false;
            }
        }, 100);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull(holder);
        return holder.itemView;
    }

    private void waitPage(final ThreadFragment2 f, final String firstPostId) throws Exception {
        assertTrue("page starting at " + firstPostId, ForumTestSupport.await(new ForumTestSupport.Condition() {
            public boolean holds() {
                ArrayList<PostData> p = posts(f);
                return !p.isEmpty() && firstPostId.equals(p.get(0).getPostId());
            }
        }, 10000));
    }

    @Test
    public void readThreadPageByPage() throws Exception {
        ThreadFragment2 f = openThread("bob", "builder2");
        assertEquals(3, f.pagerAdapter.getCount());
        String screen = ForumTestSupport.texts(thread);
        assertTrue(screen, screen.contains("Build log: a Roubo workbench"));
        waitPage(f, "200");
        assertEquals(20, posts(f).size());
        assertTrue(screen, screen.contains("1/3"));
        assertTrue(screen, screen.contains("Riverside Makers\nWorkshop\nWoodworking\n"));
        f.getCurrentPage().getView().findViewById(R.id.next).performClick();
        waitPage(f, "220");
        f.getCurrentPage().getView().findViewById(R.id.fast_next).performClick();
        waitPage(f, "240");
        assertEquals(7, posts(f).size());
        assertEquals("bob", posts(f).get(6).authorName);
        f.getCurrentPage().getView().findViewById(R.id.fast_prev).performClick();
        waitPage(f, "200");
    }

    /** The composer the thread started for result, run: its text checked, then sent. */
    private android.app.Activity runComposer(String expectText, String addText) throws Exception {
        final org.robolectric.shadows.ShadowActivity.IntentForResult request = shadowOf(thread).getNextStartedActivityForResult();
        assertNotNull("composer started", request);
        assertEquals(CreateTopicActivity.class.getName(), request.intent.getComponent().getClassName());
        final CreateTopicActivity composer = Robolectric.buildActivity(CreateTopicActivity.class, request.intent).setup().get();
        String shown = ForumTestSupport.texts(composer);
        assertTrue(shown, shown.contains(expectText));
        android.widget.EditText content = (android.widget.EditText) findEditor(composer.getWindow().getDecorView(), expectText);
        content.setText(content.getText() + addText);
        assertTrue(shadowOf(composer).clickMenuItem(R.id.threads_menu_post));
        assertTrue("composer sent", ForumTestSupport.await(new ForumTestSupport.Condition() {
            public boolean holds() {
                return composer.isFinishing();
            }
        }, 10000));
        shadowOf(thread).receiveResult(request.intent, shadowOf(composer).getResultCode(), shadowOf(composer).getResultIntent());
        return composer;
    }

    private static View findEditor(View v, String text) {
        if (v instanceof android.widget.EditText && ((android.widget.EditText) v).getText().toString().contains(text)) {
            return v;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                View found = findEditor(((android.view.ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private ForumState.Post lastPost() {
        ForumState.Post last = null;
        for (ForumState.Post p : support.server.getState().posts.values()) {
            if ("15".equals(p.topicId)) {
                last = p;
            }
        }
        return last;
    }

    private boolean shownOnLastPage(final ThreadFragment2 f, final String text) throws Exception {
        return ForumTestSupport.await(new ForumTestSupport.Condition() {
            public boolean holds() {
                ArrayList<PostData> p = posts(f);
                return f.viewPager.getCurrentItem() == 2 && !p.isEmpty() && p.get(p.size() - 1).content != null
                        && p.get(p.size() - 1).content.contains(text);
            }
        }, 10000);
    }

    @Test
    public void replyQuoteAndMultiQuote() throws Exception {
        final ThreadFragment2 f = openThread("dave", "quiet44");
        waitPage(f, "200");
        // quick reply bar
        f.replyEditText.setText("Quick one: what finish on the top?");
        android.view.ViewGroup bar = (android.view.ViewGroup) f.replyEditText.getParent();
        bar.getChildAt(bar.getChildCount() - 1).performClick();
        assertTrue(shownOnLastPage(f, "Quick one"));
        assertTrue(lastPost().content, lastPost().content.startsWith("Quick one: what finish on the top?"));
        assertEquals(4, lastPost().authorId);
        // quote one post through the full composer
        f.jumpToPage(0);
        waitPage(f, "200");
        row(f, "201").findViewById(R.id.quote_icon).performClick();
        ForumTestSupport.await(new ForumTestSupport.Condition() {
            public boolean holds() {
                return false;
            }
        }, 1500);
        runComposer("[quote name=\"carol\" post=201]Looks great", "\nAsh, I guess.");
        assertTrue(shownOnLastPage(f, "Ash, I guess."));
        assertTrue(lastPost().content, lastPost().content.startsWith("[quote name=\"carol\" post=201]"));
        // multi-quote: two posts picked, then quoted together
        f.jumpToPage(0);
        waitPage(f, "200");
        row(f, "203").performClick();
        row(f, "205").performClick();
        assertEquals(2, f.selectedPosts.size());
        row(f, "205").findViewById(R.id.quote_icon).performClick();
        ForumTestSupport.await(new ForumTestSupport.Condition() {
            public boolean holds() {
                return false;
            }
        }, 2000);
        runComposer("[quote name=\"alice\" post=203]", "\nBoth good points.");
        String multi = lastPost().content;
        assertTrue(multi, multi.contains("[quote name=\"alice\" post=203]") && multi.contains("[quote name=\"dave\" post=205]")
                && multi.contains("Both good points."));
    }

    private static void idle(long millis) throws Exception {
        ForumTestSupport.await(new ForumTestSupport.Condition() {
            public boolean holds() {
                return false;
            }
        }, millis);
    }

    /** Long-press bar of one post: the row tapped, then the bar's item. */
    private void postAction(ThreadFragment2 f, String postId, int itemId) throws Exception {
        row(f, postId).performClick();
        assertNotNull("post action bar", f.multiSelect.actionMode);
        assertTrue(f.multiSelect.actionMode.getMenu().performIdentifierAction(itemId, 0));
        idle(300);
    }

    /** The post's moderation menu, and its item with this text tapped. */
    private void moderate(ThreadFragment2 f, String postId, String item) throws Exception {
        postAction(f, postId, 1044);
        android.app.AlertDialog menu = (android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestDialog();
        android.widget.ListAdapter items = menu.getListView().getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            if (item.equals(items.getItem(i))) {
                shadowOf(menu).clickOnItem(i);
                idle(300);
                return;
            }
        }
        throw new AssertionError(item + " not in the menu");
    }

    private String text(int id) {
        return thread.getString(id);
    }

    private boolean holds(ForumTestSupport.Condition c) throws Exception {
        return ForumTestSupport.await(c, 10000);
    }

    @Test
    public void editAndDeleteOwnPost() throws Exception {
        final ThreadFragment2 f = openThread("bob", "builder2");
        f.jumpToLastPage();
        waitPage(f, "240");
        moderate(f, "246", text(R.string.QuickAction_Edit));
        idle(1000);
        runComposer("Day 60: a week of use", " Update: still flat.");
        final ForumState.Post post = support.server.getState().posts.get("246");
        assertTrue(post.content, post.content.endsWith("Worth every hour. Update: still flat."));
        assertTrue(holds(new ForumTestSupport.Condition() {
            public boolean holds() {
                ArrayList<PostData> p = posts(f);
                return !p.isEmpty() && p.get(p.size() - 1).content.contains("still flat");
            }
        }));
        moderate(f, "246", text(R.string.ThreadActivity_dlgitem_delete));
        assertTrue(holds(new ForumTestSupport.Condition() {
            public boolean holds() {
                return post.deleted;
            }
        }));
    }

    @Test
    public void likeThankSeeLikersAndReport() throws Exception {
        final ThreadFragment2 f = openThread("carol", "singer3");
        waitPage(f, "200");
        final ForumState.Post first = support.server.getState().posts.get("200");
        row(f, "200").findViewById(R.id.like_action).performClick();
        assertTrue(holds(new ForumTestSupport.Condition() {
            public boolean holds() {
                return first.likes.contains(3);
            }
        }));
        final ForumState.Post third = support.server.getState().posts.get("202");
        row(f, "202").findViewById(R.id.thankuser_action).performClick();
        assertTrue(holds(new ForumTestSupport.Condition() {
            public boolean holds() {
                return third.thanks.contains(3);
            }
        }));
        row(f, "200").findViewById(R.id.like_count).performClick();
        Intent likers = shadowOf(thread).getNextStartedActivity();
        assertNotNull("liker list", likers);
        assertTrue(likers.getExtras().toString(), likers.getExtras().toString().contains("carol"));
        // unlike
        row(f, "200").findViewById(R.id.like_action).performClick();
        assertTrue(holds(new ForumTestSupport.Condition() {
            public boolean holds() {
                return !first.likes.contains(3);
            }
        }));
        // report with a reason
        postAction(f, "203", 1142);
        android.app.AlertDialog dialog = (android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestDialog();
        ((android.widget.EditText) findEditor(dialog.getWindow().getDecorView(), "")).setText("Off topic advertising");
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(holds(new ForumTestSupport.Condition() {
            public boolean holds() {
                for (ForumState.Report r : support.server.getState().reports) {
                    if ("203".equals(r.id) && "Off topic advertising".equals(r.reason) && r.byUserId == 3) {
                        return true;
                    }
                }
                return false;
            }
        }));
    }

    /** Taps the subforum row with this name once the list shows it. */
    private void tapRow(final android.widget.ListView list, final String name) throws Exception {
        final int[] at = {-1};
        assertTrue(name, holds(new ForumTestSupport.Condition() {
            public boolean holds() {
                for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                    Object row = list.getAdapter().getItem(i);
                    if (row instanceof Subforum && name.equals(((Subforum) row).getName())) {
                        at[0] = i;
                        return true;
                    }
                }
                return false;
            }
        }));
        list.performItemClick(null, at[0], at[0]);
    }

    @Test
    public void moderatorDeletesUndeletesAndMoves() throws Exception {
        final ThreadFragment2 f = openThread("alice", "wonder1");
        f.jumpToPage(0);
        waitPage(f, "200");
        final ForumState state = support.server.getState();
        moderate(f, "205", text(R.string.ThreadActivity_dlgitem_delete));
        assertTrue(holds(new ForumTestSupport.Condition() {
            public boolean holds() {
                return state.posts.get("205").deleted;
            }
        }));
        waitPage(f, "200");
        idle(500);
        moderate(f, "205", text(R.string.ThreadActivity_dlgitem_undelete));
        assertTrue(holds(new ForumTestSupport.Condition() {
            public boolean holds() {
                return !state.posts.get("205").deleted;
            }
        }));
        waitPage(f, "200");
        idle(500);
        // move carol's post into a new topic in Electronics
        moderate(f, "207", text(R.string.move));
        org.robolectric.shadows.ShadowActivity.IntentForResult request = shadowOf(thread).getNextStartedActivityForResult();
        assertNotNull("move screen", request);
        final ModerateActivity mover = Robolectric.buildActivity(ModerateActivity.class, request.intent).setup().get();
        final android.widget.ListView list = (android.widget.ListView) mover.findViewById(R.id.topicmain);
        tapRow(list, "Workshop");
        tapRow(list, "Electronics");
        mover.findViewById(R.id.share_to).performClick();
        android.app.AlertDialog title = (android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestDialog();
        ((android.widget.EditText) findEditor(title.getWindow().getDecorView(), "")).setText("Chamfering leg bottoms");
        title.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(holds(new ForumTestSupport.Condition() {
            public boolean holds() {
                return mover.isFinishing();
            }
        }));
        ForumState.Post moved = state.posts.get("207");
        ForumState.Topic target = state.topics.get(moved.topicId);
        assertEquals("3", target.forumId);
        assertEquals("Chamfering leg bottoms", target.title);
        shadowOf(thread).receiveResult(request.intent, shadowOf(mover).getResultCode(), shadowOf(mover).getResultIntent());
        assertTrue(holds(new ForumTestSupport.Condition() {
            public boolean holds() {
                ArrayList<PostData> p = posts(f);
                if (p.size() != 20) {
                    return false;
                }
                for (PostData d : p) {
                    if ("207".equals(d.getPostId())) {
                        return false;
                    }
                }
                return true;
            }
        }));
    }

    static View findText(View v, String text) {
        if (v instanceof android.widget.TextView && ((android.widget.TextView) v).getText().toString().contains(text)) {
            return v;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                View found = findText(((android.view.ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private Intent next() throws Exception {
        idle(500);
        return shadowOf(thread).getNextStartedActivity();
    }

    @Test
    public void postActionsLinksAndApproval() throws Exception {
        final ThreadFragment2 f = openThread("alice", "wonder1");
        waitPage(f, "200");
        // the author's profile
        row(f, "201").findViewById(R.id.post_author_name).performClick();
        Intent profile = next();
        assertEquals("3", String.valueOf(profile.getExtras().get("userid")));
        assertEquals("carol", profile.getStringExtra("iconusername"));
        // share, copy the link, open in the browser: the post's link on this forum
        postAction(f, "201", 1045);
        Intent share = (Intent) next().getParcelableExtra(Intent.EXTRA_INTENT);
        String link = share.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(link, link.startsWith(support.server.getUrl()) && link.contains("201"));
        postAction(f, "201", 1144);
        android.content.ClipboardManager clipboard = (android.content.ClipboardManager) thread.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        assertTrue(link.startsWith(clipboard.getPrimaryClip().getItemAt(0).getText().toString()));
        postAction(f, "201", 1146);
        Intent browser = next();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertTrue(link.startsWith(browser.getDataString()));
        // ban the author: the ban screen for carol
        moderate(f, "201", text(R.string.ban) + " carol");
        assertEquals("carol", next().getStringExtra("username"));
        // unapprove, then approve from the menu item
        final ForumState.Post post = support.server.getState().posts.get("201");
        moderate(f, "201", text(R.string.ThreadActivity_dlgitem_unapprove));
        assertTrue(holds(new ForumTestSupport.Condition() {
            public boolean holds() {
                return !post.approved;
            }
        }));
        moderate(f, "201", text(R.string.ThreadActivity_dlgitem_approve));
        assertTrue(holds(new ForumTestSupport.Condition() {
            public boolean holds() {
                return post.approved;
            }
        }));
        // links in a post: this forum's topic opens in the app, another site in the browser
        f.replyEditText.setText("See [url=" + support.server.getUrl() + "/showthread.php?t=10]the dovetail thread[/url]"
                + " and [url=https://example.org/bench]a page elsewhere[/url]");
        android.view.ViewGroup bar = (android.view.ViewGroup) f.replyEditText.getParent();
        bar.getChildAt(bar.getChildCount() - 1).performClick();
        assertTrue(shownOnLastPage(f, "dovetail"));
        View reply = row(f, lastPost().id);
        findText(reply, "the dovetail thread").performClick();
        Intent topic = next();
        assertEquals(ThreadActivity.class.getName(), topic.getComponent().getClassName());
        assertEquals("10", topic.getStringExtra("topic_id"));
        Intent view = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("https://example.org/bench"));
        android.content.pm.ResolveInfo browserApp = new android.content.pm.ResolveInfo();
        browserApp.activityInfo = new android.content.pm.ActivityInfo();
        browserApp.activityInfo.packageName = "org.example.browser";
        browserApp.activityInfo.name = "Browser";
        shadowOf(thread.getPackageManager()).addResolveInfoForIntent(view, browserApp);
        findText(reply, "a page elsewhere").performClick();
        Intent outside = next();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals("https://example.org/bench", outside.getDataString());
    }
}
