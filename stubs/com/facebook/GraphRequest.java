/*
 * Stand-in for the Facebook SDK's GraphRequest (com.facebook, not served). There is no Graph
 * server: the "me" request answers from the profile carried by the token, with only the fields
 * asked for (id and name when none are), and hands the answer back on the main thread.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.Set;

public final class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken token;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken token, GraphJSONObjectCallback callback) {
        this.token = token;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters == null ? new Bundle() : parameters;
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                JSONObject me = buildMe();
                if (callback != null) {
                    callback.onCompleted(me, new GraphResponse(me));
                }
            }
        });
    }

    /** The user's fields: email and birthday only when granted and given. Null without a token. */
    final JSONObject buildMe() {
        if (token == null) {
            return null;
        }
        Set<String> fields = new HashSet<String>();
        String asked = parameters.getString("fields");
        if (TextUtils.isEmpty(asked)) {
            asked = "id,name";
        }
        for (String field : asked.split(",")) {
            // "picture.type(large)" asks for the picture field
            fields.add(field.trim().split("[.{(]")[0]);
        }
        JSONObject me = new JSONObject();
        try {
            if (fields.contains("id")) {
                me.put("id", token.getUserId());
            }
            if (fields.contains("name")) {
                me.put("name", token.name);
            }
            if (fields.contains("email") && token.getPermissions().contains("email") && !TextUtils.isEmpty(token.email)) {
                me.put("email", token.email);
            }
            if (fields.contains("birthday") && token.getPermissions().contains("user_birthday") && !TextUtils.isEmpty(token.birthday)) {
                me.put("birthday", token.birthday);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return me;
    }
}
