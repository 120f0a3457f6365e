package com.syledor.tapatalkpro.action;

import android.content.Context;

import com.syledor.tools.net.NetCallback;
import com.syledor.tools.request.ServiceRequest;

/**
 * Fire-and-forget GET of an account web-service URL that is already complete (likes, switches,
 * settings). The answer, if anyone asks for it, arrives on the main thread (null on failure).
 */
public class LikeRequester {
    public static void request(Context context, String url) {
        request(context, url, null);
    }

    public static void request(Context context, String url, NetCallback callback) {
        if (url == null || url.length() == 0) {
            return;
        }
        ServiceRequest.get(url, callback);
    }

    public static void sendRequest(Context context, String url, NetCallback callback) {
        request(context, url, callback);
    }
}
