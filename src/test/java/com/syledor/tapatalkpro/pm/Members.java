package com.syledor.tapatalkpro.pm;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;

import com.syledor.tapatalkpro.ForumTestSupport;
import com.syledor.tapatalkpro.activity.directory.ics.ForumTab;
import com.syledor.tapatalkpro.ics.slidingMenu.SlidingMenuActivity;
import com.syledor.tapatalksdnmcharge.activity.R;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.List;

/**
 * The steps the message tests share: one member after the other opens the forum home on this
 * device (the forum keeps one session for it, as after an account switch), taps its message tab or
 * its new-message button, and the screens a tap starts are followed.
 */
final class Members {
    private Members() {
    }

    private static ActivityController<SlidingMenuActivity> open;

    /**
     * The member's forum home, once the member is signed in and its tabs are built. The home of the
     * member before is closed first, as when the device changes hands.
     */
    static SlidingMenuActivity home(ForumTestSupport support, String user, String password) throws Exception {
        if (open != null && open.get().getApplication() == RuntimeEnvironment.getApplication()) {
            open.pause().stop();
        }
        open = support.openForum(support.forum(user, password));
        final SlidingMenuActivity home = open.get();
        assertTrue(user + " signed in", ForumTestSupport.await(new ForumTestSupport.Condition() {
            public boolean holds() throws Exception {
                return home.forumStatus != null && home.forumStatus.isLogin() && tabIds(home).contains(1093);
            }
        }, 15000));
        return home;
    }

    /** Taps the home's message tab (1093) and returns the page it shows. */
    @SuppressWarnings("unchecked")
    static <T extends ForumTab> T messageTab(final SlidingMenuActivity home, Class<T> type) throws Exception {
        int index = tabIds(home).indexOf(1093);
        ((TabLayout) home.findViewById(R.id.tablayout)).getTabAt(index).select();
        Field items = SlidingMenuActivity.class.getDeclaredField("tabItems");
        items.setAccessible(true);
        final ForumTab page = ((List<ForumTab>) items.get(home)).get(index);
        ForumTestSupport.await(new ForumTestSupport.Condition() {
            public boolean holds() {
                return page.getView() != null;
            }
        }, 10000);
        return type.cast(page);
    }

    @SuppressWarnings("unchecked")
    private static List<Integer> tabIds(SlidingMenuActivity home) throws Exception {
        Field ids = SlidingMenuActivity.class.getDeclaredField("tabIds");
        ids.setAccessible(true);
        return (List<Integer>) ids.get(home);
    }

    /** The home's new-message button: the composer it opens. */
    static <T extends Activity> T newMessage(SlidingMenuActivity home, Class<T> composer) {
        home.findViewById(R.id.float_btn).performClick();
        return started(home, composer);
    }

    /** The screen of the given class that the activity started last (built and shown). */
    static <T extends Activity> T started(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        while (intent != null && !type.getName().equals(intent.getComponent().getClassName())) {
            intent = shadowOf(from).getNextStartedActivity();
        }
        assertNotNull(type.getSimpleName() + " started", intent);
        return org.robolectric.Robolectric.buildActivity(type, intent).setup().get();
    }
}
