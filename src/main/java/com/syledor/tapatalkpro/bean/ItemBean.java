/*
 * Base item holding an icon bitmap, a local icon URI, a time string, an extra string and cookies.
 * The "smart" time accessors read and write the same timeString field as the plain ones. The
 * two-argument setLocalIconUri ignores its context.
 */
package com.syledor.tapatalkpro.bean;

import android.content.Context;
import android.graphics.Bitmap;

public class ItemBean {
    private Bitmap icon;
    /**
     * Protected, so subclasses can read and set it without the accessors; it starts as null.
     */
    protected String localIconUri = null;
    private String timeString = null;
    private String extra;
    private String cookies;

    public String getCookies() {
        return cookies;
    }

    public void setCookies(String cookies) {
        this.cookies = cookies;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public Bitmap getIcon() {
        return icon;
    }

    public void setIcon(Bitmap icon) {
        this.icon = icon;
    }

    public String getLocalIconUri() {
        return localIconUri;
    }

    public void setLocalIconUri(String localIconUri) {
        this.localIconUri = localIconUri;
    }

    public String getTimeString() {
        return timeString;
    }

    public void setTimeString(String timeString) {
        this.timeString = timeString;
    }

    /**
     * Returns the same field as getTimeString; the value is not reformatted.
     */
    public String getSmartTimeString() {
        return this.timeString;
    }

    public void setSmartTimeString(String timeString) {
        this.timeString = timeString;
    }

    /**
     * The context is not used, so this behaves exactly like the one-argument setter.
     */
    public void setLocalIconUri(String localIconUri, Context context) {
        this.localIconUri = localIconUri;
    }
}
