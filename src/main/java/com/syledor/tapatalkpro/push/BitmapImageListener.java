package com.syledor.tapatalkpro.push;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * Image load for a notification: the loaded bitmap goes to onSuccess; a failed or cancelled load
 * to onFail.
 */
public abstract class BitmapImageListener extends SimpleImageLoadingListener {

    public abstract void onSuccess(Bitmap bitmap);

    public abstract void onFail();

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        onSuccess(loadedImage);
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        onFail();
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {
        onFail();
    }
}
