package com.syledor.tools.net;

/**
 * Answer of a web-service request, delivered on the main thread: the parsed JSON object, or null
 * when the request failed or the answer was not JSON.
 */
public abstract class NetCallback {
    public abstract void onResponse(Object obj);
}
