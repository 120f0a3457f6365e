package com.syledor.tapatalkpro.ics.slidingMenu.login.prefetch;

import android.app.Activity;

import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.ics.slidingMenu.login.PrefetchAccountInfo;
import com.syledor.tapatalkpro.net.EngineResponse;
import com.syledor.tools.net.forum.EngineListener;
import com.syledor.tools.net.forum.TapatalkEngine;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Asks the forum what it knows of an e-mail before login or registration (engine
 * "prefetch_account" [email as bytes]): whether a user has it and which custom fields a new
 * account must fill. The login flow and the register screen both use it; they pass a placeholder
 * e-mail when they only want the custom fields.
 */
public class PrefetchAccountAction {

    private final ForumStatus forumStatus;
    private final Activity activity;

    public PrefetchAccountAction(ForumStatus forumStatus, Activity activity) {
        this.forumStatus = forumStatus;
        this.activity = activity;
    }

    public void prefetch(String email, final PrefetchCallback callback) {
        ArrayList<Object> params = new ArrayList<>();
        params.add(bytes(email));
        new TapatalkEngine(new EngineListener() {
            @Override
            public void onResponse(EngineResponse response) {
                if (callback == null || activity == null || activity.isFinishing()) {
                    return;
                }
                Object answer = response == null ? null : response.getResponse();
                if (response == null || !response.isSuccess() || !(answer instanceof HashMap)) {
                    callback.onPrefetchFailed(response == null ? "" : response.getErrorMessage());
                    return;
                }
                HashMap map = (HashMap) answer;
                if (Boolean.FALSE.equals(map.get("result"))) {
                    Object text = map.get("result_text");
                    callback.onPrefetchFailed(text instanceof byte[] ? new String((byte[]) text) : text == null ? "" : String.valueOf(text));
                    return;
                }
                callback.onPrefetchSuccess(PrefetchAccountInfo.parse(map));
            }
        }, forumStatus, activity).call("prefetch_account", params);
    }

    private static byte[] bytes(String s) {
        try {
            return (s == null ? "" : s).getBytes("UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            return new byte[0];
        }
    }
}
