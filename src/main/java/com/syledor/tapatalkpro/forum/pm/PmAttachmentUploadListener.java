/*
 * Relays file-upload callbacks to static hooks on CreateMessageActivity. The activity is held
 * through a WeakReference, and every callback is dropped once that activity has been collected or
 * reports isDestroyed, so a late upload event cannot reach a dead screen. The upload file and
 * upload id come from the FileUploadCallback base.
 */
package com.syledor.tapatalkpro.forum.pm;

import com.syledor.tools.uploadservice.FileUploadCallback;
import com.syledor.tools.uploadservice.UploadManager;

import java.lang.ref.WeakReference;

final class PmAttachmentUploadListener extends FileUploadCallback {
   /**
    * Kept only to be handed back on failure so the activity receives the attachment that failed.
    */
   private PmAttachment attachment;
   private WeakReference<CreateMessageActivity> activityRef;

   PmAttachmentUploadListener(CreateMessageActivity activity, PmAttachment attachment) {
      this.activityRef = new WeakReference(activity);
      this.attachment = attachment;
   }

   public final void onFinish() {
      if(this.activityRef != null && this.activityRef.get() != null && !((CreateMessageActivity)this.activityRef.get()).isDestroyed()) {
         CreateMessageActivity.onUploadFinished((CreateMessageActivity)this.activityRef.get(), this.getUploadFile(), this.getUploadId());
      }

   }

   public final void onResponse(String responseStr, String uploadId) {
      if(this.activityRef != null && this.activityRef.get() != null && !((CreateMessageActivity)this.activityRef.get()).isDestroyed()) {
         CreateMessageActivity.onUploadResponse((CreateMessageActivity)this.activityRef.get(), responseStr, uploadId, this.getUploadFile(), this.getUploadId());
      }

   }

   /**
    * failType and message are not forwarded; the activity receives the attachment and upload id
    * instead.
    */
   public final void onFailure(UploadManager.FailType failType, String message) {
      if(this.activityRef != null && this.activityRef.get() != null && !((CreateMessageActivity)this.activityRef.get()).isDestroyed()) {
         CreateMessageActivity.onAttachmentUploadFailed((CreateMessageActivity)this.activityRef.get(), this.attachment, this.getUploadId());
      }

   }

   public final void onProgress(float uploadedPercent) {
      if(this.activityRef != null && this.activityRef.get() != null && !((CreateMessageActivity)this.activityRef.get()).isDestroyed()) {
         CreateMessageActivity.updateUploadProgress((CreateMessageActivity)this.activityRef.get(), this.getUploadId(), uploadedPercent);
      }

   }
}
