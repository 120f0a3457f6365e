/*
 * Serializable holder for one uploaded photo: a type string, a thumbnail url and a full url, each
 * kept in a field and read or set through plain accessors with no checks.
 */
package com.syledor.tapatalkpro.bean;

import java.io.Serializable;

/**
 * A photo the user uploaded. The type "default_type_loading_more" marks the list's loading row.
 */
public class MyPhotoBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private String type;
    private String thumbUrl;
    private String url;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
