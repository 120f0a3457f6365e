/*
 * Relays image-upload callbacks to static hooks on CreateMessageActivity, holding the activity
 * weakly and dropping each callback once it is collected or destroyed. On success the uploaded
 * image URL is wrapped in a BBCode image tag and handed to insertImageTag.
 */
package com.syledor.tapatalkpro.forum.pm;

import com.syledor.tapatalkpro.bean.ProfileBean;
import com.syledor.tools.uploadservice.ImageUploadCallback;
import com.syledor.tools.uploadservice.UploadManager;

import java.lang.ref.WeakReference;

final class PmImageUploadListener extends ImageUploadCallback {
   private PmAttachment attachment;
   private WeakReference<CreateMessageActivity> activityRef;

   PmImageUploadListener(CreateMessageActivity activity, PmAttachment attachment) {
      this.activityRef = new WeakReference(activity);
      this.attachment = attachment;
   }

   public final void onFinish() {
      if(this.activityRef != null && this.activityRef.get() != null && !((CreateMessageActivity)this.activityRef.get()).isDestroyed()) {
         CreateMessageActivity.onUploadFinished((CreateMessageActivity)this.activityRef.get(), this.getUploadFile(), this.getUploadId());
      }

   }

   public final void onSuccess(ProfileBean profileBean) {
      if(this.activityRef != null && this.activityRef.get() != null && !((CreateMessageActivity)this.activityRef.get()).isDestroyed()) {
         // A returned URL u becomes [IMG]u[/IMG]; the upload file and id are passed along with it.
         String imageTag = "[IMG]" + profileBean.getUrl() + "[/IMG]";
         CreateMessageActivity.insertImageTag((CreateMessageActivity)this.activityRef.get(), imageTag, this.getUploadFile(), this.getUploadId());
      }

   }

   /**
    * Only the upload id is forwarded; failType, message and the stored attachment are not passed,
    * unlike the file listener.
    */
   public final void onFailure(UploadManager.FailType failType, String message) {
      if(this.activityRef != null && this.activityRef.get() != null && !((CreateMessageActivity)this.activityRef.get()).isDestroyed()) {
         CreateMessageActivity.onImageUploadFailed((CreateMessageActivity)this.activityRef.get(), this.getUploadId());
      }

   }

   /**
    * Progress goes to the same updateUploadProgress hook the file listener uses, keyed by upload
    * id.
    */
   public final void onProgress(float uploadedPercent) {
      if(this.activityRef != null && this.activityRef.get() != null && !((CreateMessageActivity)this.activityRef.get()).isDestroyed()) {
         CreateMessageActivity.updateUploadProgress((CreateMessageActivity)this.activityRef.get(), this.getUploadId(), uploadedPercent);
      }

   }
}
