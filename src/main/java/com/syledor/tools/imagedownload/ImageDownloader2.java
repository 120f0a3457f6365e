package com.syledor.tools.imagedownload;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.syledor.tapatalkpro.bean.Attachment;
import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.ImageBean;
import com.syledor.tapatalkpro.bean.PostContentHost;
import com.syledor.tapatalkpro.util.BBcodeUtil.BBElement;
import com.syledor.tools.ImageUtil;

/**
 * One image of a post body (an attached image, or the thumbnail of a video link): it downloads
 * the image into itself with a spinner until it is there, and a tap opens the attachment's link. It
 * registers itself with the post's host as a finished image, so the host can free the bitmap
 * later (drop imageUri from the memory cache and release the target).
 */
public class ImageDownloader2 extends FrameLayout {

    /** The image shown: the video thumbnail when the element has one, else the attachment url. */
    public final String imageUri;
    /** The view the loader draws into. */
    public final ImageTarget target;

    private final ProgressBar progress;

    /**
     * @param forumStatus the forum of the post; images load as public files, without its session
     * @param fullImage   true shows the whole image at the view's width; false a cropped preview
     */
    public ImageDownloader2(ForumStatus forumStatus, PostContentHost host, BBElement element,
                            final Activity activity, final Attachment attachment, boolean fullImage) {
        super(activity);
        String thumbnail = element == null ? null : element.getYoutubeThumbnail();
        String url = attachment == null ? null : attachment.getUrl();
        if (TextUtils.isEmpty(url) && element != null) {
            url = element.getValue();
        }
        this.imageUri = TextUtils.isEmpty(thumbnail) ? url : thumbnail;

        ImageView imageView = new ImageView(activity);
        if (fullImage) {
            imageView.setAdjustViewBounds(true);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            addView(imageView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        } else {
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            int height = (int) (180 * getResources().getDisplayMetrics().density);
            addView(imageView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        }
        progress = new ProgressBar(activity);
        addView(progress, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        target = new ImageTarget(imageView);

        if (host != null && host.getImageBeansFinished() != null) {
            ImageBean bean = new ImageBean();
            bean.imageRequest = this;
            bean.url = imageUri;
            bean.fileName = attachment == null ? null : attachment.getFileName();
            host.getImageBeansFinished().add(bean);
        }

        final String link = url;
        if (!TextUtils.isEmpty(link)) {
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
                    } catch (ActivityNotFoundException ignored) {
                        // Nothing on the device opens this link.
                    }
                }
            });
        }

        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();
        ImageUtil.getImageLoader(activity).displayImage(imageUri, target, options, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                progress.setVisibility(GONE);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                progress.setVisibility(GONE);
                setVisibility(GONE);
            }
        });
    }

    /** The image view as the loader's target; release lets go of the bitmap it shows. */
    public static final class ImageTarget extends ImageViewAware {

        ImageTarget(ImageView imageView) {
            super(imageView);
        }

        /** Clears the image from the view (on the main thread), so its bitmap can be collected. */
        public void release() {
            final ImageView view = getWrappedView();
            if (view == null) {
                return;
            }
            if (Looper.myLooper() == Looper.getMainLooper()) {
                view.setImageDrawable(null);
            } else {
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        view.setImageDrawable(null);
                    }
                });
            }
        }
    }
}
