package com.syledor.tapatalkpro.action;

import android.app.Activity;
import android.content.Context;

import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.UserSession;
import com.syledor.tapatalkpro.cache.ForumCacheUtil;
import com.syledor.tapatalkpro.forum.conversation.ForumStatusCache;
import com.syledor.tapatalkpro.forum.session.ForumSessionManager;
import com.syledor.tapatalkpro.net.EngineResponse;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tapatalkpro.util.TwoFactorCache;
import com.syledor.tapatalkpro.view.TwoFactorAuthCallback;
import com.syledor.tapatalkpro.view.TwoFactorAuthDialog;
import com.syledor.tools.net.ParamReader;
import com.syledor.tools.net.forum.EngineListener;
import com.syledor.tools.net.forum.TapatalkEngine;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Logs a user in to one forum (engine login, or sign_in with the account token when SSO is on)
 * or registers a new one (engine register). A successful answer fills the forum status with the
 * user's id, name and permissions, keeps it, and reports it; a refusal reports the forum's text
 * and status code. A forum that asks for a two-step code gets it from the code dialog, and a
 * device the forum was told to trust is remembered in TwoFactorCache.
 */
public class LoginAction {
    private final Context context;
    private final ForumStatus forumStatus;
    private boolean useSso;

    public LoginAction(Activity activity, ForumStatus forumStatus) {
        this((Context) activity, forumStatus);
    }

    LoginAction(Context context, ForumStatus forumStatus) {
        this.context = context;
        this.forumStatus = forumStatus;
    }

    public void setUseSso(boolean useSso) {
        this.useSso = useSso;
    }

    public void login(String userName, String password, boolean saveAccount, boolean rememberPassword,
                      boolean storedPassword, LoginCallback callback, LoginTopicListener topicListener) {
        login(userName, password, saveAccount, rememberPassword, (HashMap) null, callback, topicListener);
    }

    /**
     * saveAccount keeps the user name (and, with rememberPassword, the password) on the forum so
     * later starts log in by themselves. With SSO the account token and the custom fields go along.
     */
    public void login(String userName, String password, boolean saveAccount, boolean rememberPassword,
                      HashMap extraParams, LoginCallback callback, LoginTopicListener topicListener) {
        ArrayList<Object> params = new ArrayList<>();
        String method;
        if (useSso) {
            method = "sign_in";
            UserSession session = UserSession.getInstance();
            params.add(session.getToken());
            params.add(StringUtils.encodeToken(forumStatus.getForumId() + "|" + session.getUserId() + "|" + userName));
            params.add(bytes(session.getEmail()));
            params.add(bytes(userName));
            params.add(bytes(password));
            if (extraParams != null) {
                params.add(extraParams);
            }
        } else {
            method = "login";
            params.add(bytes(userName));
            params.add(bytes(password));
        }
        send(method, params, userName, password, saveAccount, rememberPassword, callback, topicListener);
    }

    /** register [email, password, user name, (custom fields)] */
    public void register(String userName, String password, String email, HashMap extraParams,
                         LoginCallback callback, LoginTopicListener topicListener) {
        ArrayList<Object> params = new ArrayList<>();
        params.add(bytes(email));
        params.add(bytes(password));
        params.add(bytes(userName));
        if (extraParams != null) {
            params.add(extraParams);
        }
        send("register", params, userName, password, true, true, callback, topicListener);
    }

    /** register with the account token, so the new forum user is tied to the app account. */
    public void ssoRegister(String userName, String password, String email, boolean saveAccount, boolean showError,
                            boolean openTopic, HashMap extraParams, boolean rememberPassword,
                            LoginCallback callback, LoginTopicListener topicListener) {
        UserSession session = UserSession.getInstance();
        ArrayList<Object> params = new ArrayList<>();
        params.add(bytes(email));
        params.add(bytes(password));
        params.add(bytes(userName));
        params.add(session.getToken());
        params.add(StringUtils.encodeToken(forumStatus.getForumId() + "|" + session.getUserId() + "|" + userName));
        if (extraParams != null) {
            params.add(extraParams);
        }
        send("register", params, userName, password, saveAccount, rememberPassword, callback,
                openTopic ? topicListener : null);
    }

    private void send(final String method, final ArrayList<Object> params, final String userName, final String password,
                      final boolean saveAccount, final boolean rememberPassword, final LoginCallback callback,
                      final LoginTopicListener topicListener) {
        // A device the user let the forum trust skips the two-step code for 30 days.
        String trustToken = forumStatus.getId() == null ? "" : TwoFactorCache.getCachedValue(forumStatus.getId().intValue());
        if ("login".equals(method) && !StringUtils.isEmpty(trustToken)) {
            twoStepParams(params).put("trust_token", trustToken);
        }
        new TapatalkEngine(new EngineListener() {
            @Override
            public void onResponse(EngineResponse response) {
                if (!response.isSuccess() || !(response.getResponse() instanceof HashMap)) {
                    if (callback != null) {
                        callback.onLoginFailed(response.getErrorMessage(), "", true);
                    }
                    return;
                }
                HashMap answer = (HashMap) response.getResponse();
                ParamReader reader = new ParamReader(answer);
                if (!reader.getBoolean("result", Boolean.FALSE).booleanValue()) {
                    if ("login".equals(method) && Boolean.TRUE.equals(answer.get("two_step_required")) && context instanceof Activity) {
                        askTwoStepCode((Activity) context, reader.getString("result_text", ""), new Runnable() {
                            @Override
                            public void run() {
                                send(method, params, userName, password, saveAccount, rememberPassword, callback, topicListener);
                            }
                        }, params, callback);
                        return;
                    }
                    forumStatus.setLoginResult(null);
                    if (callback != null) {
                        callback.onLoginFailed(reader.getString("result_text", ""), reader.getString("status", ""), false);
                    }
                    return;
                }
                if (answer.get("trust_token") != null && forumStatus.getId() != null) {
                    TwoFactorCache.putCachedValue(forumStatus.getId().intValue(), reader.getString("trust_token", ""));
                }
                applyLogin(forumStatus, answer);
                if (saveAccount && forumStatus.tapatalkForum != null) {
                    forumStatus.tapatalkForum.setUserName(userName);
                    // A password handed in as stored is kept as it is; a typed one is encoded as
                    // the forum wants it.
                    if (rememberPassword && password != null && !password.equals(forumStatus.tapatalkForum.getPassword())) {
                        forumStatus.tapatalkForum.setUnEncodePassword(password, forumStatus.isSupportMd5());
                    }
                }
                keep(context, forumStatus);
                if (callback != null) {
                    callback.onLoginSuccess(forumStatus);
                }
                String topicId = reader.getString("preview_topic_id", "");
                if (topicListener != null && topicId.length() > 0) {
                    topicListener.onTopicReady(forumStatus, topicId);
                }
            }
        }, forumStatus, context).call(method, params);
    }

    /**
     * The forum wants the code it mailed: the code dialog asks for it and the login is sent again
     * with it (and, when the user ticks it, a request to trust this device); cancelling fails the
     * login with the forum's text.
     */
    private void askTwoStepCode(Activity activity, final String text, final Runnable resend,
                                final ArrayList<Object> params, final LoginCallback callback) {
        if (activity.isFinishing()) {
            return;
        }
        android.support.v7.app.AlertDialog dialog = new TwoFactorAuthDialog(activity).setCallback(new TwoFactorAuthCallback() {
            @Override
            public void onCancel() {
                if (callback != null) {
                    callback.onLoginFailed(text, "", false);
                }
            }

            @Override
            public void onPasswordEntered(String code, boolean trustDevice) {
                HashMap extra = twoStepParams(params);
                extra.put("two_step_code", code);
                extra.put("trust_device", trustDevice ? "1" : "0");
                resend.run();
            }
        }).createDialog();
        if (!StringUtils.isEmpty(text)) {
            dialog.setTitle(text);
        }
        dialog.show();
    }

    /** The two-step struct sent after user name and password, added on first use. */
    private static HashMap twoStepParams(ArrayList<Object> params) {
        if (params.size() > 2 && params.get(params.size() - 1) instanceof HashMap) {
            return (HashMap) params.get(params.size() - 1);
        }
        HashMap extra = new HashMap();
        params.add(extra);
        return extra;
    }

    /**
     * Fills status from a successful login answer: the user's id, name, type, avatar and what the
     * forum lets them do (ForumStatus reads them from the answer it keeps).
     */
    static void applyLogin(ForumStatus status, HashMap answer) {
        status.setLoginResult(answer);
        status.loginExpire = false;
    }

    /** Keeps a status that just logged in (or out): in memory, on disk, as the current session. */
    static void keep(Context context, ForumStatus status) {
        ForumStatusCache.getInstance().putStatus(status);
        ForumSessionManager.getInstance().setCurrentForum(status);
        if (context != null && status.tapatalkForum != null) {
            ForumCacheUtil.saveForumStatus(context, status);
        }
    }

    static byte[] bytes(String text) {
        String value = text == null ? "" : text;
        try {
            return value.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value.getBytes();
        }
    }
}
