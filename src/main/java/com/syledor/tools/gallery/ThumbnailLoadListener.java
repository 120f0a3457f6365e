/*
 * Handles the load of the original image into photoView. On success the bitmap goes into
 * photoView, and 300 ms later gifView is cleared and hidden while photoView is shown. On failure
 * or cancel the spinner is hidden and whatever the first load put in gifView stays on screen. The
 * broken-image drawable appears only when gifView holds no GIF or bitmap drawable. The item is
 * held weakly, and each callback returns once it is gone.
 */
package com.syledor.tools.gallery;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.syledor.tapatalksdnmcharge.activity.R;

import java.lang.ref.WeakReference;

import pl.droidsonroids.gif.GifDrawable;

final class ThumbnailLoadListener implements com.nostra13.universalimageloader.core.listener.ImageLoadingListener {
    private WeakReference<GalleryItemView2> itemRef;

    ThumbnailLoadListener(GalleryItemView2 galleryItem){
        itemRef = new WeakReference<GalleryItemView2>(galleryItem);
    }

    @Override
    public final void onLoadingStarted(String imageUri, View view) {

    }

    @Override
    public final void onLoadingComplete(String imageUri, View view, final Bitmap loadedImage) {
        if (itemRef == null || itemRef.get() == null)
            return;
        final GalleryItemView2 galleryItem = itemRef.get();
        galleryItem.progressView.setVisibility(View.GONE);
        // With a null or recycled bitmap only the spinner is hidden, and photoView stays INVISIBLE
        // behind the thumbnail.
        if (loadedImage != null && !loadedImage.isRecycled()) {
            galleryItem.photoView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            galleryItem.photoView.setImageBitmap(loadedImage);
            // For 300 ms the thumbnail in gifView stays on screen while photoView already holds
            // the full bitmap.
            galleryItem.gifView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Clearing gifView drops its reference to the thumbnail bitmap.
                    galleryItem.gifView.setImageBitmap(null);
                    galleryItem.gifView.setVisibility(View.GONE);
                    galleryItem.photoView.setVisibility(View.VISIBLE);
                }
            },300);
        }
    }

    @Override
    public final void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        if (itemRef == null || itemRef.get() == null)
            return;
        itemRef.get().progressView.setVisibility(View.GONE); // the original's load has ended either way
        // A GIF or thumbnail already shown in gifView is kept rather than replaced by the
        // broken-image drawable.
        if (itemRef.get().gifView.getDrawable() instanceof GifDrawable || itemRef.get().gifView.getDrawable() instanceof BitmapDrawable)
            return;
        GalleryItemView2 galleryItem = itemRef.get();
        galleryItem.progressView.setVisibility(View.GONE);
        galleryItem.photoView.setVisibility(View.GONE);
        galleryItem.gifView.setVisibility(View.VISIBLE);
        galleryItem.gifView.setImageResource(galleryItem.nightMode ? R.drawable.image_broken : R.drawable.image_broken_dark);
    }

    @Override
    public final void onLoadingCancelled(String imageUri, View view) {
        if (itemRef == null || itemRef.get() == null)
            return;
        itemRef.get().progressView.setVisibility(View.GONE);
        // A cancel is handled exactly like a failure.
        if (itemRef != null && itemRef.get() != null && (itemRef.get().gifView.getDrawable() instanceof GifDrawable
                || itemRef.get().gifView.getDrawable() instanceof BitmapDrawable))
            return;
        if (itemRef == null || itemRef.get() == null)
            return;
        GalleryItemView2 galleryItem = itemRef.get();
        galleryItem.progressView.setVisibility(View.GONE);
        galleryItem.photoView.setVisibility(View.GONE);
        galleryItem.gifView.setVisibility(View.VISIBLE);
        galleryItem.gifView.setImageResource(galleryItem.nightMode ? R.drawable.image_broken : R.drawable.image_broken_dark);
    }
}
