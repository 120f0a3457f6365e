/*
 * Handles the first load of a gallery item, which fetches the thumbnail or, when there is none,
 * the original. If the disk-cached file is a GIF, it is shown animated in gifView. Otherwise the
 * bitmap is fitted to the screen width in gifView, and the original image is then loaded into
 * photoView through ThumbnailLoadListener. That second load runs only when an original URL exists
 * and differs from the thumbnail URL. Failure or cancel also tries the original, or else shows a
 * broken-image drawable. The item is held weakly, and the public callbacks return once it is gone.
 */
package com.syledor.tools.gallery;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ThumbnailUtils;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.syledor.tapatalkpro.TapatalkApp;
import com.syledor.tapatalkpro.util.ImageMimeTypes;
import com.syledor.tapatalkpro.util.MimeTypeReader;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tapatalksdnmcharge.activity.R;

import java.io.File;
import java.lang.ref.WeakReference;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifDrawableBuilder;

final class FullImageLoadListener implements com.nostra13.universalimageloader.core.listener.ImageLoadingListener {
    private WeakReference<GalleryItemView2> itemRef;

    FullImageLoadListener(GalleryItemView2 galleryItem) {
        itemRef = new WeakReference<GalleryItemView2>(galleryItem);
    }

    /**
     * Callers check that the item still exists, since every access below dereferences the weak
     * reference directly.
     */
    private void showThumbnail(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            int screenWidth = StringUtils.getScreenSize((Activity) itemRef.get().getContext())[0];
            int screenHeight = StringUtils.getScreenSize((Activity) itemRef.get().getContext())[1];
            // scale maps the bitmap's width to the screen width. For example, on a 1080x1920
            // screen a 540x1200 bitmap gets scale 2.0 and itemHeight 2400.
            float scale = (float) screenWidth * 1.0f / bitmap.getWidth();
            int itemHeight = (int) ((float) bitmap.getHeight() * scale);
            // An image taller than the screen (2400 > 1920 above) is scaled from the top-left
            // corner, so it shows from its top edge. A shorter one, such as 540x600 giving
            // 1080x1200, is cropped and scaled to exactly that size and centred.
            if (itemHeight > screenHeight) {
                itemRef.get().gifView.setImageBitmap(bitmap);
                if (itemRef.get().gifView.getDrawable() != null) {
                    itemRef.get().gifView.setScaleType(ImageView.ScaleType.MATRIX);
                    Matrix matrix = new Matrix();
                    matrix.postScale(scale, scale, 0, 0);
                    matrix.postTranslate(0, 0);
                    itemRef.get().gifView.setImageMatrix(matrix);
                }
            } else {
                // Option 0 leaves the source bitmap whole: the loader's memory cache (and the
                // post it came from) may still show it.
                Bitmap bitmap1 = ThumbnailUtils.extractThumbnail(bitmap, screenWidth, itemHeight, 0);
                itemRef.get().gifView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                itemRef.get().gifView.setImageBitmap(bitmap1);
            }
            itemRef.get().gifView.setVisibility(View.VISIBLE);
            itemRef.get().progressView.setVisibility(View.GONE);
            itemRef.get().photoView.setVisibility(View.GONE);
        }
        // This runs even when the bitmap was null or recycled, so the original is still requested.
        String fullImageUri = itemRef.get().item.getOriginImageUrl();
        // The load stops when there is no original URL, or when it equals the thumbnail URL and
        // would fetch the same image again.
        if (!StringUtils.isNotEmpty(fullImageUri) || fullImageUri.equals(itemRef.get().item.getThumbnailUrl()))
            return;
        loadOriginalImage(fullImageUri);
    }

    private void loadOriginalImage(String fullImageUri) {
        itemRef.get().progressView.setVisibility(View.VISIBLE);
        // INVISIBLE keeps photoView laid out while its image loads; ThumbnailLoadListener makes it
        // visible.
        itemRef.get().photoView.setVisibility(View.INVISIBLE);
        TapatalkApp.getInstance().imageLoader.loadImage(fullImageUri, itemRef.get().displayOptions, new ThumbnailLoadListener(itemRef.get()));
    }

    @Override
    public final void onLoadingStarted(String imageUri, View view) {
        if (itemRef != null && itemRef.get() != null) {
            itemRef.get().progressView.setVisibility(View.VISIBLE);
            itemRef.get().photoView.setVisibility(View.GONE);
            itemRef.get().gifView.setVisibility(View.GONE);
        }
    }

    @Override
    public final void onLoadingComplete(String imageUri, View view, final Bitmap loadedImage) {
        if (itemRef == null || itemRef.get() == null)
            return;
        // The GIF check reads the downloaded file from the disk cache, because the decoded Bitmap
        // holds a single frame.
        File file = TapatalkApp.getInstance().imageLoader.getDiskCache().get(imageUri);
        if (file != null && ImageMimeTypes.mimeGif.equals(MimeTypeReader.readFileMimeType(file.getPath()))) {
            try {
                GifDrawableBuilder builder = (GifDrawableBuilder) TapatalkApp.getInstance().gifDrawableBuilder.from(file);
                GifDrawable gifDrawable = builder.build();
                itemRef.get().gifView.setImageDrawable(gifDrawable);
                itemRef.get().gifView.setVisibility(View.VISIBLE);
                itemRef.get().progressView.setVisibility(View.GONE);
                itemRef.get().photoView.setVisibility(View.GONE);
                if (loadedImage == null || loadedImage.isRecycled() || itemRef.get().displayOptions.isCacheInMemory()) {
                    return;
                }
                // The GIF drawable replaces the bitmap, so a bitmap the memory cache does not hold
                // is recycled to free its memory. No original-image load follows a GIF.
                loadedImage.recycle();
                return;
            } catch (Exception e) {
                // fall back to showing the decoded bitmap
            }
        }
        // A non-GIF image, or a GIF whose drawable could not be built, is shown here.
        showThumbnail(loadedImage);
    }

    @Override
    public final void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        if (itemRef == null || itemRef.get() == null)
            return;
        // A failed first load still tries the original when it is a different URL; otherwise the
        // broken-image drawable is shown, chosen by nightMode.
        String fullImageUri = itemRef.get().item.getOriginImageUrl();
        if (StringUtils.isNotEmpty(fullImageUri) && !fullImageUri.equals(itemRef.get().item.getThumbnailUrl())) {
            loadOriginalImage(fullImageUri);
        } else {
            itemRef.get().progressView.setVisibility(View.GONE);
            itemRef.get().photoView.setVisibility(View.GONE);
            itemRef.get().gifView.setVisibility(View.VISIBLE);
            itemRef.get().gifView.setImageResource(itemRef.get().nightMode ? R.drawable.image_broken : R.drawable.image_broken_dark);
        }
    }

    @Override
    public final void onLoadingCancelled(String imageUri, View view) {
        if (itemRef == null || itemRef.get() == null)
            return;
        // A cancel is handled exactly like a failure.
        String fullImageUri = itemRef.get().item.getOriginImageUrl();
        if (StringUtils.isNotEmpty(fullImageUri) && !fullImageUri.equals(itemRef.get().item.getThumbnailUrl())) {
            loadOriginalImage(fullImageUri);
        } else {
            itemRef.get().progressView.setVisibility(View.GONE);
            itemRef.get().photoView.setVisibility(View.GONE);
            itemRef.get().gifView.setVisibility(View.VISIBLE);
            itemRef.get().gifView.setImageResource(itemRef.get().nightMode ? R.drawable.image_broken : R.drawable.image_broken_dark);
        }
    }

}
