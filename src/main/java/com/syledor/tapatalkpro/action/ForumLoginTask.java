package com.syledor.tapatalkpro.action;

import android.content.Context;

import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.cache.ForumCacheUtil;
import com.syledor.tapatalkpro.cache.ForumStatusCache;
import com.syledor.tapatalkpro.net.EngineResponse;
import com.syledor.tapatalkpro.util.EventBusPoster;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tools.net.ParamReader;
import com.syledor.tools.net.forum.EngineListener;
import com.syledor.tools.net.forum.TapatalkEngine;

import java.util.ArrayList;
import java.util.HashMap;

import rx.Emitter;
import rx.Observable;
import rx.functions.Action1;

/**
 * Opens a forum: loads its config (get_config), then logs in with the account stored on the
 * forum (login with its user name and password), or stays a guest when none is stored. The
 * filled status is kept in memory and on disk, becomes the current session and is announced
 * (login_request); a refused login gives the forum's error text. With useCache a status kept
 * from an earlier login is handed back without asking the forum.
 */
public class ForumLoginTask {

    /** Told when the forum is open (forumStatus then holds its status). */
    public interface OnForumLoadedListener {
        void onForumLoaded();
    }

    /** The logged-in ForumStatus, or the error text. */
    public interface LoginCallback {
        void onLoginOk(Object forumStatus);

        void onLoginError(String error);
    }

    /** Set by callers to log in again with a status they hold (and its cookies). */
    public ForumStatus forumStatus;
    private final Context context;
    private final TapatalkForum forum;
    private final TapatalkEngine.CallMethod callMethod;

    public ForumLoginTask(Context context, TapatalkForum forum) {
        this(context, forum, TapatalkEngine.CallMethod.ASNC);
    }

    public ForumLoginTask(Context context, TapatalkForum forum, TapatalkEngine.CallMethod callMethod) {
        this.context = context;
        this.forum = forum;
        this.callMethod = callMethod;
    }

    private interface Result {
        void done(ForumStatus status, String error, boolean timeout);
    }

    public void login(boolean useCache, final ForumActionCallback callback) {
        run(useCache, new Result() {
            @Override
            public void done(ForumStatus status, String error, boolean timeout) {
                if (callback == null) {
                    return;
                }
                if (status != null) {
                    callback.onResult(status);
                } else {
                    callback.onFailure(timeout, error);
                }
            }
        });
    }

    public void login(boolean useCache, final LoginCallback callback) {
        run(useCache, new Result() {
            @Override
            public void done(ForumStatus status, String error, boolean timeout) {
                if (status != null) {
                    callback.onLoginOk(status);
                } else {
                    callback.onLoginError(error);
                }
            }
        });
    }

    /** Opens the forum; the listener is told even when the login was refused (as a guest then). */
    public void start(boolean useCache, final OnForumLoadedListener listener) {
        run(useCache, new Result() {
            @Override
            public void done(ForumStatus status, String error, boolean timeout) {
                if (listener != null) {
                    listener.onForumLoaded();
                }
            }
        });
    }

    /** Logs in afresh and emits the status once, or the error. */
    public Observable<ForumStatus> login() {
        return observe(false);
    }

    /** Logs in again with the given status (keeping its cookies) and emits it. */
    public Observable<ForumStatus> login(ForumStatus status) {
        this.forumStatus = status;
        return observe(false);
    }

    /** Emits a kept status, or logs in for one. */
    public Observable<ForumStatus> fetchForumStatus() {
        return observe(true);
    }

    private Observable<ForumStatus> observe(final boolean useCache) {
        return Observable.create(new Action1<Emitter<ForumStatus>>() {
            @Override
            public void call(final Emitter<ForumStatus> emitter) {
                run(useCache, new Result() {
                    @Override
                    public void done(ForumStatus status, String error, boolean timeout) {
                        if (status != null) {
                            emitter.onNext(status);
                            emitter.onCompleted();
                        } else {
                            emitter.onError(new Exception(error));
                        }
                    }
                });
            }
        }, Emitter.BackpressureMode.BUFFER);
    }

    private void run(boolean useCache, final Result result) {
        if (forum == null) {
            result.done(null, "No forum", false);
            return;
        }
        if (useCache && forum.getId() != null) {
            ForumStatus kept = com.syledor.tapatalkpro.forum.conversation.ForumStatusCache.getInstance()
                    .getStatus(forum.getId().intValue());
            if (kept == null) {
                ForumStatusCache stored = ForumCacheUtil.getForumStatus(context, forum, false);
                kept = stored == null ? null : stored.forumStatus;
            }
            if (kept != null) {
                forumStatus = kept;
                result.done(kept, null, false);
                return;
            }
        }
        final ForumStatus status = forumStatus != null ? forumStatus : new ForumStatus(context);
        status.tapatalkForum = forum;
        new ForumConfigAction(context, forum).loadInto(status, new ForumStatusCallback() {
            @Override
            public void onForumStatusLoaded(ForumStatus loaded) {
                if (StringUtils.isEmpty(forum.getUserName()) || !forum.hasPassword()) {
                    status.setLoginResult(null);
                    // An SSO forum's stored user has no password: the screen restores its
                    // session with the app account (checkLoginExpire).
                    status.loginExpire = !StringUtils.isEmpty(forum.getUserName()) && (status.isSsoLogin() || status.isSsoSign());
                    finish(status, result);
                    return;
                }
                logIn(status, result);
            }

            @Override
            public void onFailed(String errorMsg) {
                result.done(null, errorMsg, false);
            }
        });
    }

    private void logIn(final ForumStatus status, final Result result) {
        ArrayList<Object> params = new ArrayList<>();
        params.add(LoginAction.bytes(forum.getUserName()));
        params.add(LoginAction.bytes(forum.getPassword()));
        new TapatalkEngine(new EngineListener() {
            @Override
            public void onResponse(EngineResponse response) {
                if (!response.isSuccess() || !(response.getResponse() instanceof HashMap)) {
                    result.done(null, response.getErrorMessage(), true);
                    return;
                }
                HashMap answer = (HashMap) response.getResponse();
                ParamReader reader = new ParamReader(answer);
                if (!reader.getBoolean("result", Boolean.FALSE).booleanValue()) {
                    // The stored account no longer works: the forum stays open as a guest and
                    // the login is marked expired, so the screens ask for it again.
                    status.setLoginResult(null);
                    status.loginExpire = true;
                    forumStatus = status;
                    com.syledor.tapatalkpro.forum.conversation.ForumStatusCache.getInstance().putStatus(status);
                    if (status.getId() != null) {
                        EventBusPoster.loginModeRequest(status.getId().intValue());
                    }
                    result.done(null, reader.getString("result_text", ""), false);
                    return;
                }
                LoginAction.applyLogin(status, answer);
                finish(status, result);
            }
        }, status, context, callMethod).call("login", params);
    }

    private void finish(ForumStatus status, Result result) {
        forumStatus = status;
        LoginAction.keep(context, status);
        if (status.getId() != null) {
            EventBusPoster.loginRequest(status.getId().intValue());
        }
        result.done(status, null, false);
    }
}
