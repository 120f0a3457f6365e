/*
 * Sends the forum's forget_password request for the name typed in the reset dialog, attaching the
 * account token and id when the fragment holds both. The engine's answer comes back on the
 * listener. A verified success opens the new-password dialog on the same fragment. Any other
 * outcome shows the forum's text or error as a toast, or nothing when that text is empty.
 */
package com.syledor.tapatalkpro.activity.forum.profile;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

import com.syledor.tapatalkpro.net.EngineResponse;
import com.syledor.tools.net.ParamReader;
import com.syledor.tools.net.forum.EngineListener;
import com.syledor.tools.net.forum.TapatalkEngine;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * "Reset password" confirmed for the user's own name: asks the forum (forget_password [name,
 * account token, account id]). A forum that trusts the signed-in account answers verified, and
 * the new password is asked for at once; otherwise it mails a reset link and says so.
 */
final class ResetPasswordConfirmListener implements DialogInterface.OnClickListener {
    private final ProfileFragment fragment;
    private final EditText usernameEdit;

    ResetPasswordConfirmListener(ProfileFragment fragment, EditText usernameEdit) {
        this.fragment = fragment;
        this.usernameEdit = usernameEdit;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ArrayList<Object> params = new ArrayList<>();
        // The trimmed name goes out as UTF-8 bytes rather than a String.
        params.add(bytes(usernameEdit.getText().toString().trim()));
        // Token and id travel only as a pair: a missing or empty token, or an id of zero or below,
        // leaves the request carrying the name alone.
        if (fragment.resetToken != null && fragment.resetToken.length() > 0 && fragment.resetAuId > 0) {
            params.add(fragment.resetToken);
            params.add(String.valueOf(fragment.resetAuId));
        }
        new TapatalkEngine(new EngineListener() {
            @Override
            public void onResponse(EngineResponse response) {
                // The answer may arrive after the screen has closed; then nothing is shown.
                if (fragment.activity == null || fragment.activity.isFinishing()) {
                    return;
                }
                // A response that is not a map is read as an empty map, so every lookup falls back
                // to its default and "result" reads false.
                ParamReader answer = new ParamReader(response.getResponse() instanceof HashMap
                        ? (HashMap) response.getResponse() : new HashMap());
                // Success needs both a successful call and "result" true from the forum; either
                // one failing counts as failure.
                boolean ok = response.isSuccess() && answer.getBoolean("result", Boolean.FALSE).booleanValue();
                if (ok && answer.getBoolean("verified", Boolean.FALSE).booleanValue()) {
                    ProfileFragment.showResetPasswordInputDialog(fragment);
                    return;
                }
                // On success without "result_text", the default "" means no toast is shown.
                String text = ok ? answer.getString("result_text", "") : response.getErrorMessage();
                if (text != null && text.length() > 0) {
                    Toast.makeText(fragment.activity, text, Toast.LENGTH_LONG).show();
                }
            }
        }, fragment.forumStatus, fragment.activity).call("forget_password", params);
    }

    /**
     * If UTF-8 is reported unsupported, the platform's default charset is used instead.
     */
    static byte[] bytes(String text) {
        try {
            return text.getBytes("UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            return text.getBytes();
        }
    }
}
