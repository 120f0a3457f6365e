package com.syledor.tapatalkpro.action.register;

import android.content.Context;
import android.net.Uri;

import com.syledor.tools.request.ForumRequestBuilder;
import com.syledor.tools.request.ServiceRequest;

/**
 * Checks at the account service whether a user name is still free while the user fills in the
 * sign-up form ("/api/user/account/check_username" with username=, answering data
 * {username_exists, available_username}). The answer goes to the callback through
 * UsernameCheckCallback.
 */
public class UsernameCheckFragment {

    /** The result of one check. */
    public interface UsernameCheckListener {
        /**
         * @param failed     true when the service refused the check, null when it could not be reached
         * @param exists     whether the name is taken
         * @param message    the service's message (or the network error)
         * @param suggestion a free name close to the one asked, or ""
         */
        void onResult(Boolean failed, boolean exists, String message, String suggestion);
    }

    final Context context;
    final UsernameCheckListener callback;

    public UsernameCheckFragment(Context context, UsernameCheckListener callback) {
        this.context = context;
        this.callback = callback;
    }

    public void check(String username) {
        String url = ForumRequestBuilder.build(context, ForumRequestBuilder.DEFAULT_BASE_URL + "/api/user/account/check_username")
                + "&username=" + Uri.encode(username == null ? "" : username.trim());
        ServiceRequest.get(url, new UsernameCheckCallback(this));
    }
}
