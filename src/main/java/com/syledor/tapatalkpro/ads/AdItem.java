package com.syledor.tapatalkpro.ads;

import com.google.android.gms.ads.AdView;

/**
 * One ad slot in a list: "top", "bottom" or "inside" (between rows). It holds the banner the
 * network filled, if any; until then (and for good when no ad comes) the slot shows nothing.
 */
public class AdItem {
    /** Set by lists that place this slot between their rows. */
    public boolean showInside;

    private final String position;
    AdView adView;
    boolean filled;
    AdListener listener;

    AdItem(String position) {
        this.position = position;
    }

    public String getPosition() {
        return position;
    }
}
