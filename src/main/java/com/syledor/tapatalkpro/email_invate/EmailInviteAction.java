package com.syledor.tapatalkpro.email_invate;

import android.app.Activity;

import com.syledor.tapatalkpro.bean.UserBean;
import com.syledor.tapatalkpro.follow.FollowListLoader;
import com.syledor.tapatalkpro.net.NetworkResponse;
import com.syledor.tools.net.NetCallback;
import com.syledor.tools.request.ForumRequestBuilder;
import com.syledor.tools.request.ServiceRequest;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Finding friends by e-mail at the people service: which addresses belong to an account
 * ("/api/people/check_emails"), and invitations mailed to the others ("/api/people/invite") in the
 * sender's name.
 */
public class EmailInviteAction {

    /** One entry per address asked about: an account user (isTapaUser) or just the address. */
    public interface CheckUsersCallback {
        void onUsersChecked(ArrayList<UserBean> users);
    }

    private final Activity activity;

    public EmailInviteAction(Activity activity) {
        this.activity = activity;
    }

    /** @param emails addresses joined by commas */
    public void checkTapatalkUsers(final String emails, final CheckUsersCallback callback) {
        HashMap<String, String> form = new HashMap<>();
        form.put("emails", emails);
        ServiceRequest.send(url("check_emails"), form, new NetCallback() {
            @Override
            public void onResponse(Object obj) {
                if (activity.isFinishing()) {
                    return;
                }
                NetworkResponse response = NetworkResponse.parse(obj);
                ArrayList<UserBean> users = new ArrayList<>();
                JSONArray list = response != null && response.isSuccess() && response.getData() instanceof JSONObject
                        ? ((JSONObject) response.getData()).optJSONArray("users") : null;
                if (list == null) {
                    // Without an answer every address is offered an invitation.
                    for (String email : emails.split(",")) {
                        if (email.trim().length() > 0) {
                            UserBean user = new UserBean();
                            user.setEmail(email.trim());
                            user.setUserName(nameOf(email.trim()));
                            users.add(user);
                        }
                    }
                } else {
                    for (int i = 0; i < list.length(); i++) {
                        JSONObject entry = list.optJSONObject(i);
                        if (entry != null) {
                            UserBean user = FollowListLoader.toUser(entry);
                            if (user.getUserName() == null || user.getUserName().length() == 0) {
                                user.setUserName(nameOf(user.getEmail()));
                            }
                            users.add(user);
                        }
                    }
                }
                callback.onUsersChecked(users);
            }
        });
    }

    /** @param emails addresses joined by commas */
    public void sendInvites(String emails, String senderName, String senderEmail) {
        HashMap<String, String> form = new HashMap<>();
        form.put("emails", emails);
        form.put("sender_name", senderName == null ? "" : senderName);
        form.put("sender_email", senderEmail == null ? "" : senderEmail);
        // The invitation text the user set in the settings (InviteMessageSettingsFragment), else its default.
        android.content.SharedPreferences prefs = android.preference.PreferenceManager.getDefaultSharedPreferences(activity);
        form.put("title", prefs.getString("key_invite_title", activity.getString(com.syledor.tapatalksdnmcharge.activity.R.string.auto_invite_when_follow_title)));
        form.put("message", prefs.getString("key_invite_content", activity.getString(com.syledor.tapatalksdnmcharge.activity.R.string.auto_invite_when_follow_content_from_profile)));
        ServiceRequest.send(url("invite"), form, null);
    }

    /** The name the device's contacts give the address (as EmailContactListActivity read them). */
    private String nameOf(String email) {
        for (UserBean contact : ((EmailContactListActivity) activity).allContacts) {
            if (contact.getEmail().equals(email)) {
                return contact.getUserName();
            }
        }
        return email;
    }

    private String url(String action) {
        return ForumRequestBuilder.build(activity, ForumRequestBuilder.DEFAULT_BASE_URL + "/api/people/" + action);
    }
}
