/*
 * Tests following a forum as a visitor who is signed in to the account but is a guest on the
 * forum. The test follows the forum from the home menu and dismisses the recommended-subforums
 * dialog. It then unfollows through two confirmations and follows again. In the recommended dialog
 * it picks one subforum, which first runs a forum login. A second pick is refused. The home
 * controller is a field so that tearDown can close it after any failure.
 */
package com.syledor.tapatalkpro.profile;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.syledor.tapatalkpro.ForumTestSupport;
import com.syledor.tapatalkpro.data.ForumLoader;
import com.syledor.tapatalkpro.home.ForumLoginTest;
import com.syledor.tapatalkpro.ics.slidingMenu.SlidingMenuActivity;
import com.syledor.tapatalkpro.ics.tapatalkid.TapatalkIdSignHelper;
import com.syledor.tapatalkpro.thread.ThreadJobsTest;
import com.syledor.tapatalksdnmcharge.activity.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Set;

import stubserver.ForumState;

/** A visitor (signed in to the account, not to the forum) follows the forum from its home, unfollows it, then follows it again and picks a recommended subforum. */
@RunWith(RobolectricTestRunner.class)
public class ForumFollowTest {
    private ForumTestSupport support;
    private ActivityController<SlidingMenuActivity> home;

    @Before
    public void setUp() throws Exception {
        support = new ForumTestSupport();
    }

    @After
    public void tearDown() {
        // Null when the test failed before the home was opened.
        if (home != null) {
            home.pause().stop().destroy();
        }
        support.stop();
    }

    private static MenuItem item(SlidingMenuActivity activity, int id) {
        // The menu is rebuilt first so that it reflects the current follow state. An item that is
        // missing or hidden counts as absent (null).
        activity.invalidateOptionsMenu();
        MenuItem item = shadowOf(activity).getOptionsMenu().findItem(id);
        return item != null && item.isVisible() ? item : null;
    }

    /** The row of the recommended-subforums dialog that names this subforum. */
    private static View row(AlertDialog dialog, String name) {
        // Looks at the first ListView in the dialog, and only at its child rows that exist.
        // Returns null when no row's text contains the name.
        ListView list = (ListView) ThreadJobsTest.find(dialog.getWindow().getDecorView(), v -> v instanceof ListView);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (ForumTestSupport.texts(list.getChildAt(i)).contains(name)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** Agrees to the dialog on screen; the buttons answer once the main looper runs. */
    private static void confirm() throws Exception {
        final AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        shown.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits up to 5 s for the dialog to close, so the next confirm reads the dialog that opens
        // after it.
        ForumTestSupport.await(() -> !shown.isShowing(), 5000);
    }

    @Test
    public void followTheForumSeeItsRecommendedSubforumsThenUnfollowAndPickOne() throws Exception {
        final boolean[] signed = new boolean[1];
        new TapatalkIdSignHelper(RuntimeEnvironment.getApplication()).signIn("7", "alice", "wonder1",
                (success, message) -> signed[0] = success);
        assertTrue(ForumTestSupport.await(() -> signed[0], 10000));
        // Opens the forum with no forum credentials, so the user visits as a guest.
        home = support.openForum(support.forum(null, null));
        final SlidingMenuActivity activity = home.get();
        assertTrue("follow offered", ForumTestSupport.await(() -> item(activity, 7006) != null, 15000));
        // A live reference to the account's followed forums on the server; the waits below poll it
        // for changes.
        final Set<String> followed = support.server.services().findAccount("alice").followedForums;

        shadowOf(activity).clickMenuItem(7006);
        AlertDialog recommended = ShadowAlertDialog.getLatestAlertDialog();
        // Following opens the recommended-subforums dialog, whose rows include Woodworking.
        assertTrue(ForumTestSupport.await(() -> ForumTestSupport.texts(recommended.getWindow().getDecorView()).contains("Woodworking"), 5000));
        recommended.dismiss();
        assertTrue(ForumTestSupport.await(() -> followed.contains("7"), 10000));
        // The follow must be visible both on the server (forum "7") and locally through
        // ForumLoader, and the follow item must then be hidden.
        assertTrue(new ForumLoader().isFollowing(activity, ForumTestSupport.FORUM_ID));
        assertTrue(item(activity, 7006) == null);

        assertNotNull("unfollow offered", item(activity, 1112));
        shadowOf(activity).clickMenuItem(1112);
        confirm(); // the home asks
        // Unfollowing needs both confirmations before the server drops forum "7".
        confirm(); // and the follow helper asks again
        assertTrue(ForumTestSupport.await(() -> !followed.contains("7"), 10000));
        assertFalse(new ForumLoader().isFollowing(activity, ForumTestSupport.FORUM_ID));
        assertNotNull("follow offered again", item(activity, 7006));
        shadowOf(activity).clickMenuItem(7006);
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(ForumTestSupport.await(() -> ForumTestSupport.texts(again.getWindow().getDecorView()).contains("Woodworking"), 5000));
        // a subforum picked as a forum guest: the forum's login choice first, then the subscription
        row(again, "Woodworking").findViewById(R.id.follow_area).performClick();
        // A guest's subforum pick first opens the login choice: a support-library AlertDialog
        // whose list may take up to 15 s to appear.
        assertTrue(ForumTestSupport.await(() -> ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog
                && ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView() != null, 15000));
        ListView choices = ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        choices.performItemClick(choices.getChildAt(0), 0, 0);
        // The first choice starts the forum login screen, which is given alice's credentials.
        ForumLoginTest.typeLogin(shadowOf(activity).getNextStartedActivity(), "alice", "wonder1");
        ForumState.User alice = support.server.getState().userByName("alice");
        // After login, the forum's record of alice must gain subscription "2".
        assertTrue(ForumTestSupport.await(() -> alice.subscribedForums.contains("2"), 15000));
        // The dialog row switches its label to FOLLOWING.
        assertTrue(ForumTestSupport.texts(row(again, "Woodworking")).contains("FOLLOWING"));
        // a pick the forum refuses shows its real state and the forum's word
        alice.type = "banned";
        // Banning alice makes the forum refuse the next subscription.
        row(again, "Electronics").findViewById(R.id.follow_area).performClick();
        assertTrue(ForumTestSupport.await(() -> "You have been banned from this forum.".equals(ShadowToast.getTextOfLatestToast()), 10000));
        // The trailing newline stops "FOLLOWING" from matching, so the row must show the plain
        // FOLLOW label again.
        assertTrue(ForumTestSupport.await(() -> ForumTestSupport.texts(row(again, "Electronics")).contains("FOLLOW\n"), 5000));
    }
}
