/*
 * Handles the confirm button of the new-password dialog; an empty entry only shows a toast.
 * Otherwise update_password goes out through TapatalkEngine with the password as bytes, then the
 * fragment's newPasswordToken and resetAuId as text. The toast shows the forum's result_text on
 * success or the engine's error message on failure. When that text is null or empty, a stock
 * message is shown instead.
 */
package com.syledor.tapatalkpro.activity.forum.profile;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

import com.syledor.tapatalkpro.net.EngineResponse;
import com.syledor.tapatalksdnmcharge.activity.R;
import com.syledor.tools.net.ParamReader;
import com.syledor.tools.net.forum.EngineListener;
import com.syledor.tools.net.forum.TapatalkEngine;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The new password after a verified reset: update_password [new password, account token, account
 * id]; the forum's answer is shown.
 */
final class NewPasswordListener implements DialogInterface.OnClickListener {
    private final ProfileFragment fragment;
    private final EditText passwordEdit;

    NewPasswordListener(ProfileFragment fragment, EditText passwordEdit) {
        this.fragment = fragment;
        this.passwordEdit = passwordEdit;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String password = passwordEdit.getText().toString();
        // The entry is not trimmed, so only a field with no characters at all stops the call.
        if (password.length() == 0) {
            Toast.makeText(fragment.activity, R.string.profile_password_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        ArrayList<Object> params = new ArrayList<>();
        params.add(ResetPasswordConfirmListener.bytes(password));
        // A missing token is sent as an empty string, so the list always has its three parameters
        // in order.
        params.add(fragment.newPasswordToken == null ? "" : fragment.newPasswordToken);
        // String.valueOf turns resetAuId into its text form, whatever its type.
        params.add(String.valueOf(fragment.resetAuId));
        new TapatalkEngine(new EngineListener() {
            @Override
            public void onResponse(EngineResponse response) {
                if (fragment.activity == null || fragment.activity.isFinishing()) {
                    return;
                }
                // An answer that is not a map is read as an empty map, so the lookups below fall
                // back to their defaults instead of failing.
                ParamReader answer = new ParamReader(response.getResponse() instanceof HashMap
                        ? (HashMap) response.getResponse() : new HashMap());
                boolean ok = response.isSuccess() && answer.getBoolean("result", Boolean.FALSE).booleanValue();
                // Success with result_text "Done" shows "Done". Success without result_text, or a
                // failure whose error message is null, falls through to the string resources
                // below.
                String text = ok ? answer.getString("result_text", "") : response.getErrorMessage();
                if (text == null || text.length() == 0) {
                    text = fragment.activity.getString(ok ? R.string.profile_password_changed : R.string.forum_error_msg);
                }
                Toast.makeText(fragment.activity, text, Toast.LENGTH_LONG).show();
            }
        }, fragment.forumStatus, fragment.activity).call("update_password", params);
    }
}
