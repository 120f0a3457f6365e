/*
 * Stand-in for Google Play services' AdvertisingIdClient (com.google.android.gms.ads.identifier).
 * This app runs without Play services, so no advertising id is ever available: the lookup fails
 * the way the real client fails without them. As in the real client, a call on the main thread
 * is refused with IllegalStateException; off the main thread it ends with an IOException.
 */
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

public final class AdvertisingIdClient {
    private AdvertisingIdClient() {
    }

    public static Info getAdvertisingIdInfo(Context context) throws IOException, GooglePlayServicesRepairableException {
        if (Looper.myLooper() != null && Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("Calling this from your main thread can lead to deadlock");
        }
        throw new IOException("Google Play services is not available on this device");
    }

    /** The advertising id and its tracking flag. */
    public static final class Info {
        private final String id;

        Info(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}
