/*
 * Tests the photo grid, the gallery, the full-screen avatar and attachment downloads against the
 * local forum server. setUp opens the forum home signed in and waits for the cached login. Each
 * test then puts content on the server: either it uploads a file with the app's UploadManager and
 * replies with it through ForumApi, or it registers extra handlers on the server that serve
 * generated PNGs. The screens are driven as a user would, reusing MyHistoryTest's read,
 * ownProfile, pick and tap helpers. Results are checked through Robolectric's shadows of the
 * started intents, the download manager and the notification manager. find here is also used by
 * MyHistoryTest.
 */
package com.syledor.tapatalkpro.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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

/**
 * Alice posts files on the stand-in: her photos grid and the gallery show the image; a picture in a post and a
 * member's avatar open full screen; a download of an attachment ends in a done notification.
 */
@RunWith(RobolectricTestRunner.class)
public class MyPhotosAndDownloadTest {

    /**
     * Created in setUp and stopped in tearDown around every test.
     */
    private ForumTestSupport support;
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * A fresh forum home for each test; tests start their threads from it.
     */
    private SlidingMenuActivity home;

    @Before
    public void setUp() throws Exception {
        support = new ForumTestSupport();
        home = support.openForum(support.forum("alice", "wonder1")).get();
        // Setup blocks for up to 30 seconds, so every test begins with a logged-in status for this
        // server's URL.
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
        // Set by either callback: the attachment id on success, or text starting "failed: ". The
        // await below only checks that it was set.
        final String[] id = new String[1];
        // Uploads with the cached status of the logged-in forum, so the app's own session carries
        // the file.
        new UploadManager(context, ForumStatusCache.getInstance().getStatus(ForumTestSupport.FORUM_ID)).uploadFile(file, file.getName(), "2", "",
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
        // Waits up to 10 seconds for either callback to fill in the result.
        assertTrue(ForumTestSupport.await(() -> id[0] != null, 10000));
        // The reply is posted straight into the server's state through ForumApi. The Call logs in
        // first, so the reply is made as that account.
        ForumApi api = new ForumApi(support.server.getState());
        ForumApi.Call alice = new ForumApi.Call();
        api.call("login", new Object[]{"alice".getBytes(), "wonder1".getBytes()}, alice);
        // Arguments are positional: the same "2" as the upload, topic "45", the title and body as
        // bytes, then an array holding the attachment id.
        api.call("reply_post", new Object[]{"2", "45", "Re".getBytes(), "Here it is.".getBytes(), new Object[]{id[0]}}, alice);
    }

    /**
     * The root itself counts when it matches; otherwise children are searched in order, depth
     * first, and the first match wins; null when nothing matches.
     */
    static <T extends View> T find(View root, Class<T> type) {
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

    /** Scrolls the screen's list row by row (the user scrolls down) until the condition holds. */
    private static boolean scrollUntil(Activity screen, ForumTestSupport.Condition found) throws Exception {
        // Each poll walks every adapter position, scrolling to it and idling the main looper so
        // the rows that scroll binds exist before the condition is checked. It returns true at the
        // first position where the condition holds; otherwise the next poll starts again from row
        // 0, until 10 seconds pass.
        return ForumTestSupport.await(() -> {
            RecyclerView list = find(screen.getWindow().getDecorView(), RecyclerView.class);
            for (int row = 0; list != null && list.getAdapter() != null && row < list.getAdapter().getItemCount(); row++) {
                list.scrollToPosition(row);
                shadowOf(android.os.Looper.getMainLooper()).idle();
                if (found.holds()) {
                    return true;
                }
            }
            return false;
        }, 10000);
    }

    /** A visible image view under root showing a picture. */
    private static boolean showsPicture(View root) {
        // A hidden view cannot show a picture to the user, so its whole subtree is skipped.
        if (root.getVisibility() != View.VISIBLE) {
            return false;
        }
        // The drawable must be at least 2 pixels wide, so a drawable with no intrinsic size (-1)
        // or a single pixel does not count as a picture.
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
        // A 60 × 40 solid red PNG written to the app's cache directory.
        File png = new File(context.getCacheDir(), "bench.png");
        Bitmap bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Uploaded and posted in the thread before any screen is opened.
        postWithAttachment(png);

        // My photos, from the own profile's menu (opened at alice's name in the thread)
        Activity thread = MyHistoryTest.read(home, "Shellac mixing ratios", "What cut do you use");
        // The profile is reached from the account name in a thread, so the thread is opened first;
        // item 4 of the own profile's menu starts the photos page.
        MyActiveActivity photos = MyHistoryTest.pick(MyHistoryTest.ownProfile(thread, "alice"), 4, MyActiveActivity.class).get();
        RecyclerView grid = find(photos.getWindow().getDecorView(), RecyclerView.class);
        // Exactly one item in the adapter and one laid-out cell, whose image shows a real picture.
        assertTrue(ForumTestSupport.await(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 1
                && grid.getChildCount() == 1 && showsPicture(grid.getChildAt(0)), 10000));

        // The click goes to the image view inside the cell, not to the cell itself.
        grid.getChildAt(0).findViewById(com.syledor.tapatalksdnmcharge.activity.R.id.myphotos_item_image).performClick();
        Intent open = shadowOf(photos).getNextStartedActivity();
        assertEquals(SyledorGalleryActivity.class.getName(), open.getComponent().getClassName());
        Activity gallery = Robolectric.buildActivity(SyledorGalleryActivity.class, open).setup().get();
        assertTrue(ForumTestSupport.await(() -> find(gallery.getWindow().getDecorView(), GalleryItemView2.class) != null
                && showsPicture(find(gallery.getWindow().getDecorView(), GalleryItemView2.class)), 10000));
        // The gallery's position label must read first of one image.
        assertTrue(ForumTestSupport.texts(gallery).contains("1 / 1"));
    }

    @Test
    public void attachedFileIsInMyAttachmentsAndATapDownloadsIt() throws Exception {
        File notes = new File(context.getCacheDir(), "cutlist.txt");
        // A small text file, written as UTF-8, whose content is compared after the download.
        Files.write(notes.toPath(), "Top: 8 boards of ash".getBytes("UTF-8"));
        postWithAttachment(notes);
        Activity thread = MyHistoryTest.read(home, "Shellac mixing ratios", "What cut do you use");
        // Item 5 of the own profile's menu starts the attachments page.
        MyActiveActivity files = MyHistoryTest.pick(MyHistoryTest.ownProfile(thread, "alice"), 5, MyActiveActivity.class).get();
        assertTrue(ForumTestSupport.await(() -> MyHistoryTest.tap(files.getWindow().getDecorView(), "cutlist.txt"), 10000));
        // the tap hands the system's download manager the file as the stand-in serves it
        android.app.DownloadManager downloads = (android.app.DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // Exactly one request is recorded by the shadow of the system download manager.
        assertEquals(1, shadowOf(downloads).getRequestCount());
        // The request's URI is opened directly, to check that the server returns exactly the
        // uploaded text.
        java.net.URL served = new java.net.URL(shadowOf(shadowOf(downloads).getRequest(0)).getUri().toString());
        assertEquals("Top: 8 boards of ash", new java.util.Scanner(served.openStream(), "UTF-8").useDelimiter("\\A").next());
    }

    /** A PNG of w x h in one colour. */
    private static byte[] png(int w, int h, int color) {
        // Builds a w × h bitmap filled with one colour.
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        // Compressed into memory at quality 100; PNG is lossless, so the pixels stay the same.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** The visible image view under root that reacts to a tap and shows a picture w pixels wide. */
    private static ImageView tappablePicture(View root, int w) {
        // Hidden subtrees are skipped, as in showsPicture.
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        // The picture is matched by exact intrinsic width, which tells the 120-pixel posted image
        // from the 50-pixel avatar. The view must also have a click listener.
        if (root instanceof ImageView && root.hasOnClickListeners() && ((ImageView) root).getDrawable() != null
                && ((ImageView) root).getDrawable().getIntrinsicWidth() == w) {
            return (ImageView) root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            ImageView found = tappablePicture(((ViewGroup) root).getChildAt(i), w);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void pictureInAPostAndAnAuthorsAvatarOpenFullScreen() throws Exception {
        // A 120 × 80 blue picture; its width is how the test finds it in the thread.
        final byte[] picture = png(120, 80, Color.BLUE);
        // Every path under /pics/ is answered with this same picture, sent with its length as the
        // content length.
        support.server.addContext("/pics/", exchange -> {
            exchange.getResponseHeaders().set("Content-Type", "image/png");
            exchange.sendResponseHeaders(200, picture.length);
            exchange.getResponseBody().write(picture);
            exchange.close();
        });
        String url = support.server.getUrl() + "/pics/plane.png";
        ForumApi api = new ForumApi(support.server.getState());
        ForumApi.Call alice = new ForumApi.Call();
        api.call("login", new Object[]{"alice".getBytes(), "wonder1".getBytes()}, alice);
        // The body embeds the picture's URL in [img] tags; no attachment array is passed this
        // time.
        api.call("reply_post", new Object[]{"2", "45", "Re".getBytes(), ("My plane: [img]" + url + "[/img]").getBytes()}, alice);
        ForumApi.Call carol = new ForumApi.Call();
        api.call("login", new Object[]{"carol".getBytes(), "singer3".getBytes()}, carol);
        // A second account logs in and uploads a 50 × 50 green PNG as its avatar.
        api.call("upload_avatar", new Object[]{png(50, 50, Color.GREEN)}, carol);

        assertTrue(ForumTestSupport.await(() -> MyHistoryTest.tap(home.getWindow().getDecorView(), "Shellac mixing ratios"), 10000));
        // The thread is built from the intent the title tap recorded on the home screen.
        Activity thread = Robolectric.buildActivity(com.syledor.tapatalkpro.forum.thread.ThreadActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        // the user scrolls down the page to the picture in alice's reply
        ImageView[] shown = new ImageView[1];
        // The assignment inside the condition keeps the found view, so it can be clicked after the
        // scroll.
        assertTrue(scrollUntil(thread, () -> (shown[0] = tappablePicture(thread.getWindow().getDecorView(), 120)) != null));
        shown[0].performClick();
        Intent open = shadowOf(thread).getNextStartedActivity();
        assertEquals(SyledorGalleryActivity.class.getName(), open.getComponent().getClassName());
        Activity gallery = Robolectric.buildActivity(SyledorGalleryActivity.class, open).setup().get();
        // The gallery must show a picture in its item view.
        assertTrue(ForumTestSupport.await(() -> showsPicture(find(gallery.getWindow().getDecorView(), GalleryItemView2.class)), 10000));
        // The gallery must also show its position label for a single image.
        assertTrue(ForumTestSupport.texts(gallery).contains("1 / 1"));
        // the post still shows its picture whole (the gallery's preview must not recycle the loader's cached bitmap)
        assertFalse(((android.graphics.drawable.BitmapDrawable) shown[0].getDrawable()).getBitmap().isRecycled());

        // carol's avatar, from her profile opened at her name on the first post
        ((RecyclerView) find(thread.getWindow().getDecorView(), RecyclerView.class)).scrollToPosition(0);
        // The thread is first scrolled back to the top, so the first post's author name is laid
        // out and can be tapped.
        assertTrue(ForumTestSupport.await(() -> MyHistoryTest.tap(thread.getWindow().getDecorView(), "carol"), 10000));
        org.robolectric.android.controller.ActivityController<?> profileScreen = Robolectric.buildActivity(
                com.syledor.tapatalkpro.activity.forum.profile.ProfilesActivity.class, shadowOf(thread).getNextStartedActivity()).setup();
        Activity profile = (Activity) profileScreen.get();
        assertTrue(ForumTestSupport.await(() -> {
            // Looked up and clicked on every poll until a screen is started; performClick returns
            // true only when a click listener ran.
            View avatar = profile.findViewById(com.syledor.tapatalksdnmcharge.activity.R.id.profile_rv_avatar);
            return avatar != null && avatar.performClick() // opens nothing until the member's avatar url is loaded
                    && shadowOf(profile).peekNextStartedActivity() != null;
        }, 10000));
        Intent full = shadowOf(profile).getNextStartedActivity();
        assertEquals(com.syledor.tapatalkpro.activity.forum.profile.ImageViewFullScreenActivity.class.getName(), full.getComponent().getClassName());
        // The full-screen viewer is built from the intent the avatar click recorded.
        Activity viewer = Robolectric.buildActivity(com.syledor.tapatalkpro.activity.forum.profile.ImageViewFullScreenActivity.class, full).setup().get();
        // her 50 x 50 avatar (a tap on it closes the viewer)
        assertTrue(ForumTestSupport.await(() -> tappablePicture(viewer.getWindow().getDecorView(), 50) != null, 10000));
        profileScreen.pause().stop().destroy(); // its event-bus subscriptions go with it
    }

    @Test
    public void galleryShowsThePreviewThenTheOriginalAndKeepsThePreviewWhenTheOriginalFails() throws Exception {
        // A 30 × 20 red preview and a 120 × 80 blue original; their widths tell which one is on
        // screen.
        final byte[] thumb = png(30, 20, Color.RED);
        final byte[] original = png(120, 80, Color.BLUE);
        // Holds back the original's response until it is released, so the preview-only state can
        // be observed first.
        final java.util.concurrent.CountDownLatch originalMayCome = new java.util.concurrent.CountDownLatch(1);
        support.server.addContext("/pics/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            try {
                // The server's request thread blocks here until countDown; an interrupt restores
                // the flag and the request is still answered.
                if (path.endsWith("original.png")) {
                    originalMayCome.await();
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            // Both preview URLs end in thumb.png, because getPath leaves out the query string.
            // original.png gets the original, and anything else, such as missing.png, gets no
            // body.
            byte[] body = path.endsWith("thumb.png") ? thumb : path.endsWith("original.png") ? original : null;
            // Content length -1 sends the 404 with no body.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) {
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        String pics = support.server.getUrl() + "/pics/";
        // Two pages. The first has a working original and preview; the second has a preview that
        // loads and an original that answers 404. The "?a" and "?b" queries make the two preview
        // URLs differ, while the server answers both the same.
        Intent intent = new Intent(context, SyledorGalleryActivity.class)
                .putExtra("data", new java.util.ArrayList<>(java.util.Arrays.asList(pics + "original.png", pics + "missing.png")))
                .putExtra(SyledorGalleryActivity.EXTRA_THUMBS, new java.util.ArrayList<>(java.util.Arrays.asList(pics + "thumb.png?a", pics + "thumb.png?b")));
        Activity gallery = Robolectric.buildActivity(SyledorGalleryActivity.class, intent).setup().get();
        android.support.v4.view.ViewPager pager = find(gallery.getWindow().getDecorView(), android.support.v4.view.ViewPager.class);
        // Waits until the pager holds both pages as child views.
        assertTrue(ForumTestSupport.await(() -> pager.getChildCount() == 2, 5000));
        // Child 0 and child 1 are taken as the first and second pages.
        View first = pager.getChildAt(0);
        View second = pager.getChildAt(1);
        ImageView preview = first.findViewById(com.syledor.tapatalksdnmcharge.activity.R.id.gif_view);
        ImageView photo = first.findViewById(com.syledor.tapatalksdnmcharge.activity.R.id.photo);
        View spinner = first.findViewById(com.syledor.tapatalksdnmcharge.activity.R.id.progress);
        // the preview shows while the original is on its way
        assertTrue(ForumTestSupport.await(() -> preview.getVisibility() == View.VISIBLE && preview.getDrawable() != null
                && spinner.getVisibility() == View.VISIBLE, 10000));
        // Checked only after the preview is seen, while the original is still held back.
        assertTrue(photo.getVisibility() != View.VISIBLE);
        // Releases the original's response.
        originalMayCome.countDown();
        assertTrue(ForumTestSupport.await(() -> {
            // Advances the main looper's clock by 300 ms on every poll, so delayed tasks posted by
            // the gallery get to run.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
            // The original is recognised by its 120-pixel width; both the preview and the spinner
            // must then be GONE.
            return photo.getVisibility() == View.VISIBLE && photo.getDrawable() != null
                    && photo.getDrawable().getIntrinsicWidth() == 120 && preview.getVisibility() == View.GONE
                    && spinner.getVisibility() == View.GONE;
        }, 10000));
        // an original that can't be had: the preview stays, with no spinner and no broken-image icon
        ImageView kept = second.findViewById(com.syledor.tapatalksdnmcharge.activity.R.id.gif_view);
        View secondSpinner = second.findViewById(com.syledor.tapatalksdnmcharge.activity.R.id.progress);
        // On the second page the preview must stay a loaded BitmapDrawable and the spinner must be
        // gone.
        assertTrue(ForumTestSupport.await(() -> kept.getDrawable() instanceof android.graphics.drawable.BitmapDrawable
                && secondSpinner.getVisibility() == View.GONE, 10000));
        assertTrue(kept.getVisibility() == View.VISIBLE);
    }

    @Test
    public void attachmentDownloadsFromTheStandInAndTheDoneNotificationOpensTheFile() throws Exception {
        File notes = new File(context.getCacheDir(), "cutlist.txt");
        // The text later read back through the viewer's URI must match this exactly.
        Files.write(notes.toPath(), "Top: 8 boards of ash, 2000 x 120 x 50".getBytes("UTF-8"));
        postWithAttachment(notes);
        // the user opens the thread from the forum home and taps the attachment under the post
        assertTrue(ForumTestSupport.await(() -> MyHistoryTest.tap(home.getWindow().getDecorView(), "Shellac mixing ratios"), 10000));
        // The thread is built from the intent the title tap recorded on the home screen.
        Activity thread = Robolectric.buildActivity(com.syledor.tapatalkpro.forum.thread.ThreadActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        // Scrolls row by row until the file name is laid out and the tap on it succeeds.
        assertTrue(scrollUntil(thread, () -> MyHistoryTest.tap(thread.getWindow().getDecorView(), "cutlist.txt")));

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one active notification, titled with the file name and without the ongoing flag,
        // shows the download has finished rather than still running.
        assertTrue(ForumTestSupport.await(() -> manager.getActiveNotifications().length == 1
                && "cutlist.txt".equals(String.valueOf(shadowOf(manager).getAllNotifications().get(0).extras.getCharSequence(Notification.EXTRA_TITLE)))
                && (shadowOf(manager).getAllNotifications().get(0).flags & Notification.FLAG_ONGOING_EVENT) == 0, 10000));
        Notification done = shadowOf(manager).getAllNotifications().get(0);
        // The notification's text must be the app's download_successful string.
        assertEquals(context.getString(com.syledor.tapatalksdnmcharge.activity.R.string.download_successful),
                String.valueOf(done.extras.getCharSequence(Notification.EXTRA_TEXT)));
        // The thread screen must also show "Saved".
        assertTrue(ForumTestSupport.texts(thread).contains("Saved"));
        // The intent inside the notification's PendingIntent, recovered through its shadow, must
        // be ACTION_VIEW with the text/plain type.
        Intent open = shadowOf(done.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("text/plain", open.getType());
        // the file the stand-in served, read through the uri handed to the viewer
        // (left open: closing a provider stream needs java.io opened to the sandbox on this JDK)
        java.util.Scanner in = new java.util.Scanner(context.getContentResolver().openInputStream(open.getData()), "UTF-8");
        // Reading through the content resolver must give back exactly the text that was uploaded.
        assertEquals("Top: 8 boards of ash, 2000 x 120 x 50", in.useDelimiter("\\A").next());
    }

    @Test
    public void anAttachmentKeptOnAnotherHostIsFetchedWithoutTheForumsCookies() throws Exception {
        // the file's link names another host, which notes the cookies each request carries. It answers
        // 404, so no download finishes here: the file provider would keep this test's folder for the next.
        java.util.List<String> cookies = new java.util.concurrent.CopyOnWriteArrayList<String>();
        // A second local HTTP server on a free port (port 0); a backlog of 0 uses the system
        // default.
        com.sun.net.httpserver.HttpServer elsewhere = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("localhost", 0), 0);
        elsewhere.createContext("/", exchange -> {
            // String.valueOf turns a missing Cookie header into the text "null", which the
            // assertion below expects.
            cookies.add(String.valueOf(exchange.getRequestHeaders().getFirst("Cookie")));
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        // Started before the upload, so it is listening by the time the tap fetches the link.
        elsewhere.start();
        try {
            File notes = new File(context.getCacheDir(), "cutlist.txt");
            Files.write(notes.toPath(), "Top: ash".getBytes("UTF-8"));
            postWithAttachment(notes);
            // The server state is locked while every attachment's URL is rewritten to point at the
            // second host.
            synchronized (support.server.getState()) {
                for (stubserver.ForumState.Attachment a : support.server.getState().attachments.values()) {
                    a.url = "http://localhost:" + elsewhere.getAddress().getPort() + "/cutlist.txt";
                }
            }
            assertTrue(ForumTestSupport.await(() -> MyHistoryTest.tap(home.getWindow().getDecorView(), "Shellac mixing ratios"), 10000));
            Activity thread = Robolectric.buildActivity(com.syledor.tapatalkpro.forum.thread.ThreadActivity.class,
                    shadowOf(home).getNextStartedActivity()).setup().get();
            assertTrue(scrollUntil(thread, () -> MyHistoryTest.tap(thread.getWindow().getDecorView(), "cutlist.txt")));
            // Waits until the second host has recorded at least one request.
            assertTrue(ForumTestSupport.await(() -> !cookies.isEmpty(), 10000));
            // The first request to the other host must have carried no Cookie header at all.
            assertEquals("null", cookies.get(0));
        } finally {
            // stop(0) shuts down at once, and sits in finally so the port is released even when an
            // assertion fails.
            elsewhere.stop(0);
        }
    }
}
