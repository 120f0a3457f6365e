package com.syledor.tapatalkpro.byo;

import com.syledor.tapatalkpro.action.directory.DirectoryForumAction;
import com.syledor.tapatalkpro.bean.ForumStatus;

import org.jdeferred.Deferred;

/**
 * Settles the start's deferred with the forum login: resolved with the forum status, rejected with
 * the error text.
 */
public class ForumLoginCallback implements DirectoryForumAction.LoginListener {
    private final Deferred deferred;

    public ForumLoginCallback(Deferred deferred) {
        this.deferred = deferred;
    }

    @Override
    public void onLoginResult(ForumStatus status, String error) {
        if (!deferred.isPending()) {
            return;
        }
        if (status != null) {
            deferred.resolve(status);
        } else {
            deferred.reject(error);
        }
    }
}
