package com.syledor.tools.uploadservice;

import java.io.File;

/**
 * Events of one file upload to the forum (UploadManager.uploadFile), on the main thread:
 * progress, the forum's answer (its text and the attachment id), failure, and the end.
 */
public abstract class FileUploadCallback {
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

    /** responseStr: the forum's answer; uploadId: the attachment id it gave the file. */
    public abstract void onResponse(String responseStr, String uploadId);

    public abstract void onFailure(UploadManager.FailType failType, String message);

    /** 0..100. */
    public void onProgress(float uploadedPercent) {
    }

    /** After the answer or the failure. */
    public abstract void onFinish();
}
