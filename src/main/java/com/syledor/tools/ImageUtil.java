package com.syledor.tools;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * Loads images into views through the shared Universal Image Loader: http(s) URLs, files and
 * "drawable://&lt;id&gt;" resources. Images are kept in the memory and disk caches. The loader is set up
 * with a default configuration on first use if the application has not set it up before.
 */
public final class ImageUtil {

    /**
     * Last known image URL per forum ("fid") and per forum user ("fid:uid"). Rows that arrive
     * without an avatar URL (a reply just posted, a notification) still show the avatar that was
     * seen for that user before.
     */
    private static final LruCache<String, String> knownUrls = new LruCache<>(500);

    private ImageUtil() {
    }

    /** The shared loader, set up from this context when nobody has yet. */
    public static ImageLoader getImageLoader(Context context) {
        ImageLoader loader = ImageLoader.getInstance();
        if (!loader.isInited() && context != null) {
            synchronized (ImageUtil.class) {
                if (!loader.isInited()) {
                    loader.init(new ImageLoaderConfiguration.Builder(context.getApplicationContext())
                            .defaultDisplayImageOptions(options(0))
                            .diskCacheSize(50 * 1024 * 1024)
                            .memoryCacheSizePercentage(15)
                            .build());
                }
            }
        }
        return loader;
    }

    /**
     * Options for one load: cached in memory and on disk, decoded down to the view's size, turned
     * by the EXIF orientation. A non-zero placeholder shows while loading, for an empty URL and
     * after a failure.
     */
    private static DisplayImageOptions options(@DrawableRes int placeholder) {
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(placeholder)
                .showImageForEmptyUri(placeholder)
                .showImageOnFail(placeholder)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .build();
    }

    /** Shows the image at url in the view, with the placeholder until it is there or if it fails. */
    public static void loadImageWithPlaceholder(Context context, String url, ImageView imageView,
                                                @DrawableRes int placeholder) {
        if (imageView == null) {
            return;
        }
        getImageLoader(context != null ? context : imageView.getContext())
                .displayImage(TextUtils.isEmpty(url) ? null : url, imageView, options(placeholder));
    }

    /** Shows the image at url in the view, leaving the view empty until it is loaded. */
    public static void loadImage(Context context, String url, ImageView imageView) {
        loadImageWithPlaceholder(context, url, imageView, 0);
    }

    /**
     * Shows the image of a forum (its icon, a preview) with the placeholder. An empty url falls back
     * to the last image url seen for this forum.
     */
    public static void loadAvatarWithPlaceholder(int forumId, String url, ImageView imageView,
                                                 @DrawableRes int placeholder) {
        loadImageWithPlaceholder(null, remember(String.valueOf(forumId), url), imageView, placeholder);
    }

    /**
     * Shows the avatar of user uid of forum forumId with the placeholder. An empty url falls back to
     * the last avatar url seen for that user on that forum.
     */
    public static void loadUserAvatar(int forumId, String uid, String url, ImageView imageView,
                                      @DrawableRes int placeholder) {
        String key = TextUtils.isEmpty(uid) ? null : forumId + ":" + uid;
        loadImageWithPlaceholder(null, remember(key, url), imageView, placeholder);
    }

    private static String remember(String key, String url) {
        if (key == null) {
            return url;
        }
        if (!TextUtils.isEmpty(url)) {
            knownUrls.put(key, url);
            return url;
        }
        return knownUrls.get(key);
    }

    /**
     * Loads the image at url into the caches without a view and hands the bitmap to the listener.
     * Without a set-up loader (no screen has loaded an image yet) or with an empty url the listener
     * hears a failure at once.
     */
    public static void preloadImage(String url, ImageLoadingListener listener) {
        ImageLoader loader = ImageLoader.getInstance();
        if (!loader.isInited() || TextUtils.isEmpty(url)) {
            if (listener != null) {
                listener.onLoadingFailed(url, null,
                        new FailReason(FailReason.FailType.UNKNOWN, new IllegalStateException(
                                TextUtils.isEmpty(url) ? "empty image url" : "image loader not set up")));
            }
            return;
        }
        loader.loadImage(url, options(0), listener);
    }
}
