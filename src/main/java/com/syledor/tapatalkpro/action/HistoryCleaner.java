/*
 * Sends one GET to the history service's "/clear" address, built on the HISTORY_URL that
 * HistoryLoader shares, and turns the answer into a yes or no for an optional callback.
 */
package com.syledor.tapatalkpro.action;

import android.app.Activity;

import com.syledor.tools.net.NetCallback;
import com.syledor.tools.request.ForumRequestBuilder;
import com.syledor.tools.request.ServiceRequest;

import org.json.JSONObject;

/** Clears the signed-in account's reading history at the account service. */
public class HistoryCleaner {

    private final Activity activity;

    public HistoryCleaner(Activity activity) {
        this.activity = activity;
    }

    public void clearHistory(final ClearCallback callback) {
        ServiceRequest.get(ForumRequestBuilder.build(activity, HistoryLoader.HISTORY_URL + "/clear"), new NetCallback() {
            @Override
            public void onResponse(Object obj) {
                if (callback != null) {
                    // Only a JSON object whose result is true counts as cleared; a null answer,
                    // another type, or a missing result all report false.
                    callback.onCleared(obj instanceof JSONObject && ((JSONObject) obj).optBoolean("result", false));
                }
            }
        });
    }
}
