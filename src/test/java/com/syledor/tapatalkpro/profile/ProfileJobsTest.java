package com.syledor.tapatalkpro.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.syledor.tapatalkpro.ForumTestSupport;
import com.syledor.tapatalkpro.action.ForumCallback;
import com.syledor.tapatalkpro.action.ForumFetcher;
import com.syledor.tapatalkpro.action.ForumLoginTask;
import com.syledor.tapatalkpro.activity.forum.profile.BanUserActivity;
import com.syledor.tapatalkpro.activity.forum.profile.ProfilesActivity;
import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.follow.FollowListActivity;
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
import org.robolectric.shadows.ShadowToast;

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
    static final int FORUM_ID = 7;
    private ForumTestSupport support;
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        support = new ForumTestSupport();
    }

    @After
    public void tearDown() {
        for (ActivityController<?> opened : screens) {
            opened.pause().stop().destroy();
        }
        support.stop();
    }

    /** The forum as the app gets it from the forum directory (the stand-in), with the user's login. */
    private TapatalkForum forum(String user, String password) throws Exception {
        final TapatalkForum[] found = new TapatalkForum[1];
        new ForumFetcher(RuntimeEnvironment.getApplication()).fetchForum(String.valueOf(FORUM_ID), new ForumCallback() {
            public void onForumLoaded(TapatalkForum forum) {
                found[0] = forum;
            }
        });
        assertTrue(ForumTestSupport.await(new ForumTestSupport.Condition() {
            public boolean holds() {
                return found[0] != null;
            }
        }, 10000));
        found[0].setUserName(user);
        found[0].setUnEncodePassword(password, false);
        return found[0];
    }

    /** Signs in to the forum as the app does: the forum's status, or the reason the forum gave. */
    private Object login(String user, String password) throws Exception {
        final Object[] result = new Object[1];
        new ForumLoginTask(RuntimeEnvironment.getApplication(), forum(user, password)).login(false,
                new ForumLoginTask.LoginCallback() {
                    public void onLoginOk(Object forumStatus) {
                        result[0] = forumStatus;
                    }

                    public void onLoginError(String error) {
                        result[0] = String.valueOf(error);
                    }
                });
        ForumTestSupport.await(new ForumTestSupport.Condition() {
            public boolean holds() {
                return result[0] != null;
            }
        }, 15000);
        return result[0];
    }

    /** Signs in to the forum as the app does, then opens the member's profile with the intent the app builds. */
    private ProfilesActivity openProfile(String user, String password, String memberId, String memberName)
            throws Exception {
        assertTrue("logged in", login(user, password) instanceof ForumStatus);
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        new OpenForumProfileBuilder(from, FORUM_ID).setUserId(memberId).setUserName(memberName).open();
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(ProfilesActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<ProfilesActivity> screen = Robolectric.buildActivity(ProfilesActivity.class, intent).setup();
        screens.add(screen);
        return screen.get();
    }

    /** All rows of the profile list, as the user reads them scrolling down (laid out on one tall page). */
    static String profileTexts(ProfilesActivity profile) {
        RecyclerView list = (RecyclerView) profile.findViewById(R.id.profile_topic);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(40000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 40000);
        return ForumTestSupport.texts(list);
    }

    @Test
    public void memberProfileShowsTheirDataAndTopics() throws Exception {
        final ProfilesActivity profile = openProfile("alice", "wonder1", "2", "bob");
        ForumTestSupport.await(new ForumTestSupport.Condition() {
            public boolean holds() {
                return profileTexts(profile).contains("Dovetails by hand");
            }
        }, 15000);
        String shown = profileTexts(profile);
        assertTrue(shown, shown.contains("bob"));
        assertTrue(shown, shown.contains("Dovetails by hand"));
    }

    @Test
    public void followMemberFindThemInFollowingListThenUnfollow() throws Exception {
        ProfilesActivity own = openProfile("alice", "wonder1", "1", "alice");
        awaitText(own, "Recent topics");
        own.findViewById(R.id.profile_item_following_area).performClick();
        Intent followingList = shadowOf(own).getNextStartedActivity();
        assertEquals(FollowListActivity.class.getName(), followingList.getComponent().getClassName());

        ProfilesActivity bob = openProfile("alice", "wonder1", "2", "bob");
        awaitText(bob, "0\nFollowers");
        bob.findViewById(R.id.profile_iv_follow).performClick();
        awaitText(bob, "1\nFollowers");
        assertTrue(listShows(followingList, "bob"));

        bob.findViewById(R.id.profile_iv_follow).performClick();
        awaitText(bob, "0\nFollowers");
        // alice follows nobody now
        assertTrue(listShows(followingList, own.getString(R.string.follow_list_empty)));
    }

    /** Opens the list (again, while the change is still on its way to the server) until it shows the text. */
    private boolean listShows(Intent intent, final String text) throws Exception {
        for (int i = 0; i < 5; i++) {
            ActivityController<FollowListActivity> screen = Robolectric.buildActivity(FollowListActivity.class, intent).setup();
            screens.add(screen);
            final FollowListActivity list = screen.get();
            if (ForumTestSupport.await(new ForumTestSupport.Condition() {
                public boolean holds() {
                    return ForumTestSupport.texts(list).contains(text);
                }
            }, 1000)) {
                return true;
            }
        }
        return false;
    }

    private static void awaitText(final ProfilesActivity profile, final String text) throws Exception {
        ForumTestSupport.await(new ForumTestSupport.Condition() {
            public boolean holds() {
                return profileTexts(profile).contains(text);
            }
        }, 15000);
        String shown = profileTexts(profile);
        assertTrue(shown, shown.contains(text));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void changeOwnAvatarFromGallery() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        ProfilesActivity own = openProfile("carol", "singer3", "3", "carol");
        awaitText(own, "Recent topics");
        own.findViewById(R.id.profile_rv_avatar).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowActivity.IntentForResult pick = shadowOf(own).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());

        File picture = new File(own.getCacheDir(), "holiday.png");
        Bitmap bitmap = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(200, 40, 40));
        FileOutputStream out = new FileOutputStream(picture);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        shadowOf(own).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        final String success = own.getString(R.string.avatar_upload_success);
        assertTrue(ForumTestSupport.await(new ForumTestSupport.Condition() {
            public boolean holds() {
                return success.equals(ShadowToast.getTextOfLatestToast());
            }
        }, 15000));
        // the new avatar is served at the URL the forum now gives for carol, shrunk to the forum's limits
        String url = ProfileApi.of(support.server.getState()).avatarUrl(3);
        InputStream in = new URL(url).openStream();
        Bitmap served = BitmapFactory.decodeStream(in);
        in.close();
        assertEquals(150, served.getWidth());
        assertEquals(100, served.getHeight());
        int pixel = served.getPixel(75, 50);
        assertTrue(Color.red(pixel) > 180 && Color.green(pixel) < 70);
    }

    @Test
    public void moderatorBansMemberWhoThenCannotLogIn() throws Exception {
        assertTrue(login("dave", "quiet44") instanceof ForumStatus);
        ProfilesActivity dave = openProfile("alice", "wonder1", "4", "dave");
        awaitText(dave, "Posts");
        assertNotNull("ban offered", shadowOf(dave).getOptionsMenu().findItem(54));
        shadowOf(dave).clickMenuItem(54);
        Intent intent = shadowOf(dave).getNextStartedActivity();
        assertEquals(BanUserActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<BanUserActivity> screen = Robolectric.buildActivity(BanUserActivity.class, intent).setup();
        screens.add(screen);
        final BanUserActivity ban = screen.get();
        ViewGroup form = (ViewGroup) ((ViewGroup) ban.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) findFirst(form, EditText.class)).setText("Spam in every subforum");
        findFirst(form, Button.class).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast(), ForumTestSupport.await(new ForumTestSupport.Condition() {
            public boolean holds() {
                return ban.isFinishing();
            }
        }, 15000));

        Object refused = login("dave", "quiet44");
        assertTrue(String.valueOf(refused), refused instanceof String);
    }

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
