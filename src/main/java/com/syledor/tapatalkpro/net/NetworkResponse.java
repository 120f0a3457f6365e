package com.syledor.tapatalkpro.net;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An answer of the maker's JSON web services: {"result": true|false, "result_text": "...",
 * "data": {...}}. "status" and "message" are read where "result" and "result_text" are missing;
 * without "data" the whole object is the data.
 */
public class NetworkResponse {
    private final boolean success;
    private final String message;
    private final Object data;

    NetworkResponse(boolean success, String message, Object data) {
        this.success = success;
        this.message = message;
        this.data = data;
    }

    /**
     * Reads a JSONObject or its text; anything else (or text that isn't a JSON object) gives null.
     */
    public static NetworkResponse parse(Object obj) {
        JSONObject json = null;
        if (obj instanceof JSONObject) {
            json = (JSONObject) obj;
        } else if (obj instanceof String) {
            try {
                json = new JSONObject((String) obj);
            } catch (JSONException e) {
                return null;
            }
        }
        if (json == null) {
            return null;
        }
        boolean success;
        if (json.has("result")) {
            success = json.optBoolean("result", false);
        } else {
            success = json.optBoolean("status", false);
        }
        String message = json.has("result_text") ? json.optString("result_text", "") : json.optString("message", "");
        Object data = json.has("data") ? json.opt("data") : json;
        return new NetworkResponse(success, message, data);
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public Object getData() {
        return data;
    }
}
