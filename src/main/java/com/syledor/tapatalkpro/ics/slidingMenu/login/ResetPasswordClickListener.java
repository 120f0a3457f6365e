/*
 * Positive button of the reset-password dialog. An empty field reopens the dialog. Otherwise it
 * hides the keyboard and sends forget_password with three values: the trimmed username as bytes,
 * the session token, and an encoded forumId|userId|userName string. The reply lands in
 * ForumLoginFragment.onResponse.
 */
package com.syledor.tapatalkpro.ics.slidingMenu.login;

import android.content.DialogInterface;
import android.support.v7.app.AppCompatActivity;
import android.widget.EditText;

import com.syledor.tapatalkpro.bean.UserSession;
import com.syledor.tapatalkpro.activity.forum.ProgressDialogHost;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tapatalkpro.util.tk.KeyboardUtil;

import java.util.ArrayList;

final class ResetPasswordClickListener implements DialogInterface.OnClickListener {
    final ForumLoginFragment fragment;
    final EditText usernameField;

    ResetPasswordClickListener(ForumLoginFragment loginFragment, EditText editText) {
        fragment = loginFragment;
        usernameField = editText;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (!StringUtils.hasInput(usernameField)) {
            fragment.showResetPasswordDialog();
        } else {
            String username = usernameField.getText().toString().trim();
            KeyboardUtil.hideKeyboard(fragment.activity, usernameField);
            AppCompatActivity activity = fragment.activity;
            UserSession session = UserSession.getInstance();
            ArrayList<Object> list = new ArrayList<>();
            list.add(username.getBytes());
            list.add(session.getToken());
            // The verification string joins the ids with pipes before encoding: forum 12 and
            // session user 34 named "ann" give "12|34|ann".
            list.add(StringUtils.encodeToken(fragment.forumStatus.getForumId() + "|" + session.getUserId() + "|" + session.getUserName()));
            // Progress is shown after the call is issued; onResponse hides it when the reply
            // arrives.
            fragment.engine.call("forget_password", list);
            ((ProgressDialogHost) fragment.activity).showProgressDialog();
        }
    }
}
