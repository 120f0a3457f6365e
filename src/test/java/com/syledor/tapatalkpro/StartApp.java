/*
 * Starts a StubServer on a free port, points ForumRequestBuilder's base URL at it, and launches
 * AccountEntryActivity under Robolectric with native graphics. start then runs the main looper
 * until a dialog shows and gathers the visible texts of the activity and the dialog. It renders
 * both into a PNG and asserts that the texts include the invalid-licence string. main runs the
 * same test through JUnitCore so it can also be started as a program.
 */
package com.syledor.tapatalkpro;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syledor.tapatalkpro.activity.directory.ics.AccountEntryActivity;
import com.syledor.tapatalksdnmcharge.activity.R;
import com.syledor.tools.request.ForumRequestBuilder;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import stubserver.StubServer;

/**
 * The app's start: brings up the stand-in server, points the web-services base URL at it,
 * launches the launcher under Robolectric, prints the texts on screen (dialogs included) and saves
 * a screenshot (target/start-screen.png, or -Dstart.screenshot=path). The licence stand-in
 * refuses, so the start ends at the invalid-licence dialog.
 * Run: mvn -B test -Dtest=StartApp (not a test of its own: the name keeps it out of the suite).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    /**
     * The exit code is 0 only when every test in StartApp passed, and 1 otherwise, so a calling
     * script can check the result.
     */
    public static void main(String[] args) {
        System.exit(JUnitCore.runClasses(StartApp.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        // Port 0 lets the server take any free port, so later steps must use the URL read back
        // with getUrl rather than a fixed address.
        StubServer server = StubServer.start(0);
        try {
            // This has to happen before the activity is built, or the launcher's first requests
            // would not reach this server.
            ForumRequestBuilder.setBaseUrl(RuntimeEnvironment.getApplication(), server.getUrl());
            System.out.println("Stand-in server: " + server.getUrl());
            Activity activity = Robolectric.buildActivity(AccountEntryActivity.class).setup().get();
            // Waits up to 20 seconds. Null means no dialog showed, and the text check below can
            // then pass only if the invalid-licence text is on the activity itself.
            Dialog dialog = awaitDialog(20000);
            StringBuilder texts = new StringBuilder();
            collectTexts(activity.getWindow().getDecorView(), texts);
            // The dialog has its own window, so its views are not under the activity's decor view
            // and are collected separately after a marker line.
            if (dialog != null) {
                texts.append("-- dialog --\n");
                collectTexts(dialog.getWindow().getDecorView(), texts);
            }
            System.out.print("On screen:\n" + texts);
            // A relative path resolves against the working directory.
            File png = new File(System.getProperty("start.screenshot", "target/start-screen.png"));
            screenshot(activity, dialog, png);
            System.out.println("Screenshot: " + png.getAbsolutePath());
            // The test's result rests only on this text check. The screenshot is written first, so
            // the image exists even when the check fails.
            assertTrue("the start ends at the invalid-licence dialog",
                    texts.toString().contains(activity.getString(R.string.byo_invalid_license)));
        } finally {
            // Stopping in finally frees the port even when setup or the assertion throws.
            server.stop();
        }
    }

    /** Runs the main looper until a dialog shows (the licence answer arrives from another thread). */
    private static Dialog awaitDialog(long timeoutMs) throws InterruptedException {
        // This is a wall-clock deadline. Each pass idles the main looper so posted callbacks run,
        // then sleeps 20 ms to give the background thread time to answer.
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            // The latest dialog may already be dismissed, hence the isShowing check.
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                return dialog;
            }
            Thread.sleep(20);
        }
        return null;
    }

    private static void collectTexts(View view, StringBuilder out) {
        // A hidden or gone view is skipped together with all its descendants, so the output lists
        // only what is visible.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty TextViews are left out, which keeps blank lines out of the listing.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** The screen, dimmed under the dialog drawn in its middle, as the device shows it. */
    private static void screenshot(Activity activity, Dialog dialog, File png) throws Exception {
        View screen = activity.getWindow().getDecorView();
        // The decor view may not have been laid out under Robolectric. A zero size falls back to
        // 480 by 800 so the bitmap still has an area to draw on.
        int width = screen.getWidth() > 0 ? screen.getWidth() : 480;
        int height = screen.getHeight() > 0 ? screen.getHeight() : 800;
        layOut(screen, width, height, View.MeasureSpec.EXACTLY);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The canvas is painted white first, so transparent parts of the window do not come out
        // black in the PNG.
        canvas.drawColor(Color.WHITE);
        screen.draw(canvas);
        if (dialog != null) {
            // This covers the whole drawn screen with black at alpha 0x99, which gives the dimmed
            // look.
            canvas.drawColor(0x99000000);
            View window = dialog.getWindow().getDecorView();
            if (window.getWidth() == 0) {
                // An unmeasured dialog gets exactly 9/10 of the screen width and at most its
                // height. For 480 by 800 that is 432 wide and up to 800 tall.
                layOut(window, width * 9 / 10, height, View.MeasureSpec.AT_MOST);
            }
            canvas.save();
            // Centres the dialog: 480 wide against 432 gives an offset of (480 - 432) / 2 = 24 px.
            // save and restore keep the translation to this one draw.
            canvas.translate((width - window.getWidth()) / 2f, (height - window.getHeight()) / 2f);
            window.draw(canvas);
            canvas.restore();
        }
        // getAbsoluteFile makes getParentFile non-null even for a bare file name, so mkdirs can
        // create the folder.
        png.getAbsoluteFile().getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void layOut(View view, int width, int height, int mode) {
        // A view that already has a positive width and height keeps its layout. Only unlaid views
        // are measured here.
        if (view.getWidth() > 0 && view.getHeight() > 0) {
            return;
        }
        // The width is always measured EXACTLY and only the height takes mode. With AT_MOST a
        // dialog may come out shorter than the given height, while the screen fills it.
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, mode));
        // The view is laid out at 0,0. Its place on the canvas comes from the caller's translate.
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
    }
}
