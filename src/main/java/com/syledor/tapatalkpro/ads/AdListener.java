package com.syledor.tapatalkpro.ads;

/**
 * Told when an ad row changes (an ad arrived for it), so the list showing it can rebind the row.
 */
public abstract class AdListener {
    public abstract void onUpdate();
}
