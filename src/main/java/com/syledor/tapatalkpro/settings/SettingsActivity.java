/*
 * Routes one activity either to the root list or to a hosted screen, chosen in onCreate by the
 * channel extra. RootFragment builds the root list in code, with every entry a Preference carrying
 * an Intent. advance targets AdvanceSettingActivity by class name, while hosted targets this
 * activity again, so a hosted entry reopens SettingsActivity with a channel found in HOSTED.
 * forumOf resolves the forum from the intent extras once. The root list uses it both to pass forum
 * extras on and to decide which forum-only entries appear.
 */
package com.syledor.tapatalkpro.settings;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;

import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.data.ForumLoader;
import com.syledor.tapatalkpro.forum.conversation.ForumStatusCache;
import com.syledor.tapatalksdnmcharge.activity.R;
import com.syledor.tools.base.BaseActivity;

/**
 * The settings root reached from the forum's drawer (extras channel "settings" and
 * tapatalk_forum_id). It lists every settings screen: those AdvanceSettingActivity hosts by its
 * channel extra, and the screens with no channel there (public profile, slow connection, followed
 * forums' feed), which this activity hosts itself under its own channels. The blocked chat users and
 * the subforum picker are screens of their own.
 *
 * The other screens are named by class name, so this screen (part of the forum home) does not make
 * every settings screen a compile-time part of it.
 */
public class SettingsActivity extends BaseActivity {

    /**
     * Used with Intent.setClassName, so a misspelt name is not caught by the compiler and only
     * shows when the entry is opened.
     */
    static final String ADVANCE_SETTING = "com.syledor.tapatalkpro.settings.AdvanceSettingActivity";
    static final String ALL_SUBFORUMS = "com.syledor.tapatalkpro.settings.AllSubforumListActivity";
    static final String BLOCK_LIST = "com.syledor.tapatalkpro.chat.ChatBlockListActivity";

    /** Channels hosted here, with the fragment class each one shows. */
    static final String[][] HOSTED = {
            {"public_profile", "com.syledor.tapatalkpro.settings.PublicProfileSettingsFragment"},
            {"slow_connection", "com.syledor.tapatalkpro.settings.SlowConnectionSettingsFragment"},
            {"forum_feed", "com.syledor.tapatalkpro.settings.ForumFeedSettingsFragment"},
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);
        setToolbar(findViewById(R.id.toolbar));
        // Null when opened from the drawer with no channel; that case and any value not in HOSTED
        // both fall back to RootFragment below.
        String channel = getIntent().getStringExtra("channel");
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.settings_title);
        }
        // After recreation the fragment manager restores the fragment it showed; building one here
        // again would replace it with a fresh copy.
        if (savedInstanceState != null) {
            return;
        }
        Fragment fragment = null;
        // Channels in HOSTED are distinct, so at most one row matches. The intent extras become
        // the fragment's arguments, so a hosted fragment sees the tapatalkforum and
        // tapatalk_forum_id extras that hosted() put on the intent.
        for (String[] hosted : HOSTED) {
            if (hosted[0].equals(channel)) {
                fragment = Fragment.instantiate(this, hosted[1], getIntent().getExtras());
            }
        }
        if (fragment == null) {
            fragment = new RootFragment();
        }
        // replace rather than add, so content_frame holds one settings fragment.
        getFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** The forum the settings were opened for (extra tapatalk_forum_id): followed, else signed in to; or null. */
    static TapatalkForum forumOf(Activity activity) {
        // advance and hosted put the id as an int, but it is read as Object here so that any type
        // reaches the loader through String.valueOf.
        Object id = activity.getIntent().getExtras() == null ? null : activity.getIntent().getExtras().get("tapatalk_forum_id");
        if (id == null) {
            return null;
        }
        TapatalkForum forum = new ForumLoader().getForumById(activity, String.valueOf(id));
        // The status cache is tried only for Integer ids. With extra 42 the loader is asked for
        // "42" first and, if it has nothing, the cache entry for 42; a String extra "42" gets no
        // cache fallback.
        if (forum == null && id instanceof Integer) {
            ForumStatus status = ForumStatusCache.getInstance().getStatus((Integer) id);
            forum = status == null ? null : status.tapatalkForum;
        }
        return forum;
    }

    /** The list of settings screens. */
    public static class RootFragment extends PreferenceFragment {

        @Override
        public void onCreate(Bundle savedInstanceState) {
            // Built in code on each creation; the entries carry only intents, so apart from the
            // theme the screen stores no values of its own.
            super.onCreate(savedInstanceState);
            Activity activity = getActivity();
            TapatalkForum forum = forumOf(activity);
            PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(activity);
            setPreferenceScreen(screen);

            PreferenceCategory discussion = category(screen, R.string.settings_discussions);
            discussion.addPreference(screen(R.string.settings_discussion_view, advance("edit_view", forum)));
            discussion.addPreference(screen(R.string.settings_discussion_card, advance("edit_card", forum)));
            discussion.addPreference(screen(R.string.settings_time_format, advance("edit_timeformat", forum)));
            discussion.addPreference(screen(R.string.settings_unread, advance("unread_handling", forum)));
            // Slow connection is hosted here, so it reopens SettingsActivity with channel
            // slow_connection instead of AdvanceSettingActivity.
            discussion.addPreference(screen(R.string.settings_slow_connection, hosted("slow_connection", forum)));
            discussion.addPreference(theme());

            PreferenceCategory feed = category(screen, R.string.settings_feed);
            // Forum feed and the subforum picker need a forum; opened with no forum id, this
            // category holds only the followed forums' feed entry.
            if (forum != null) {
                feed.addPreference(screen(R.string.settings_forum_feed, advance("site_feedsettings", forum)));
                // Built by hand rather than with advance, because the picker is its own activity
                // and takes isFromAddmore instead of a channel.
                Intent subforums = new Intent().setClassName(activity, ALL_SUBFORUMS);
                subforums.putExtra("tapatalk_forum_id", forum.getId().intValue());
                subforums.putExtra("tapatalkforum", forum);
                subforums.putExtra("isFromAddmore", true);
                feed.addPreference(screen(R.string.settings_subforums, subforums));
            }
            feed.addPreference(screen(R.string.settings_followed_forums_feed, hosted("forum_feed", forum)));

            PreferenceCategory notifications = category(screen, R.string.settings_notifications);
            notifications.addPreference(screen(R.string.settings_push, advance("push_notification", forum)));
            // Forum push is shown only with a forum; the general push and email entries always
            // appear.
            if (forum != null) {
                notifications.addPreference(screen(R.string.settings_forum_push, advance("forum_notification", forum)));
            }
            notifications.addPreference(screen(R.string.settings_email, advance("email_notifications", forum)));

            PreferenceCategory account = category(screen, R.string.settings_account);
            // With a forum, the signature entry opens that forum's signature screen; without one,
            // it opens the list of forums to pick from and passes no forum extras.
            account.addPreference(screen(R.string.settings_signature, forum != null
                    ? advance("signature_setting", forum) : advance("sig_forum_list", null)));
            account.addPreference(screen(R.string.settings_invite_message, advance("custiomize_invite_message", forum)));
            account.addPreference(screen(R.string.settings_auto_follow, advance("auto_follow_setting", forum)));
            account.addPreference(screen(R.string.settings_public_profile, hosted("public_profile", forum)));
            account.addPreference(screen(R.string.chat_blocked_users, new Intent().setClassName(activity, BLOCK_LIST)));
        }

        /** Light or dark theme ("prefernece.theme", read by ThemeSettings); screens opened afterwards use it. */
        private ListPreference theme() {
            final ListPreference theme = new ListPreference(getActivity());
            // Stored in the default preferences under the key ThemeSettings reads, so isLightTheme
            // sees the new value once it is saved.
            theme.setKey(ThemeSettings.KEY_THEME);
            theme.setTitle(R.string.settings_theme);
            theme.setDialogTitle(R.string.settings_theme);
            theme.setEntries(R.array.settings_theme_names);
            theme.setEntryValues(new CharSequence[]{"0", "1"});
            theme.setDefaultValue("0");
            // The summary comes from the stored value at build time: light picks entry 0 and dark
            // entry 1, so settings_theme_names needs at least two entries, in the order of the
            // values "0" and "1".
            theme.setSummary(theme.getEntries()[ThemeSettings.isLightTheme(getActivity()) ? 0 : 1]);
            theme.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // Follows the same mapping: "1" picks entry 1 and any other value entry 0.
                    // Returning true lets the new value be saved.
                    preference.setSummary(theme.getEntries()["1".equals(newValue) ? 1 : 0]);
                    return true;
                }
            });
            return theme;
        }

        private PreferenceCategory category(PreferenceScreen screen, int title) {
            PreferenceCategory category = new PreferenceCategory(getActivity());
            category.setTitle(title);
            // Attached to the screen before it is returned, so the caller can add preferences to
            // it straight away.
            screen.addPreference(category);
            return category;
        }

        private Preference screen(int title, Intent intent) {
            Preference preference = new Preference(getActivity());
            preference.setTitle(title);
            preference.setIntent(intent);
            return preference;
        }

        /** A screen of AdvanceSettingActivity, with the forum when there is one. */
        private Intent advance(String channel, TapatalkForum forum) {
            // Extras are added only with a forum, so a null forum opens the channel with no forum
            // extras at all.
            Intent intent = new Intent().setClassName(getActivity(), ADVANCE_SETTING);
            intent.putExtra("channel", channel);
            if (forum != null) {
                intent.putExtra("tapatalkforum", forum);
                intent.putExtra("tapatalk_forum_id", forum.getId().intValue());
                intent.putExtra("forum_name", forum.getName());
            }
            return intent;
        }

        /** A screen this activity hosts. */
        private Intent hosted(String channel, TapatalkForum forum) {
            // Points back at SettingsActivity, whose onCreate maps the channel to a fragment in
            // HOSTED; unlike advance, it adds no forum_name.
            Intent intent = new Intent(getActivity(), SettingsActivity.class);
            intent.putExtra("channel", channel);
            if (forum != null) {
                intent.putExtra("tapatalkforum", forum);
                intent.putExtra("tapatalk_forum_id", forum.getId().intValue());
            }
            return intent;
        }
    }
}
