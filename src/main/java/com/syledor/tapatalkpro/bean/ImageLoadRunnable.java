/*
 * Decodes a bitmap from a file path and puts it into an ImageView, holding the view only weakly so
 * a discarded view is skipped.
 */
package com.syledor.tapatalkpro.bean;

import android.widget.ImageView;

import com.syledor.tapatalkpro.util.StringUtils;

import java.lang.ref.WeakReference;

final class ImageLoadRunnable implements Runnable {

    private WeakReference<ImageView> imageRef;
    private String imagePath;

    public ImageLoadRunnable(ImageView imageView, String path) {
        imageRef = new WeakReference<>(imageView);
        imagePath = path;
    }

    @Override
    public final void run() {
        ImageView imageView = imageRef.get();
        if (imageView != null) {
            // Calls setImageBitmap, so run() must execute on the UI thread; the decode also
            // happens on that thread.
            imageView.setImageBitmap(StringUtils.decodeBitmap(imagePath));
        }
    }

}
