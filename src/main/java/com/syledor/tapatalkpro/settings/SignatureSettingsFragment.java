/*
 * Lists followed forums as tappable entries, each opening AdvanceSettingActivity with that forum's
 * extras; the list is rebuilt from ForumLoader every time the screen resumes.
 */
package com.syledor.tapatalkpro.settings;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;

import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.data.ForumLoader;
import com.syledor.tapatalksdnmcharge.activity.R;

import java.util.ArrayList;

/**
 * The forums whose signature can be set (channel "sig_forum_list"): every followed forum but blogs.
 * A tap opens that forum's signature screen (channel "signature_setting").
 */
public class SignatureSettingsFragment extends PreferenceFragment {

    @Override
    public void onResume() {
        super.onResume();
        // A new screen on each resume, so forums followed or dropped while another screen was open
        // show up on return.
        PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(getActivity());
        ArrayList<TapatalkForum> forums = new ForumLoader().getAllForums(getActivity());
        for (TapatalkForum forum : forums) {
            // Site type 3 is left out; such forums get no entry and do not count toward the empty
            // case below.
            if (forum.getSiteType() == 3) {
                continue;
            }
            Preference item = new Preference(getActivity());
            item.setTitle(forum.getName());
            Intent intent = new Intent(getActivity(), AdvanceSettingActivity.class);
            intent.putExtra("channel", "signature_setting");
            intent.putExtra("tapatalkforum", forum);
            intent.putExtra("tapatalk_forum_id", forum.getId().intValue());
            item.setIntent(intent);
            screen.addPreference(item);
        }
        // Because the count is taken after the loop, an account whose forums are all skipped also
        // gets the disabled placeholder.
        if (screen.getPreferenceCount() == 0) {
            Preference none = new Preference(getActivity());
            none.setTitle(R.string.settings_no_forums);
            none.setEnabled(false);
            screen.addPreference(none);
        }
        setPreferenceScreen(screen);
    }
}
