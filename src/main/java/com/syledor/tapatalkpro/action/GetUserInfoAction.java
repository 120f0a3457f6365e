package com.syledor.tapatalkpro.action;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.ForumUser;
import com.syledor.tapatalkpro.net.EngineResponse;
import com.syledor.tapatalksdnmcharge.activity.R;
import com.syledor.tools.net.ParamReader;
import com.syledor.tools.net.forum.EngineListener;
import com.syledor.tools.net.forum.TapatalkEngine;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A forum member's profile from the forum (get_user_info [user name, user id]): the member as a
 * ForumUser in {@link #user}, and the whole answer in {@link #info} (post count, join date,
 * online state, custom fields, what the viewer may do to the member). The answer is dropped when
 * the fragment that asked has gone.
 */
public class GetUserInfoAction {

    /** Receives the member on the main thread, or the reason the forum gave none. */
    public interface UserInfoCallback {
        void onUserInfo(ForumUser user, HashMap info);

        void onFailed(String error);
    }

    private final Activity activity;
    private final ForumStatus forumStatus;
    private final Fragment fragment;
    public ForumUser user;
    public HashMap info;

    public GetUserInfoAction(Activity activity, String userName, String userId, ForumStatus forumStatus, Fragment fragment) {
        this.activity = activity;
        this.forumStatus = forumStatus;
        this.fragment = fragment;
        user = new ForumUser();
        user.setName(userName);
        user.setId(userId);
    }

    public void getUserInfo(String userName, String userId, final UserInfoCallback callback) {
        ArrayList<Object> params = new ArrayList<>();
        params.add(bytes(userName == null ? "" : userName));
        if (userId != null && userId.length() > 0) {
            params.add(userId);
        }
        new TapatalkEngine(new EngineListener() {
            @Override
            public void onResponse(EngineResponse response) {
                if (fragment != null && !fragment.isAdded()) {
                    return;
                }
                Object answer = response.getResponse();
                if (!response.isSuccess() || !(answer instanceof HashMap)
                        || !new ParamReader((HashMap) answer).getBoolean("result", Boolean.TRUE).booleanValue()) {
                    String error = response.getErrorMessage();
                    callback.onFailed(error != null ? error : activity.getString(R.string.forum_error_msg));
                    return;
                }
                info = (HashMap) answer;
                user = new ForumUser(info);
                callback.onUserInfo(user, info);
            }
        }, forumStatus, activity).call("get_user_info", params);
    }

    /** Whether the answer says the member is banned. */
    public static boolean isBanned(HashMap info) {
        return new ParamReader(info).getBoolean("is_ban", Boolean.FALSE).booleanValue();
    }

    static byte[] bytes(String text) {
        try {
            return text.getBytes("UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            return text.getBytes();
        }
    }
}
