package com.syledor.tools.uploadservice;

import com.syledor.tapatalkpro.bean.ProfileBean;

import java.io.File;

/**
 * Events of one picture upload to the image service (UploadManager.uploadImage), on the main
 * thread: progress, the hosted picture (its url in the ProfileBean), failure, and the end.
 */
public abstract class ImageUploadCallback {
    private File uploadFile;
    private String uploadId;

    public File getUploadFile() {
        return uploadFile;
    }

    public String getUploadId() {
        return uploadId;
    }

    void start(File file, String id) {
        this.uploadFile = file;
        this.uploadId = id;
    }

    public abstract void onSuccess(ProfileBean profileBean);

    public abstract void onFailure(UploadManager.FailType failType, String message);

    /** 0..100. */
    public void onProgress(float uploadedPercent) {
    }

    public abstract void onFinish();
}
