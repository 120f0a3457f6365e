package com.syledor.tapatalkpro.bean;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * The preview of a topic or blog post: its type ("image", "video", ...), the original media url
 * and the original image size in pixels (0 when unknown).
 */
public class TopicPreviewInfoBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private String type;
    private String originUrl;
    private int originImgWidth;
    private int originImgHeight;

    /**
     * Reads a preview object: type, url (or origin_url), width and height.
     */
    public TopicPreviewInfoBean(JSONObject json) {
        type = json.optString("type", "");
        originUrl = json.optString("origin_url", json.optString("url", ""));
        originImgWidth = json.optInt("width", json.optInt("origin_width", 0));
        originImgHeight = json.optInt("height", json.optInt("origin_height", 0));
    }

    public String getType() {
        return type;
    }

    public String getOriginUrl() {
        return originUrl;
    }

    public int getOriginImgWidth() {
        return originImgWidth;
    }

    public int getOriginImgHeight() {
        return originImgHeight;
    }
}
