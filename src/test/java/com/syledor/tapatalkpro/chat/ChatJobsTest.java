/*
 * Drives the chat screens as a user would, against the forum server that ForumTestSupport runs.
 * The flow is: sign in through TapatalkIdSignHelper, open the forum home, switch to its Chat tab,
 * tap the room, then type and send through the room's own controls. Sign-in, room lists and
 * messages all arrive asynchronously, so every helper polls with ForumTestSupport.await and
 * returns only once the expected text or state appears; a server call that goes wrong surfaces as
 * a timed-out assertion. One test passes messages between two accounts signed in one after another
 * and then blocks one of them; the other opens the room from a home-screen menu item.
 */
package com.syledor.tapatalkpro.chat;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.syledor.tapatalkpro.ForumTestSupport;
import com.syledor.tapatalkpro.ics.slidingMenu.SlidingMenuActivity;
import com.syledor.tapatalkpro.ics.tapatalkid.TapatalkIdSignHelper;
import com.syledor.tapatalksdnmcharge.activity.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Chat rooms against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {
    /**
     * Created before each test and stopped after it, so server state does not carry from one test
     * to the next.
     */
    private ForumTestSupport support;

    @Before
    public void start() throws Exception {
        support = new ForumTestSupport();
    }

    @After
    public void stop() {
        support.stop();
    }

    private void signIn(String login, String password) throws Exception {
        // A one-element array, because the callback lambda may only capture effectively final
        // locals but must still record the outcome.
        final boolean[] signed = new boolean[1];
        new TapatalkIdSignHelper(RuntimeEnvironment.getApplication()).signIn(String.valueOf(ForumTestSupport.FORUM_ID),
                login, password, (success, message) -> signed[0] = success);
        // Polls for up to 10 seconds until the callback has reported success.
        assertTrue(ForumTestSupport.await(() -> signed[0], 10000));
    }

    /** The forum home's chat tab: the room list; a tap on the forum's room opens it. */
    private ChatRoomChatActivity openRoom() throws Exception {
        SlidingMenuActivity home = support.openForum(support.forum(null, null)).get();
        // Depth-first search of the home window; the first TabLayout found is the one used.
        TabLayout tabs = find(home.getWindow().getDecorView(), TabLayout.class);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            // Tabs are chosen by their visible label; if no tab has it, none is selected and the
            // await below times out.
            if ("Chat".contentEquals(tabs.getTabAt(i).getText())) {
                tabs.getTabAt(i).select();
            }
        }
        // The room's title appearing shows that the room list has loaded, so row 0 exists for the
        // click below.
        assertTrue(ForumTestSupport.await(() -> ForumTestSupport.texts(home).contains("Riverside Makers Chat"), 10000));
        for (android.support.v4.app.Fragment tab : home.getSupportFragmentManager().getFragments()) {
            if (tab instanceof ChatRoomTabFactory) {
                // Clicks position 0, the first row of the room list, which the test expects to be
                // the forum's room.
                find(tab.getView(), ListView.class).performItemClick(null, 0, 0);
            }
        }
        // Robolectric only records started activities, so the intent is taken here and the room
        // screen is built from it by hand.
        Intent intent = shadowOf(home).getNextStartedActivity();
        return Robolectric.buildActivity(ChatRoomChatActivity.class, intent).setup().get();
    }

    /**
     * Returns the view itself when it matches, otherwise searches its children in order, depth
     * first, and returns the first match; null when nothing matches.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                T found = find(((android.view.ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Joins the room when not a member yet, then sends the text. */
    private void say(ChatRoomChatActivity room, String text) throws Exception {
        // A visible join button means the signed-in account is not a member yet; joining is
        // expected to reveal the input field before any text can be sent.
        if (room.joinButton.getVisibility() == View.VISIBLE) {
            room.joinButton.performClick();
            assertTrue(ForumTestSupport.await(() -> room.input.getVisibility() == View.VISIBLE, 10000));
        }
        room.input.setText(text);
        room.sendButton.performClick();
        // Waits until the sent text is shown in the room, meaning the message went through the
        // server and came back.
        assertTrue(ForumTestSupport.await(() -> ForumTestSupport.texts(room).contains(text), 10000));
    }

    @Test
    public void twoUsersExchangeMessagesInARoom() throws Exception {
        signIn("alice", "wonder1");
        ChatRoomChatActivity alice = openRoom();
        say(alice, "Anyone up for a bench build this weekend?");
        // Finished before the next sign-in, so the next openRoom builds a fresh room screen for
        // the other account.
        alice.finish();

        signIn("erin", "north55");
        ChatRoomChatActivity erin = openRoom();
        // Only the start of the first message is matched, so the check holds however the rest of
        // the line is wrapped.
        assertTrue(ForumTestSupport.await(() -> ForumTestSupport.texts(erin).contains("Anyone up for a bench build"), 10000));
        say(erin, "Count me in, I will bring clamps.");
        erin.finish();

        signIn("alice", "wonder1");
        ChatRoomChatActivity again = openRoom();
        assertTrue(ForumTestSupport.await(() -> ForumTestSupport.texts(again).contains("Count me in, I will bring clamps."), 10000));

        // alice blocks erin (the chat's block action); the blocked users list shows her
        final boolean[] done = new boolean[1];
        // Blocks the second account through ChatManager directly rather than through the room
        // screen. The block list built next must then show that login.
        ChatManager.getInstance().setBlocked("502", "erin", true, (success, data, message) -> done[0] = success);
        assertTrue(ForumTestSupport.await(() -> done[0], 10000));
        ChatBlockListActivity blocked = Robolectric.buildActivity(ChatBlockListActivity.class).setup().get();
        assertTrue(ForumTestSupport.await(() -> ForumTestSupport.texts(blocked).contains("erin"), 10000));
    }

    @Test
    public void theForumHomesChatItemOpensItsRoom() throws Exception {
        signIn("alice", "wonder1");
        SlidingMenuActivity home = support.openForum(support.forum(null, null)).get();
        assertTrue(ForumTestSupport.await(() -> {
            // Invalidating on every poll makes Robolectric rebuild the options menu, so an item
            // added once the forum's data has loaded becomes visible to findItem.
            home.invalidateOptionsMenu();
            return shadowOf(home).getOptionsMenu().findItem(7009) != null;
        }, 10000));
        shadowOf(home).clickMenuItem(7009);
        Intent intent = shadowOf(home).getNextStartedActivity();
        ChatRoomChatActivity room = Robolectric.buildActivity(ChatRoomChatActivity.class, intent).setup().get();
        // The room is expected to show its title first, on a line of its own.
        assertTrue(ForumTestSupport.texts(room).startsWith("Riverside Makers Chat\n"));
    }
}
