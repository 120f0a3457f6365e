/*
 * Pairs an ImageView with the image URL meant for it, through plain getters and setters; the view
 * is held by a strong reference.
 */
package com.syledor.tapatalkpro.bean;

import android.widget.ImageView;

public final class ImageViewTarget {

    private ImageView imageView;
    private String imageUrl;

    public final ImageView getImageView() {
        return imageView;
    }

    public final void setImageView(ImageView imageView) {
        this.imageView = imageView;
    }

    public final void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public final String getImageUrl() {
        return imageUrl;
    }
}
