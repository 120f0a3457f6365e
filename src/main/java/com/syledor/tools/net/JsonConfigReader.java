/*
 * Wraps one JSONObject, built in the constructor, and answers typed lookups from it. Every numeric
 * getter goes through readLong and every boolean one through optBoolean, and has treats a JSON
 * null as missing.
 */
package com.syledor.tools.net;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.Map;

/**
 * Reads values out of a JSON object the web services send, leniently: numbers and booleans may
 * arrive as strings ("1", "true"), and a missing or unreadable value gives the default instead of
 * an exception.
 */
public class JsonConfigReader {
    private final JSONObject json;

    /** Takes a JSONObject, a Map, or JSON text; anything else reads as an empty object. */
    public JsonConfigReader(Object source) {
        JSONObject object = null;
        if (source instanceof JSONObject) {
            object = (JSONObject) source;
        } else if (source instanceof Map) {
            object = new JSONObject((Map) source);
        } else if (source instanceof String) {
            // JSON text that parses to an array or a bare value, or fails to parse, leaves object
            // null, which gives an empty reader.
            try {
                Object value = new JSONTokener((String) source).nextValue();
                if (value instanceof JSONObject) {
                    object = (JSONObject) value;
                }
            } catch (Exception ignored) {
            }
        }
        json = object == null ? new JSONObject() : object;
    }

    public boolean has(String key) {
        return json.has(key) && !json.isNull(key);
    }

    public String optString(String key, String defaultValue) {
        // Any present value becomes text: 12 gives "12", true gives "true", and a nested object
        // gives its JSON text.
        return has(key) ? String.valueOf(json.opt(key)) : defaultValue;
    }

    public boolean optBoolean(String key) {
        return optBoolean(key, false);
    }

    public boolean optBoolean(String key, boolean defaultValue) {
        Object value = has(key) ? json.opt(key) : null;
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            return ((Number) value).intValue() != 0;
        }
        if (value instanceof String) {
            String text = ((String) value).trim();
            // Only these words and exactly "1" or "0" count. A string such as "2" or "on" falls
            // through to the default, while the number 2 reads as true.
            if ("true".equalsIgnoreCase(text) || "yes".equalsIgnoreCase(text) || "1".equals(text)) {
                return true;
            }
            if ("false".equalsIgnoreCase(text) || "no".equalsIgnoreCase(text) || "0".equals(text)) {
                return false;
            }
        }
        return defaultValue;
    }

    /** false when missing. */
    public boolean getBoolean(String key) {
        return optBoolean(key, false);
    }

    public int optInt(String key, int defaultValue) {
        Integer value = optInteger(key, null);
        return value == null ? defaultValue : value;
    }

    /** 0 when missing. */
    public int getInt(String key) {
        return optInt(key, 0);
    }

    public Integer optInteger(String key, Integer defaultValue) {
        Long value = readLong(key);
        // Values outside int range keep only their low 32 bits, so 4294967297 reads as 1.
        return value == null ? defaultValue : Integer.valueOf(value.intValue());
    }

    public long optLong(String key, long defaultValue) {
        Long value = readLong(key);
        return value == null ? defaultValue : value;
    }

    public JSONArray optJSONArray(String key) {
        return json.optJSONArray(key);
    }

    private Long readLong(String key) {
        Object value = has(key) ? json.opt(key) : null;
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? 1L : 0L;
        }
        if (value instanceof String) {
            try {
                // Text goes through double, so "12.7" reads as 12 and "1e3" as 1000; the cast
                // drops the fraction toward zero.
                return (long) Double.parseDouble(((String) value).trim());
            } catch (NumberFormatException ignored) {
            }
        }
        // null means missing or unreadable, and each caller turns it into its default.
        return null;
    }
}
