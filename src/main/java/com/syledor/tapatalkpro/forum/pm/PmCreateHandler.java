/*
 * Updates CreateMessageActivity from messages posted to this Handler, holding the activity weakly
 * and ignoring messages once it is gone. what 24 carries a send result, 13 a failure, and 31 a
 * progress stage shown in the progress dialog.
 */
package com.syledor.tapatalkpro.forum.pm;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.syledor.tapatalksdnmcharge.activity.R;

import java.lang.ref.WeakReference;
import java.util.HashMap;

final class PmCreateHandler extends Handler {
   WeakReference<CreateMessageActivity> activityRef;

   PmCreateHandler(CreateMessageActivity activity) {
      this.activityRef = new WeakReference(activity);
   }

   public final void handleMessage(Message msg) {
      if(this.activityRef != null && this.activityRef.get() != null) {
         CreateMessageActivity activity = (CreateMessageActivity)this.activityRef.get();
         if(msg.what == 24) {
            boolean success = false;

            try {
               // msg.obj may be a plain Boolean; any other type fails the cast and is retried as a
               // HashMap with a result entry, and an object of neither kind leaves success false.
               success = ((Boolean)msg.obj).booleanValue();
            } catch (Exception ex) {
               if(msg.obj instanceof HashMap) {
                  success = ((Boolean)((HashMap)msg.obj).get("result")).booleanValue();
               }
            }

            if(success) {
               Toast.makeText(activity, activity.getString(R.string.newpmsuccess), Toast.LENGTH_LONG).show();
               // The result is set and the sending flag cleared before finish, so both are in
               // place when the activity closes.
               activity.setResult(-1);
               CreateMessageActivity.setSending(activity, false);
               activity.finish();
            } else {
               Toast.makeText(activity, activity.getString(R.string.createpmactivity_updatepm_error), Toast.LENGTH_LONG).show();
               activity.resetSendState();
            }
         } else if(13 == msg.what) {
            ((HashMap)msg.obj).get("errormessage");
            activity.resetSendState();
            Toast.makeText(activity, activity.getString(R.string.forum_error_msg), Toast.LENGTH_LONG).show();
         } else if(31 == msg.what && activity.progressDialog != null) {
            // Stages 0 to 3 map to status strings and any other value sets an empty message;
            // nothing happens when there is no progress dialog.
            int type = ((Integer)msg.obj).intValue();
            String status = "";
            if(type == 0) {
               status = activity.getString(R.string.connecting_to_server);
            } else if(type == 1) {
               status = activity.getString(R.string.sending_request_to_server);
            } else if(type == 2) {
               status = activity.getString(R.string.receiving_from_server);
            } else if(type == 3) {
               status = activity.getString(R.string.processing);
            }

            activity.progressDialog.setMessage(status);
         }
      }

   }
}
