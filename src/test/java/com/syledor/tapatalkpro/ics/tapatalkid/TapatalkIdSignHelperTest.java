/*
 * Tests a sign-in helper against a StubServer started on a free port, whose URL is stored as the
 * request base URL before each test. Each sign-in passes a callback that writes the success flag
 * and message into a two-slot array, and the test pumps the main looper until the first slot is
 * set or 15 seconds pass. The tests check three things: a wrong password leaves the user signed
 * out, a later good password stores the account id and name in default shared preferences, and a
 * token sign-in succeeds only after a password sign-in and replaces the stored token.
 */
package com.syledor.tapatalkpro.ics.tapatalkid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.syledor.tools.request.ForumRequestBuilder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/**
 * Signs the account session in against the web-services stand-in (account alice / wonder1 of
 * stubs/stubserver/services.txt), reached through the base-URL preference.
 */
@RunWith(RobolectricTestRunner.class)
public class TapatalkIdSignHelperTest {
    private StubServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the server pick any free port, and getUrl reports where it listens, so the
        // base URL can only be set after start.
        server = StubServer.start(0);
        context = RuntimeEnvironment.getApplication();
        ForumRequestBuilder.setBaseUrl(context, server.getUrl());
    }

    @After
    public void tearDown() {
        // Stopping here frees the port even when an assertion in the test failed.
        server.stop();
    }

    /** Runs the main looper until the callback has been called there; returns {success, message}. */
    private Object[] await(Object[] result) throws InterruptedException {
        // The deadline bounds the wait. If the callback never runs, the array comes back with null
        // slots and the test fails on an assertEquals against null instead of hanging.
        long end = System.currentTimeMillis() + 15000;
        while (result[0] == null && System.currentTimeMillis() < end) {
            // The callback is delivered on the main looper, which Robolectric does not run by
            // itself. idle runs the queued tasks, and the short sleep gives background request
            // threads time between passes.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return result;
    }

    private Object[] signIn(String login, String password) throws InterruptedException {
        // Slot 0 holds the Boolean success flag and slot 1 the message. Slot 0 stays null until
        // the callback runs, and that is what await polls.
        final Object[] result = new Object[2];
        TapatalkIdSignHelper.SignCallback callback = new TapatalkIdSignHelper.SignCallback() {
            @Override
            public void onSignResult(boolean success, String message) {
                result[0] = success;
                result[1] = message;
            }
        };
        // A null password selects the token overload, which takes no login and needs a session
        // kept from an earlier password sign-in.
        if (password == null) {
            new TapatalkIdSignHelper(context).signIn("7", callback);
        } else {
            new TapatalkIdSignHelper(context).signIn("7", login, password, callback);
        }
        return await(result);
    }

    @Test
    public void signInWithWrongThenRightPassword() throws Exception {
        Object[] wrong = signIn("alice", "wonder2");
        assertEquals(false, wrong[0]);
        assertEquals("Wrong user name or password.", wrong[1]);
        assertFalse(TapatalkIdSignHelper.isSignedIn(context));

        // The good sign-in uses an e-mail form of the login, yet the stored user name is checked
        // as the plain name, not the string that was typed.
        Object[] right = signIn("alice@example.org", "wonder1");
        assertEquals(true, right[0]);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        assertEquals(501, prefs.getInt(TapatalkIdSignHelper.PREF_AU_ID, 0));
        assertEquals("alice", prefs.getString(TapatalkIdSignHelper.PREF_USERNAME, ""));
        assertTrue(TapatalkIdSignHelper.isSignedIn(context));
    }

    @Test
    public void tokenSignInNeedsAKeptSessionAndRenewsIt() throws Exception {
        // No password sign-in has happened yet, so there is no kept session and the token sign-in
        // must fail.
        assertEquals(false, signIn(null, null)[0]);

        signIn("alice", "wonder1");
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String firstToken = prefs.getString(TapatalkIdSignHelper.PREF_TOKEN, "");
        assertEquals(true, signIn(null, null)[0]);
        // A successful token sign-in must write a new token, not keep the one from the password
        // sign-in.
        assertNotEquals(firstToken, prefs.getString(TapatalkIdSignHelper.PREF_TOKEN, ""));
    }
}
