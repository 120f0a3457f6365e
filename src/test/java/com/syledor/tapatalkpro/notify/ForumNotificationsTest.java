/*
 * Drives the forum home, its notification tab, thread screens and push handling under Robolectric,
 * while a second account acts directly on the stub server's XML-RPC state to produce the alerts.
 * ForumTestSupport owns the server and opens the forum; each test creates it in setUp and stops it
 * in tearDown. Helpers walk the view tree to find the TabLayout, the visible notification fragment
 * and the tab's badge text, and read posted notifications from the shadow NotificationManager. The
 * tests cover the badge count, mark-all-read, push notifications and where a tap leads, sound and
 * vibration settings, the per-forum push switch, and a push whose avatar fails to load.
 */
package com.syledor.tapatalkpro.notify;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syledor.tapatalkpro.ForumTestSupport;
import com.syledor.tapatalkpro.TapatalkApp;
import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.data.ForumLoader;
import com.syledor.tapatalkpro.forum.conversation.ForumStatusCache;
import com.syledor.tapatalkpro.forum.home.ForumNotifyFragment;
import com.syledor.tapatalkpro.forum.thread.ThreadActivity;
import com.syledor.tapatalkpro.push.PushDispatcher;
import com.syledor.tapatalkpro.ics.slidingMenu.SlidingMenuActivity;
import com.syledor.tapatalkpro.thread.ThreadJobsTest;
import com.syledor.tapatalksdnmcharge.activity.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import stubpush.PushClient;
import stubserver.ForumApi;

/** A's forum notifications and pushes when B replies to (or likes) A's post on the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ForumNotificationsTest {

    private ForumTestSupport support;
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        support = new ForumTestSupport();
    }

    @After
    public void tearDown() {
        support.stop();
    }

    /** Bob acts on the stand-in (its XML-RPC methods, signed in as bob). */
    private void bob(String method, Object... params) throws Exception {
        // A fresh ForumApi over the running server's state handles both calls. They share one Call
        // object, with the login made first and the requested method after, and string arguments
        // are passed as byte arrays.
        ForumApi api = new ForumApi(support.server.getState());
        ForumApi.Call call = new ForumApi.Call();
        api.call("login", new Object[]{"bob".getBytes(), "builder2".getBytes()}, call);
        api.call(method, params, call);
    }

    private SlidingMenuActivity openAsAlice() throws Exception {
        SlidingMenuActivity home = support.openForum(support.forum("alice", "wonder1")).get();
        // Opening returns before sign-in completes, so the cached forum status is polled for up to
        // 30 seconds until it is logged in.
        assertTrue(ForumTestSupport.await(() -> {
            ForumStatus status = ForumStatusCache.getInstance().getStatus(ForumTestSupport.FORUM_ID);
            return status != null && status.isLogin() && status.getUrl().startsWith(support.server.getUrl()); // not a session left by an earlier test
        }, 30000));
        return home;
    }

    private List<Notification> shown() {
        // Lists every notification currently posted, through the shadow of the system
        // NotificationManager. The list grows as pushes are shown and shrinks when one is
        // cancelled.
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private static TabLayout tabs(View view) {
        if (view instanceof TabLayout) {
            return (TabLayout) view;
        }
        // Depth-first search: the view itself is returned if it is a TabLayout, otherwise the
        // first match among its children in order, or null. The loop condition stops at once when
        // the view is not a ViewGroup.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TabLayout found = tabs(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static ForumNotifyFragment notifyTab(SlidingMenuActivity home) {
        for (android.support.v4.app.Fragment f : home.getSupportFragmentManager().getFragments()) {
            // The isVisible check skips a ForumNotifyFragment that is attached but not shown.
            if (f instanceof ForumNotifyFragment && f.isVisible()) {
                return (ForumNotifyFragment) f;
            }
        }
        return null;
    }

    private static TabLayout.Tab notificationTab(TabLayout tabLayout) {
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            // Matches on the tab's label text, so a changed label makes this return null and the
            // callers fail on it.
            if ("Notification".contentEquals(tabLayout.getTabAt(i).getText())) {
                return tabLayout.getTabAt(i);
            }
        }
        return null;
    }

    /** The Notification tab's badge, as the user reads it ("" when hidden). */
    private static String badge(SlidingMenuActivity home) {
        TabLayout.Tab tab = notificationTab(tabs(home.getWindow().getDecorView()));
        // Null means the tab or its custom view is missing; otherwise the result is the custom
        // view's texts. The tests expect forms such as "2\n", one line per shown text, and "" once
        // the count is gone.
        return tab == null || tab.getCustomView() == null ? null : ForumTestSupport.texts(tab.getCustomView());
    }

    @Test
    public void notificationTabBadgeCountsTheUnreadAlertsAndDropsTheOneOpened() throws Exception {
        // The test expects a badge of 2 for carol: this new reply plus the conversation message
        // already in the server state.
        bob("reply_post", "3", "11", "Re".getBytes(), "A temperature-controlled one.".getBytes()); // and a conversation message waits
        ActivityController<SlidingMenuActivity> controller = support.openForum(support.forum("carol", "singer3"));
        SlidingMenuActivity home = controller.get();
        assertTrue(ForumTestSupport.await(() -> "2\n".equals(badge(home)), 30000));

        notificationTab(tabs(home.getWindow().getDecorView())).select();
        assertTrue(ForumTestSupport.await(() -> notifyTab(home) != null && notifyTab(home).getView() != null
                && ForumTestSupport.texts(notifyTab(home).getView()).contains("bob replied to"), 10000));
        View row = ThreadJobsTest.find(notifyTab(home).getView(), v -> v instanceof TextView && ((TextView) v).getText().toString().contains("bob replied to"));
        // The matched TextView sits inside the row. Climbing parents until one has a click
        // listener reaches the clickable row.
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        row.performClick();
        // The home is paused before the thread screen is built and resumed after it finishes. That
        // resume is when the badge is expected to drop from 2 to 1.
        controller.pause();
        // The click only records the started intent, so the thread activity is built from that
        // intent by hand.
        Activity thread = Robolectric.buildActivity(ThreadActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        assertTrue(ForumTestSupport.await(() -> ForumTestSupport.texts(thread).contains("First soldering iron?"), 10000));
        thread.finish();
        controller.resume();
        assertTrue(String.valueOf(badge(home)), ForumTestSupport.await(() -> "1\n".equals(badge(home)), 10000));
    }

    @Test
    public void notificationTabShowsTheReplyAndMarkAllReadClearsIt() throws Exception {
        bob("reply_post", "4", "12", "Re".getBytes(), "Hello alice, I build boxes.".getBytes());
        SlidingMenuActivity home = openAsAlice();
        TabLayout tabLayout = tabs(home.getWindow().getDecorView());
        notificationTab(tabLayout).select();
        assertTrue(ForumTestSupport.await(() -> notifyTab(home) != null && notifyTab(home).getView() != null
                && ForumTestSupport.texts(notifyTab(home).getView()).contains("bob replied to Welcome, introduce yourself"), 10000));
        View fragmentView = notifyTab(home).getView();
        assertTrue(ForumTestSupport.texts(fragmentView).contains("Mark read"));

        assertTrue(ForumTestSupport.await(() -> badge(home) != null && !badge(home).isEmpty(), 10000));

        fragmentView.findViewById(R.id.mark_read).performClick();
        // Waits for the server to record the first entry under key 1 as read, which shows the
        // click reached the server and did not only change the view.
        assertTrue(ForumTestSupport.await(() -> !support.server.getState().notifications.get(1).get(0).unread, 5000));
        assertFalse(ForumTestSupport.texts(fragmentView).contains("Mark read"));
        assertTrue(ForumTestSupport.await(() -> "".equals(badge(home)), 5000));
        // a reload asks the stand-in again: nothing is unread there any more
        notifyTab(home).refreshCurrentFragment();
        // A condition that never holds turns await into a fixed 1.5-second pause for the reload to
        // finish; its false result is ignored.
        ForumTestSupport.await(() -> false, 1500);
        assertTrue(ForumTestSupport.texts(fragmentView).contains("bob replied to Welcome, introduce yourself"));
        assertFalse(ForumTestSupport.texts(fragmentView).contains("Mark read"));
    }

    @Test
    public void pushOfTheReplyShowsANotificationWhoseTapOpensTheThread() throws Exception {
        openAsAlice();
        bob("reply_post", "4", "12", "Re".getBytes(), "Hello alice, I build boxes.".getBytes());
        // deliver returns how many pushes it handed to the app. Getting 1 here and 0 on the repeat
        // below shows a waiting push is delivered once.
        assertEquals(1, PushClient.deliver(context, support.server.getUrl(), ForumTestSupport.FORUM_ID, 1));
        assertTrue(ForumTestSupport.await(() -> shown().size() == 1, 5000));
        Notification notification = shown().get(0);
        assertEquals("bob: Welcome, introduce yourself", String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE)));
        // nothing more waits at the push service
        assertEquals(0, PushClient.deliver(context, support.server.getUrl(), ForumTestSupport.FORUM_ID, 1));

        // The content intent's saved Intent is what a tap would start. Checking its component and
        // then building the thread from it takes the place of the tap.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(ThreadActivity.class.getName(), open.getComponent().getClassName());
        Activity thread = Robolectric.buildActivity(ThreadActivity.class, open).setup().get();
        assertTrue(ForumTestSupport.await(() -> ForumTestSupport.texts(thread).contains("Hello alice, I build boxes."), 10000));
        assertTrue(ForumTestSupport.texts(thread).contains("Say hello and tell us what you make."));
        // opening it takes the notification away
        assertTrue(shown().isEmpty());
        // the thread opened at the reply: its link names that post
        android.content.ComponentName browser = new android.content.ComponentName("org.example.browser", "org.example.browser.Browser");
        // Share needs an activity that can view http links. A browser component with an
        // ACTION_VIEW http filter is registered in the shadow package manager, so the share starts
        // an activity whose intent can be read back.
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(browser);
        android.content.IntentFilter web = new android.content.IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("http");
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(browser, web);
        assertTrue(shadowOf(thread).clickMenuItem(R.id.threads_menu_share));
        String link = shadowOf(thread).getNextStartedActivity().getDataString();
        // The shared link must contain p= followed by the push intent's post_id extra, which shows
        // the thread opened at the replied post.
        assertTrue(link, link.contains("p=" + open.getStringExtra("post_id")));
    }

    @Test
    public void pushesFollowTheUsersSoundAndVibrateSettingsAndTheForumSwitch() throws Exception {
        TapatalkForum forum = support.forum("alice", "wonder1");
        // The forum is saved and its session refreshed without opening any activity, so the push
        // below is handled with no screen running.
        ForumLoader.saveForum(forum);
        TapatalkApp.getInstance().getForumSession(ForumTestSupport.FORUM_ID).refresh();
        // The chosen ringtone URI must come back as the notification sound, with a vibrate pattern
        // of {500, 500} under the default vibrate setting.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("tapatalk_ringtone", "content://media/internal/audio/media/7").commit();
        bob("like_post", "104");
        PushClient.deliver(context, support.server.getUrl(), ForumTestSupport.FORUM_ID, 1);
        assertTrue(ForumTestSupport.await(() -> shown().size() == 1, 5000));
        assertEquals(Uri.parse("content://media/internal/audio/media/7"), shown().get(0).sound);
        assertArrayEquals(new long[]{500, 500}, shown().get(0).vibrate);

        // muted, no vibration: the next push is silent and still
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean("advance_notification_mute", true).putString("advance_notification_vibrate_mode", "1").commit();
        // With vibrate mode "1", the pattern is expected to be the single entry {500}, not null.
        bob("thank_post", "104");
        PushClient.deliver(context, support.server.getUrl(), ForumTestSupport.FORUM_ID, 1);
        assertTrue(ForumTestSupport.await(() -> shown().size() == 2, 5000));
        // Both notifications stay posted, so the loop picks the thanked one by its text and checks
        // only that one.
        for (Notification n : shown()) {
            if (String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)).contains("thanked")) {
                assertNull(n.sound);
                assertArrayEquals(new long[]{500}, n.vibrate);
            }
        }

        // pushes of this forum switched off: a new reply shows nothing
        context.getSharedPreferences("pushsetting_remote_cache", Context.MODE_PRIVATE).edit()
                .putBoolean(ForumTestSupport.FORUM_ID + "pushsetting_forum", false).commit();
        // The switch is stored under the forum id followed by "pushsetting_forum" in the
        // pushsetting_remote_cache preferences file, so only this forum's key is turned off.
        bob("reply_post", "4", "12", "Re".getBytes(), "Another one.".getBytes());
        // The server still hands over the push (count 1), but the app must drop it. After a fixed
        // half-second wait, the shown count must still be 2.
        assertEquals(1, PushClient.deliver(context, support.server.getUrl(), ForumTestSupport.FORUM_ID, 1));
        ForumTestSupport.await(() -> false, 500);
        assertEquals(2, shown().size());
        // a push of another forum follows that forum's own switch, which is on
        PushDispatcher.handlePush(context, new Intent().putExtra("type", "like").putExtra("fid", "4242")
                .putExtra("tid", "11").putExtra("pid", "104").putExtra("title", "First soldering iron?"));
        // handlePush is called directly with the push fields as string extras. This skips the
        // server, and a third notification must appear.
        assertTrue(ForumTestSupport.await(() -> shown().size() == 3, 5000));
    }

    @Test
    public void pushWhoseAvatarFailsToLoadIsStillShown() throws Exception {
        // The avatar URL names a path the stub server does not serve. The notification must still
        // be posted once loading the avatar fails.
        Intent push = new Intent().putExtra("type", "like").putExtra("fid", String.valueOf(ForumTestSupport.FORUM_ID))
                .putExtra("tid", "11").putExtra("pid", "104").putExtra("title", "First soldering iron?")
                .putExtra("author", "bob").putExtra("message", "liked your post")
                .putExtra("avatar", support.server.getUrl() + "/no-such-avatar.png");
        PushDispatcher.handlePush(context, push);
        assertTrue(ForumTestSupport.await(() -> shown().size() == 1, 5000));
    }
}
