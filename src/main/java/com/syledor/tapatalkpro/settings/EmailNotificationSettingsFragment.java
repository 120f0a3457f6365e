/*
 * Shows four email notification checkboxes under one category and reports each toggle to a server.
 * onActivityCreated builds the screen and registers the fragment itself as the change listener of
 * every checkbox. onPreferenceChange turns the changed key into an operation name and sends it
 * with a 1 or 0 flag through ForumRequestBuilder and LikeRequester. The new state is always
 * accepted locally, whatever the request does, because the listener returns true.
 */
package com.syledor.tapatalkpro.settings;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

import com.syledor.tapatalkpro.action.LikeRequester;
import com.syledor.tapatalkpro.util.ThemeUtils;
import com.syledor.tools.request.ForumRequestBuilder;
import com.syledor.tapatalksdnmcharge.activity.R;

public final class EmailNotificationSettingsFragment extends PreferenceFragment implements OnPreferenceChangeListener {

    private PreferenceScreen preferenceScreen;
    private AppCompatActivity activity;

    /**
     * Each key pairs with the value of the same topic below; onPreferenceChange relies on these
     * pairs. Keys are used exactly as spelled, so changing one would leave values saved under the
     * old key unread.
     */
    public static String emailNewsKey = "emailnotifications_emailnews";
    public static String emailFeedKey = "emailnotifications_emialfeed";
    public static String emailRecommendKey = "emailnotifications_emailrecommend";
    public static String emailNotificationKey = "emailnotifications_emailnotification";
    public static String emailNewsValue = "EmailNews";
    public static String emailFeedValue = "EmailFeed";
    public static String emailRecommendValue = "EmailRecommend";
    public static String emailNotificationValue = "EmailNotification";


    public static EmailNotificationSettingsFragment newInstance() {

        EmailNotificationSettingsFragment fragment = new EmailNotificationSettingsFragment();
        return fragment;

    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {

        ThemeUtils.refreshActivityTheme(getActivity());

        super.onActivityCreated(savedInstanceState);

        activity = (AppCompatActivity) getActivity();
        ActionBar actionBar = activity.getSupportActionBar();

        actionBar.setTitle(activity.getResources().getString(R.string.email_notification_setting));

        actionBar.setDisplayHomeAsUpEnabled(true);
        preferenceScreen = getPreferenceManager().createPreferenceScreen(activity);

        PreferenceCategory pcNotification = new PreferenceCategory(activity);
        // The category title is the resource string upper-cased with the default locale.
        pcNotification.setTitle(activity.getString(R.string.settings_tapatalk_notifications).toUpperCase());
        preferenceScreen.addPreference(pcNotification);

        final CheckBoxPreference emailNews = new CheckBoxPreference(activity);
        emailNews.setKey(emailNewsKey);
        emailNews.setTitle(activity.getString(R.string.email_notification_setting_announcements_newsletters_title));
        emailNews.setSummary(activity.getString(R.string.email_notification_setting_announcements_newsletters_message));
        // All four boxes default to checked, so with nothing stored every email kind shows as on.
        emailNews.setDefaultValue(true);
        // Every checkbox shares this one listener, which tells them apart by key.
        emailNews.setOnPreferenceChangeListener(this);
        pcNotification.addPreference(emailNews);

        CheckBoxPreference emailFeed = new CheckBoxPreference(activity);
        emailFeed.setKey(emailFeedKey);
        emailFeed.setTitle(activity.getString(R.string.email_notification_setting_feed_updates_title));
        emailFeed.setSummary(activity.getString(R.string.email_notification_setting_feed_updates_message));
        emailFeed.setDefaultValue(true);
        emailFeed.setOnPreferenceChangeListener(this);
        pcNotification.addPreference(emailFeed);

        CheckBoxPreference emailRecommend = new CheckBoxPreference(activity);
        emailRecommend.setKey(emailRecommendKey);
        emailRecommend.setTitle(activity.getString(R.string.email_notification_setting_personalized_forum_recommendations_title));
        emailRecommend.setSummary(activity.getString(R.string.email_notification_setting_personalized_forum_recommendations_message));
        emailRecommend.setDefaultValue(true);
        emailRecommend.setOnPreferenceChangeListener(this);
        pcNotification.addPreference(emailRecommend);


        CheckBoxPreference emailNotification = new CheckBoxPreference(activity);
        emailNotification.setKey(emailNotificationKey);
        emailNotification.setTitle(activity.getString(R.string.email_notification_setting_member_notifications_title));
        emailNotification.setSummary(activity.getString(R.string.email_notification_setting_member_notifications_message));
        emailNotification.setDefaultValue(true);
        emailNotification.setOnPreferenceChangeListener(this);
        pcNotification.addPreference(emailNotification);

        // Set after all boxes are added to the category, so the screen appears complete.
        setPreferenceScreen(preferenceScreen);

    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object o) {
        String key = preference.getKey();
        // The cast holds because only checkboxes register this listener, and they pass Boolean
        // values.
        boolean b = (Boolean) o;
        String operator;
        if (emailNewsKey.equals(key)) {
            operator = emailNewsValue;
        } else if (emailFeedKey.equals(key)) {
            operator = emailFeedValue;
        } else if (emailRecommendKey.equals(key)) {
            operator = emailRecommendValue;
        } else {
            operator = emailNotificationValue;
        }
        // For example, unchecking the feed box builds a request with operation "EmailFeed" and
        // flag 0.
        String requestData = ForumRequestBuilder.build(activity, operator, b ? 1 : 0);
        // The null callback means the reply is not examined here.
        LikeRequester.sendRequest(activity, requestData, null);
        return true;
    }
}
