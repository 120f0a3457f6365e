/*
 * Runs one long conversation scenario on one stub server with three accounts: one member starts a
 * conversation from the home's new-message button, another replies in the reply bar, a third
 * member is invited, the third marks it unread, and one member leaves. For each step the test
 * opens a member's signed-in home through Members, reaches the conversation through the message
 * tab's list, and acts through menus or views. It then checks both the screen text and the
 * ForumState kept by the server. Later steps depend on earlier ones, since every member opens the
 * conversation created first, which conversation looks up by title.
 */
package com.syledor.tapatalkpro.pm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ListView;

import com.syledor.tapatalkpro.ForumTestSupport;
import com.syledor.tapatalkpro.forum.conversation.ConversationDetailReplyView;
import com.syledor.tapatalkpro.forum.conversation.ParticipatesActivity;
import com.syledor.tapatalkpro.forum.conversation.TkConversationActivity;
import com.syledor.tapatalkpro.forum.pm.CreateMessageActivity;
import com.syledor.tapatalkpro.ics.conversation.ConversationTabFactory;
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

import stubserver.ForumState;

/**
 * Conversations on a forum that has them: the message tab of the forum home lists them
 * (ConversationTabFactory), and its new-message button starts one.
 */
@RunWith(RobolectricTestRunner.class)
public class ConversationJobsTest {
    private ForumTestSupport support;

    @Before
    public void setUp() throws Exception {
        support = new ForumTestSupport();
    }

    @After
    public void tearDown() {
        support.stop();
    }

    private static void await(ForumTestSupport.Condition condition) throws Exception {
        // Every wait in this class has a 10-second limit. The boolean result is dropped, so a
        // timeout shows up only at the next assertion.
        ForumTestSupport.await(condition, 10000);
    }

    /** The member's message tab, the conversation tapped in it, shown once its messages are there. */
    private static TkConversationActivity open(ForumTestSupport support, String user, String password, final String title)
            throws Exception {
        final SlidingMenuActivity home = Members.home(support, user, password);
        final ConversationTabFactory tab = Members.messageTab(home, ConversationTabFactory.class);
        // The list is taken as the first child of the tab's root view.
        final ListView list = (ListView) ((android.view.ViewGroup) tab.getView()).getChildAt(0);
        await(new ForumTestSupport.Condition() {
            public boolean holds() {
                // Robolectric does not lay out views by itself, so the list is measured and laid
                // out at 1080 by 2000 on each poll. Without this the list has no child rows to
                // click.
                list.measure(0, 0);
                list.layout(0, 0, 1080, 2000);
                return ForumTestSupport.texts(tab.getView()).contains(title);
            }
        });
        // Clicks the first row, so the wanted conversation must be the top entry once its title
        // shows.
        list.performItemClick(list.getChildAt(0), 0, 0);
        final TkConversationActivity screen = Members.started(home, TkConversationActivity.class);
        await(new ForumTestSupport.Condition() {
            public boolean holds() {
                return ForumTestSupport.texts(screen).contains(title);
            }
        });
        return screen;
    }

    private static ParticipatesActivity participants(TkConversationActivity screen) {
        // Menu item id 1 on the conversation screen is the one that opens the participants screen.
        shadowOf(screen).clickMenuItem(1);
        return Members.started(screen, ParticipatesActivity.class);
    }

    private ForumState.Conversation conversation(String title) {
        // Linear search over the server's conversations by title. The first match is returned, or
        // null, so the titles used here must be unique.
        for (ForumState.Conversation c : support.server.getState().conversations.values()) {
            if (c.title.equals(title)) {
                return c;
            }
        }
        return null;
    }

    @Test
    public void startReplyInviteAndLeave() throws Exception {
        // alice starts a conversation with bob from the home's new-message button
        SlidingMenuActivity alice = Members.home(support, "alice", "wonder1");
        Members.messageTab(alice, ConversationTabFactory.class);
        final CreateMessageActivity composer = Members.newMessage(alice, CreateMessageActivity.class);
        ((RecipientsCompletionView) composer.findViewById(R.id.message_compose_to)).append("bob");
        ((EditText) composer.findViewById(R.id.message_compose_subject)).append("Workshop tour");
        ((EditText) composer.findViewById(R.id.message_compose_body)).append("Shall we tour the new workshop?");
        // Menu item 1 of the composer sends the message, and the wait below holds until the
        // composer is finishing.
        composer.onOptionsItemSelected(new RoboMenuItem(1));
        await(new ForumTestSupport.Condition() {
            public boolean holds() {
                return composer.isFinishing();
            }
        });
        final ForumState.Conversation c = conversation("Workshop tour");
        // On failure, the latest toast text becomes the assertion message, which shows any error
        // the composer reported.
        assertTrue(ShadowToast.getTextOfLatestToast(), c != null);
        // Participants are server user ids kept in the order added, so the list expected here is
        // alice then bob.
        assertEquals("[1, 2]", String.valueOf(c.participants));

        // bob opens it from his message tab and answers in the reply bar
        final TkConversationActivity bobs = open(support, "bob", "builder2", "Workshop tour");
        String shown = ForumTestSupport.texts(bobs);
        assertTrue(shown, shown.contains("Shall we tour the new workshop?") && shown.contains("alice"));
        final ConversationDetailReplyView bar = find(bobs.getWindow().getDecorView(), ConversationDetailReplyView.class);
        bar.getEditContent().append("Tuesday suits me.");
        bar.findViewById(R.id.reply).performClick();
        await(new ForumTestSupport.Condition() {
            public boolean holds() {
                // sent: the bar is emptied and the reply is shown under the first message
                return bar.getEditContent().length() == 0 && ForumTestSupport.texts(bobs).contains("Tuesday suits me.");
            }
        });
        // The server must hold two messages: the opening one and the reply.
        assertEquals(ShadowToast.getTextOfLatestToast(), 2, c.messages.size());

        // alice invites carol from the participants screen
        TkConversationActivity alices = open(support, "alice", "wonder1", "Workshop tour");
        final ParticipatesActivity people = participants(alices);
        ListView list = (ListView) people.findViewById(R.id.participates_list);
        // getView on the adapter builds row 0 outside the list and clicks it directly. The wait
        // below then looks for the recipient field it brings up.
        list.getAdapter().getView(0, null, list).performClick();
        await(new ForumTestSupport.Condition() {
            public boolean holds() {
                return find(people.getWindow().getDecorView(), RecipientsCompletionView.class) != null;
            }
        });
        RecipientsCompletionView names = find(people.getWindow().getDecorView(), RecipientsCompletionView.class);
        names.append("carol");
        // On this screen, menu item 1 submits the invite. The wait then polls the server state
        // until user 3 is a participant.
        shadowOf(people).clickMenuItem(1);
        await(new ForumTestSupport.Condition() {
            public boolean holds() {
                return c.participants.contains(3);
            }
        });
        assertEquals("[1, 2, 3]", String.valueOf(c.participants));

        // carol sees the whole conversation, in order, and keeps it unread for later
        TkConversationActivity carols = open(support, "carol", "singer3", "Workshop tour");
        shown = ForumTestSupport.texts(carols);
        // Carol's screen must show her name and no Like action, and the first message must come
        // before the reply.
        assertTrue(shown, shown.contains("carol") && !shown.contains("Like")
                && shown.indexOf("Shall we tour the new workshop?") < shown.indexOf("Tuesday suits me."));
        // Opening the conversation left it read for carol. Menu item 2 marks it unread again and
        // closes the screen.
        assertFalse(c.unreadBy.contains(3));
        shadowOf(carols).clickMenuItem(2);
        assertTrue(carols.isFinishing());
        await(new ForumTestSupport.Condition() {
            public boolean holds() {
                return c.unreadBy.contains(3);
            }
        });
        assertTrue(c.unreadBy.contains(3));

        // bob leaves it and no longer has it
        final ParticipatesActivity bobsPeople = participants(open(support, "bob", "builder2", "Workshop tour"));
        // On bob's participants screen, menu item 1 leaves the conversation and finishes the
        // screen.
        shadowOf(bobsPeople).clickMenuItem(1);
        await(new ForumTestSupport.Condition() {
            public boolean holds() {
                return bobsPeople.isFinishing();
            }
        });
        assertFalse(c.participants.contains(2));
        final ConversationTabFactory tab = Members.messageTab(Members.home(support, "bob", "builder2"),
                ConversationTabFactory.class);
        // Waiting for another conversation's title shows the tab has loaded. Without it, the
        // absence check below could pass on a list that is still empty.
        await(new ForumTestSupport.Condition() {
            public boolean holds() {
                return ForumTestSupport.texts(tab.getView()).contains("Spring meetup");
            }
        });
        assertFalse(ForumTestSupport.texts(tab.getView()).contains("Workshop tour"));
    }

    /**
     * Depth-first, pre-order: the view itself is returned when it is of the type, otherwise the
     * first match among its descendants in child order, or null.
     */
    static <T> T find(android.view.View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
