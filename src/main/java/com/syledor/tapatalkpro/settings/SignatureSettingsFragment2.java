/*
 * Edits per-forum signature settings: a switch to show a signature and a text editor for it, kept
 * in the private "sig_prefs" file under keys derived from the forum id. onActivityCreated points
 * the preference manager at that file, reads the forum from the arguments and sets up the action
 * bar. loadSignatureSettings then builds the screen, right away if a ForumStatus is cached,
 * otherwise after a fetch shown behind a loading dialog. The forum's signature type decides which
 * controls are enabled and whether an explanatory line is added, and onDestroy dismisses the
 * dialog if it is still up.
 */
package com.syledor.tapatalkpro.settings;

import android.content.Context;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;
import android.support.v7.app.ActionBar;

import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.forum.conversation.ForumStatusCache;
import com.syledor.tapatalkpro.forum.conversation.ForumStatusListener;
import com.syledor.tapatalkpro.util.LoadingDialog;
import com.syledor.tapatalkpro.util.SignatureBuilder;
import com.syledor.tapatalkpro.util.SignaturePrefs;
import com.syledor.tapatalkpro.util.ThemeUtils;
import com.syledor.tools.base.BaseActivity;
import com.syledor.tapatalksdnmcharge.activity.R;

public final class SignatureSettingsFragment2 extends PreferenceFragment {
    BaseActivity activity;
    private int forumId;
    private TapatalkForum forum;
    private PreferenceScreen preferenceScreen;
    ForumStatus forumStatus;
    EditTextPreference signatureEditor;
    LoadingDialog forumLoader;
    private Preference signatureSwitch;

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        ThemeUtils.refreshActivityTheme(getActivity());
        super.onActivityCreated(savedInstanceState);
        PreferenceManager prefMgr = this.getPreferenceManager();
        // Must be set before any preference is created, so the switch and editor read and write
        // "sig_prefs" instead of the default preferences.
        prefMgr.setSharedPreferencesName("sig_prefs");
        prefMgr.setSharedPreferencesMode(Context.MODE_PRIVATE);


        activity = (BaseActivity) getActivity();
        // Arguments are required; the id comes from the forum object when one is passed, otherwise
        // from the int argument.
        forum = (TapatalkForum) getArguments().getSerializable("tapatalkforum");
        if (forum != null) {
            forumId = forum.getId();
        } else {
            forumId = getArguments().getInt("tapatalk_forum_id");
        }

        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            activity.resetActionBar();
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setSubtitle(null);
            if (forum != null) {
                actionBar.setTitle(forum.getName());
            }
        }

        // A cached status builds the screen at once; only on a miss is the dialog shown and a
        // fetch started.
        forumStatus = ForumStatusCache.getInstance().getStatus(forumId);
        if (forumStatus != null) {
            loadSignatureSettings();
        } else {
            // Reuses an existing dialog instead of creating a second one.
            if (forumLoader == null) {
                forumLoader = new LoadingDialog(activity);
            }
            forumLoader.show();
            ForumStatusCache.getInstance().fetchStatus(activity, forum, new ForumStatusListener() {
                @Override
                public final void onStatusLoaded(ForumStatus status) {
                    // Both callbacks do nothing if the activity is finishing, so no dialog or
                    // screen work happens on a closing activity.
                    if (!activity.isFinishing()) {
                        if (forumLoader != null) {
                            forumLoader.dismiss();
                        }
                        forumStatus = status;
                        loadSignatureSettings();
                    }
                }

                @Override
                public final void onError() {
                    if (!activity.isFinishing()) {

                        if (forumLoader != null) {
                            forumLoader.dismiss();
                        }
                        // On error the screen is still built, with forumStatus unset, which
                        // loadSignatureSettings treats as type 1.
                        loadSignatureSettings();
                    }
                }
            });
        }

    }

    final void loadSignatureSettings() {
        // A fresh screen is created and installed on every call, replacing whatever was shown
        // before.
        preferenceScreen = getPreferenceManager().createPreferenceScreen(activity);
        this.setPreferenceScreen(preferenceScreen);
        // Type 1 is the fallback when no forum status is known.
        int sigType = 1;
        if (forumStatus == null) {
            sigType = 1;
        } else {
            sigType = forumStatus.getSigType(activity);
        }
        final int finalSigType = sigType;

        signatureSwitch = new SwitchPreference(activity);
        signatureSwitch.setTitle(R.string.settings_showsignature);
        signatureSwitch.setKey(SignaturePrefs.getSwitchKey(forumId));
        signatureSwitch.setDefaultValue(true);
        signatureSwitch.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
            @Override
            public final boolean onPreferenceChange(Preference preference, Object newValue) {
                // The editor is usable only while the switch is on and the type is 1; with type 2,
                // turning the switch on leaves the editor disabled.
                signatureEditor.setEnabled((Boolean) newValue && finalSigType == 1);
                return true;
            }
        });

        signatureEditor = new EditTextPreference(activity);
        String key = SignaturePrefs.getContentKey(forumId);
        // The built signature is written under the content key before the editor is attached, so
        // the editor shows it as its stored value each time the screen is built.
        String signature = SignatureBuilder.buildSignature(activity, forumStatus, forumId, "display_signature");
        activity.getSharedPreferences("sig_prefs", Context.MODE_PRIVATE).edit().putString(key, signature).apply();


        signatureEditor.setKey(key);
        signatureEditor.setDefaultValue(signature);
        signatureEditor.setTitle(signature);
        signatureEditor.setDialogTitle(R.string.customization_tabs);
        signatureEditor.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
            @Override
            public final boolean onPreferenceChange(Preference preference, Object newValue) {
                // The title mirrors the signature text so the current signature is visible without
                // opening the dialog.
                signatureEditor.setTitle((String) newValue);
                return true;
            }
        });

        preferenceScreen.addPreference(signatureSwitch);
        preferenceScreen.addPreference(signatureEditor);

        // Type 0 disables both controls and adds a note; type 2 allows the switch but not editing
        // and adds a different note; any other type leaves both controls enabled by default.
        if (sigType == 0) {
            signatureSwitch.setEnabled(false);
            signatureEditor.setEnabled(false);
            Preference summary = new Preference(activity);
            summary.setSummary(R.string.settings_signature_disable);
            preferenceScreen.addPreference(summary);
        } else if (sigType == 1) {
            signatureSwitch.setEnabled(true);
            // The editor follows the stored switch state, matching what the switch listener does
            // on later changes.
            signatureEditor.setEnabled(SignaturePrefs.isSignatureEnabled(activity, forumId));
        } else if (sigType == 2) {
            signatureSwitch.setEnabled(true);
            signatureEditor.setEnabled(false);

            Preference summary = new Preference(activity);
            summary.setSummary(R.string.settings_signature_not_customizable);
            preferenceScreen.addPreference(summary);
        }
    }

    @Override
    public void onDestroy() {
        // Dismisses a dialog still open from an unfinished fetch before the fragment goes away.
        if (forumLoader != null) {
            forumLoader.dismiss();
        }
        super.onDestroy();
    }

}
