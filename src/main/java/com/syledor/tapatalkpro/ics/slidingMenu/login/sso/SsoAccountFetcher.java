package com.syledor.tapatalkpro.ics.slidingMenu.login.sso;

import android.app.Activity;

import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.UserSession;
import com.syledor.tapatalkpro.data.ForumLoader;
import com.syledor.tapatalkpro.listener.OnStatusChangeListener;
import com.syledor.tapatalkpro.net.EngineResponse;
import com.syledor.tools.net.forum.EngineListener;
import com.syledor.tools.net.forum.TapatalkEngine;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Finds the forum user of the signed-in account on a single-sign-on forum: the forum is asked
 * about the account's e-mail with the account's token (engine "prefetch_account" [email bytes,
 * token]); when it has a user, that user's login name becomes the forum's stored user name, so the
 * next login signs in as it. The listener hears 0 and the login name, or 1 and the reason.
 */
public class SsoAccountFetcher {

    private final ForumStatus forumStatus;
    private final Activity activity;

    public SsoAccountFetcher(ForumStatus forumStatus, Activity activity) {
        this.forumStatus = forumStatus;
        this.activity = activity;
    }

    public void fetchAccount(String ssoToken, final OnStatusChangeListener listener) {
        ArrayList<Object> params = new ArrayList<>();
        params.add(bytes(UserSession.getInstance().getEmail()));
        params.add(ssoToken == null ? "" : ssoToken);
        new TapatalkEngine(new EngineListener() {
            @Override
            public void onResponse(EngineResponse response) {
                Object answer = response == null ? null : response.getResponse();
                String name = answer instanceof HashMap ? text(((HashMap) answer).get("login_name")) : "";
                boolean hasUser = answer instanceof HashMap && (Boolean.TRUE.equals(((HashMap) answer).get("has_user"))
                        || "1".equals(text(((HashMap) answer).get("has_user"))));
                if (response != null && response.isSuccess() && hasUser && name.length() > 0 && forumStatus.tapatalkForum != null) {
                    forumStatus.tapatalkForum.setUserName(name);
                    new ForumLoader().syncForum(forumStatus.tapatalkForum);
                    finish(listener, 0, name);
                } else {
                    finish(listener, 1, response == null || response.isSuccess() ? "" : response.getErrorMessage());
                }
            }
        }, forumStatus, activity).call("prefetch_account", params);
    }

    private void finish(OnStatusChangeListener listener, int status, Object result) {
        if (listener != null && activity != null && !activity.isFinishing()) {
            listener.onRequestFinish(status, result);
        }
    }

    private static String text(Object value) {
        if (value instanceof byte[]) {
            try {
                return new String((byte[]) value, "UTF-8");
            } catch (java.io.UnsupportedEncodingException e) {
                return new String((byte[]) value);
            }
        }
        return value == null ? "" : String.valueOf(value);
    }

    private static byte[] bytes(String s) {
        try {
            return (s == null ? "" : s).getBytes("UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            return new byte[0];
        }
    }
}
