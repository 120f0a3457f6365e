package com.syledor.tapatalkpro.byo;

import com.syledor.tapatalkpro.ics.tapatalkid.TapatalkIdSignHelper;

import org.jdeferred.Deferred;

/**
 * Settles the start's deferred with the account sign-in: resolved on success, rejected with the
 * message otherwise. Either way the start goes on.
 */
public class TapatalkIdSignCallback implements TapatalkIdSignHelper.SignCallback {
    private final Deferred deferred;

    public TapatalkIdSignCallback(Deferred deferred) {
        this.deferred = deferred;
    }

    @Override
    public void onSignResult(boolean success, String message) {
        if (!deferred.isPending()) {
            return;
        }
        if (success) {
            deferred.resolve(true);
        } else {
            deferred.reject(message);
        }
    }
}
