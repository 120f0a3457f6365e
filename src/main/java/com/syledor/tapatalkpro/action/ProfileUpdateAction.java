/*
 * Puts the given profile fields that have both a key and a value into a form, posts it with
 * ServiceRequest.send to the people service URL that ForumRequestBuilder builds, and parses the
 * answer with NetworkResponse. The callback runs only when that answer parses and reports success;
 * otherwise nothing is reported back.
 */
package com.syledor.tapatalkpro.action;

import android.content.Context;

import com.syledor.tapatalkpro.action.follow.ActionCallback;
import com.syledor.tapatalkpro.net.NetworkResponse;
import com.syledor.tools.net.NetCallback;
import com.syledor.tools.request.ForumRequestBuilder;
import com.syledor.tools.request.ServiceRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * Saves fields of the signed-in account's public profile at the people service
 * ("/api/people/update_profile"): the birthday, which forums and rooms the profile shows
 * ("account"), and the like. Fields with a null value are not sent.
 */
public class ProfileUpdateAction {
    private final Context context;

    public ProfileUpdateAction(Context context) {
        // Holds the application context when there is one, else the given context; the held
        // context is only used to build the request URL.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * A null birthday leaves the form empty, so update sends no request and the callback is never
     * called.
     */
    public void updateBirthday(String birthday, ActionCallback callback) {
        HashMap<String, String> fields = new HashMap<>();
        fields.put("birthday", birthday);
        update(fields, callback);
    }

    public void update(Map<String, String> fields, final ActionCallback callback) {
        HashMap<String, String> form = new HashMap<>();
        for (Map.Entry<String, String> field : fields.entrySet()) {
            if (field.getKey() != null && field.getValue() != null) {
                form.put(field.getKey(), field.getValue());
            }
        }
        // Nothing to send: no request is made and the callback is not told, the same silence a
        // failed request gives.
        if (form.isEmpty()) {
            return;
        }
        String url = ForumRequestBuilder.build(context, ForumRequestBuilder.DEFAULT_BASE_URL + "/api/people/update_profile");
        ServiceRequest.send(url, form, new NetCallback() {
            @Override
            public void onResponse(Object obj) {
                NetworkResponse response = NetworkResponse.parse(obj);
                // The callback may be null; unparseable or unsuccessful answers are dropped
                // without notice.
                if (response != null && response.isSuccess() && callback != null) {
                    callback.onSuccess();
                }
            }
        });
    }
}
