package com.syledor.tools.net;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * Reads values out of a forum answer (an XML-RPC struct, which arrives as a HashMap) or any other
 * map of parameters, converting on the way: base64 values arrive as byte[] and are read as UTF-8
 * text, numbers may arrive as text and text as numbers. A null map reads as empty.
 */
public class ParamReader {
    private final Map map;

    public ParamReader(Map map) {
        this.map = map;
    }

    public boolean containsKey(String key) {
        return map != null && map.containsKey(key);
    }

    private Object get(String key) {
        return map == null ? null : map.get(key);
    }

    /**
     * The text under key, or def when the key is missing or null.
     */
    public String getString(String key, String def) {
        Object value = get(key);
        if (value == null) {
            return def;
        }
        return ValueConverter.asString(value);
    }

    public String optString(String key, String def) {
        return getString(key, def);
    }

    /**
     * The Boolean under key; a missing key reads as false, never null.
     */
    public Boolean getBoolean(String key) {
        return getBoolean(key, Boolean.FALSE);
    }

    public Boolean getBoolean(String key, Boolean def) {
        Object value = get(key);
        if (value == null) {
            return def;
        }
        return Boolean.valueOf(ValueConverter.toBoolean(value));
    }

    public Boolean optBoolean(String key) {
        return getBoolean(key, Boolean.FALSE);
    }

    /**
     * The number under key; a missing or unreadable value reads as 0.
     */
    public Integer getInt(String key) {
        return Integer.valueOf(ValueConverter.convert(get(key), Integer.valueOf(0)));
    }

    static String utf8(byte[] bytes) {
        try {
            return new String(bytes, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return new String(bytes);
        }
    }
}
