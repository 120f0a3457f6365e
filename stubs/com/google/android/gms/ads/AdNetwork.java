/*
 * Stand-in for the mobile ad network itself (com.google.android.gms.ads, not served): there is no
 * ad server, so every request is answered, on the main thread, with "no fill".
 */
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

final class AdNetwork {
    private AdNetwork() {
    }

    static void request(String adUnitId, AdRequest request, final AdListener listener) {
        if (adUnitId == null || adUnitId.length() == 0) {
            throw new IllegalStateException("The ad unit id must be set before loadAd is called");
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
            }
        });
    }
}
