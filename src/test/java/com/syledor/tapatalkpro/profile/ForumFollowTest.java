package com.syledor.tapatalkpro.profile;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.MenuItem;

import com.syledor.tapatalkpro.ForumTestSupport;
import com.syledor.tapatalkpro.data.ForumLoader;
import com.syledor.tapatalkpro.ics.slidingMenu.SlidingMenuActivity;
import com.syledor.tapatalkpro.ics.tapatalkid.TapatalkIdSignHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Set;

/** A visitor (signed in to the account, not to the forum) follows the forum from its home, then unfollows it. */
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
        if (home != null) {
            home.pause().stop().destroy();
        }
        support.stop();
    }

    private static MenuItem item(SlidingMenuActivity activity, int id) {
        activity.invalidateOptionsMenu();
        MenuItem item = shadowOf(activity).getOptionsMenu().findItem(id);
        return item != null && item.isVisible() ? item : null;
    }

    /** Agrees to the dialog on screen; the buttons answer once the main looper runs. */
    private static void confirm() throws Exception {
        final AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        shown.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ForumTestSupport.await(() -> !shown.isShowing(), 5000);
    }

    @Test
    public void followTheForumSeeItsRecommendedSubforumsThenUnfollow() throws Exception {
        final boolean[] signed = new boolean[1];
        new TapatalkIdSignHelper(RuntimeEnvironment.getApplication()).signIn("7", "alice", "wonder1",
                (success, message) -> signed[0] = success);
        assertTrue(ForumTestSupport.await(() -> signed[0], 10000));
        home = support.openForum(support.forum(null, null));
        final SlidingMenuActivity activity = home.get();
        assertTrue("follow offered", ForumTestSupport.await(() -> item(activity, 7006) != null, 15000));
        final Set<String> followed = support.server.services().findAccount("alice").followedForums;

        shadowOf(activity).clickMenuItem(7006);
        AlertDialog recommended = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(ForumTestSupport.await(() -> ForumTestSupport.texts(recommended.getWindow().getDecorView()).contains("Woodworking"), 5000));
        recommended.dismiss();
        assertTrue(ForumTestSupport.await(() -> followed.contains("7"), 10000));
        assertTrue(new ForumLoader().isFollowing(activity, ForumTestSupport.FORUM_ID));
        assertTrue(item(activity, 7006) == null);

        assertNotNull("unfollow offered", item(activity, 1112));
        shadowOf(activity).clickMenuItem(1112);
        confirm(); // the home asks
        confirm(); // and the follow helper asks again
        assertTrue(ForumTestSupport.await(() -> !followed.contains("7"), 10000));
        assertFalse(new ForumLoader().isFollowing(activity, ForumTestSupport.FORUM_ID));
        assertNotNull("follow offered again", item(activity, 7006));
    }
}
