/*
 * Runs when the lift-ban dialog is confirmed and sends m_unban_user with the fragment's userId on
 * the fragment's forum session. On a true result it clears both the fragment's isBanned flag and
 * the ban flag in the header's user info. It then makes the activity rebuild its options menu. On
 * failure it shows the forum's error text or the generic one.
 */
package com.syledor.tapatalkpro.activity.forum.profile;

import android.content.DialogInterface;
import android.widget.Toast;

import com.syledor.tapatalkpro.net.EngineResponse;
import com.syledor.tapatalksdnmcharge.activity.R;
import com.syledor.tools.net.forum.EngineListener;
import com.syledor.tools.net.forum.TapatalkEngine;
import com.syledor.tools.net.ParamReader;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * "Lift ban" confirmed: asks the forum to lift the member's ban (m_unban_user [user id]); on
 * success the ban item comes back in the menu.
 */
final class LiftBanListener implements DialogInterface.OnClickListener {
    private final ProfileFragment fragment;

    LiftBanListener(ProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ArrayList<Object> params = new ArrayList<>();
        // The id goes as the fragment holds it, not converted through bytes the way names and
        // texts are in the ban and password calls.
        params.add(fragment.userId);
        new TapatalkEngine(new EngineListener() {
            @Override
            public void onResponse(EngineResponse response) {
                // The answer may arrive after the screen has closed; in that case nothing is
                // touched.
                if (fragment.activity == null || fragment.activity.isFinishing()) {
                    return;
                }
                boolean ok = response.isSuccess() && response.getResponse() instanceof HashMap
                        && new ParamReader((HashMap) response.getResponse()).getBoolean("result", Boolean.FALSE).booleanValue();
                if (ok) {
                    fragment.isBanned = false;
                    // Any link in this chain is absent when the profile list was never built; then
                    // only the fragment flag changes.
                    if (fragment.profileAdapter != null && fragment.profileAdapter.headHolder != null
                            && fragment.profileAdapter.headHolder.userInfo != null) {
                        fragment.profileAdapter.headHolder.userInfo.setBan(false);
                    }
                    // Asks the activity to recreate its menu so it matches the cleared flag.
                    fragment.activity.invalidateOptionsMenu();
                    Toast.makeText(fragment.activity, R.string.profiles_ban_lifted, Toast.LENGTH_SHORT).show();
                } else {
                    String error = response.getErrorMessage();
                    Toast.makeText(fragment.activity, error == null ? fragment.activity.getString(R.string.forum_error_msg) : error,
                            Toast.LENGTH_LONG).show();
                }
            }
        }, fragment.forumStatus, fragment.activity).call("m_unban_user", params);
    }
}
