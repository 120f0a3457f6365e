/*
 * upload runs prepare on a background thread and then returns to the main thread through the
 * shared handler. There it either reports a failure or calls send to start the engine request, and
 * each outcome reaches the current listener through report. prepare decodes the picture twice:
 * first its bounds, to choose a power-of-two sample size, and then its pixels. It then scales the
 * picture exactly to the limits and lowers the JPEG quality step by step.
 */
package com.syledor.tools.avatar;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.net.EngineResponse;
import com.syledor.tapatalksdnmcharge.activity.R;
import com.syledor.tools.net.ParamReader;
import com.syledor.tools.net.forum.EngineListener;
import com.syledor.tools.net.forum.TapatalkEngine;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Makes the user's new avatar from a picture and sends it to the forum (upload_avatar [JPEG
 * bytes]): the picture is scaled down to fit the forum's largest avatar (width and height) and
 * compressed until it is no bigger than the forum allows. The listener hears the new avatar's URL
 * or the reason it failed.
 */
public class AvatarUploader {
    public static final int RESULT_OK = 0;
    public static final int RESULT_FAILED = 1;

    private final Activity activity;
    private final ForumStatus forumStatus;
    /**
     * Bound to the main looper, so results posted from the worker thread reach the listener on the
     * UI thread.
     */
    private final Handler main = new Handler(Looper.getMainLooper());
    /**
     * Read when a result is reported, not when upload starts; while it is null, results are
     * dropped.
     */
    private AvatarUploadListener listener;

    public AvatarUploader(Activity activity, ForumStatus forumStatus) {
        this.activity = activity;
        this.forumStatus = forumStatus;
    }

    public void setListener(AvatarUploadListener listener) {
        this.listener = listener;
    }

    /** maxSize in bytes (0: no limit); maxHeight and maxWidth in pixels. */
    public void upload(final Uri image, final int maxHeight, final int maxWidth, final int maxSize) {
        // Decoding and compressing run off the main thread, on a new thread for each call.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final byte[] jpeg = prepare(image, maxHeight, maxWidth, maxSize);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (jpeg == null) {
                            report(RESULT_FAILED, activity.getString(R.string.avatar_upload_failed));
                        } else {
                            // Started from the main thread, after the handler has delivered the
                            // prepared bytes.
                            send(jpeg);
                        }
                    }
                });
            }
        }, "avatar-upload").start();
    }

    /** The picture as a JPEG that fits the limits, or null when it can't be read. */
    byte[] prepare(Uri image, int maxHeight, int maxWidth, int maxSize) {
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            InputStream in = activity.getContentResolver().openInputStream(image);
            try {
                BitmapFactory.decodeStream(in, null, bounds);
            } finally {
                in.close();
            }
            if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
                return null;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            // Doubles the sample size only while the halved picture still covers both limits, so
            // the decode is never smaller than the target: 4000x3000 with limits 300x300 stops at
            // 8 (500x375), because 16 would give 250x187.
            while (bounds.outWidth / (options.inSampleSize * 2) >= maxWidth
                    && bounds.outHeight / (options.inSampleSize * 2) >= maxHeight) {
                options.inSampleSize *= 2;
            }
            in = activity.getContentResolver().openInputStream(image);
            Bitmap picture;
            try {
                picture = BitmapFactory.decodeStream(in, null, options);
            } finally {
                in.close();
            }
            if (picture == null) {
                return null;
            }
            // Then scales exactly to fit inside the limits, never enlarging: 500x375 into 300x300
            // gives min(0.6, 0.8)=0.6, so 300x225.
            float scale = Math.min(1f, Math.min(maxWidth / (float) picture.getWidth(), maxHeight / (float) picture.getHeight()));
            if (scale < 1f) {
                picture = Bitmap.createScaledBitmap(picture, Math.max(1, Math.round(picture.getWidth() * scale)),
                        Math.max(1, Math.round(picture.getHeight() * scale)), true);
            }
            int quality = 90;
            while (true) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                picture.compress(Bitmap.CompressFormat.JPEG, quality, out);
                byte[] data = out.toByteArray();
                // Quality steps 90, 75, 60, 45, 30, 15, 0; if the data still exceeds maxSize at 0,
                // the result is null and the upload is reported as failed.
                if (maxSize <= 0 || data.length <= maxSize || quality <= 10) {
                    return maxSize > 0 && data.length > maxSize ? null : data;
                }
                quality -= 15;
            }
        } catch (Exception e) {
            // Any error while opening, decoding or compressing ends as null, which upload reports
            // as a failure.
            return null;
        }
    }

    private void send(byte[] jpeg) {
        ArrayList<Object> params = new ArrayList<>();
        // The JPEG bytes are the only parameter of upload_avatar.
        params.add(jpeg);
        new TapatalkEngine(new EngineListener() {
            @Override
            public void onResponse(EngineResponse response) {
                // Success needs a successful response whose body is a map with result true;
                // anything else falls through to the failure report.
                if (response.isSuccess() && response.getResponse() instanceof HashMap) {
                    ParamReader answer = new ParamReader((HashMap) response.getResponse());
                    if (answer.getBoolean("result", Boolean.FALSE).booleanValue()) {
                        // An answer without icon_url still counts as success, with an empty URL.
                        report(RESULT_OK, answer.getString("icon_url", ""));
                        return;
                    }
                }
                String error = response.getErrorMessage();
                // Uses the engine's error message when there is one, else the generic upload
                // failure text.
                report(RESULT_FAILED, error == null ? activity.getString(R.string.avatar_upload_failed) : error);
            }
        }, forumStatus, activity).call("upload_avatar", params);
    }

    private void report(int code, Object result) {
        if (listener != null) {
            listener.onAvatarUpload(code, result);
        }
    }
}
