/*
 * Stand-in for the mobile ad network's AdListener (com.google.android.gms.ads, not served): how
 * an ad request ends.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
