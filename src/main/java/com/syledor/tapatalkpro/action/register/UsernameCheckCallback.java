/*
 * Turns the network reply to a username check into one call on the owning fragment's callback. The
 * raw object is parsed first. If parsing fails, a network error string is passed on. Otherwise the
 * callback gets the failure flag, the username_exists value, the server message and any
 * available_username suggestion.
 */
package com.syledor.tapatalkpro.action.register;

import com.syledor.tapatalkpro.net.NetworkResponse;
import com.syledor.tapatalksdnmcharge.activity.R;
import com.syledor.tools.net.JsonConfigReader;
import com.syledor.tools.net.NetCallback;

final class UsernameCheckCallback extends NetCallback {
    final UsernameCheckFragment owner;

    UsernameCheckCallback(UsernameCheckFragment usernameCheckFragment) {
        this.owner = usernameCheckFragment;
    }

    @Override // com.syledor.tools.net.NetCallback
    public final void onResponse(Object obj) {
        boolean failed = false;
        NetworkResponse response = NetworkResponse.parse(obj);
        // On this path the first argument is null rather than a Boolean, and the suggestion is
        // empty, so listeners must accept a null flag.
        if (response == null) {
            this.owner.callback.onResult(null, false, this.owner.context.getString(R.string.network_error), "");
            return;
        }
        JsonConfigReader jsonConfigReader = new JsonConfigReader(response.getData());
        if (!response.isSuccess()) {
            failed = true;
        }
        this.owner.callback.onResult(Boolean.valueOf(failed), jsonConfigReader.optBoolean("username_exists"), response.getMessage(), jsonConfigReader.optString("available_username", ""));
    }
}
