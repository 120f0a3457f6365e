/*
 * Writes the sign-in fields into the default shared preferences and checks that the UserSession
 * singleton reflects them. With an account id and a token it reports signed in and returns each
 * stored field, while an empty token leaves it signed out with no SSO token.
 */
package com.syledor.tapatalkpro.bean;

import android.preference.PreferenceManager;

import com.syledor.tapatalkpro.TapatalkApp;
import com.syledor.tapatalkpro.ics.tapatalkid.TapatalkIdSignHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The account session is restored from the default preferences where the sign-in keeps it: with
 * an account id and a token it is signed in, without either it is not.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TapatalkApp.class)
public class UserSessionTest {

    /**
     * commit writes before it returns, so the assertions that follow can read the stored values at
     * once.
     */
    private void keep(int auid, String token) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt(TapatalkIdSignHelper.PREF_AU_ID, auid)
                .putString(TapatalkIdSignHelper.PREF_TOKEN, token)
                .putString(TapatalkIdSignHelper.PREF_USERNAME, "alice")
                .putString(TapatalkIdSignHelper.PREF_EMAIL, "alice@example.org")
                .commit();
    }

    @Test
    public void keptSessionIsRestored() {
        UserSession session = UserSession.getInstance();
        // These are checked before keep on the same instance, so the test shows the session
        // changing as soon as the preferences change, with no reload.
        assertFalse(session.isLoggedIn());
        assertEquals(0, session.getAuid());

        keep(42, "t0k3n");
        assertTrue(session.isLoggedIn());
        assertEquals(42, session.getAuid());
        // The user id comes back equal to the stored account id.
        assertEquals(42, session.getUserId());
        assertEquals("alice", session.getUserName());
        assertEquals("alice@example.org", session.getEmail());
        assertEquals("t0k3n", session.getToken());
    }

    @Test
    public void accountWithoutTokenIsNotSignedIn() {
        // A valid account id with an empty token is not enough: the session is neither logged in
        // nor holding an SSO token.
        keep(42, "");
        assertFalse(UserSession.getInstance().isLoggedIn());
        assertFalse(UserSession.getInstance().hasSsoToken());
    }
}
