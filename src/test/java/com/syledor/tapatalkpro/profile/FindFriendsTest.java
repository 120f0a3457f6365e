/*
 * Tests the find-friends screen against a fake contacts provider. The test signs in to the account
 * and opens the forum home, then walks from a thread to alice's own profile and opens its
 * find-friends screen. It grants the contacts permission by hand. It then checks which addresses
 * are listed and that selecting all leads to one follow and one invitation on the stub server.
 */
package com.syledor.tapatalkpro.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.syledor.tapatalkpro.ForumTestSupport;
import com.syledor.tapatalkpro.email_invate.EmailContactListActivity;
import com.syledor.tapatalkpro.history.MyHistoryTest;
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
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;

/** Find friends: the device's e-mail contacts split into people with an account (follow) and the others (invite). */
@RunWith(RobolectricTestRunner.class)
public class FindFriendsTest {
    private ForumTestSupport support;

    /** The device's contacts: the e-mail rows of ContactsContract. */
    public static class Contacts extends ContentProvider {
        /**
         * Each row holds a contact id, display name and e-mail address. The third row is alice's
         * own address and the fourth has no address; the test expects neither to be listed.
         */
        private static final String[][] ROWS = {
                {"1", "Erin North", "erin@example.org"},
                {"2", "Zoe Quill", "zoe@example.net"},
                {"3", "Me", "alice@example.org"},
                {"4", "No Address", ""}};

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Columns are the contact id, "display_name" and the address, in the order the ROWS
            // entries give them.
            MatrixCursor cursor = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Email.CONTACT_ID,
                    "display_name", ContactsContract.CommonDataKinds.Email.DATA});
            for (String[] row : ROWS) {
                // With no selection arguments every row is returned; otherwise only the row whose
                // address equals the first argument. The selection text and sort order are
                // ignored.
                if (args == null || args.length == 0 || args[0].equals(row[2])) {
                    cursor.addRow(row);
                }
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void setUp() throws Exception {
        support = new ForumTestSupport();
        ProviderInfo info = new ProviderInfo();
        // Registering under ContactsContract's authority makes the app's contact queries reach
        // this provider instead of the system one.
        info.authority = ContactsContract.AUTHORITY;
        Robolectric.buildContentProvider(Contacts.class).create(info);
    }

    @After
    public void tearDown() {
        support.stop();
    }

    @Test
    public void contactsWithAnAccountAreFollowedAndTheOthersInvited() throws Exception {
        // A one-element array lets the callback lambda write the result that the wait then polls.
        final boolean[] signed = new boolean[1];
        new TapatalkIdSignHelper(RuntimeEnvironment.getApplication()).signIn("7", "alice", "wonder1",
                (success, message) -> signed[0] = success);
        assertTrue(ForumTestSupport.await(() -> signed[0], 10000));

        // from the forum home: a thread alice posted in, her name there, her profile's Find friends
        SlidingMenuActivity home = support.openForum(support.forum("alice", "wonder1")).get();
        assertTrue(support.awaitLogin(20000));
        // Follows the path in the comment above: read opens the thread, ownProfile opens alice's
        // profile from her name there, and pick chooses entry 6 and builds the screen of the given
        // class.
        ActivityController<EmailContactListActivity> screen = MyHistoryTest.pick(MyHistoryTest.ownProfile(
                MyHistoryTest.read(home, "Shellac mixing ratios", "What cut do you use"), "alice"), 6, EmailContactListActivity.class);
        EmailContactListActivity friends = screen.get();
        // the screen asks for the contacts, and reads them once allowed
        assertEquals(5, shadowOf(friends).getLastRequestedPermission().requestCode);
        assertEquals(Manifest.permission.READ_CONTACTS, shadowOf(friends).getLastRequestedPermission().requestedPermissions[0]);
        // Robolectric does not answer permission requests, so the test grants the permission and
        // delivers the result to the screen itself.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        friends.onRequestPermissionsResult(5, new String[]{Manifest.permission.READ_CONTACTS}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(ForumTestSupport.await(() -> ForumTestSupport.texts(friends).contains("zoe@example.net"), 10000));
        String shown = ForumTestSupport.texts(friends);
        assertTrue(shown, shown.contains("erin") && shown.contains("Zoe Quill")); // the contact's own name, then the address
        assertFalse("own address left out", shown.contains("alice@example.org"));
        assertFalse("contact without address left out", shown.contains("No Address"));

        friends.findViewById(R.id.selectall_layout).performClick();
        assertTrue(ForumTestSupport.await(() -> shadowOf(friends).getOptionsMenu().findItem(77777) != null, 5000));
        shadowOf(friends).clickMenuItem(77777);
        assertTrue(friends.isFinishing());
        // Waits until an invitation has been recorded and the follows under id 501 include 502.
        assertTrue(ForumTestSupport.await(() -> !support.server.people().invitations.isEmpty()
                && support.server.people().follows.getOrDefault(501, Collections.emptySet()).contains(502), 10000));
        // Exactly one follow and one invitation; the invitation ends with Zoe's address.
        assertEquals(Collections.singleton(502), support.server.people().follows.get(501));
        assertEquals(1, support.server.people().invitations.size());
        assertTrue(support.server.people().invitations.get(0), support.server.people().invitations.get(0).endsWith("zoe@example.net"));
        // Destroys the screen built by pick.
        screen.destroy();
    }
}
