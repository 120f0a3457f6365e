package com.syledor.tapatalkpro.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.syledor.tapatalkpro.ForumTestSupport;
import com.syledor.tapatalkpro.activity.directory.ics.MyActiveActivity;
import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.forum.conversation.ForumStatusCache;
import com.syledor.tapatalkpro.ics.slidingMenu.SlidingMenuActivity;
import com.syledor.tools.SyledorGalleryActivity;
import com.syledor.tools.gallery.GalleryItemView2;
import com.syledor.tools.uploadservice.FileUploadCallback;
import com.syledor.tools.uploadservice.UploadManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import stubserver.ForumApi;

/** Alice posts files on the stand-in: her photos grid and the gallery show the image; a download of an attachment ends in a done notification. */
@RunWith(RobolectricTestRunner.class)
public class MyPhotosAndDownloadTest {

    private ForumTestSupport support;
    private final Context context = RuntimeEnvironment.getApplication();
    private SlidingMenuActivity home;

    @Before
    public void setUp() throws Exception {
        support = new ForumTestSupport();
        home = support.openForum(support.forum("alice", "wonder1")).get();
        assertTrue(ForumTestSupport.await(() -> {
            ForumStatus status = ForumStatusCache.getInstance().getStatus(ForumTestSupport.FORUM_ID);
            return status != null && status.isLogin() && status.getUrl().startsWith(support.server.getUrl()); // not a session left by an earlier test
        }, 30000));
    }

    @After
    public void tearDown() {
        support.stop();
    }

    /** Uploads the file with the app's uploader (alice's forum session) and posts it in topic 45 ("Shellac mixing ratios"). */
    private void postWithAttachment(File file) throws Exception {
        final String[] id = new String[1];
        new UploadManager(context, ForumStatusCache.getInstance().getStatus(ForumTestSupport.FORUM_ID)).uploadFile(file, "2", "",
                new FileUploadCallback() {
                    @Override
                    public void onResponse(String answer, String attachmentId) {
                        id[0] = attachmentId;
                    }

                    @Override
                    public void onFailure(UploadManager.FailType type, String message) {
                        id[0] = "failed: " + message;
                    }

                    @Override
                    public void onFinish() {
                    }
                });
        assertTrue(ForumTestSupport.await(() -> id[0] != null, 10000));
        ForumApi api = new ForumApi(support.server.getState());
        ForumApi.Call alice = new ForumApi.Call();
        api.call("login", new Object[]{"alice".getBytes(), "wonder1".getBytes()}, alice);
        api.call("reply_post", new Object[]{"2", "45", "Re".getBytes(), "Here it is.".getBytes(), new Object[]{id[0]}}, alice);
    }

    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Scrolls the lists under root to their last row (the user scrolls down); true once there are rows. */
    private static boolean scrollToEnd(View root) {
        boolean any = false;
        if (root instanceof RecyclerView && ((RecyclerView) root).getAdapter() != null && ((RecyclerView) root).getAdapter().getItemCount() > 0) {
            ((RecyclerView) root).scrollToPosition(((RecyclerView) root).getAdapter().getItemCount() - 1);
            any = true;
        } else if (root instanceof android.widget.ListView && ((android.widget.ListView) root).getCount() > 0) {
            ((android.widget.ListView) root).setSelection(((android.widget.ListView) root).getCount() - 1);
            any = true;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            any |= scrollToEnd(((ViewGroup) root).getChildAt(i));
        }
        return any;
    }

    /** A visible image view under root showing a picture. */
    private static boolean showsPicture(View root) {
        if (root.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (root instanceof ImageView && ((ImageView) root).getDrawable() != null
                && ((ImageView) root).getDrawable().getIntrinsicWidth() > 1) {
            return true;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            if (showsPicture(((ViewGroup) root).getChildAt(i))) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void postedImageIsInMyPhotosAndOpensInTheGallery() throws Exception {
        File png = new File(context.getCacheDir(), "bench.png");
        Bitmap bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        postWithAttachment(png);

        MyActiveActivity.openPhotos(home, ForumTestSupport.FORUM_ID, "1");
        MyActiveActivity photos = Robolectric.buildActivity(MyActiveActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        RecyclerView grid = find(photos.getWindow().getDecorView(), RecyclerView.class);
        assertTrue(ForumTestSupport.await(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 1
                && grid.getChildCount() == 1 && showsPicture(grid.getChildAt(0)), 10000));

        grid.getChildAt(0).findViewById(com.syledor.tapatalksdnmcharge.activity.R.id.myphotos_item_image).performClick();
        Intent open = shadowOf(photos).getNextStartedActivity();
        assertEquals(SyledorGalleryActivity.class.getName(), open.getComponent().getClassName());
        Activity gallery = Robolectric.buildActivity(SyledorGalleryActivity.class, open).setup().get();
        assertTrue(ForumTestSupport.await(() -> find(gallery.getWindow().getDecorView(), GalleryItemView2.class) != null
                && showsPicture(find(gallery.getWindow().getDecorView(), GalleryItemView2.class)), 10000));
        assertTrue(ForumTestSupport.texts(gallery).contains("1 / 1"));
    }

    @Test
    public void attachmentDownloadsFromTheStandInAndTheDoneNotificationOpensTheFile() throws Exception {
        File notes = new File(context.getCacheDir(), "cutlist.txt");
        Files.write(notes.toPath(), "Top: 8 boards of ash, 2000 x 120 x 50".getBytes("UTF-8"));
        postWithAttachment(notes);
        // the user opens the thread from the forum home and taps the attachment under the post
        assertTrue(ForumTestSupport.await(() -> MyHistoryTest.tap(home.getWindow().getDecorView(), "Shellac mixing ratios"), 10000));
        Activity thread = Robolectric.buildActivity(com.syledor.tapatalkpro.forum.thread.ThreadActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        assertTrue(ForumTestSupport.await(() -> scrollToEnd(thread.getWindow().getDecorView())
                && MyHistoryTest.tap(thread.getWindow().getDecorView(), "cutlist.txt"), 10000));

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(ForumTestSupport.await(() -> manager.getActiveNotifications().length == 1
                && "cutlist.txt".equals(String.valueOf(shadowOf(manager).getAllNotifications().get(0).extras.getCharSequence(Notification.EXTRA_TITLE)))
                && (shadowOf(manager).getAllNotifications().get(0).flags & Notification.FLAG_ONGOING_EVENT) == 0, 10000));
        Notification done = shadowOf(manager).getAllNotifications().get(0);
        assertEquals(context.getString(com.syledor.tapatalksdnmcharge.activity.R.string.download_successful),
                String.valueOf(done.extras.getCharSequence(Notification.EXTRA_TEXT)));
        assertTrue(ForumTestSupport.texts(thread).contains("Saved"));
        Intent open = shadowOf(done.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("text/plain", open.getType());
        // the file the stand-in served, read through the uri handed to the viewer
        // (left open: closing a provider stream needs java.io opened to the sandbox on this JDK)
        java.util.Scanner in = new java.util.Scanner(context.getContentResolver().openInputStream(open.getData()), "UTF-8");
        assertEquals("Top: 8 boards of ash, 2000 x 120 x 50", in.useDelimiter("\\A").next());
    }
}
