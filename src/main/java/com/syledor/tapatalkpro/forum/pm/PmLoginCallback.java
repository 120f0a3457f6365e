/*
 * Relays a login result to a private-message fragment held through a weak reference, and does
 * nothing once that fragment has been collected. A failure shows the login error for the
 * fragment's existing forum status. A success stores the returned status and reloads the message.
 */
package com.syledor.tapatalkpro.forum.pm;

import com.syledor.tapatalkpro.action.LoginCallback;
import com.syledor.tapatalkpro.bean.ForumStatus;

import java.lang.ref.WeakReference;

final class PmLoginCallback implements LoginCallback {
    private WeakReference<PrivateMessageFragment> fragmentRef;

    PmLoginCallback(PrivateMessageFragment fragment) {
        fragmentRef = new WeakReference<>(fragment);
    }

    @Override
    public final void onLoginFailed(String errorMsg, String errorCode, boolean timeout) {
        if (fragmentRef != null && fragmentRef.get() != null) {
            PrivateMessageFragment fragment = fragmentRef.get();
            fragment.showLoginError(fragment.forumStatus);
        }
    }

    @Override
    public final void onLoginSuccess(ForumStatus status) {
        if (fragmentRef != null && fragmentRef.get() != null) {
            PrivateMessageFragment fragment = fragmentRef.get();
            // A detached fragment, or one without an activity, keeps its old status and loads
            // nothing.
            if (!fragment.isDetached() && fragment.activity != null) {
                fragment.forumStatus = status;
                fragment.loadMessage();
            }
        }
    }
}
