/*
 * Builds, in code, the push notification settings screen for the forum passed in the launching
 * intent. Static helpers read and write the same per-forum flags without the screen. Each flag
 * lives in the "pushsetting_remote_cache" file under the forum id followed by a suffix, and an
 * ItemLayoutConfig snapshot mirrors the flags as ints. onActivityCreated loads the snapshot and
 * adds the preferences; their listeners update the cache and the snapshot as the user toggles;
 * onStop uploads the snapshot through NotificationAction. Site type 3 gets a single blog section,
 * while other types get the switch plus notification, subscription and other sections.
 */
package com.syledor.tapatalkpro.settings;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

import com.syledor.tapatalkpro.action.ActionTracker;
import com.syledor.tapatalkpro.action.NotificationAction;
import com.syledor.tapatalkpro.bean.ItemLayoutConfig;
import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.data.ForumLoader;
import com.syledor.tapatalkpro.util.AppPrefs;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tapatalksdnmcharge.activity.R;
import com.syledor.tools.net.ValueConverter;

@Deprecated
public final class PushSettingsFragment extends PreferenceFragment {
    /**
     * Notification level from ThemeSettings, set in updateCategoriesEnabled. A value of 0 turns
     * the whole screen off, and addForumSwitch reads this field afterwards.
     */
    private int                 ledLevel;
    TapatalkForum               forum;
    SharedPreferences           prefs;
    PreferenceCategory          topCategory;
    PreferenceCategory          bottomCategory;
    PreferenceCategory          blogCategory;
    PreferenceCategory          otherCategory;
    private PreferenceCategory  alsoCategory;
    private PreferenceScreen    screen;
    SwitchPreference            forumSwitch;
    /**
     * Last value of the forum switch, written only by the switch's listener.
     */
    boolean                     pushEnabled;
    String                      userId;
    /**
     * Int mirror of this forum's cached flags. The listeners edit it in place and onStop uploads
     * it; it stays null if onActivityCreated returns early.
     */
    ItemLayoutConfig            pushSettings;
    AppCompatActivity           activity;
    private CheckBoxPreference  pmPref;
    private CheckBoxPreference  subscribedPref;
    private CheckBoxPreference  likePref;
    private CheckBoxPreference  quotePref;
    private CheckBoxPreference  mentionPref;
    private CheckBoxPreference  newTopicPref;
    /**
     * Package-visible because PushSettingChangeListener checks and unchecks it.
     */
    CheckBoxPreference          blogPref;
    /**
     * Static, so it holds the id of the forum last opened by any instance; getLedColor reads it.
     */
    static int                  forumId;
    NotificationAction          notificationAction;
    ActionTracker               statsTracker;

    private String argument = "";


    /**
     * The screen takes its forum from the activity intent, not from this argument.
     */
    public static PushSettingsFragment newInstance(String argument) {
        PushSettingsFragment f = new PushSettingsFragment();
        f.argument = argument;
        return f;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Runs on every stop, so toggles made on the screen are sent together when it leaves view
        // rather than one by one.
        if (notificationAction != null) {
            notificationAction.uploadPushSettings(forumId, userId, pushSettings);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = (AppCompatActivity)getActivity();

        if (ThemeSettings.isLightTheme(getActivity())) {
            getView().setBackgroundResource(R.color.gray_e8);
        }
        else {
            getView().setBackgroundResource(R.color.dark_bg_color);
        }
        notificationAction = new NotificationAction(activity);
        // Same cache file that PushSettingChangeListener and the static helpers use.
        prefs = activity.getSharedPreferences("pushsetting_remote_cache", Activity.MODE_PRIVATE);
        setHasOptionsMenu(true);
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            StringUtils.isActionBarTitleShown();
            actionBar.setTitle(R.string.settings_pushnotifications);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // Every category is created before the forum check, so updateCategoriesEnabled can touch
        // each of them.
        screen = this.getPreferenceManager().createPreferenceScreen(activity);
        forumSwitch = new SwitchPreference(activity);
        topCategory = new PreferenceCategory(activity);
        blogCategory = new PreferenceCategory(activity);
        alsoCategory = new PreferenceCategory(activity);
        bottomCategory = new PreferenceCategory(activity);
        topCategory.setTitle(getString(R.string.notificationactivity_title_top));
        bottomCategory.setTitle(getString(R.string.notificationactivity_title_bottom));
        blogCategory.setTitle(getString(R.string.notificationactivity_title_blog));
        StringUtils.isOtherCategoryShown();
        otherCategory = new PreferenceCategory(activity);
        otherCategory.setTitle(R.string.pushsetting_other_notifcation_selection);
        alsoCategory.setTitle(getString(R.string.setting_also));

        // If the extra is absent, the screen is closed.
        forum = (TapatalkForum) activity.getIntent().getSerializableExtra("tapatalkforum");
        if (forum == null) {
            activity.finish();
            return;
        }
        if (forum != null) {
            userId = forum.getUserId();
            forumId = forum.getId();
            // The snapshot is built from the cache before any preference exists, so listeners
            // always edit a loaded copy.
            pushSettings = loadPushSettings(prefs, forumId);
        }
        StringUtils.isOtherCategoryShown();
        // Must run before addForumSwitch, because it sets ledLevel, on which the switch's title
        // and checked state depend.
        updateCategoriesEnabled(isForumPushEnabled(activity, forumId));
        // For site type 3, the switch is built but addForumSwitch keeps it off the screen. The
        // blog checkbox then uses the forum key and acts as the forum-wide toggle.
        if (forum.getSiteType() == 3) {
            addForumSwitch();
            screen.addPreference(blogCategory);
            addBlogPreference(blogCategory);
        } else {
            addForumSwitch();
            screen.addPreference(bottomCategory);
            addNotificationPreferences();
            screen.addPreference(topCategory);
            addSubscriptionPreferences();
            screen.addPreference(otherCategory);
            addOtherPreference(otherCategory);
        }
        StringUtils.isActionBarTitleShown();
        setPreferenceScreen(screen);
        // Created last; the listeners that use it fire only on user taps after the screen is
        // shown.
        statsTracker = new ActionTracker(activity);
    }

    private void addOtherPreference(PreferenceCategory category){
        boolean supportGroupChat = forum.getSiteType() == 2;
        supportGroupChat = supportGroupChat | forum.isHasGroupChat();
        final  CheckBoxPreference recommendTopic = new CheckBoxPreference(activity);
        recommendTopic.setKey("pushsetting_recommend_topic");
        recommendTopic.setTitle(R.string.pushsetting_recommendations);
        // The preference framework does not persist this one. The listener stores the flag itself
        // with apply() and also sends it to the server at once through updateSetting, unlike the
        // toggles uploaded in onStop.
        recommendTopic.setPersistent(false);
        recommendTopic.setDefaultValue(ThemeSettings.isRecommendTopicEnabled(activity));
        recommendTopic.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference,
                                              Object newValue) {
                int value = ((boolean)newValue) ? 1 : 0 ;
                notificationAction.updateSetting("NotificationRecommendedTopic", value);
                SharedPreferences.Editor editor = activity
                        .getSharedPreferences("pushsetting_remote_cache", Activity.MODE_PRIVATE)
                        .edit();
                editor.putBoolean("pushsetting_recommend_topic", (boolean) newValue);
                editor.apply();
                statsTracker.trackPushSetting(userId, "recommend", value);
                return true;
            }
        });
        category.addPreference(recommendTopic);
    }


    /**
     * With ledLevel 0, the switch is unchecked and disabled and every category is disabled.
     * Otherwise, for site types other than 3, the categories follow the parameter, which shadows
     * the field. For example, level 2 with false disables the categories but leaves the switch
     * usable, so push can be turned back on. Site type 3 with a nonzero level changes nothing.
     */
    private void updateCategoriesEnabled(boolean pushEnabled) {
        ledLevel = ThemeSettings.getNotificationLevel(activity);
        if (ledLevel == 0) {
            forumSwitch.setChecked(false);
            forumSwitch.setEnabled(false);
            topCategory.setEnabled(false);
            bottomCategory.setEnabled(false);
            blogCategory.setEnabled(false);
            StringUtils.isOtherCategoryShown();
            if (otherCategory != null) {
                otherCategory.setEnabled(false);
            }
        } else if (forum.getSiteType() != 3) {
            if (pushEnabled) {
                topCategory.setEnabled(true);
                bottomCategory.setEnabled(true);
                blogCategory.setEnabled(true);
                StringUtils.isOtherCategoryShown();
                if (otherCategory != null) {
                    otherCategory.setEnabled(true);
                }
            } else {
                topCategory.setEnabled(false);
                bottomCategory.setEnabled(false);
                blogCategory.setEnabled(false);
                StringUtils.isOtherCategoryShown();
                if (otherCategory != null) {
                    otherCategory.setEnabled(false);
                }
            }
        }
    }

    /**
     * A missing key counts as enabled; for forum 7 the key is "7pushsetting_forum".
     */
    public static boolean isForumPushEnabled(Context context, int id){
        SharedPreferences prefs = context.getSharedPreferences("pushsetting_remote_cache", Activity.MODE_PRIVATE);
        return prefs.getBoolean(id + "pushsetting_forum", true);
    }

    /**
     * Each key is forumId plus a suffix that PushSettingChangeListener matches with contains().
     * Each default is the cached flag, true when never stored. A box is enabled only when
     * ThemeSettings reports its NT_ push type as supported, regardless of the category state.
     */
    private void addNotificationPreferences() {
        pmPref = new CheckBoxPreference(activity);
        pmPref.setKey(forumId + "pushsetting_pm");
        pmPref.setTitle(getString(R.string.pushsetting_sent_me_a_private_message));
        pmPref.setDefaultValue(activity.getSharedPreferences("pushsetting_remote_cache", Activity.MODE_PRIVATE).getBoolean(forumId + "pushsetting_pm", true));
        pmPref.setOnPreferenceChangeListener(new PushSettingChangeListener(this));
        pmPref.setEnabled(ThemeSettings.isPushTypeSupported(activity, "NT_PM"));

        likePref = new CheckBoxPreference(activity);
        likePref.setKey(forumId + "pushsetting_like");
        likePref.setTitle(getString(R.string.pushsetting_like_or_thanks_my_post));
        likePref.setDefaultValue(activity.getSharedPreferences("pushsetting_remote_cache", Activity.MODE_PRIVATE).getBoolean(forumId + "pushsetting_like", true));
        likePref.setOnPreferenceChangeListener(new PushSettingChangeListener(this));
        likePref.setEnabled(ThemeSettings.isPushTypeSupported(activity, "NT_LIKE"));

        quotePref = new CheckBoxPreference(activity);
        quotePref.setKey(forumId + "pushsetting_quote");
        quotePref.setTitle(getString(R.string.pushsetting_quoted_my_post));
        quotePref.setDefaultValue(activity.getSharedPreferences("pushsetting_remote_cache", Activity.MODE_PRIVATE).getBoolean(forumId + "pushsetting_quote", true));
        quotePref.setOnPreferenceChangeListener(new PushSettingChangeListener(this));
        quotePref.setEnabled(ThemeSettings.isPushTypeSupported(activity, "NT_QUOTE"));

        mentionPref = new CheckBoxPreference(activity);
        mentionPref.setKey(forumId + "pushsetting_metion");
        mentionPref.setTitle(getString(R.string.pushsetting_mentioned_me));
        mentionPref.setDefaultValue(activity.getSharedPreferences("pushsetting_remote_cache", Activity.MODE_PRIVATE).getBoolean(forumId + "pushsetting_metion", true));
        mentionPref.setOnPreferenceChangeListener(new PushSettingChangeListener(this));
        mentionPref.setEnabled(ThemeSettings.isPushTypeSupported(activity, "NT_TAG"));

        // Order of addition is the display order.
        bottomCategory.addPreference(pmPref);
        bottomCategory.addPreference(likePref);
        bottomCategory.addPreference(quotePref);
        bottomCategory.addPreference(mentionPref);
    }

    /**
     * Follows the same key, default and support rules as addNotificationPreferences, for the
     * NT_POST and NT_TOPIC types.
     */
    private void addSubscriptionPreferences() {
        subscribedPref = new CheckBoxPreference(activity);
        subscribedPref.setKey(forumId + "pushsetting_subscribed");
        subscribedPref.setTitle(getString(R.string.pushsetting_replied_to_topic_i_follow));
        subscribedPref.setDefaultValue(activity.getSharedPreferences("pushsetting_remote_cache", Activity.MODE_PRIVATE).getBoolean(forumId + "pushsetting_subscribed", true));
        subscribedPref.setOnPreferenceChangeListener(new PushSettingChangeListener(this));
        subscribedPref.setEnabled(ThemeSettings.isPushTypeSupported(activity, "NT_POST"));

        newTopicPref = new CheckBoxPreference(activity);
        newTopicPref.setKey(forumId + "pushsetting_newtopic");
        newTopicPref.setTitle(getString(R.string.pushsetting_posted_to_a_forum_i_follow));
        newTopicPref.setDefaultValue(activity.getSharedPreferences("pushsetting_remote_cache", Activity.MODE_PRIVATE).getBoolean(forumId + "pushsetting_newtopic", true));
        newTopicPref.setOnPreferenceChangeListener(new PushSettingChangeListener(this));
        newTopicPref.setEnabled(ThemeSettings.isPushTypeSupported(activity, "NT_TOPIC"));

        topCategory.addPreference(subscribedPref);
        topCategory.addPreference(newTopicPref);
    }

    /**
     * In this class it is called only for site type 3, so the forum key branch is the one taken.
     * The blog key branch serves other site types.
     */
    private void addBlogPreference(PreferenceCategory category) {
        blogPref = new CheckBoxPreference(activity);
        if (forum.getSiteType() == 3) {
            blogPref.setKey(forumId + "pushsetting_forum");
        } else {
            blogPref.setKey(forumId + "pushsetting_blog");
        }
        blogPref.setTitle(getString(R.string.notificationactivity_blog_check));
        // getSyncDefaultValue picks the same key by site type, so the default matches the key set
        // above.
        blogPref.setDefaultValue(getSyncDefaultValue(activity,forumId));
        blogPref.setOnPreferenceChangeListener(new PushSettingChangeListener(this));
        category.addPreference(blogPref);
    }

    static boolean getSyncDefaultValue(Context activity,int id){
        // Looks the forum up again by id, so the id must resolve to a stored forum. The key choice
        // then mirrors addBlogPreference, and both keys default to true.
        TapatalkForum tapatalkForum = (new ForumLoader().getForumById(activity, id));
        return tapatalkForum.getSiteType() != 3? activity
                .getSharedPreferences("pushsetting_remote_cache", Activity.MODE_PRIVATE)
                .getBoolean(id + "pushsetting_blog", true) : activity
                .getSharedPreferences("pushsetting_remote_cache", Activity.MODE_PRIVATE)
                .getBoolean(id + "pushsetting_forum", true);
    }

    private void addForumSwitch() {
        // The switch reads as on only if notifications are not fully off and the cached forum flag
        // is true. Level 0 shows it off whatever the cache holds.
        if (ledLevel != 0 && PushSettingsFragment.isForumPushEnabled(activity, forumId)) {
            forumSwitch.setTitle(activity.getString(R.string.push_on));
        } else {
            forumSwitch.setTitle(activity.getString(R.string.push_off));
        }
        forumSwitch.setKey(forumId + "pushsetting_forum");
        forumSwitch.setChecked(ledLevel != 0 && isForumPushEnabled(activity, forumId));
        forumSwitch.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Sets the forum-wide title field in the snapshot, relabels the switch, and
                // enables or disables all sections together. It then commits the flag and reports
                // "all" to the tracker.
                pushEnabled = ValueConverter.toBoolean(newValue);
                int value = ValueConverter.toInt(pushEnabled);
                if (pushSettings != null) pushSettings.setTitleSize(value);
                if (pushEnabled) {
                    forumSwitch.setTitle(activity.getString(R.string.push_on));
                } else {
                    forumSwitch.setTitle(activity.getString(R.string.push_off));
                }
                topCategory.setEnabled(pushEnabled);
                bottomCategory.setEnabled(pushEnabled);
                blogCategory.setEnabled(pushEnabled);
                StringUtils.isOtherCategoryShown();
                if (otherCategory != null) {
                    otherCategory.setEnabled(pushEnabled);
                }
                SharedPreferences.Editor editor = prefs.edit();
                // The synchronous commit lets isForumPushEnabled see the new flag immediately.
                editor.putBoolean(forumId + "pushsetting_forum", pushEnabled);
                editor.commit();
                statsTracker.trackPushSetting(userId, "all", value);

                return true;
            }
        });

        // Only non-3 site types show the switch. For type 3 it still exists, so
        // updateCategoriesEnabled can set it safely.
        if (forum.getSiteType() != 3) {
            screen.addPreference(forumSwitch);
        }
    }

    /**
     * The forum's push switches as this device last stored them (on unless turned off), in the
     * ItemLayoutConfig fields PushSettingChangeListener updates: title all, content pm, time like,
     * spacing quote, padding mention, author subscribed, margin new topic, icon blog, divider
     * blog subscription.
     */
    static ItemLayoutConfig loadPushSettings(SharedPreferences cache, int id) {
        ItemLayoutConfig config = new ItemLayoutConfig();
        config.setTitleSize(ValueConverter.toInt(cache.getBoolean(id + "pushsetting_forum", true)));
        config.setContentSize(ValueConverter.toInt(cache.getBoolean(id + "pushsetting_pm", true)));
        config.setTimeSize(ValueConverter.toInt(cache.getBoolean(id + "pushsetting_like", true)));
        config.setSpacing(ValueConverter.toInt(cache.getBoolean(id + "pushsetting_quote", true)));
        config.setPadding(ValueConverter.toInt(cache.getBoolean(id + "pushsetting_metion", true)));
        config.setAuthorSize(ValueConverter.toInt(cache.getBoolean(id + "pushsetting_subscribed", true)));
        config.setMargin(ValueConverter.toInt(cache.getBoolean(id + "pushsetting_newtopic", true)));
        config.setIconSize(ValueConverter.toInt(cache.getBoolean(id + "pushsetting_blog", true)));
        // Unlike the other flags, the blog subscription defaults to off.
        config.setDividerSize(ValueConverter.toInt(cache.getBoolean(id + "pushsetting_sub_blog", false)));
        return config;
    }

    // Maps the stored LED option of the current forum to a color
    public static int getLedColor(Context context) {
        // Reads the static forumId, so it answers for the forum last opened on the screen. The
        // cache key wins when present; otherwise the default prefs entry "tapatalk_led|<id>" is
        // used, defaulting to "0". Codes "0" and "4" both give white, "1" gives the int 0, "2"
        // gives yellow, "3" gives green, and any other string gives blue.
        String color;
        if (context.getSharedPreferences("pushsetting_remote_cache", Activity.MODE_PRIVATE).contains(forumId + "pushsetting_forum_lednotifications")) {
            color = context.getSharedPreferences("pushsetting_remote_cache", Activity.MODE_PRIVATE).getString(forumId + "pushsetting_forum_lednotifications", "0");
        } else {
            color = AppPrefs.getDefaultPrefs(context).getString("tapatalk_led" + "|" + forumId, "0");
        }
        if (color.equalsIgnoreCase("0")) {
            return Color.WHITE;
        }
        if (color.equalsIgnoreCase("1")) {
            return 0;
        }
        if (color.equalsIgnoreCase("2")) {
            return Color.YELLOW;
        }
        if (color.equalsIgnoreCase("3")) {
            return Color.GREEN;
        }
        if (color.equalsIgnoreCase("4")) {
            return Color.WHITE;
        }
        return Color.BLUE;
    }

    public static void setNotificationMode(final Activity activity, final int forumId, String userId, int mode) {
        // mode takes the site type role. Mode 3 turns the forum flag off and reports type "all";
        // any other mode turns the blog flag off and reports "blog". The flag is cleared both in
        // the default prefs, through clearPushSetting, and in the cache, and value "0" is then
        // sent to the server.
        clearPushSetting(activity, forumId, mode);
        String type = "";
        if (mode == 3) {
            type = "all";
            activity.getSharedPreferences("pushsetting_remote_cache", Activity.MODE_PRIVATE).edit().putBoolean(forumId + "pushsetting_forum", false).apply();
        } else {
            type = "blog";
            activity.getSharedPreferences("pushsetting_remote_cache", Activity.MODE_PRIVATE).edit().putBoolean(forumId + "pushsetting_blog", false).apply();
        }
        new NotificationAction(activity).updatePushSetting(forumId, userId, type, "0");
    }
    public static void subscribeForum(final Activity activity, final int forumId, String userId, int mode) {
        // Always clears as site type 3. It then marks the forum flag on in the cache and uploads a
        // fresh config whose title field is 1.
        clearPushSetting(activity, forumId, 3);
        ItemLayoutConfig itemLayoutConfig = new ItemLayoutConfig();
        itemLayoutConfig.setTitleSize(1);
        activity.getSharedPreferences("pushsetting_remote_cache", Activity.MODE_PRIVATE).edit().putBoolean(forumId + "pushsetting_forum", true).apply();
        new NotificationAction(activity).uploadPushSettings(forumId, userId, itemLayoutConfig);
    }
    /**
     * The server call sends "blog_sub" with "1", and the local flag stored under the
     * "pushsetting_sub_blog" key is set true.
     */
    public static void subscribeBlog(final Activity activity, final int forumId, String userId) {
        // The server call is issued before the local flag is written, and apply() saves that flag
        // asynchronously.
        new NotificationAction(activity).updatePushSetting(forumId, userId, "blog_sub", "1");
        activity.getSharedPreferences("pushsetting_remote_cache", Activity.MODE_PRIVATE).edit().putBoolean(forumId + "pushsetting_sub_blog", true).apply();
    }
    private static void clearPushSetting(Context activity, int forumId, int siteType) {
        // Writes go to the app's default SharedPreferences, a different store from the
        // "pushsetting_remote_cache" file the screen reads. siteType 3 clears the forum key; any
        // other value clears the blog key.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activity).edit();
        if (siteType == 3) {
            editor.putBoolean(forumId + "pushsetting_forum", false);
        } else {
            editor.putBoolean(forumId + "pushsetting_blog", false);
        }
        editor.apply();
    }

}
