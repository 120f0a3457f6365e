/*
 * Receives the result of a card's preview preload from Universal Image Loader and applies it to a
 * weakly held TrendingCardViewHolder. A loaded bitmap replaces the placeholder. A missing bitmap
 * or a failure instead shows the overlay and the small icon, and loads images from the card
 * state's subtitle and title over the holder's placeholders.
 */
package com.syledor.tapatalkpro.directory.search;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.syledor.tools.ImageUtil;

import java.lang.ref.WeakReference;

final class TrendingImageListener extends com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener {
    private WeakReference<TrendingCardViewHolder> viewRef;

    public TrendingImageListener(TrendingCardViewHolder viewHolder) {
        viewRef = new WeakReference<>(viewHolder);
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        // A cleared reference means the holder was collected, so nothing is updated.
        if (viewRef == null || viewRef.get() == null) {
            return;
        }
        // A completed load that returns no bitmap is handled the same way as a failure.
        if (loadedImage == null) {
            viewRef.get().forumIconInPreview.setVisibility(View.VISIBLE);
            viewRef.get().blackHolder.setVisibility(View.VISIBLE);
            ImageUtil.loadImageWithPlaceholder(viewRef.get().context, viewRef.get().cardState.getSubtitle(),
                    viewRef.get().forumIconInPreview, viewRef.get().forumIconDefault);
            ImageUtil.loadImageWithPlaceholder(viewRef.get().context, viewRef.get().cardState.getTitle(),
                    viewRef.get().previewImage, viewRef.get().defaultImage);
        } else {
            viewRef.get().previewImage.setImageBitmap(loadedImage);
        }
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        if (viewRef == null || viewRef.get() == null) {
            return;
        }
        // Both the overlay and the icon inside the preview become visible here; loadPreview hides
        // them again on the next bind.
        viewRef.get().forumIconInPreview.setVisibility(View.VISIBLE);
        viewRef.get().blackHolder.setVisibility(View.VISIBLE);
        ImageUtil.loadImageWithPlaceholder(viewRef.get().context, viewRef.get().cardState.getSubtitle(),
                viewRef.get().forumIconInPreview, viewRef.get().forumIconDefault);
        ImageUtil.loadImageWithPlaceholder(viewRef.get().context, viewRef.get().cardState.getTitle(),
                viewRef.get().previewImage, viewRef.get().defaultImage);
    }
}
