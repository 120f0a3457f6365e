package com.syledor.tapatalkpro.action;

/**
 * Callback of a lookup action: a status code and the object found (for example the TapatalkForum
 * fetched), or something else when it failed.
 */
public abstract class BaseActionStringCallback {
    public abstract void onCallback(int status, Object tag);
}
