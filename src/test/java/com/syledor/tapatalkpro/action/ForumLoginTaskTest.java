/*
 * Exercises ForumLoginTask against a StubServer started on a free port for each test and stopped
 * after it. Each login passes a callback that stores either a status or an error text in the
 * shared result array. await idles the main looper until one of the two slots is filled. The last
 * test reuses a logged-in status for PmBoxInfoFetcher and reads the inbox and sent box ids through
 * the same array and wait.
 */
package com.syledor.tapatalkpro.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.syledor.tapatalkpro.action.forumpm.BoxInfoCallback;
import com.syledor.tapatalkpro.action.forumpm.PmBoxInfoFetcher;
import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalksdnmcharge.activity.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/**
 * Logs in to the forum stand-in through ForumLoginTask, and reads the PM box ids once logged in.
 */
@RunWith(RobolectricTestRunner.class)
public class ForumLoginTaskTest {
    private StubServer server;
    private Context context;
    /**
     * Slot 0 takes the success value and slot 1 the error text. JUnit makes a new instance for
     * each test, so both start as null, which is what await waits on.
     */
    private final Object[] result = new Object[2];

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0);
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private TapatalkForum forum(String user, String password) throws Exception {
        // The forum's URL is the server's own, so login requests go straight to it without setting
        // a base URL.
        TapatalkForum forum = new TapatalkForum(new JSONObject()
                .put("id", 7).put("name", "Riverside Makers").put("url", server.getUrl()));
        forum.setUserName(user);
        forum.setUnEncodePassword(password, false);
        return forum;
    }

    /** Runs the main looper until the background call has answered there. */
    private void await() throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        // The loop ends as soon as either slot is set, or after 15 seconds. On a timeout the
        // caller just sees null.
        while (result[0] == null && result[1] == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private ForumStatus login(String user, String password) throws Exception {
        new ForumLoginTask(context, forum(user, password)).login(false, new ForumLoginTask.LoginCallback() {
            @Override
            public void onLoginOk(Object forumStatus) {
                result[0] = forumStatus;
            }

            @Override
            public void onLoginError(String error) {
                result[1] = error;
            }
        });
        await();
        // This is null when the login failed or timed out, because only onLoginOk fills slot 0.
        return (ForumStatus) result[0];
    }

    @Test
    public void rightPasswordFillsTheUsersStatus() throws Exception {
        ForumStatus status = login("alice", "wonder1");
        assertTrue(status.isLogin());
        assertEquals("1", status.getUserId());
        assertEquals("alice", status.getCurrentUserName());
        assertTrue(status.isCanModerate());
        assertEquals(4, status.getApiLevel());
    }

    @Test
    public void wrongPasswordGivesTheForumsText() throws Exception {
        assertEquals(null, login("alice", "guess"));
        assertEquals("Incorrect username or password.", result[1]);
    }

    @Test
    public void unreachableForumGivesTheNetworkError() throws Exception {
        // Stopping the server before the call makes the connection fail, and the task reports that
        // with the network_error string.
        server.stop();
        assertEquals(null, login("alice", "wonder1"));
        assertEquals(context.getString(R.string.network_error), result[1]);
    }

    @Test
    public void boxInfoAfterLoginReportsInboxAndSentIds() throws Exception {
        ForumStatus status = login("bob", "builder2");
        // Slot 1 is still null after a successful login. Clearing slot 0 makes await wait again,
        // this time for the box info answer.
        result[0] = null;
        PmBoxInfoFetcher fetcher = new PmBoxInfoFetcher(status, context);
        fetcher.setListener(new BoxInfoCallback() {
            @Override
            public void onBoxInfo(String inboxId, String sentId) {
                result[0] = inboxId;
                result[1] = sentId;
            }
        });
        fetcher.fetchBoxInfo();
        await();
        assertEquals("1", result[0]);
        assertEquals("2", result[1]);
        assertFalse(fetcher.isLoading());
    }
}
