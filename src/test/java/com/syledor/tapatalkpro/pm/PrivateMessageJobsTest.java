/*
 * Drives private messages end to end through the app's screens against the stub forum, then checks
 * the forum's stored state. Each test starts its own ForumTestSupport in setUp and stops it in
 * tearDown. Members opens a member's home and follows the screens each tap starts. The first test
 * passes one message between members: sent, read, replied to, forwarded, reported, marked unread
 * and deleted. The second test checks paging of a full inbox and a failed refresh. The third
 * checks that the composer refuses a message with no text or no recipient.
 */
package com.syledor.tapatalkpro.pm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.syledor.tapatalkpro.ForumTestSupport;
import com.syledor.tapatalkpro.bean.UserBean;
import com.syledor.tapatalkpro.forum.pm.CreateMessageActivity;
import com.syledor.tapatalkpro.forum.pm.PMContentActivity;
import com.syledor.tapatalkpro.ics.PmContainerFragment;
import com.syledor.tapatalkpro.ics.slidingMenu.SlidingMenuActivity;
import com.syledor.tapatalkpro.view.RecipientsCompletionView;
import com.syledor.tapatalksdnmcharge.activity.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stubserver.ForumState;

/**
 * Private messages on a forum without conversations: the message tab of the forum home is the
 * inbox / sent box pager (PmContainerFragment), and its new-message button opens the composer.
 */
@RunWith(RobolectricTestRunner.class)
public class PrivateMessageJobsTest {
    private ForumTestSupport support;

    @Before
    public void setUp() throws Exception {
        support = new ForumTestSupport();
        // Sets the stub forum's "conversation" option to "0" before any home opens, so each test's
        // message tab is the PmContainerFragment pager that messageTab casts to.
        support.server.getState().config.put("conversation", new Object[]{"0", "string"});
    }

    @After
    public void tearDown() {
        support.stop();
    }

    /**
     * type.cast throws ClassCastException if the message tab holds a different page.
     */
    private static PmContainerFragment messageTab(SlidingMenuActivity home) throws Exception {
        return Members.messageTab(home, PmContainerFragment.class);
    }

    /** Waits until the page shows the text (laid out as on a screen) and returns what it shows. */
    private static String shows(final Fragment page, final String text, boolean present) throws Exception {
        // The anonymous Condition can only read final locals, so the flag is copied into one.
        final boolean wanted = present;
        ForumTestSupport.await(new ForumTestSupport.Condition() {
            public boolean holds() {
                if (page.getView() == null) {
                    return false; // the pager has not built the page yet
                }
                // Robolectric does not lay out views by itself, so the list is measured and laid
                // out on every poll. The tall 4000 px height binds many rows at once before their
                // texts are read.
                RecyclerView list = (RecyclerView) page.getView().findViewById(R.id.recyclerview);
                list.measure(0, 0);
                list.layout(0, 0, 1080, 4000);
                return ForumTestSupport.texts(list).contains(text) == wanted;
            }
        }, 10000);
        // Returns the texts even when the wait timed out, so a caller's assertion can print what
        // was actually shown.
        return ForumTestSupport.texts(page.getView().findViewById(R.id.recyclerview));
    }

    private static CreateMessageActivity newMessage(SlidingMenuActivity home) throws Exception {
        // Selects the message tab before the new-message button is clicked.
        messageTab(home);
        return Members.newMessage(home, CreateMessageActivity.class);
    }

    private static void send(final CreateMessageActivity composer) throws Exception {
        // Selecting menu item 1 is how these tests send. A composer that accepts the message
        // finishes, and the wait polls for that for up to 10 s.
        composer.onOptionsItemSelected(new RoboMenuItem(1));
        ForumTestSupport.await(new ForumTestSupport.Condition() {
            public boolean holds() {
                return composer.isFinishing();
            }
        }, 10000);
    }

    private static void type(EditText field, String text) {
        field.requestFocus();
        for (char c : text.toCharArray()) {
            // Inserts one character at a time at the caret, or at the end when there is no
            // selection (-1), so text listeners fire once per keystroke. In a prefilled reply body
            // this appends after the quote whenever the caret sits at the end.
            field.getText().insert(field.getSelectionEnd() < 0 ? field.length() : field.getSelectionEnd(), String.valueOf(c));
        }
    }

    private ForumState.Pm pm(String subject) {
        // Linear search matching the subject exactly, so "Lathe" never matches "Re: Lathe".
        // Returns the first match, or null when none is stored.
        for (ForumState.Pm pm : support.server.getState().pms.values()) {
            if (pm.subject.equals(subject)) {
                return pm;
            }
        }
        return null;
    }

    @Test
    public void messageSentReadRepliedForwardedMarkedUnreadAndDeleted() throws Exception {
        // alice writes to bob (picked from the forum's user search) and carol (typed)
        SlidingMenuActivity alice = Members.home(support, "alice", "wonder1");
        final CreateMessageActivity composer = newMessage(alice);
        final RecipientsCompletionView to = (RecipientsCompletionView) composer.findViewById(R.id.message_compose_to);
        type(to, "bo");
        // Advances the main looper clock by 400 ms so that work posted with a delay by the typing
        // gets to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertTrue("bob suggested", ForumTestSupport.await(new ForumTestSupport.Condition() {
            public boolean holds() {
                return to.getAdapter().getCount() > 0
                        && "bob".equals(CreateMessageActivity.nameOf((UserBean) to.getAdapter().getItem(0)));
            }
        }, 10000));
        // Completes the "bo" token with the first suggestion, which the wait above showed is bob.
        to.performCompletion();
        type(to, "carol");
        type((EditText) composer.findViewById(R.id.message_compose_subject), "Lathe");
        type((EditText) composer.findViewById(R.id.message_compose_body), "May I borrow your lathe?");
        send(composer);
        // Uses the latest toast as the failure message, so a refused send shows its reason.
        assertTrue(ShadowToast.getTextOfLatestToast(), composer.isFinishing());
        ForumState.Pm sent = pm("Lathe");
        // The recipients are stored as user ids in the order they were entered: bob (2), then
        // carol (3).
        assertEquals("[2, 3]", String.valueOf(sent.toIds));

        // bob finds it unread in his inbox, opens it and replies with a quote
        SlidingMenuActivity bob = Members.home(support, "bob", "builder2");
        PmContainerFragment tab = messageTab(bob);
        // Waits for the row to appear and returns all texts of the inbox list.
        String inbox = shows(tab.inboxFragment, "Lathe", true);
        assertTrue(inbox, inbox.contains("alice") && inbox.contains("May I borrow your lathe?"));
        RecyclerView rows = (RecyclerView) tab.inboxFragment.getView().findViewById(R.id.recyclerview);
        rows.getChildAt(0).performClick();
        // The row click started the message screen from bob's home, so the intent is taken from
        // that activity.
        final PMContentActivity message = Members.started(bob, PMContentActivity.class);
        ForumTestSupport.await(new ForumTestSupport.Condition() {
            public boolean holds() {
                return ForumTestSupport.texts(message).contains("To: bob, carol");
            }
        }, 10000);
        assertTrue(ForumTestSupport.texts(message), ForumTestSupport.texts(message).contains("May I borrow your lathe?"));
        // sent is the forum's own record, so opening the message must already have removed bob's
        // id from unreadBy.
        assertFalse("read now", sent.unreadBy.contains(2));
        shadowOf(message).clickMenuItem(1040);
        ForumTestSupport.await(new ForumTestSupport.Condition() {
            public boolean holds() {
                // peekNextStartedActivity leaves the intent queued for Members.started, which
                // consumes it.
                return shadowOf(message).peekNextStartedActivity() != null;
            }
        }, 10000);
        CreateMessageActivity reply = Members.started(message, CreateMessageActivity.class);
        String form = ForumTestSupport.texts(reply);
        assertTrue(form, form.contains("alice") && form.contains("Re: Lathe")
                && form.contains("[quote=alice]May I borrow your lathe?[/quote]"));
        type((EditText) reply.findViewById(R.id.message_compose_body), "Sure, on Friday.");
        send(reply);
        ForumState.Pm answer = pm("Re: Lathe");
        // The reply goes only to alice (user 1), the sender of the quoted message, not to carol.
        assertEquals("[1]", String.valueOf(answer.toIds));
        assertTrue(answer.content, answer.content.startsWith("[quote=alice]May I borrow your lathe?[/quote]")
                && answer.content.endsWith("Sure, on Friday."));

        // bob forwards it to dave, marks it unread, then deletes it
        shadowOf(message).clickMenuItem(1049);
        // Forwarding starts the composer again from the open message screen.
        CreateMessageActivity forward = Members.started(message, CreateMessageActivity.class);
        type((RecipientsCompletionView) forward.findViewById(R.id.message_compose_to), "dave");
        send(forward);
        // dave is user 4, typed without picking a suggestion.
        assertEquals("[4]", String.valueOf(pm("Fwd: Lathe").toIds));
        shadowOf(message).clickMenuItem(1150);
        // The menu click is expected to open a dialog with a text field for the reason, and its
        // positive button sends a report.
        android.app.AlertDialog ask = (android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestDialog();
        ConversationJobsTest.find(ask.getWindow().getDecorView(), EditText.class).append("Spam");
        ask.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        ForumTestSupport.await(new ForumTestSupport.Condition() {
            public boolean holds() {
                return !support.server.getState().reports.isEmpty();
            }
        }, 5000);
        ForumState.Report report = support.server.getState().reports.get(0);
        // Checks all report fields at once in the form "pm <message id> <reason> <reporter id>";
        // here bob, user 2, reported the original message.
        assertEquals("pm " + sent.id + " Spam 2", report.kind + " " + report.id + " " + report.reason + " " + report.byUserId);
        // This menu action must close the message screen and make the message unread for bob on
        // the forum.
        shadowOf(message).clickMenuItem(2030);
        assertTrue(message.isFinishing());
        ForumTestSupport.await(new ForumTestSupport.Condition() {
            public boolean holds() {
                return pm("Lathe").unreadBy.contains(2);
            }
        }, 5000);
        // The check is on the record fetched before the reply, so the forum updated that same
        // object.
        assertTrue("unread again", sent.unreadBy.contains(2));
        // rows still holds bob's inbox list from the pager, and the Lathe message is still its
        // first row.
        rows.getChildAt(0).performClick();
        final PMContentActivity again = Members.started(bob, PMContentActivity.class);
        ForumTestSupport.await(new ForumTestSupport.Condition() {
            public boolean holds() {
                return ForumTestSupport.texts(again).contains("To: bob, carol");
            }
        }, 10000);
        shadowOf(again).clickMenuItem(1147);
        // Waits for the subject to leave the list; shows returns the texts even when the wait
        // times out.
        inbox = shows(tab.inboxFragment, "Lathe", false);
        assertFalse(inbox, inbox.contains("Lathe"));
        // deletedFrom keys have the form "<user id>:<box id>", so only bob's inbox copy is gone.
        assertTrue(sent.deletedFrom.contains("2:" + ForumState.INBOX_ID));

        // bob's sent box agrees with the forum: the reply and the forward, newest first
        tab.getView().findViewById(R.id.sendbox).performClick();
        // The sent box holds the reply and the forward; the newest comes first, so "Fwd: Lathe"
        // must come before "Re: Lathe".
        String sentBox = shows(tab.sendboxFragment, "Fwd: Lathe", true);
        assertTrue(sentBox, sentBox.indexOf("Fwd: Lathe") < sentBox.indexOf("Re: Lathe"));

        // alice reads bob's answer in her inbox
        alice = Members.home(support, "alice", "wonder1");
        // Members.home stopped bob's home before opening alice's.
        tab = messageTab(alice);
        inbox = shows(tab.inboxFragment, "Re: Lathe", true);
        // In each row the sender's name comes before the subject.
        assertTrue(inbox, inbox.indexOf("bob") < inbox.indexOf("Re: Lathe"));
    }

    @Test
    public void boxLoadsTwentyMessagesAPageAndTheNextOnScrolling() throws Exception {
        ForumState state = support.server.getState();
        // Adds 23 messages from user 3 to bob straight into the forum state. Times rise with i, so
        // Note 23 is the newest and sorts first.
        for (int i = 1; i <= 23; i++) {
            ForumState.Pm pm = new ForumState.Pm();
            pm.id = "90" + i;
            pm.fromId = 3;
            pm.toIds.add(2);
            pm.subject = "Note " + i;
            pm.content = "Note number " + i;
            pm.time = 1800000000L + i;
            state.pms.put(pm.id, pm);
        }
        PmContainerFragment tab = messageTab(Members.home(support, "bob", "builder2"));
        String first = shows(tab.inboxFragment, "Note 23", true);
        final RecyclerView list = (RecyclerView) tab.inboxFragment.getView().findViewById(R.id.recyclerview);
        // The first page holds exactly 20 rows, although bob now has 25 messages.
        assertEquals(20, list.getAdapter().getItemCount());
        assertTrue(first, first.indexOf("Note 23") < first.indexOf("Note 22"));
        // A 600 px height makes the list shorter than its rows, so scrolling by 100000 px reaches
        // the last row and asks for the next page.
        list.layout(0, 0, 1080, 600);
        list.scrollBy(0, 100000);
        ForumTestSupport.await(new ForumTestSupport.Condition() {
            public boolean holds() {
                // 25 = 23 notes + bob's two earlier messages.
                return list.getAdapter().getItemCount() == 25;
            }
        }, 10000);
        // the second page: the last three notes and the two messages bob had before
        assertEquals(25, list.getAdapter().getItemCount());
        // the forum can't be reached: a refresh that fails keeps the messages shown
        support.server.stop();
        // The refresh cannot reach the stopped server.
        tab.refreshCurrentFragment();
        // Allows up to 3 s for the rows to change. The result is not asserted; only the check
        // below that Note 23 is still shown counts.
        ForumTestSupport.await(new ForumTestSupport.Condition() {
            public boolean holds() {
                return list.getAdapter().getItemCount() != 25;
            }
        }, 3000);
        assertTrue(shows(tab.inboxFragment, "Note 23", true).contains("Note 23"));
    }

    @Test
    public void messageWithoutTextOrRecipientIsRefused() throws Exception {
        SlidingMenuActivity alice = Members.home(support, "alice", "wonder1");
        CreateMessageActivity composer = newMessage(alice);
        int before = support.server.getState().pms.size();
        // Sends with everything empty; the composer must answer with a toast.
        composer.onOptionsItemSelected(new RoboMenuItem(1));
        assertEquals("The message cannot be empty.", ShadowToast.getTextOfLatestToast());
        type((EditText) composer.findViewById(R.id.message_compose_subject), "Lathe");
        type((EditText) composer.findViewById(R.id.message_compose_body), "May I borrow your lathe?");
        composer.onOptionsItemSelected(new RoboMenuItem(1));
        // The condition never holds, so this only waits out the full 500 ms before the toast is
        // read.
        ForumTestSupport.await(new ForumTestSupport.Condition() {
            public boolean holds() {
                return false;
            }
        }, 500);
        assertEquals("Add at least one recipient.", ShadowToast.getTextOfLatestToast());
        // A refused send leaves the composer open and stores nothing on the forum.
        assertFalse(composer.isFinishing());
        assertEquals(before, support.server.getState().pms.size());
    }
}
