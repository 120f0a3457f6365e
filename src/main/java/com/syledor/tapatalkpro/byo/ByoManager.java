/*
 * Holds the app-wide brand color, the shades derived from it, and the license and access check
 * that runs before a forum is opened. The primary color is read from default preferences, parsed,
 * and kept in a static int cache where -1 means unset; the secondary, overlay and light-style
 * values are derived from it and cached the same way. Access checking loops between verifyAccess,
 * which starts a background config load, and handleRebrandingConfig, which acts on a result: it
 * retries when the result is missing, shows a license, demo or denial dialog, or signs the user in
 * and continues through a deferred login. retryCount and accessCheckInProgress are the shared
 * static state linking these calls.
 */
package com.syledor.tapatalkpro.byo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.support.annotation.ColorInt;

import com.syledor.tapatalkpro.TapatalkApp;
import com.syledor.tapatalkpro.action.ActionTask;
import com.syledor.tapatalkpro.action.directory.DirectoryForumAction;
import com.syledor.tapatalkpro.bean.RebrandingConfig;
import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.bean.UserSession;
import com.syledor.tapatalkpro.ics.slidingMenu.SlidingMenuActivity;
import com.syledor.tapatalkpro.ics.tapatalkid.TapatalkIdSignHelper;
import com.syledor.tapatalkpro.link.LinkResolver;
import com.syledor.tapatalkpro.util.TapatalkTracker;
import com.syledor.tapatalkpro.util.AppPrefs;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tools.base.BaseActivity;
import com.syledor.tapatalksdnmcharge.activity.R;

import org.jdeferred.Deferred;
import org.jdeferred.impl.DeferredObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public final class ByoManager {
    /**
     * Public and mutable; used both as the preference default and as the fallback when the stored
     * value fails to parse.
     */
    public static String defaultColorStyle = "#2e6fc2";
    public static String defaultSuffix = "";
    /**
     * Each of these int caches uses -1 for "not computed yet"; its getter computes and stores the
     * value on the first call and returns the stored value afterwards without reading preferences
     * again.
     */
    private static int primaryColorCache = -1;
    private static int secondaryColorCache = -1;
    private static int overlayColorCache = -1;
    private static int cachedTintColor = -1;
    private static int cachedBorderColor = -1;
    private static int cachedHighlightColor = -1;
    private static int cachedIsLightStyle = -1;
    public static int defaultPageSize = 20;
    private static final Boolean unusedFlag = false;
    /**
     * Counts consecutive null results from the config load; once it exceeds 1, verifyAccess shows
     * the access-denied dialog and sets it back to 0.
     */
    static int retryCount = 0;

    /**
     * Set by handleRebrandingConfig when it takes a result and cleared by verifyAccess before each
     * new load, so only one result per load is acted on.
     */
    static boolean accessCheckInProgress = false;

    @ColorInt
    public static int getPrimaryColor(Context context) {
        if (primaryColorCache == -1) {
            try {
                SharedPreferences preferences = AppPrefs.getDefaultPrefs(context);
                // A missing key yields defaultColorStyle; an empty stored string skips parsing and
                // reaches the fallback below.
                String byoColor = preferences.getString("prefernece.debug.byo.colorstyle_value", defaultColorStyle);
                if (!StringUtils.isEmpty(byoColor)) {
                    try {
                        primaryColorCache = StringUtils.parseColor(byoColor);
                    } catch (Exception e) {
                        // A parse failure leaves the sentinel in place, so the fallbacks below
                        // run.
                        primaryColorCache = -1;
                    }
                }
                if (primaryColorCache == -1) {
                    primaryColorCache = StringUtils.parseColor(defaultColorStyle);
                }
                // Reached only if defaultColorStyle parsed to -1; if that parse throws instead,
                // the outer catch applies the same literal.
                if (primaryColorCache == -1) {
                    primaryColorCache = StringUtils.parseColor("#2e6fc2");
                }
            } catch (Exception e) {
                primaryColorCache = StringUtils.parseColor("#2e6fc2");
            }
        }
        return primaryColorCache;
    }

    private static void showInvalidLicenseDialog(Activity activity) {
        // reset runs before the activity check, so it happens even when no dialog can be shown.
        new ActionTask().reset();
        if (activity == null || activity.isFinishing()) {
            return;
        }

        // Not cancelable, so the dialog closes only through the positive button and
        // InvalidLicenseClickListener.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(R.string.byo_invalid_license)
                .setMessage(R.string.byo_invalid_license_description)
                .setCancelable(false)
                .setPositiveButton(R.string.dlg_positive_button, new InvalidLicenseClickListener(activity));

        AlertDialog dialog = builder.create();
        try {
            dialog.show();
        } catch (Exception ignored) {
            //Activity may already finished
        }
    }

    /**
     * Opens SlidingMenuActivity for the forum, passing its id as a string and the forum object as
     * extras, then finishes the caller so back navigation does not return to it.
     */
    static void openForum(Activity activity, RebrandingConfig config, TapatalkForum forum) {
        Intent intent = new Intent();
        intent.setClass(activity, SlidingMenuActivity.class);
        intent.setData(Uri.parse("https://community.example"));
        intent.putExtra("forumId", String.valueOf(forum.getId()));
        intent.putExtra("forum", forum);
        activity.startActivity(intent);
        StringUtils.overrideTransition(activity);
        activity.finish();
    }

    /**
     * Acts on one loaded result: it retries when forum or config is null, shows the
     * invalid-license dialog when the config is not purchased, shows the demo tip for a demo, and
     * otherwise goes on to sign-in. Example: a first null result raises retryCount to 1 and
     * reloads; a second raises it to 2, and verifyAccess then shows access denied.
     */
    static void handleRebrandingConfig(TapatalkForum forum, RebrandingConfig config, BaseActivity activity, Intent feedIntent) {
        // Only the first result is handled
        if (!accessCheckInProgress) {
            accessCheckInProgress = true;
            if (forum != null && config != null) {
                if (!config.isPurchase()) {
                    showInvalidLicenseDialog(activity);
                } else if (config.isDemo()) {
                    if (activity != null && !activity.isFinishing()) {
                        // Not cancelable, so the user must confirm through
                        // DemoVersionClickListener.
                        AlertDialog dialog = new AlertDialog.Builder(activity)
                                .setMessage(R.string.byo_demo_version_tip)
                                .setCancelable(false)
                                .setPositiveButton(R.string.dlg_positive_button,
                                        new DemoVersionClickListener(activity, config, forum, feedIntent))
                                .create();
                        try {
                            dialog.show();
                        } catch (Exception ignored) {
                            // Activity may already finished
                        }
                    }
                } else {
                    checkPurchaseAndLogin(activity, config, forum, feedIntent);
                }
            } else {
                retryCount++;
                verifyAccess(activity, feedIntent);
            }
        }
    }

    /**
     * Starts a config load, or, after more than one failed attempt, shows the non-cancelable
     * access-denied dialog instead. retryCount is zeroed before the dialog is built, so the next
     * call starts a fresh run of attempts even when the activity is finishing and no dialog
     * appears.
     */
    public static void verifyAccess(BaseActivity activity, Intent feedIntent) {
        if (retryCount > 1) {
            retryCount = 0;
            new ActionTask().reset();
            if (activity == null || activity.isFinishing()) {
                return;
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                    .setTitle(R.string.byo_access_denied)
                    .setMessage(R.string.byo_access_denied_description)
                    .setCancelable(false)
                    .setPositiveButton(R.string.dlg_positive_button, new AccessDeniedClickListener(activity));

            AlertDialog dialog = builder.create();
            try {
                dialog.show();
            } catch (Exception ignored) {
                // Activity may already finished
            }
            return;
        }

        // Cleared before the new load starts so that handleRebrandingConfig accepts its result;
        // otherwise every result after the first would be ignored.
        accessCheckInProgress = false;

        // The task carries the result callback and is handed to the loader, which runs on its own
        // thread rather than the UI thread.
        ActionTask actionTask = new ActionTask();
        actionTask.setCallback(new RebrandingConfigCallback(activity, feedIntent));

        if ("223".equals("95579")) {
            StringUtils.handleSpecialForum(activity);
        }

        new Thread(new RebrandingConfigLoader(activity, actionTask, feedIntent)).start();
    }

    /**
     * Sends the session event when resetTime is true or when more than 86,400,000 ms (24 hours)
     * have passed since the stored time. A missing stored time reads as 0, so the first call sends
     * the event. The time is saved before the event is sent.
     */
    public static void trackSessionStart(boolean resetTime) {
        long now = System.currentTimeMillis();
        SharedPreferences prefs = AppPrefs.getDefaultPrefs(TapatalkApp.getInstance());
        long sessionTime = 86400000L;
        // Example: with a stored time 10 hours ago and resetTime false, the difference is inside
        // the window, so nothing is saved or sent.
        boolean track = resetTime || (now - prefs.getLong("byo_last_flurry_start_session", 0) > sessionTime);
        if (track) {
            prefs.edit().putLong("byo_last_flurry_start_session", now).apply();
            TapatalkTracker.getInstance().trackEvent("Start_Session_" + StringUtils.formatUrl("https://community.example"), TapatalkTracker.TrackerType.Flurry);
        }
    }

    /**
     * Computed once from the primary color by StringUtils.blendColors with 16777215 at ratio 0.4,
     * then cached.
     */
    public static int getSecondaryColor(Context context) {
        if (secondaryColorCache == -1) {
            secondaryColorCache = StringUtils.blendColors(16777215, getPrimaryColor(context), 0.4f);
        }
        return secondaryColorCache;
    }

    /**
     * Resolves the feed intent's data URL on the io scheduler and delivers the result to
     * OpenLinkSubscriber on the main thread; the subscription is tied to the activity through
     * bindToLifecycle.
     */
    static void openLink(BaseActivity activity, RebrandingConfig config, TapatalkForum forum, Intent feedIntent) {
        String link = StringUtils.processUrl(feedIntent.getDataString());
        LinkResolver.resolveLink(activity, link, false).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).compose(activity.bindToLifecycle())
                .subscribe(new OpenLinkSubscriber(activity));
    }

    /**
     * Blends Color.TRANSPARENT with the primary color at ratio 0.7 and caches the result like the
     * other derived colors.
     */
    public static int getOverlayColor(Context context) {
        if (overlayColorCache == -1) {
            overlayColorCache = StringUtils.blendColors(Color.TRANSPARENT, getPrimaryColor(context), 0.7f);
        }
        return overlayColorCache;
    }

    /**
     * Checks the purchase flag again itself, so an unpurchased config shows the license dialog
     * here as well.
     */
    static void checkPurchaseAndLogin(final BaseActivity activity, final RebrandingConfig config, final TapatalkForum tapatalkForum, final Intent feedIntent) {
        if (!config.isPurchase()) {
            showInvalidLicenseDialog(activity);
        } else {
            // One of three branches settles this deferred: the ID sign-in helper when no session
            // is logged in, an immediate resolve(false) when the forum already has a positive user
            // id, or a forum login otherwise.
            Deferred deferred = new DeferredObject();
            UserSession userSession = UserSession.getInstance();
            if (!userSession.isLoggedIn()) {
                new TapatalkIdSignHelper(activity).signIn(String.valueOf(tapatalkForum.getId()), new TapatalkIdSignCallback(deferred));
            } else if (tapatalkForum.getUserIdInt() > 0) {
                deferred.resolve(false);
            } else {
                new DirectoryForumAction(activity).login(tapatalkForum, new ForumLoginCallback(deferred));
            }

            // always runs LoginCompleteCallback whether the deferred is resolved or rejected, and
            // jdeferred runs it at once if the deferred has already settled, as in the
            // resolve(false) branch.
            deferred.promise().always(new LoginCompleteCallback(activity, tapatalkForum, feedIntent, config));
            // true forces the session event regardless of the 24-hour window.
            trackSessionStart(true);
        }
    }

    /**
     * Weights the primary color's channels by 0.299, 0.587 and 0.114 and counts the color as light
     * when the truncated sum exceeds 192. Example: RGB (200,200,200) gives 59.8 + 117.4 + 22.8 =
     * 200, which is light; (46,111,194) gives about 101, which is dark.
     */
    public static boolean isLightColorStyle(Context context) {
        if (cachedIsLightStyle == -1) {
            int color = getPrimaryColor(context);
            double red = Color.red(color) * 0.299;
            double green = Color.green(color) * 0.587;
            double blue = Color.blue(color) * 0.114;
            cachedIsLightStyle = (int) (red + green + blue) > 192 ? 1 : 0;
        }

        return cachedIsLightStyle == 1;
    }
}
