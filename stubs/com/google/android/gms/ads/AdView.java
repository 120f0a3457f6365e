/*
 * Stand-in for the mobile ad network's banner view (com.google.android.gms.ads, not served). It
 * asks the network stand-in for an ad; as none is ever filled, it stays an empty view.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private AdSize adSize;
    private String adUnitId;
    private AdListener adListener;
    private boolean destroyed;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        if (destroyed) {
            return;
        }
        if (adSize == null || adUnitId == null) {
            throw new IllegalStateException("A banner needs its size and unit before it loads.");
        }
        AdNetwork.request(adUnitId, request, new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                if (!destroyed && adListener != null) {
                    adListener.onAdFailedToLoad(errorCode);
                }
            }
        });
    }

    /** Stops any answer still on its way from reaching the listener. */
    public void destroy() {
        destroyed = true;
        adListener = null;
    }
}
