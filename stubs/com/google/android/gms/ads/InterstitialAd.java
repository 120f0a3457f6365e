/*
 * Stand-in for the mobile ad network's full-screen ad (com.google.android.gms.ads, not served). It
 * asks the network stand-in for an ad; none is ever filled, so it is never loaded and show() has
 * nothing to put on screen.
 */
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {
    private String adUnitId;
    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        AdNetwork.request(adUnitId, request, new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                if (adListener != null) {
                    adListener.onAdFailedToLoad(errorCode);
                }
            }
        });
    }

    /** Always false: the network stand-in fills no ad. */
    public boolean isLoaded() {
        return false;
    }

    /** Shows the loaded ad. Callers show only after onAdLoaded, which the stand-in never sends. */
    public void show() {
        throw new IllegalStateException("No ad is loaded");
    }
}
