package com.syledor.tools.avatar;

/**
 * Told, on the main thread, how an avatar upload ended: AvatarUploader.RESULT_OK with the new
 * avatar's URL, or RESULT_FAILED with the reason.
 */
public interface AvatarUploadListener {
    void onAvatarUpload(int code, Object result);
}
