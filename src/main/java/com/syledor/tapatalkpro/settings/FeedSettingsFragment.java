/*
 * Shows feed settings either for one interest tag or for one forum, chosen by the "isInterest"
 * intent extra. Interest mode shows a single switch keyed by the tag and an unfollow entry. Forum
 * mode lists one switch per subscribed subforum and rebuilds them in onResume after reloading the
 * forum. The static helpers write the same prefixed boolean keys into the default preferences from
 * server data. The listener classes read the package-visible fields (activity, forum, forumId,
 * interestTag, isInterest, forumManager) to act on the shown item.
 */
package com.syledor.tapatalkpro.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;
import android.support.v7.app.ActionBar;

import com.syledor.tapatalkpro.data.ForumLoader;
import com.syledor.tapatalkpro.action.TagFeedAction;
import com.syledor.tapatalkpro.bean.FeedSettingSwitchBean;
import com.syledor.tapatalkpro.bean.InterestTag;
import com.syledor.tapatalkpro.bean.Subforum;
import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.util.AppPrefs;
import com.syledor.tools.base.BaseActivity;
import com.syledor.tapatalksdnmcharge.activity.R;

import java.util.ArrayList;
import java.util.Iterator;

public final class FeedSettingsFragment extends PreferenceFragment {
    /**
     * Every key is a prefix followed by an id, e.g. tag "android" gives
     * "feedsettings_tags|android" and forum 42 gives "feedsettings_forum|42".
     */
    public static String PREF_TAG_PREFIX = "feedsettings_tags|";
    public static String PREF_FORUM_FEED_PREFIX = "feedsettings_forumfeed|";
    public static String PREF_SUBFORUMS_PREFIX = "feedsettings_subforums|";
    public static String PREF_TRENDING_PREFIX = "feedsettings_trendingdiscussion|";
    public static String PREF_NEW_DISCUSSION_PREFIX = "feedsettings_newdiscussion|";
    public static String PREF_DISABLE_DISCUSSION_PREFIX = "feedsettings_disablediscussion|";
    public static String PREF_BLOG_PREFIX = "feedsettings_blogs|";
    public static String PREF_FORUM_PREFIX = "feedsettings_forum|";
    /**
     * Subforum keys are this prefix, then the forum id, then the subforum id with no separator.
     * For example, forum 42 and subforum 7 give "feedsettings_subforums_boolean|427".
     * SubforumSwitchListener gets the subforum id back by cutting off prefix plus forumId.
     */
    public static String PREF_SUBFORUM_SWITCH_PREFIX = "feedsettings_subforums_boolean|";
    BaseActivity activity;
    boolean isInterest = false;
    InterestTag interestTag;
    TapatalkForum forum;
    TagFeedAction interestAction;
    /**
     * Also used by UnfollowConfirmListener to drop the followed forum.
     */
    ForumLoader forumManager = new ForumLoader();
    private ActionBar actionBar;
    private PreferenceScreen screen;
    private PreferenceCategory unfollowCategory;
    /**
     * String form of forum.getId(), set only in forum mode; it stays empty in interest mode.
     */
    String forumId = "";
    private PreferenceCategory subforumCategory;
    private ArrayList<Subforum> subforums = new ArrayList<>();

    public static FeedSettingsFragment newInstance() {
        return new FeedSettingsFragment();
    }

    /**
     * Stores the value under the blog key for the forum, not under the forum feed key.
     */
    public static void setForumFeedEnabled(Context context, String forumId, boolean enable) {
        SharedPreferences mSharedPreferences = AppPrefs.getDefaultPrefs(context);
        mSharedPreferences.edit().putBoolean(PREF_BLOG_PREFIX + forumId, enable).apply();
    }

    /**
     * An empty list returns before opening an editor, null tags are skipped, and all writes are
     * committed together by one apply.
     */
    public static void saveTagSwitches(Context context, ArrayList<InterestTag> tags) {
        if (tags.size() == 0) {
            return;
        }
        SharedPreferences mSharedPreferences = AppPrefs.getDefaultPrefs(context);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        Iterator<InterestTag> iterator = tags.iterator();
        while (iterator.hasNext()) {
            InterestTag tag = iterator.next();
            if (tag == null) continue;
            editor.putBoolean(PREF_TAG_PREFIX + tag.getTag(), tag.isShowInFeed());
        }
        editor.apply();
    }

    private void loadSubforumSwitches() {
        // Reloads the forum's subscribed subforums in ascending order; when the list is null or
        // empty, the category keeps only its title.
        subforums = forum.getSubscribeForumsWithOrderbyAsc();
        subforumCategory.setTitle(activity.getString(R.string.show_update_in_feed).toUpperCase());
        if (subforums != null && subforums.size() > 0) {
            for (Subforum setting : subforums) {
                SwitchPreference switchPreference = new SwitchPreference(activity);
                // The key is built from forum.getId() and the default lookup from forumId; both
                // hold the same number after onActivityCreated.
                switchPreference.setKey(PREF_SUBFORUM_SWITCH_PREFIX + forum.getId() + setting.getSubforumId());
                switchPreference.setTitle(setting.getName());
                // The switch starts from the stored value, or false when no value is stored yet.
                switchPreference.setDefaultValue(AppPrefs.getDefaultPrefs(activity).getBoolean(PREF_SUBFORUM_SWITCH_PREFIX + String.valueOf(forumId) + setting.getSubforumId(), false));
                switchPreference.setOnPreferenceChangeListener(new SubforumSwitchListener(this));
                subforumCategory.addPreference(switchPreference);
            }
        }
    }

    /**
     * For each bean, writes the feed, blog, trending and new discussion flags. It then writes the
     * disable-discussion flag, which is true only when both trending and new discussion are off.
     * For example, trending false and new true gives false, while both false gives true.
     */
    public static void saveForumSwitches(Context context, ArrayList<FeedSettingSwitchBean> switchBeans) {
        if (switchBeans.size() == 0) {
            return;
        }
        SharedPreferences mSharedPreferences = AppPrefs.getDefaultPrefs(context);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        Iterator<FeedSettingSwitchBean> iterator = switchBeans.iterator();
        while (iterator.hasNext()) {
            FeedSettingSwitchBean switchBean = iterator.next();
            if (switchBean == null) continue;
            editor.putBoolean(PREF_FORUM_PREFIX + switchBean.getForumId(), switchBean.isFeed());
            editor.putBoolean(PREF_BLOG_PREFIX + switchBean.getForumId(), switchBean.isBlogSwitch());
            editor.putBoolean(PREF_TRENDING_PREFIX + switchBean.getForumId(), switchBean.isTrendingSwitch());
            editor.putBoolean(PREF_NEW_DISCUSSION_PREFIX + switchBean.getForumId(), switchBean.isNewDiscussionSwitch());
            if (!switchBean.isTrendingSwitch() && !switchBean.isNewDiscussionSwitch()) {
                editor.putBoolean(PREF_DISABLE_DISCUSSION_PREFIX + switchBean.getForumId(), true);
                continue;
            }
            editor.putBoolean(PREF_DISABLE_DISCUSSION_PREFIX + switchBean.getForumId(), false);
        }
        editor.apply();
    }

    /**
     * Always stores false under the trending key for the given forum.
     */
    public static void disableTrendingFeed(Context context, String forumId, boolean enable) {
        SharedPreferences mSharedPreferences = AppPrefs.getDefaultPrefs(context);
        mSharedPreferences.edit().putBoolean(PREF_TRENDING_PREFIX + forumId, false).apply();
    }

    /**
     * Empty lists return early and null beans are skipped.
     */
    public static void saveSubforumSwitches(Context context, ArrayList<FeedSettingSwitchBean> switchBeans) {
        if (switchBeans.size() == 0) {
            return;
        }
        SharedPreferences mSharedPreferences = AppPrefs.getDefaultPrefs(context);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        Iterator<FeedSettingSwitchBean> iterator = switchBeans.iterator();
        while (iterator.hasNext()) {
            Boolean isShow;
            FeedSettingSwitchBean switchBean = iterator.next();
            if (switchBean == null) continue;
            // Both new-discussion branches give true, so isShow equals the new-discussion switch
            // whatever reply is. For example, new true and reply false gives true, while new false
            // gives false.
            if (switchBean.isSubforumNewDiscussionSwitch() && !switchBean.isReplySwitch()) {
                isShow = true;
            } else if (switchBean.isSubforumNewDiscussionSwitch() && switchBean.isReplySwitch()) {
                isShow = true;
            } else {
                isShow = false;
            }
            editor.putBoolean(PREF_SUBFORUM_SWITCH_PREFIX + switchBean.getForumId() + switchBean.getSubForumid(), isShow);
        }
        editor.apply();
    }

    /**
     * Always stores false under the new discussion key for the given forum.
     */
    public static void disableNewDiscussionFeed(Context context, String forumId, boolean enable) {
        SharedPreferences mSharedPreferences = AppPrefs.getDefaultPrefs(context);
        mSharedPreferences.edit().putBoolean(PREF_NEW_DISCUSSION_PREFIX + forumId, false).apply();
    }

    /**
     * Always stores true under the disable-discussion key for the given forum.
     */
    public static void hideDiscussionFeed(Context context, String forumId, boolean enable) {
        SharedPreferences mSharedPreferences = AppPrefs.getDefaultPrefs(context);
        mSharedPreferences.edit().putBoolean(PREF_DISABLE_DISCUSSION_PREFIX + forumId, true).apply();
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = ((BaseActivity) getActivity());
        // The background colour follows the current theme.
        if (ThemeSettings.isLightTheme(activity)) {
            getView().setBackgroundResource(R.color.gray_e8);
        } else {
            getView().setBackgroundResource(R.color.black_2c2e);
        }
        actionBar = activity.getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        // The screen is built in code rather than from XML, and categories are added to it before
        // their preferences.
        screen = getPreferenceManager().createPreferenceScreen(activity);
        setPreferenceScreen(screen);
        // A missing extra means forum mode.
        isInterest = activity.getIntent().getBooleanExtra("isInterest", false);
        if (isInterest) {
            // Interest mode requires the "interest" extra, whose tag supplies the title, the
            // switch key and the initial switch state.
            interestTag = (InterestTag) activity.getIntent().getSerializableExtra("interest");
            actionBar.setTitle(interestTag.getTagDisplay());
            interestAction = new TagFeedAction(activity);
            PreferenceCategory interestCategory = new PreferenceCategory(activity);
            interestCategory.setTitle(activity.getString(R.string.interests).toUpperCase());
            screen.addPreference(interestCategory);
            SwitchPreference switchPreference = new SwitchPreference(activity);
            switchPreference.setKey(PREF_TAG_PREFIX + interestTag.getTag());
            switchPreference.setTitle(activity.getString(R.string.blogs_and_discussions));
            switchPreference.setSummary(activity.getString(R.string.feedsettings_interest_description));
            // The initial state comes from the tag's isShowInFeed flag.
            switchPreference.setDefaultValue(interestTag.isShowInFeed());
            interestCategory.addPreference(switchPreference);
            switchPreference.setOnPreferenceChangeListener(new InterestSwitchListener(this));
            unfollowCategory = new PreferenceCategory(activity);
            unfollowCategory.setTitle(activity.getString(R.string.feedcard_dialog_unfollow).toUpperCase());
            screen.addPreference(unfollowCategory);
            Preference preference = new Preference(activity);
            preference.setTitle(activity.getString(R.string.feedcard_dialog_unfollow));
            preference.setOnPreferenceClickListener(new UnfollowClickListener(this));
            unfollowCategory.addPreference(preference);
        } else {
            // Forum mode reads the forum from the "tapatalkforum" extra; its id becomes forumId,
            // which keys the subforum switches.
            forum = (TapatalkForum) activity.getIntent().getSerializableExtra("tapatalkforum");
            actionBar.setTitle(forum.getName());
            if (forum != null) {
                forumId = String.valueOf(forum.getId());
                subforumCategory = new PreferenceCategory(activity);
                screen.addPreference(subforumCategory);
                loadSubforumSwitches();
            }
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // All three fields are set only in forum mode, so interest mode skips this refresh.
        if (subforumCategory != null && screen != null && forum != null) {
            // The stored copy of the forum replaces the held one when it exists, so subforum
            // changes made elsewhere appear on return.
            if (forumManager.getForumById(activity, forum.getId()) != null) {
                forum = forumManager.getForumById(activity, forum.getId());
            }
            // Clears the old switches before reloading so that resuming does not add duplicates.
            subforumCategory.removeAll();
            loadSubforumSwitches();
        }
    }
}
