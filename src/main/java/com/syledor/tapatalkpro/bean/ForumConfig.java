package com.syledor.tapatalkpro.bean;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;

/**
 * What a forum's get_config answered, kept per forum (fid) in the config cache.
 */
public class ForumConfig implements Serializable {

    private static final long serialVersionUID = 1L;

    private final int fid;
    private final HashMap config;

    public ForumConfig(int fid, HashMap config) {
        this.fid = fid;
        this.config = config != null ? config : new HashMap();
    }

    public int getFid() {
        return fid;
    }

    /** Guests may read the forum (config "guest_okay"; yes unless it says otherwise). */
    public boolean isGuestOkay() {
        Object value = config.get("guest_okay");
        if (value == null) {
            return true;
        }
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            return ((Number) value).intValue() != 0;
        }
        String s;
        try {
            s = value instanceof byte[] ? new String((byte[]) value, "UTF-8") : value.toString();
        } catch (UnsupportedEncodingException e) {
            s = new String((byte[]) value);
        }
        return "1".equals(s.trim()) || "true".equalsIgnoreCase(s.trim());
    }
}
