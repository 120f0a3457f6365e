/*
 * Drives the app's settings screens the way a user would, starting from a signed-in forum home,
 * and checks each change where it lands: in thread and topic-card rendering, in shown
 * notifications, or in the account settings held by the local test server. Each test opens
 * settings through the drawer, walks to a sub-screen with tap or click, changes a preference with
 * choose or flip, then waits with ForumTestSupport.await for the effect. The helpers call a
 * preference's change listener before storing the value, as the framework does on a real tap, so
 * the app's upload and veto logic runs. Setup must sign in and finish the forum login before any
 * test body runs, and teardown drains late answers before stopping the server.
 */
package com.syledor.tapatalkpro.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.preference.TwoStatePreference;
import android.support.v7.widget.RecyclerView;
import android.widget.LinearLayout;
import com.syledor.tools.request.ForumRequestBuilder;
import com.syledor.tools.request.ServiceRequest;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;
import java.util.Map;
import android.content.Intent;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;
import android.view.View;
import android.preference.EditTextPreference;
import android.view.ViewGroup;
import android.widget.EditText;
import android.app.NotificationManager;
import android.content.Context;
import android.preference.SwitchPreference;
import android.widget.ListView;
import com.syledor.tapatalkpro.push.PushDispatcher;
import com.syledor.tapatalkpro.util.SignaturePrefs;
import stubserver.ForumState;
import android.widget.TextView;

import com.syledor.tapatalkpro.action.TopicOpener;
import com.syledor.tapatalkpro.bean.Topic;
import com.syledor.tapatalkpro.forum.thread.ThreadActivity;
import java.util.ArrayList;

import com.syledor.tapatalkpro.ForumTestSupport;
import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.forum.conversation.ForumStatusCache;
import com.syledor.tapatalkpro.ics.slidingMenu.SlidingMenuActivity;
import com.syledor.tapatalkpro.ics.slidingMenu.TabItem;
import com.syledor.tapatalksdnmcharge.activity.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.syledor.tapatalkpro.ics.tapatalkid.TapatalkIdSignHelper;
import com.syledor.tapatalkpro.data.ForumLoader;
import com.syledor.tapatalkpro.ads.AdItem;
import com.syledor.tapatalkpro.ads.AdManager;
import com.syledor.tapatalkpro.forum.thread.ThreadFragment2;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;

/** The settings jobs, run from the forum home's drawer against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {
    /**
     * Owns the test server and forum helpers for one test; built fresh in openHome and stopped in
     * stop.
     */
    private ForumTestSupport support;
    /**
     * Forum home activity every test starts from and whose started intents the helpers read.
     */
    private SlidingMenuActivity home;

    @Before
    public void openHome() throws Exception {
        // A new support object per test keeps server state from leaking between tests.
        support = new ForumTestSupport();
        // One-element array so the callback lambda can record the result in a variable it cannot
        // reassign.
        final boolean[] signed = new boolean[1];
        new TapatalkIdSignHelper(RuntimeEnvironment.getApplication()).signIn(String.valueOf(ForumTestSupport.FORUM_ID),
                "alice", "wonder1", (success, message) -> signed[0] = success);
        // Fails the setup unless the sign-in callback reported success within 10 seconds.
        assertTrue(ForumTestSupport.await(() -> signed[0], 10000));
        // Opens the forum for the signed-in account and keeps the created home activity.
        home = support.openForum(support.forum("alice", "wonder1")).get();
        // The drawer and most settings screens depend on the forum login having answered, so the
        // tests only start after it does (up to 20 seconds).
        assertTrue(support.awaitLogin(20000));
    }

    /**
     * Runs after every test, pass or fail.
     */
    @After
    public void stop() throws Exception {
        // Answers still on their way land in this test, not in the next one.
        ForumTestSupport.await(() -> false, 500);
        // Only after the 500 ms pause, which is a plain delay because the condition is never true.
        support.stop();
    }

    /** Taps the drawer's settings row and opens the settings root. */
    private Activity openSettings() throws Exception {
        // The drawer is (re)built once the login answers; wait until it shows its rows.
        assertTrue(ForumTestSupport.await(() -> home.findViewById(R.id.menu_list) != null
                && ((ListView) home.findViewById(R.id.menu_list)).getAdapter() != null
                && ((ListView) home.findViewById(R.id.menu_list)).getAdapter().getCount() > 0, 10000));
        // Found again after the wait, because the drawer may have been rebuilt while waiting.
        ListView menu = (ListView) home.findViewById(R.id.menu_list);
        // Every row is checked and every row with tab id 1029 is clicked; the loop does not stop
        // at the first match.
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (((TabItem) menu.getAdapter().getItem(i)).getTabId() == 1029) {
                menu.performItemClick(null, i, i);
            }
        }
        // The click only starts an activity on the home; the test reads that intent and builds the
        // settings activity from it itself.
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertNotNull(intent);
        return Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
    }

    /** Taps the preference with this title in the activity's preference screen; returns the screen opened. */
    static Activity tap(Activity activity, String title) throws Exception {
        // Every settings screen here hosts its preferences in a PreferenceFragment placed in
        // content_frame.
        PreferenceFragment fragment = (PreferenceFragment) activity.getFragmentManager().findFragmentById(R.id.content_frame);
        // Titles come from string resources, so callers pass getString results for the current
        // locale.
        Preference preference = find(fragment.getPreferenceScreen(), title);
        // The title is the assertion message, so a failure names the preference that was not
        // found.
        assertNotNull(title, preference);
        // Assumes the preference carries an explicit component intent; preferences that open
        // screens through a click listener go through click instead.
        Intent intent = preference.getIntent();
        // Loads the target class by name from the intent and runs it through setup, so the
        // returned screen has built its own preference fragment.
        return (Activity) Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
    }

    /**
     * Depth-first search over the preference tree that returns the first preference whose title or
     * key equals the text, so one helper serves both titles and keys; returns null when nothing in
     * any nested group matches.
     */
    static Preference find(PreferenceGroup group, String titleOrKey) {
        for (int i = 0; i < group.getPreferenceCount(); i++) {
            Preference p = group.getPreference(i);
            if (titleOrKey.equals(String.valueOf(p.getTitle())) || titleOrKey.equals(p.getKey())) {
                return p;
            }
            // Nested categories and screens are searched before later siblings of the same group.
            if (p instanceof PreferenceGroup && find((PreferenceGroup) p, titleOrKey) != null) {
                return find((PreferenceGroup) p, titleOrKey);
            }
        }
        return null;
    }

    /** What the list dialog does when the user picks a value. */
    static void choose(ListPreference preference, String value) {
        // The listener may veto the value; a false return leaves the stored value unchanged, as
        // with a real pick.
        Preference.OnPreferenceChangeListener l = preference.getOnPreferenceChangeListener();
        // With no listener the value is always stored.
        if (l == null || l.onPreferenceChange(preference, value)) {
            preference.setValue(value);
        }
    }

    /** Opens the build-log thread (topic 15) as a tap on it in the topic list does. */
    private ThreadActivity openThread() {
        // Status of the logged-in forum, read from the shared cache filled by the login.
        ForumStatus fs = ForumStatusCache.getInstance().getStatus(ForumTestSupport.FORUM_ID);
        Topic topic = new Topic();
        topic.setId("15");
        topic.setForumId("2");
        topic.setTitle("Build log: a Roubo workbench");
        // Drains any intent already queued on the home so the next read returns the thread intent
        // started below.
        shadowOf(home).getNextStartedActivity();
        // Opens topic 15 in forum 2 with the unread-position mode, through the same path a topic
        // list tap uses.
        TopicOpener.openTopic(home, topic, fs, "forum", "feed", TopicOpener.OPEN_UNREAD);
        return Robolectric.buildActivity(ThreadActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    @Test
    public void fontSizeAndPostsPerPageShapeTheThread() throws Exception {
        Activity settings = openSettings();
        Activity view = tap(settings, settings.getString(R.string.settings_discussion_view));
        PreferenceFragment fragment = (PreferenceFragment) view.getFragmentManager().findFragmentById(R.id.content_frame);
        // Font size step "4" and 10 posts per page are set on the discussion-view screen before
        // the thread opens, so the thread is built with them.
        choose((ListPreference) find(fragment.getPreferenceScreen(), "editdiscussionview_fontsize"), "4");
        choose((ListPreference) find(fragment.getPreferenceScreen(), "prefernece.postcount"), "10");
        // The summary is refreshed from the chosen value, showing the listener ran.
        assertEquals("10 posts per page", String.valueOf(find(fragment.getPreferenceScreen(), "prefernece.postcount").getSummary()));

        final ThreadActivity thread = openThread();
        ArrayList<View> found = new ArrayList<>();
        // Collected views are cleared on each try so a stale match from an earlier layout cannot
        // pass the check.
        assertTrue(ForumTestSupport.await(() -> {
            found.clear();
            thread.getWindow().getDecorView().findViewsWithText(found, "Day 1: the lumber", View.FIND_VIEWS_WITH_TEXT);
            return ForumTestSupport.texts(thread).contains("#11") && !found.isEmpty();
        }, 10000));
        // 10 posts a page: the thread's posts make 5 pages (3 at the default 20), page 2 starts at #11.
        assertTrue(ForumTestSupport.texts(thread).contains("1/5"));
        // Default text size of a plain TextView in the same theme is the baseline.
        float plain = new TextView(thread).getTextSize();
        // The chosen step is in scaled pixels; with scaledDensity 1.5 it adds 6 px, so a 21 px
        // default becomes 27 px.
        float step = 4 * thread.getResources().getDisplayMetrics().scaledDensity;
        // The first view showing the post text must be exactly baseline plus step, within 0.01 px.
        assertEquals(plain + step, ((TextView) found.get(0)).getTextSize(), 0.01f);
    }

    @Test
    public void signatureGoesUnderANewReply() throws Exception {
        Activity settings = openSettings();
        Activity screen = tap(settings, settings.getString(R.string.settings_signature));
        PreferenceFragment fragment = (PreferenceFragment) screen.getFragmentManager().findFragmentById(R.id.content_frame);
        // The signature editor's key is built per forum from the forum id.
        EditTextPreference editor = (EditTextPreference) find(fragment.getPreferenceScreen(), SignaturePrefs.getContentKey(ForumTestSupport.FORUM_ID));
        // Unlike choose, this calls the listener directly, so the editor must have one set.
        if (editor.getOnPreferenceChangeListener().onPreferenceChange(editor, "Made at the bench")) {
            editor.setText("Made at the bench");
        }

        final ThreadActivity thread = openThread();
        assertTrue(ForumTestSupport.await(() -> ForumTestSupport.texts(thread).contains("Day 1: the lumber"), 10000));
        // The quick-reply bar is found by its tag; its child 1 is the text field and child 2 the
        // send button.
        ViewGroup bar = (ViewGroup) thread.getWindow().getDecorView().findViewWithTag("quick_reply_bar");
        ((EditText) bar.getChildAt(1)).setText("Nice legs on that bench");
        bar.getChildAt(2).performClick();
        // Waits until the server's newest post is the reply just sent.
        assertTrue(ForumTestSupport.await(() -> lastPost().content.startsWith("Nice legs"), 10000));
        // The signature is appended after a blank line: the reply text, two newlines, then the
        // signature.
        assertEquals("Nice legs on that bench\n\nMade at the bench", lastPost().content);
    }

    /**
     * Returns whichever post the posts map yields last, which the tests take as the newest; null
     * when the server holds no posts.
     */
    private ForumState.Post lastPost() {
        ForumState.Post last = null;
        for (ForumState.Post post : support.server.getState().posts.values()) {
            last = post;
        }
        return last;
    }

    /** Taps a preference that opens its screen through a click listener; returns the screen opened. */
    static Activity click(Activity activity, String title) throws Exception {
        PreferenceFragment fragment = (PreferenceFragment) activity.getFragmentManager().findFragmentById(R.id.content_frame);
        Preference preference = find(fragment.getPreferenceScreen(), title);
        // Fires the click listener directly; the preference has no intent of its own, so the
        // opened screen is read from the activity's started intents.
        preference.getOnPreferenceClickListener().onPreferenceClick(preference);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return (Activity) Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
    }

    /**
     * Counts notifications currently posted to the activity's NotificationManager.
     */
    private static int shownPushes(Activity activity) {
        return shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).size();
    }

    @Test
    public void forumPushTurnedOffIsNoLongerShown() throws Exception {
        // A subscription push for topic 15 in the test forum, shaped like the payload the
        // dispatcher reads.
        Intent push = new Intent().putExtra("type", "sub").putExtra("fid", String.valueOf(ForumTestSupport.FORUM_ID))
                .putExtra("tid", "15").putExtra("pid", "230").putExtra("title", "Build log: a Roubo workbench")
                .putExtra("author", "carol").putExtra("message", "New reply");
        PushDispatcher.handlePush(home, push);
        int before = shownPushes(home);
        // Shows pushes for this forum are displayed before the setting is changed.
        assertTrue(before > 0);

        // The saved forum is what makes it appear in the site notification list below.
        ForumLoader.saveForum(support.forum("alice", "wonder1")); // the user follows the forum
        Activity settings = openSettings();
        Activity pushScreen = tap(settings, settings.getString(R.string.settings_push));
        Activity sites = click(pushScreen, pushScreen.getString(R.string.settings_site_notifications));
        PreferenceFragment fragment = (PreferenceFragment) sites.getFragmentManager().findFragmentById(R.id.content_frame);
        // The site list fills asynchronously; the forum's switch is looked up by the forum's
        // title.
        assertTrue(ForumTestSupport.await(() -> fragment.getPreferenceScreen() != null
                && find(fragment.getPreferenceScreen(), "Riverside Makers") != null, 10000));
        SwitchPreference forumSwitch = (SwitchPreference) find(fragment.getPreferenceScreen(), "Riverside Makers");
        if (forumSwitch.getOnPreferenceChangeListener().onPreferenceChange(forumSwitch, false)) {
            forumSwitch.setChecked(false);
        }
        // Turning the switch off must reach the account on the server as "0" under the forum's
        // "all" push key.
        assertTrue(ForumTestSupport.await(() -> "0".equals(support.server.services().findAccount("alice").settings.get("push:" + ForumTestSupport.FORUM_ID + ":all")), 10000));

        ((NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        // Existing notifications are cleared first so the count reflects only this push; a new
        // post id keeps it distinct from the first one.
        PushDispatcher.handlePush(home, push.putExtra("pid", "231"));
        assertEquals(0, shownPushes(home));
    }

    /** The thread page keeps its top and bottom ad slots; the ad network stand-in fills none. */
    @Test
    public void adSlotScreenOpensWithoutAd() throws Exception {
        final ThreadActivity thread = openThread();
        assertTrue(ForumTestSupport.await(() -> ForumTestSupport.texts(thread).contains("Day 1: the lumber"), 10000));
        // The thread fragment is looked up by its tag to read its pager's first page.
        ThreadFragment2 host = (ThreadFragment2) thread.getSupportFragmentManager().findFragmentByTag("ThreadFragment2");
        int slots = 0;
        // Counts ad items in the adapter's data, independent of whether any ad view was filled.
        for (Object item : host.pagerAdapter.getPage(0).getAdapter().getItems()) {
            if (item instanceof AdItem) {
                slots++;
            }
        }
        // The first page holds exactly two ad slots, top and bottom.
        assertEquals(2, slots);
        ArrayList<View> ads = new ArrayList<>();
        // Walks every view in the window; an ad slot view is tagged with the AdManager class and
        // counts as filled only when it has children.
        for (View row : rows(thread.getWindow().getDecorView(), new ArrayList<View>())) {
            if (row.getTag() == AdManager.class && ((ViewGroup) row).getChildCount() > 0) {
                ads.add(row);
            }
        }
        // No slot received ad content, yet the screen stays open.
        assertEquals(0, ads.size());
        assertTrue(!thread.isFinishing());
    }

    /**
     * Shortcut to the preference screen of the fragment in content_frame.
     */
    static PreferenceGroup screen(Activity activity) {
        return ((PreferenceFragment) activity.getFragmentManager().findFragmentById(R.id.content_frame)).getPreferenceScreen();
    }

    /** What a tap on a switch or check box does. */
    static void flip(Preference preference, boolean on) {
        // A null or approving listener lets the new state be stored; a veto leaves the switch as
        // it was.
        if (preference.getOnPreferenceChangeListener() == null || preference.getOnPreferenceChangeListener().onPreferenceChange(preference, on)) {
            ((TwoStatePreference) preference).setChecked(on);
        }
    }

    /**
     * Settings map the server holds for the signed-in account; the upload checks read it.
     */
    private Map<String, String> held() {
        return support.server.services().findAccount("alice").settings;
    }

    /** Follow a subforum from the picker (after a search), then turn its feed updates off. */
    @Test
    public void subforumFollowedFromPickerGetsAFeedSwitch() throws Exception {
        // The subforum picker loads its lists from the forum before showing them.
        Activity settings = openSettings();
        Activity picker = tap(settings, settings.getString(R.string.settings_subforums));
        assertTrue(ForumTestSupport.await(() -> ForumTestSupport.texts(picker).contains("All subforums"), 10000));
        // the subforum lists the home and the picker asked for land first (each redraws the list)
        ForumTestSupport.await(() -> false, 3000);
        // Search first filters the list to matching subforums.
        EditText search = (EditText) picker.findViewById(R.id.exploresearch_edittext);
        // "elec" must hide Woodworking and keep Electronics.
        search.setText("elec");
        assertTrue(ForumTestSupport.await(() -> !ForumTestSupport.texts(picker).contains("Woodworking")
                && ForumTestSupport.texts(picker).contains("Electronics"), 5000));
        // Clearing the search brings back the full list, headed by the recommended section.
        search.setText("");
        // Rows are read from the recycler view itself to tie child positions to list order.
        RecyclerView list = (RecyclerView) picker.findViewById(R.id.search_list_rv);
        assertTrue(ForumTestSupport.await(() -> ForumTestSupport.texts(list).startsWith("Recommended\nWoodworking"), 5000));
        // Done once the server records subforum "2" as followed by the account.
        ForumTestSupport.Condition followed = () -> support.server.getState().userByName("alice").subscribedForums.contains("2");
        ((LinearLayout) list.getChildAt(1)).getChildAt(1).performClick();
        if (!ForumTestSupport.await(followed, 5000)) {
            // a tap refused while the forum answers another call is put back to Follow: the user taps again
            ((LinearLayout) list.getChildAt(1)).getChildAt(1).performClick();
        }
        // The list text is the failure message, showing its state if following never happened.
        assertTrue(ForumTestSupport.texts(list), ForumTestSupport.await(followed, 10000));
        // The app's own forum copy must list the followed subforum before the feed screen is
        // opened, since that screen builds its switches from it.
        assertTrue(ForumTestSupport.await(() -> !support.forum("alice", "wonder1").getSubscribeForumsWithOrderbyAsc().isEmpty(), 10000));
        // Opened from the settings root kept from earlier, not from the picker.
        Activity feed = tap(settings, settings.getString(R.string.settings_forum_feed));
        assertTrue(ForumTestSupport.await(() -> find(screen(feed), "Woodworking") != null, 10000));
        flip(find(screen(feed), "Woodworking"), false);
        // The switch is stored on the server under a key combining 7 and subforum 2.
        assertTrue(ForumTestSupport.await(() -> "0".equals(held().get("subforum:7:2:new_discussion")), 10000));
    }

    /** The followed forums' feed switch, and a discussion hidden from the feed shown again. */
    @Test
    public void followedForumFeedAndIgnoredDiscussions() throws Exception {
        // Saving the forum lets the followed-forums feed screen list it.
        ForumLoader.saveForum(support.forum("alice", "wonder1"));
        // Marks topic 15 as ignored through the account service before settings open, so the
        // ignored list has an entry.
        ServiceRequest.fetch(ForumRequestBuilder.build(home, ForumRequestBuilder.DEFAULT_BASE_URL + "/api/user/feed/ignore")
                + "&fid=7&tid=15&title=Build+log", null);
        Activity settings = openSettings();
        Activity feed = tap(settings, settings.getString(R.string.settings_followed_forums_feed));
        // The forum's feed switch key combines a prefix and the forum id with a bar.
        flip(find(screen(feed), "feedsettings_forum|7"), false);
        assertTrue(ForumTestSupport.await(() -> "0".equals(held().get("forum:7:new_discussion")), 10000));
        // The ignored-discussions screen opens through a click listener, so click is used.
        Activity ignored = click(feed, feed.getString(R.string.ignore_discussions));
        ArrayList<View> rows = new ArrayList<>();
        assertTrue(ForumTestSupport.await(() -> {
            ignored.getWindow().getDecorView().findViewsWithText(rows, "Build log", View.FIND_VIEWS_WITH_TEXT);
            return !rows.isEmpty();
        }, 10000));
        // Tapping the ignored row asks for confirmation; the positive button restores the
        // discussion to the feed.
        rows.get(0).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The section heading must remain while the restored topic's row disappears.
        assertTrue(ForumTestSupport.await(() -> ForumTestSupport.texts(ignored).contains(ignored.getString(R.string.settings_ignored_discussions))
                && !ForumTestSupport.texts(ignored).contains("Build log"), 10000));
    }

    /** E-mail notifications reach the account service; muted alerts make pushes silent. */
    @Test
    public void emailSwitchAndMutedAlerts() throws Exception {
        // The e-mail switch is stored on the account service, read back from held.
        Activity settings = openSettings();
        Activity mail = tap(settings, settings.getString(R.string.settings_email));
        flip(find(screen(mail), "emailnotifications_emialfeed"), false);
        assertTrue(ForumTestSupport.await(() -> "0".equals(held().get("email:EmailFeed")), 10000));

        // The alert screen sits under the push screen and opens through a click listener.
        Activity alerts = click(tap(settings, settings.getString(R.string.settings_push)), settings.getString(R.string.settings_alert_and_grouping));
        // Mute is stored locally; the push handled next must read it.
        flip(find(screen(alerts), "advance_notification_mute"), true);
        PushDispatcher.handlePush(home, new Intent().putExtra("type", "sub").putExtra("fid", "7").putExtra("tid", "15")
                .putExtra("pid", "232").putExtra("title", "Build log").putExtra("author", "carol").putExtra("message", "New reply"));
        // Muting keeps the notification; only its sound is removed.
        assertEquals(1, shownPushes(home));
        // A null sound on the one posted notification shows the mute applied.
        assertEquals(null, shadowOf((NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0).sound);
    }

    /** A forum hidden from the public profile, then the whole profile, as others now get it. */
    @Test
    public void publicProfileVisibility() throws Exception {
        // Saved so the public-profile screen lists this forum.
        ForumLoader.saveForum(support.forum("alice", "wonder1"));
        Activity settings = openSettings();
        Activity profile = tap(settings, settings.getString(R.string.settings_public_profile));
        // Fetches the profile as another user would, addressed by the account's id on the server.
        String url = ForumRequestBuilder.build(home, ForumRequestBuilder.DEFAULT_BASE_URL + "/api/people/public_profile")
                + "&target_au_id=" + support.server.services().findAccount("alice").auId;
        // Before any change the profile shows one forum.
        assertEquals(1, ServiceRequest.fetch(url, null).getJSONObject("data").getJSONArray("forums").length());
        flip(find(screen(profile), "setting_public_profile_forum7"), false);
        // Each retry refetches the profile, so the wait ends when the server applies the change.
        assertTrue(ForumTestSupport.await(() -> ServiceRequest.fetch(url, null).getJSONObject("data").getJSONArray("forums").length() == 0, 10000));
        // Turning off the whole profile makes the data report it as not public.
        flip(find(screen(profile), "public_profile_enabled"), false);
        assertTrue(ForumTestSupport.await(() -> !ServiceRequest.fetch(url, null).getJSONObject("data").getBoolean("public"), 10000));
    }

    /** Dark theme, last post landing and absolute 24-hour times, seen in the thread. */
    @Test
    public void themeLandingAndTimeFormatShapeTheThread() throws Exception {
        Activity settings = openSettings();
        // Theme and landing values are stored codes applied when the thread opens.
        choose((ListPreference) find(screen(settings), "prefernece.theme"), "1");
        choose((ListPreference) find(screen(tap(settings, settings.getString(R.string.settings_discussion_view))), "prefernece.jumpunread"), "2");
        Activity time = tap(settings, settings.getString(R.string.settings_time_format));
        // Smart time is turned off so absolute times show, and the time-format switch on for the
        // 24-hour form.
        flip(find(screen(time), "settings_showsmarttime"), false);
        flip(find(screen(time), "prefernece.timeformat"), true);

        final ThreadActivity thread = openThread();
        // "3/3" shows the thread opened on its last page.
        assertTrue(ForumTestSupport.await(() -> ForumTestSupport.texts(thread).contains("3/3")
                && thread.findViewById(R.id.post_reply_time) != null, 10000));
        TextView when = (TextView) thread.findViewById(R.id.post_reply_time);
        // Expects a three-letter month, day, four-digit year, and two-digit hour and minute with
        // no AM or PM.
        assertTrue(when.getText().toString(), when.getText().toString().matches("\\w{3} \\d+, \\d{4}, \\d{2}:\\d{2}"));
        // Climbs from the time view to the row that is a direct child of the recycler view.
        View row = when;
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        // The row background is a plain colour drawable equal to the dark theme's background
        // colour.
        assertEquals(thread.getResources().getColor(R.color.background_black_2f3132),
                ((android.graphics.drawable.ColorDrawable) row.getBackground()).getColor());
    }

    /** No content preview on cards; no avatars on a slow (mobile) connection: the subforum's topic cards. */
    @Test
    public void cardAndSlowConnectionSettingsShapeTheTopicCards() throws Exception {
        Activity settings = openSettings();
        // Both switches live on different settings screens, each opened from the root.
        flip(find(screen(tap(settings, settings.getString(R.string.settings_discussion_card))), "editdiscussioncard_showcontentpreview"), false);
        flip(find(screen(tap(settings, settings.getString(R.string.settings_slow_connection))), "prefernece.avatar.withslowconn"), false);
        // Opens subforum "2" of forum 7, Woodworking, as a tap in the forum list does.
        new com.syledor.tapatalkpro.activity.forum.home.forumlist.SubforumOpener(home, ForumStatusCache.getInstance().getStatus(ForumTestSupport.FORUM_ID))
                .open(new com.syledor.tapatalkpro.bean.Subforum("7", "2", "Woodworking", null, false, false));
        Activity wood = Robolectric.buildActivity(com.syledor.tapatalkpro.activity.forum.home.forumlist.SubForumActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        // Waits for a topic on that board to render before checking cards.
        assertTrue(ForumTestSupport.await(() -> ForumTestSupport.texts(wood).contains("Rules of the Woodworking board"), 10000));
        int seen = 0;
        for (View card : rows(wood.getWindow().getDecorView(), new ArrayList<View>())) {
            // Every avatar and preview view on the cards must be hidden.
            if (card.getId() == R.id.forum_or_user_icon || card.getId() == R.id.content) {
                assertEquals(View.GONE, card.getVisibility());
                seen++;
            }
        }
        // Guards against passing with no cards checked.
        assertTrue(seen > 0);
    }

    /** The feed settings of an interest tag: its switch reaches the account service. */
    @Test
    public void interestTagFeedSwitch() throws Exception {
        // Builds the tag object the feed screen expects in its extras.
        com.syledor.tapatalkpro.bean.InterestTag tag = new com.syledor.tapatalkpro.bean.InterestTag(3, "Woodworking");
        tag.setTagDisplay("Woodworking");
        // The feed screen for one interest tag is started directly, as the tag page would start
        // it.
        Activity feed = Robolectric.buildActivity(AdvanceSettingActivity.class, new Intent(home, AdvanceSettingActivity.class)
                .putExtra("channel", "site_feedsettings").putExtra("isInterest", true).putExtra("interest", tag)).setup().get();
        flip(find(screen(feed), "feedsettings_tags|Woodworking"), false);
        // The server stores the tag in lower case with a trailing 0.
        assertTrue(ForumTestSupport.await(() -> "0".equals(held().get("tag:woodworking:0")), 10000));
    }

    /** A forum's push switches reach the account service each under its own name. */
    @Test
    public void forumPushSwitchesUploadedEachUnderItsName() throws Exception {
        // The forum push screen is reached through the root preference's intent.
        Intent intent = find(screen(openSettings()), home.getString(R.string.settings_forum_push)).getIntent();
        // The controller is kept so the screen can be taken through its leave lifecycle below.
        org.robolectric.android.controller.ActivityController<AdvanceSettingActivity> push = Robolectric.buildActivity(AdvanceSettingActivity.class, intent).setup();
        // The quote switch key starts with the forum id.
        flip(find(screen(push.get()), ForumTestSupport.FORUM_ID + "pushsetting_quote"), false);
        // Leaving the screen is what sends the switches to the server.
        push.pause().stop().destroy();
        String prefix = "push:" + ForumTestSupport.FORUM_ID + ":";
        // The quote switch arrives as "0" under its own name.
        assertTrue(ForumTestSupport.await(() -> "0".equals(held().get(prefix + "quote")), 10000));
        // Every other switch keeps "1", so switching quote off touched only its own key.
        for (String on : new String[]{"all", "pm", "sub", "like", "tag", "newtopic"}) {
            assertEquals(on, "1", held().get(prefix + on));
        }
        // bob quotes alice's post and likes it: the push service hands out the like alone
        stubserver.ForumApi api = new stubserver.ForumApi(support.server.getState());
        stubserver.ForumApi.Call bob = new stubserver.ForumApi.Call();
        api.call("login", new Object[]{"bob".getBytes(), "builder2".getBytes()}, bob);
        // Reply to topic 12 in forum 4 that quotes post 104.
        api.call("reply_post", new Object[]{"4", "12", "Re".getBytes(), "[quote post=104]Say hello[/quote] Hello!".getBytes()}, bob);
        api.call("like_post", new Object[]{"104"}, bob);
        // The quote and the like each make a push; only the like is delivered since quotes are
        // off.
        assertEquals(1, stubpush.PushClient.deliver(home, support.server.getUrl(), ForumTestSupport.FORUM_ID, 1));
        assertTrue(ForumTestSupport.await(() -> shownPushes(home) == 1, 5000));
    }

    /**
     * Collects a view and all its descendants in pre-order into the given list and returns it.
     */
    private static ArrayList<View> rows(View view, ArrayList<View> out) {
        out.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                rows(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }
}
