/*
 * One gallery page: a FrameLayout holding a zoomable PhotoView, a GifImageView and a progress
 * view, inflated from a layout. Construction immediately starts the first image load with
 * FullImageLoadListener. That listener and ThumbnailLoadListener read the package-private fields
 * directly and switch which view is visible as each load finishes.
 */
package com.syledor.tools.gallery;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.DisplayImageOptions.Builder;
import com.syledor.tapatalkpro.TapatalkApp;
import com.syledor.tapatalkpro.settings.ThemeSettings;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tapatalksdnmcharge.activity.R;

import pl.droidsonroids.gif.GifImageView;

public final class GalleryItemView2 extends FrameLayout {

    GifImageView gifView;
    PhotoView photoView;
    /**
     * Read once from the theme; the listeners use it to pick the broken-image drawable.
     */
    boolean nightMode;
    GalleryImage item;
    View progressView;
    /**
     * Both loads use these options. Disk caching lets FullImageLoadListener find the downloaded
     * file to detect GIFs, and memory caching keeps that listener from recycling the bitmap on the
     * GIF path.
     */
    DisplayImageOptions displayOptions =
            new Builder()
                    .cacheInMemory(true).cacheOnDisk(true)
                    .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                    .considerExifParams(true).build();

    public GalleryItemView2(@NonNull  Context context, GalleryImage item) {
        super(context);
        this.nightMode = ThemeSettings.isDarkTheme(context);

        this.item = item;

        LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.layout_tk_gallery_item, this);
        photoView = (PhotoView) view.findViewById(R.id.photo);
        gifView = (GifImageView) view.findViewById(R.id.gif_view);
        progressView =  view.findViewById(R.id.progress);

        // Make sure the shared image loader is initialised
        if (TapatalkApp.getInstance().imageLoader == null || !TapatalkApp.getInstance().imageLoader.isInited()) {
            TapatalkApp.getInstance().initImageLoader();
        }
        // Thumbnail first, falling back to the original image when there is none
        String thumbUrl = this.item.getThumbnailUrl();
        // With an empty thumbnail URL the original is loaded here. The listener's URL comparison
        // then does not match, so the same URL is requested again into photoView.
        String thumbUr1 = StringUtils.isEmpty((CharSequence) thumbUrl) ? this.item.getOriginImageUrl(): thumbUrl;
        TapatalkApp.getInstance().imageLoader.loadImage(thumbUr1, displayOptions, new FullImageLoadListener(this));
    }


}
