/*
 * Builds a settings screen with two editable texts, an invitation title and an invitation content,
 * each in its own category and stored under a fixed key in the default shared preferences.
 * onActivityCreated does all the work, but only when the host activity is present, and it
 * tolerates a missing action bar. Each text field shows its stored value as both summary and
 * default, or a string resource when nothing is stored. On change, the summary is set to the new
 * text, and hiding the soft keyboard is posted to run after the listener returns.
 */
package com.syledor.tapatalkpro.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syledor.tapatalkpro.util.tk.KeyboardUtil;
import com.syledor.tools.base.BaseActivity;
import com.syledor.tapatalksdnmcharge.activity.R;

public final class InviteMessageSettingsFragment extends PreferenceFragment {

    private PreferenceScreen screen;
    private AppCompatActivity activity;
    private PreferenceCategory contentCategory;
    private PreferenceCategory titleCategory;

    public static InviteMessageSettingsFragment newInstance() {
        InviteMessageSettingsFragment fragment = new InviteMessageSettingsFragment();
        return fragment;
    }

    /**
     * Returns the stored string, or defaultValue when the key is absent; this lets each field open
     * with either the saved text or the built-in text from resources.
     */
    private static String getSharedString(Context context, String key, String defaultValue) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);

        return settings.getString(key, defaultValue);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The cast needs the host to be a BaseActivity, and the null check below skips all setup
        // when the fragment has no activity.
        activity = (BaseActivity)this.getActivity();

        if (activity != null) {
            ActionBar actionBar = activity.getSupportActionBar();


            if (actionBar != null) {

                actionBar.setTitle(activity.getResources().getString(R.string.social_setting_item_invitation_message));
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
            PreferenceManager preferenceManager = getPreferenceManager();
            screen = preferenceManager.createPreferenceScreen(activity);
            // Installed before any children are added; the categories and fields below are then
            // added to this same screen object.
            setPreferenceScreen(screen);

            // title category view, and title prefenceview
            if (titleCategory == null) {
                // Each category is built only while its field is still null, so on this fragment
                // instance the title block and the content block are each created at most once.
                titleCategory = new PreferenceCategory(activity);
                titleCategory.setTitle(activity.getString(R.string.social_setting_customize_invitation_title));
                // The category is added to the screen first, so it already has the screen's
                // PreferenceManager when the text field is added to it.
                screen.addPreference(titleCategory);
                // edit text view
                EditTextPreference titleTextView = new EditTextPreference(activity);
                // Falls back to a resource string when nothing is stored, so the summary shows
                // text even on first run.
                String titleValue = InviteMessageSettingsFragment.getSharedString(activity, "key_invite_title", activity.getString(R.string.auto_invite_when_follow_title));
                titleTextView.setSummary(titleValue);
                titleTextView.setKey("key_invite_title");
                // The default is the same resolved text, so with nothing stored the field starts
                // from the resource text.
                titleTextView.setDefaultValue(titleValue);
                // The first filter returns null, which under the InputFilter contract keeps each
                // edit unchanged; the LengthFilter then caps the text at 10000 characters.
                titleTextView.getEditText().setFilters(new InputFilter[]{new InputFilter() {

                    @Override
                    public CharSequence filter(CharSequence source, int start, int end,
                                               Spanned dest, int dstart, int dend) {
                        return null;
                    }
                }, new InputFilter.LengthFilter(10000)});

                titleTextView.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {

                        // The summary is set by hand so it mirrors the new text at once; returning
                        // true then lets the value be stored under the key.
                        preference.setSummary(newValue.toString());
                        // The Handler binds to the looper of the thread running the listener, so
                        // hiding the keyboard happens on a later pass, after this change has been
                        // processed, not inside it.
                        Handler handler = new Handler();
                        handler.post(new Runnable() {

                            @Override
                            public void run() {
                                KeyboardUtil.hideKeyboard(getActivity());

                            }
                        });

                        return true;
                    }
                });
                titleCategory.addPreference(titleTextView);

            }
            // content category view and content textview
            if (contentCategory == null) {
                contentCategory = new PreferenceCategory(activity);
                contentCategory.setTitle(activity.getString(R.string.social_setting_customize_invitation_content));
                screen.addPreference(contentCategory);
                // edit text view
                EditTextPreference contentTextView = new EditTextPreference(activity);
                // Built the same way as the title block, with its own key and resource fallback;
                // the two keys must stay distinct so each text is stored separately.
                String contentValue = InviteMessageSettingsFragment.getSharedString(activity, "key_invite_content", activity.getString(R.string.auto_invite_when_follow_content_from_profile));
                contentTextView.setSummary(contentValue);
                contentTextView.setKey("key_invite_content");
                contentTextView.setDefaultValue(contentValue);
                contentTextView.getEditText().setFilters(new InputFilter[]{new InputFilter() {

                    @Override
                    public CharSequence filter(CharSequence source, int start, int end,
                                               Spanned dest, int dstart, int dend) {
                        return null;
                    }
                }, new InputFilter.LengthFilter(10000)});

                contentTextView.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {

                        preference.setSummary(newValue.toString());
                        Handler handler = new Handler();
                        handler.post(new Runnable() {

                            @Override
                            public void run() {
                                KeyboardUtil.hideKeyboard(getActivity());

                            }
                        });

                        return true;
                    }
                });
                contentCategory.addPreference(contentTextView);

            }
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        return v;
    }

}
