/*
 * Stand-in for the Facebook SDK's GraphResponse (com.facebook, not served): the answer to a
 * GraphRequest, as JSON.
 */
package com.facebook;

import org.json.JSONObject;

public final class GraphResponse {
    private final JSONObject json;

    GraphResponse(JSONObject json) {
        this.json = json;
    }

    public JSONObject getJSONObject() {
        return json;
    }
}
