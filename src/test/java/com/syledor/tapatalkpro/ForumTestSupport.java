package com.syledor.tapatalkpro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syledor.tapatalkpro.action.RebrandingConfigFetcher;
import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.forum.conversation.ForumStatusCache;
import com.syledor.tapatalkpro.ics.slidingMenu.SlidingMenuActivity;
import com.syledor.tools.request.ForumRequestBuilder;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubServer;

/**
 * What the job tests share: the forum stand-in started in-process on a free port, the web-services
 * base URL pointed at it, and the forum home opened the way ByoManager.openForum opens it once the
 * licence check has passed (SlidingMenuActivity with the forum in its intent).
 */
public final class ForumTestSupport {
    public static final int FORUM_ID = 7;

    public final StubServer server;

    public ForumTestSupport() throws Exception {
        server = StubServer.start(0);
        ForumRequestBuilder.setBaseUrl(RuntimeEnvironment.getApplication(), server.getUrl());
        // the process-wide forum statuses an earlier test left point at its stopped stand-in
        java.lang.reflect.Field statuses = ForumStatusCache.class.getDeclaredField("cache");
        statuses.setAccessible(true);
        ((android.util.SparseArray<?>) statuses.get(ForumStatusCache.getInstance())).clear();
        // and the screens an earlier test left open no longer listen for this test's events
        for (String name : new String[] {"subscriptionsByEventType", "typesBySubscriber", "stickyEvents"}) {
            java.lang.reflect.Field field = org.greenrobot.eventbus.EventBus.class.getDeclaredField(name);
            field.setAccessible(true);
            ((java.util.Map<?, ?>) field.get(org.greenrobot.eventbus.EventBus.getDefault())).clear();
        }
    }

    public void stop() {
        server.stop();
    }

    /**
     * The forum as the licence server describes it to ByoManager.openForum, with the user's sign-in
     * added; user and password may be null for a guest.
     */
    public TapatalkForum forum(String user, String password) throws Exception {
        java.net.URL config = new java.net.URL(RebrandingConfigFetcher.configUrl(RuntimeEnvironment.getApplication()));
        TapatalkForum forum;
        try (java.util.Scanner answer = new java.util.Scanner(config.openStream(), "UTF-8").useDelimiter("\\A")) {
            forum = RebrandingConfigFetcher.parseForum(RebrandingConfigFetcher.dataOf(new JSONObject(answer.next())));
        }
        if (user != null) {
            forum.setUserName(user);
            forum.setUnEncodePassword(password, false);
        }
        return forum;
    }

    /** Opens the forum home as ByoManager.openForum does. */
    public ActivityController<SlidingMenuActivity> openForum(TapatalkForum forum) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SlidingMenuActivity.class);
        intent.setData(Uri.parse("https://community.example"));
        intent.putExtra("forumId", String.valueOf(forum.getId()));
        intent.putExtra("forum", forum);
        return Robolectric.buildActivity(SlidingMenuActivity.class, intent).setup();
    }

    /**
     * Waits until the opened forum home has logged in to this stand-in (the cached status may still be
     * one an earlier test left, pointing at its own stopped stand-in).
     */
    public boolean awaitLogin(long millis) throws Exception {
        return await(() -> {
            ForumStatus fs = ForumStatusCache.getInstance().getStatus(FORUM_ID);
            return fs != null && fs.isLogin() && server.getUrl().equals(fs.getUrl());
        }, millis);
    }

    /** Runs the main looper (and lets background calls answer) until the condition holds or time is up. */
    public static boolean await(Condition condition, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.holds()) {
                return true;
            }
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return condition.holds();
    }

    /** Every text shown under the view, one per line (what the user reads on screen). */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    public static String texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    public interface Condition {
        boolean holds() throws Exception;
    }
}
