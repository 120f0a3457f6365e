/*
 * Robolectric tests that run the profile screens end to end against the local server that
 * ForumTestSupport runs. Each test signs in through ForumLoginTask or TapatalkIdSignHelper and
 * opens a ProfilesActivity from the intent that OpenForumProfileBuilder starts. It then acts on
 * the screen's views, options menu or dialogs, and checks both what the screen shows and what
 * support.server now holds. The helpers depend on each other in a fixed order: forum() fetches the
 * forum record and sets the login on it, login() signs that record in, and openProfile() requires
 * a successful login before it builds the screen. Each controller a test opens is kept in screens
 * so tearDown can shut it down before the server stops.
 */
package com.syledor.tapatalkpro.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.syledor.tapatalkpro.ForumTestSupport;
import com.syledor.tapatalkpro.action.ForumCallback;
import com.syledor.tapatalkpro.action.ForumFetcher;
import com.syledor.tapatalkpro.action.ForumLoginTask;
import com.syledor.tapatalkpro.activity.forum.profile.BanUserActivity;
import com.syledor.tapatalkpro.activity.forum.profile.ProfilesActivity;
import com.syledor.tapatalkpro.activity.forum.profile.PublicProfilesActivity;
import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.cache.CacheStore;
import com.syledor.tapatalkpro.follow.FollowListActivity;
import com.syledor.tapatalkpro.ics.tapatalkid.TapatalkEmailActivity;
import com.syledor.tapatalkpro.ics.tapatalkid.TapatalkIdSignHelper;
import com.syledor.tapatalkpro.util.intentbuilder.OpenForumProfileBuilder;
import com.syledor.tapatalksdnmcharge.activity.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import java.util.ArrayList;
import java.util.List;

import stubserver.ProfileApi;

/** The profile jobs, started from the forum home of a signed-in member. */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {
    /** The forum of the branded build, as the licence server names it (stubs/stubserver/services.txt). */
    static final int FORUM_ID = ForumTestSupport.FORUM_ID;
    /**
     * Built before each test and stopped in tearDown; tests also read and change the server state
     * through support.server directly.
     */
    private ForumTestSupport support;
    /**
     * Holds the controllers of the profile, follow list, ban and account screens opened by the
     * helpers; the bare launcher activities built only to start an intent are not added.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        support = new ForumTestSupport();
    }

    @After
    public void tearDown() {
        // Each opened screen is taken through pause, stop and destroy, in that order, so that no
        // screen is still running when the server behind it is stopped on the next line.
        for (ActivityController<?> opened : screens) {
            opened.pause().stop().destroy();
        }
        support.stop();
    }

    /** The forum as the app gets it from the forum directory (the stand-in), with the user's login. */
    private TapatalkForum forum(String user, String password) throws Exception {
        // A one-element array lets the anonymous callback hand its result out, because a local
        // variable it writes to would have to be effectively final.
        final TapatalkForum[] found = new TapatalkForum[1];
        new ForumFetcher(RuntimeEnvironment.getApplication()).fetchForum(String.valueOf(FORUM_ID), new ForumCallback() {
            public void onForumLoaded(TapatalkForum forum) {
                found[0] = forum;
            }
        });
        // Asserted here, because a forum that does not arrive within the limit would otherwise
        // fail later as a null dereference on the next line.
        assertTrue(ForumTestSupport.await(() -> found[0] != null, 10000));
        // The credentials are set on the fetched record itself, and ForumLoginTask then receives
        // that record.
        found[0].setUserName(user);
        found[0].setUnEncodePassword(password, false);
        return found[0];
    }

    /** Signs in to the forum as the app does: the forum's status, or the reason the forum gave. */
    private Object login(String user, String password) throws Exception {
        // The result is declared as Object because it is either the status object from onLoginOk
        // or a String from onLoginError; callers tell the two apart with instanceof.
        final Object[] result = new Object[1];
        new ForumLoginTask(RuntimeEnvironment.getApplication(), forum(user, password)).login(false,
                new ForumLoginTask.LoginCallback() {
                    public void onLoginOk(Object forumStatus) {
                        result[0] = forumStatus;
                    }

                    public void onLoginError(String error) {
                        // String.valueOf turns a null error into the text "null", so the wait
                        // below still ends and the caller still sees a String, meaning the login
                        // was refused.
                        result[0] = String.valueOf(error);
                    }
                });
        // The wait is not asserted: if neither callback fires in time, the result stays null,
        // which is neither a ForumStatus nor a String, so both kinds of caller check fail.
        ForumTestSupport.await(() -> result[0] != null, 15000);
        return result[0];
    }

    /** Signs in to the forum as the app does, then opens the member's profile with the intent the app builds. */
    private ProfilesActivity openProfile(String user, String password, String memberId, String memberName)
            throws Exception {
        assertTrue("logged in", login(user, password) instanceof ForumStatus);
        // A bare activity serves only as the origin of the intent; its shadow records the start
        // instead of launching the screen.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        new OpenForumProfileBuilder(from, FORUM_ID).setUserId(memberId).setUserName(memberName).open();
        // getNextStartedActivity removes the recorded intent from the queue, so each call sees the
        // next start only once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(ProfilesActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<ProfilesActivity> screen = Robolectric.buildActivity(ProfilesActivity.class, intent).setup();
        screens.add(screen);
        return screen.get();
    }

    /** All rows of the profile list, as the user reads them scrolling down (laid out on one tall page). */
    static String profileTexts(ProfilesActivity profile) {
        // The list is measured and laid out at 480 by 40000 pixels so that the RecyclerView binds
        // rows far below a normal screen height; with a real screen size, texts would see only the
        // first visible rows.
        RecyclerView list = (RecyclerView) profile.findViewById(R.id.profile_topic);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(40000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 40000);
        return ForumTestSupport.texts(list);
    }

    @Test
    public void memberProfileShowsTheirDataAndTopics() throws Exception {
        final ProfilesActivity profile = openProfile("alice", "wonder1", "2", "bob");
        // The wait result is ignored; the assertions that follow carry the full shown text as
        // their failure message.
        ForumTestSupport.await(() -> profileTexts(profile).contains("Dovetails by hand"), 15000);
        String shown = profileTexts(profile);
        assertTrue(shown, shown.contains("bob"));
        assertTrue(shown, shown.contains("Dovetails by hand"));
    }

    @Test
    public void followMemberFindThemInFollowingListThenUnfollow() throws Exception {
        ProfilesActivity own = openProfile("alice", "wonder1", "1", "alice");
        awaitText(own, "Recent topics");
        // Tapping the following area on the member's own profile starts the follow list. That
        // intent is kept and replayed later by listShows to reopen the list after each change.
        own.findViewById(R.id.profile_item_following_area).performClick();
        Intent followingList = shadowOf(own).getNextStartedActivity();
        assertEquals(FollowListActivity.class.getName(), followingList.getComponent().getClassName());

        ProfilesActivity bob = openProfile("alice", "wonder1", "2", "bob");
        // The expected text puts the count on one line and its label on the next, which is how the
        // texts of the profile header are joined.
        awaitText(bob, "0\nFollowers");
        // The same follow control toggles: the first tap follows, and the second tap further down
        // unfollows.
        bob.findViewById(R.id.profile_iv_follow).performClick();
        awaitText(bob, "1\nFollowers");
        assertTrue(listShows(followingList, "bob"));
        // the people service holds it: alice (account 501, member 1 of forum 7) follows member 2
        assertTrue(support.server.people().follows.get(501).contains(100002));

        bob.findViewById(R.id.profile_iv_follow).performClick();
        awaitText(bob, "0\nFollowers");
        // alice follows nobody now
        assertTrue(listShows(followingList, own.getString(R.string.follow_list_empty)));
        // After unfollowing, the key stays in the map with an empty set, so get does not return
        // null here.
        assertTrue(support.server.people().follows.get(501).isEmpty());
    }

    /** Opens the list (again, while the change is still on its way to the server) until it shows the text. */
    private boolean listShows(Intent intent, final String text) throws Exception {
        // Up to five fresh list screens are opened, each given 1000 to show the text. A newly
        // created list loads its data again, so a reopened one picks up a change once it has
        // reached the server.
        for (int i = 0; i < 5; i++) {
            ActivityController<FollowListActivity> screen = Robolectric.buildActivity(FollowListActivity.class, intent).setup();
            screens.add(screen);
            final FollowListActivity list = screen.get();
            if (ForumTestSupport.await(() -> ForumTestSupport.texts(list).contains(text), 1000)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The wait and the assertion are separate so that a failure reports the full text the profile
     * showed at that moment.
     */
    private static void awaitText(final ProfilesActivity profile, final String text) throws Exception {
        ForumTestSupport.await(() -> profileTexts(profile).contains(text), 15000);
        String shown = profileTexts(profile);
        assertTrue(shown, shown.contains(text));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void changeOwnAvatarFromGallery() throws Exception {
        // The read permission is granted before the screen opens, so the app can read the chosen
        // picture file.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        ProfilesActivity own = openProfile("carol", "singer3", "3", "carol");
        awaitText(own, "Recent topics");
        // Tapping the avatar opens a chooser dialog; its item 0 starts a GET_CONTENT pick, which
        // the next assertion checks.
        own.findViewById(R.id.profile_rv_avatar).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowActivity.IntentForResult pick = shadowOf(own).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());

        // The picture is written to the app's cache directory and returned as a file Uri in the
        // result data, as a gallery answer would be.
        File picture = new File(own.getCacheDir(), "holiday.png");
        photo(picture, Color.rgb(200, 40, 40), Bitmap.CompressFormat.PNG);
        shadowOf(own).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        assertAvatarServed(own, 3, Color.rgb(200, 40, 40));
    }

    /** A 600x400 picture of one colour, as the gallery or the camera leaves it. */
    private static void photo(File file, int color, Bitmap.CompressFormat format) throws Exception {
        // An ARGB_8888 bitmap is filled with one colour and compressed at quality 100. For JPEG,
        // some colour still shifts, which is why the later pixel check has a tolerance.
        Bitmap bitmap = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(format, 100, out);
        out.close();
    }

    /** The upload succeeded, and the member's new avatar is served, shrunk to the forum's limits (150 wide). */
    private void assertAvatarServed(ProfilesActivity own, int userId, int color) throws Exception {
        final String success = own.getString(R.string.avatar_upload_success);
        // The success toast is the first sign the upload finished; only after it is the avatar
        // fetched from the server.
        assertTrue(ForumTestSupport.await(() -> success.equals(ShadowToast.getTextOfLatestToast()), 15000));
        // ProfileApi builds the avatar URL from the server state for this user id, and the picture
        // is downloaded over that URL like any client would.
        String url = ProfileApi.of(support.server.getState()).avatarUrl(userId);
        InputStream in = new URL(url).openStream();
        Bitmap served = BitmapFactory.decodeStream(in);
        in.close();
        // The 600x400 source is scaled to 150 wide with its aspect ratio kept, giving 400 * 150 /
        // 600 = 100 high.
        assertEquals(150, served.getWidth());
        assertEquals(100, served.getHeight());
        // The pixel at the centre of the 150x100 image is sampled. Red and blue must each be
        // within 40 of the source colour to allow for scaling and compression loss; green is not
        // compared.
        int pixel = served.getPixel(75, 50);
        assertTrue(Math.abs(Color.red(pixel) - Color.red(color)) < 40 && Math.abs(Color.blue(pixel) - Color.blue(color)) < 40);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void changeOwnAvatarWithCamera() throws Exception {
        // the device's media store, as far as the camera answer needs it: the photo is inserted, written, read back
        ShadowContentResolver media = shadowOf(RuntimeEnvironment.getApplication().getContentResolver());
        // The id that inserts will receive is set beforehand, so the streams below can be
        // registered for the photo's Uri before the app inserts it.
        media.setNextDatabaseIdForInserts(0);
        Uri inserted = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1);
        // Whatever the app writes to the inserted Uri collects in this buffer.
        final ByteArrayOutputStream stored = new ByteArrayOutputStream();
        media.registerOutputStreamSupplier(inserted, () -> stored);
        // Each read gets a new stream over the bytes written so far, so a read made after the
        // photo is written sees the whole photo.
        media.registerInputStreamSupplier(inserted, () -> new ByteArrayInputStream(stored.toByteArray()));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        ProfilesActivity own = openProfile("carol", "singer3", "3", "carol");
        awaitText(own, "Recent topics");
        own.findViewById(R.id.profile_rv_avatar).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowActivity.IntentForResult shot = shadowOf(own).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        // the camera app writes the photo to the file behind the shared Uri, then answers OK without data
        Uri output = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", output.getScheme());
        // The photo is written to the path CacheStore gives for camera shots, which is the file
        // the app reads once the capture returns.
        photo(new File(CacheStore.getCameraPhotoPath(own)), Color.rgb(30, 60, 210), Bitmap.CompressFormat.JPEG);
        // The result carries no data Intent, so the app has to locate the photo itself rather than
        // take it from the answer.
        shadowOf(own).receiveResult(shot.intent, Activity.RESULT_OK, null);
        assertAvatarServed(own, 3, Color.rgb(30, 60, 210));
    }

    @Test
    public void moderatorBansMemberWhoThenCannotLogIn() throws Exception {
        // The banned member signs in successfully first, so the refusal at the end can only come
        // from the ban.
        assertTrue(login("dave", "quiet44") instanceof ForumStatus);
        ProfilesActivity dave = openProfile("alice", "wonder1", "4", "dave");
        awaitText(dave, "Posts");
        // Menu item 54 must exist on another member's profile before it is clicked; the message
        // names what was missing.
        assertNotNull("ban offered", shadowOf(dave).getOptionsMenu().findItem(54));
        shadowOf(dave).clickMenuItem(54);
        Intent intent = shadowOf(dave).getNextStartedActivity();
        assertEquals(BanUserActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<BanUserActivity> screen = Robolectric.buildActivity(BanUserActivity.class, intent).setup();
        screens.add(screen);
        final BanUserActivity ban = screen.get();
        // The first child of the content frame is the root of the ban form's layout; findFirst
        // then takes the first EditText and the first Button in depth-first order.
        ViewGroup form = (ViewGroup) ((ViewGroup) ban.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) findFirst(form, EditText.class)).setText("Spam in every subforum");
        findFirst(form, Button.class).performClick();
        // The screen finishing is taken as the ban having gone through; the latest toast text is
        // the failure message if it does not finish.
        assertTrue(ShadowToast.getTextOfLatestToast(), ForumTestSupport.await(() -> ban.isFinishing(), 15000));

        // A String result means the forum refused the login and gave its reason.
        Object refused = login("dave", "quiet44");
        assertTrue(String.valueOf(refused), refused instanceof String);
    }

    /** Signs the account in at the account service, as the app's sign-in screen does: whether it took. */
    private static boolean signIn(String login, String password) throws Exception {
        // A Boolean array, not a boolean array, so that null can mean no answer came.
        final Boolean[] ok = new Boolean[1];
        new TapatalkIdSignHelper(RuntimeEnvironment.getApplication()).signIn(String.valueOf(FORUM_ID), login, password,
                (success, message) -> ok[0] = success);
        ForumTestSupport.await(() -> ok[0] != null, 10000);
        // Boolean.TRUE.equals treats a timeout, where ok[0] is still null, as a failed sign-in
        // rather than throwing on unboxing.
        return Boolean.TRUE.equals(ok[0]);
    }

    /** Picks the account item of the own profile's menu and fills the screen it opens, field by field. */
    private void submitAccountScreen(ProfilesActivity own, int item, String... fields) throws Exception {
        assertNotNull("offered", shadowOf(own).getOptionsMenu().findItem(item));
        shadowOf(own).clickMenuItem(item);
        Intent intent = shadowOf(own).getNextStartedActivity();
        assertEquals(TapatalkEmailActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<TapatalkEmailActivity> screen = Robolectric.buildActivity(TapatalkEmailActivity.class, intent).setup();
        screens.add(screen);
        TapatalkEmailActivity form = screen.get();
        ViewGroup root = (ViewGroup) ((ViewGroup) form.findViewById(android.R.id.content)).getChildAt(0);
        // Values go in order to the EditText views that are direct children of the root only; f
        // counts the fields used. The caller must pass exactly as many values as there are such
        // fields, or the array index runs past the end.
        for (int i = 0, f = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i) instanceof EditText) {
                ((EditText) root.getChildAt(i)).setText(fields[f++]);
            }
        }
        findFirst(root, Button.class).performClick();
        // The form finishing means the account service accepted the change; the form's texts
        // become the failure message otherwise.
        assertTrue(ForumTestSupport.texts(form), ForumTestSupport.await(form::isFinishing, 10000));
    }

    @Test
    public void changePasswordThenEmailFromOwnProfile() throws Exception {
        assertTrue(signIn("alice", "wonder1"));
        ProfilesActivity own = openProfile("alice", "wonder1", "1", "alice");
        awaitText(own, "Recent topics");
        // Item 0 is filled with the old password, then the new one twice. The next two sign-ins
        // check that only the new password works.
        submitAccountScreen(own, 0, "wonder1", "meadow77", "meadow77");
        assertFalse(signIn("alice", "wonder1"));
        assertTrue(signIn("alice", "meadow77"));
        // Item 1 takes the new address and the current password, after which the account signs in
        // with the address as its login.
        submitAccountScreen(own, 1, "alice@meadow.example", "meadow77");
        assertTrue(signIn("alice@meadow.example", "meadow77"));
    }

    @Test
    public void resetPasswordFromOwnProfileThenLogInWithTheNewOne() throws Exception {
        assertTrue(signIn("alice", "wonder1"));
        ProfilesActivity own = openProfile("alice", "wonder1", "1", "alice");
        awaitText(own, "Recent topics");
        // Item 2 asks for a confirmation dialog first; its positive button starts the reset.
        assertNotNull("offered", shadowOf(own).getOptionsMenu().findItem(2));
        shadowOf(own).clickMenuItem(2);
        final AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // the forum trusts the signed-in account: the new password is asked for at once
        assertTrue(ForumTestSupport.await(() -> ShadowAlertDialog.getLatestAlertDialog() != confirm, 10000));
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) ask.findViewById(R.id.usernameedit)).setText("lantern9");
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(ForumTestSupport.await(() -> "Your password has been changed.".equals(ShadowToast.getTextOfLatestToast()), 10000));
        // The old password is refused and the new one is accepted by the forum login itself, not
        // just by the account service.
        assertTrue(login("alice", "wonder1") instanceof String);
        assertTrue(login("alice", "lantern9") instanceof ForumStatus);
    }

    @Test
    public void moderatorLiftsBanThenIgnoresMember() throws Exception {
        // lifting a ban is offered on XenForo forums: the stand-in answers as one; dave is banned
        support.server.getState().config.put("version", new Object[]{"xf_1.5", "string"});
        support.server.getState().users.get(4).type = "banned";
        // The refused login confirms that the changed user type is in effect before the ban is
        // lifted.
        assertTrue(login("dave", "quiet44") instanceof String);
        final ProfilesActivity dave = openProfile("alice", "wonder1", "4", "dave");
        awaitText(dave, "Posts");
        // For a banned member, the menu offers item 55 to lift the ban instead of item 54 to ban.
        assertNull(shadowOf(dave).getOptionsMenu().findItem(54));
        assertNotNull("lift ban offered", shadowOf(dave).getOptionsMenu().findItem(55));
        shadowOf(dave).clickMenuItem(55);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(ForumTestSupport.await(() -> dave.getString(R.string.profiles_ban_lifted).equals(ShadowToast.getTextOfLatestToast()), 10000));

        // Item 57 toggles: its title reads ignore before the click and unignore after it.
        MenuItem ignore = shadowOf(dave).getOptionsMenu().findItem(57);
        assertEquals(dave.getString(R.string.profile_ignore_user), ignore.getTitle().toString());
        shadowOf(dave).clickMenuItem(57);
        // The server is polled until member 1 ignores member 4, so the request has completed
        // before the menu is rebuilt.
        assertTrue(ForumTestSupport.await(() -> ProfileApi.of(support.server.getState()).ignores(1, 4), 10000));
        // invalidateOptionsMenu makes the menu be built again, so the item's title reflects the
        // new ignore state.
        dave.invalidateOptionsMenu();
        assertEquals(dave.getString(R.string.profile_unignore_user), shadowOf(dave).getOptionsMenu().findItem(57).getTitle().toString());
        assertTrue("dave can log in again", login("dave", "quiet44") instanceof ForumStatus);
    }

    @Test
    public void publicProfileShowsForumAccountsFollowsAndOpensOne() throws Exception {
        // An account is signed in first; the Follow tap below acts for it, and the check expects
        // that account, under key 502, to follow 501, the profile opened here.
        assertTrue(signIn("erin", "north55"));
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // PublicProfilesActivity.start records its intent on the launcher's shadow, and the next
        // line builds the screen from that intent.
        PublicProfilesActivity.start(from, "501", null);
        ActivityController<PublicProfilesActivity> screen = Robolectric.buildActivity(PublicProfilesActivity.class,
                shadowOf(from).getNextStartedActivity()).setup();
        screens.add(screen);
        final PublicProfilesActivity alice = screen.get();
        assertTrue(ForumTestSupport.await(() -> ForumTestSupport.texts(alice).contains("Riverside Makers"), 10000));
        assertTrue(ForumTestSupport.texts(alice).contains("alice"));

        ViewGroup content = (ViewGroup) alice.findViewById(android.R.id.content);
        // The first Button under the content is the follow button.
        findFirst(content, Button.class).performClick();
        assertTrue(ForumTestSupport.await(() -> support.server.people().follows.containsKey(502)
                && support.server.people().follows.get(502).contains(501), 10000));
        ListView forums = (ListView) findFirst(content, ListView.class);
        // The row at position 1 is tapped; the started intent must open the forum profile of user
        // id "1" on FORUM_ID.
        forums.performItemClick(forums.getChildAt(1), 1, 1);
        Intent profile = shadowOf(alice).getNextStartedActivity();
        assertEquals(ProfilesActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("1", profile.getStringExtra("userid"));
        assertEquals(FORUM_ID, profile.getIntExtra("tapatalk_forum_id", 0));
    }

    /**
     * The class must match exactly, so a subclass of the wanted type does not count. The search is
     * depth-first in child order and returns null when nothing matches.
     */
    private static View findFirst(View view, Class<?> type) {
        if (type == view.getClass()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findFirst(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
