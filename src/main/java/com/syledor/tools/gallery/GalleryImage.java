package com.syledor.tools.gallery;

import java.io.Serializable;

/**
 * One image of the gallery: a small preview URL, loaded first, and the full image URL loaded
 * after it. It stands in for the chat SDK's obfuscated gallery item that GalleryItemView2 took.
 * A missing thumbnail means the original is loaded in the first pass.
 */
public final class GalleryImage implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String thumbnailUrl;
    private final String originImageUrl;

    public GalleryImage(String thumbnailUrl, String originImageUrl) {
        this.thumbnailUrl = thumbnailUrl;
        this.originImageUrl = originImageUrl;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public String getOriginImageUrl() {
        return originImageUrl;
    }
}
