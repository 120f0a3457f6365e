package com.syledor.tools.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The kind of the active connection.
 */
public final class NetworkUtil {
    private NetworkUtil() {
    }

    /**
     * ConnectivityManager.TYPE_MOBILE (0), TYPE_WIFI (1) or another ConnectivityManager type of the
     * connected network; ethernet counts as wifi. -1 when not connected.
     */
    public static int getNetworkType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return -1;
        }
        return info.getType() == ConnectivityManager.TYPE_ETHERNET ? ConnectivityManager.TYPE_WIFI : info.getType();
    }
}
