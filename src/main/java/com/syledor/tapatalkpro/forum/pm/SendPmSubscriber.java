/*
 * RxJava subscriber for a send action. Each path first dismisses the progress indicator; then a
 * success result finishes the composer, while a failed result or an error only shows a toast.
 * Unlike the listener classes, it holds the activity strongly.
 */
package com.syledor.tapatalkpro.forum.pm;


import com.syledor.tapatalkpro.action.common.ActionResult;
import com.syledor.tapatalkpro.bean.RequestParams;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tapatalkpro.util.TapatalkTracker;
import com.syledor.tapatalkpro.util.tk.KeyboardUtil;
import com.syledor.tapatalksdnmcharge.activity.R;

import org.greenrobot.eventbus.EventBus;

import rx.Subscriber;

final class SendPmSubscriber extends Subscriber {
   final CreateMessageActivity activity;

   private SendPmSubscriber(CreateMessageActivity activity) {
      this.activity = activity;
   }

   public final void onCompleted() {
   }

   public final void onError(Throwable e) {
      CreateMessageActivity.dismissProgress(this.activity);
      StringUtils.showErrorToast(this.activity.hostActivity, this.activity.getString(R.string.createpmactivity_updatepm_error));
   }

   public final void onNext(Object response) {
      // The emitted value must be an ActionResult; anything else fails the cast.
      ActionResult result = (ActionResult)response;
      CreateMessageActivity.dismissProgress(this.activity);
      if(result.success) {
         TapatalkTracker.getInstance();
         TapatalkTracker.trackEvent("global_pm_send", TapatalkTracker.TrackerType.ALL);
         StringUtils.showToast(this.activity.hostActivity, this.activity.getString(R.string.conversation_send));
         KeyboardUtil.hideKeyboard(this.activity.hostActivity);
         CreateMessageActivity.setSending(this.activity, false);
         // The sending flag is already cleared; the composer either posts an update_pm event
         // carrying the forum id on the EventBus or sets result -1 for its caller, never both.
         if(this.activity.shouldNotifyByEvent()) {
            RequestParams messageEvent = new RequestParams("com.syledor.tapatalksdnmcharge.activity|update_pm");
            messageEvent.putParam("forumid", this.activity.getForumStatus().getId());
            EventBus.getDefault().post(messageEvent);
         } else {
            this.activity.setResult(-1);
         }

         this.activity.finish();
      } else {
         StringUtils.showToast(this.activity.hostActivity, result.message);
      }

   }

   /**
    * Package-visible entry to the private constructor; the byte value is not read.
    */
   SendPmSubscriber(CreateMessageActivity activity, byte marker) {
      this(activity);
   }
}
