package com.syledor.tapatalkpro.action.directory;

import android.app.Activity;

import com.syledor.tapatalkpro.action.ForumLoginTask;
import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.TapatalkForum;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Logs in to a forum of the directory with the account kept for it (the forum login code), and
 * reports the forum status, or the error, on the main thread.
 */
public class DirectoryForumAction {
    private final Activity activity;

    public DirectoryForumAction(Activity activity) {
        this.activity = activity;
    }

    public void login(TapatalkForum forum, final LoginListener listener) {
        new ForumLoginTask(activity, forum).login()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ForumStatus>() {
                    private boolean answered;

                    @Override
                    public void onNext(ForumStatus status) {
                        if (!answered) {
                            answered = true;
                            listener.onLoginResult(status, null);
                        }
                    }

                    @Override
                    public void onCompleted() {
                        if (!answered) {
                            answered = true;
                            listener.onLoginResult(null, "no forum status");
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (!answered) {
                            answered = true;
                            listener.onLoginResult(null, e.getMessage());
                        }
                    }
                });
    }

    /** status is null when the login failed; error then says why. */
    public interface LoginListener {
        void onLoginResult(ForumStatus status, String error);
    }
}
