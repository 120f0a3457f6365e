/*
 * Positive button of the new-password dialog. With text in the field, it sends update_password
 * with the trimmed password as bytes, the session token and an encoded forumId|userId|userName
 * string, then shows progress. With an empty field it sends nothing, and the dialog just closes.
 * On failure, onResponse reopens the dialog.
 */
package com.syledor.tapatalkpro.ics.slidingMenu.login;

import android.content.DialogInterface;
import android.support.v7.app.AppCompatActivity;
import android.widget.EditText;

import com.syledor.tapatalkpro.activity.forum.ProgressDialogHost;
import com.syledor.tapatalkpro.bean.UserSession;
import com.syledor.tapatalkpro.util.StringUtils;

import java.util.ArrayList;

final class UpdatePasswordClickListener implements DialogInterface.OnClickListener {
    final ForumLoginFragment fragment;
    final EditText passwordField;

    UpdatePasswordClickListener(ForumLoginFragment loginFragment, EditText editText) {
        fragment = loginFragment;
        passwordField = editText;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (StringUtils.hasInput(passwordField)) {
            AppCompatActivity activity = fragment.activity;
            UserSession session = UserSession.getInstance();
            String password = passwordField.getText().toString().trim();
            ArrayList<Object> list = new ArrayList<>();
            list.add(password.getBytes());
            list.add(session.getToken());
            list.add(StringUtils.encodeToken(fragment.forumStatus.getForumId() + "|" + session.getUserId() + "|" + session.getUserName()));
            fragment.engine.call("update_password", list);
            ((ProgressDialogHost) fragment.activity).showProgressDialog();
        }
    }
}
