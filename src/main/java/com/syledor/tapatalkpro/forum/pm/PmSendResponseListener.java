/*
 * Handles engine responses for CreateMessageActivity, holding it weakly and ignoring responses
 * once it is collected or finishing. The progress indicator is hidden first for any request type.
 * requestType then picks the handling: 1 for a send whose result is read here, and 2 for a
 * response passed back to the activity; any other value does nothing more.
 */
package com.syledor.tapatalkpro.forum.pm;

import android.content.Intent;
import android.widget.Toast;

import com.syledor.tapatalkpro.activity.directory.ics.AccountEntryActivity;
import com.syledor.tapatalkpro.bean.PrivateMessage;
import com.syledor.tapatalkpro.net.EngineResponse;
import com.syledor.tapatalkpro.util.TapatalkTracker;
import com.syledor.tools.net.ParamReader;
import com.syledor.tools.net.forum.EngineListener;

import java.lang.ref.WeakReference;
import java.util.HashMap;

final class PmSendResponseListener implements EngineListener {
   int requestType;
   WeakReference<CreateMessageActivity> activityRef;

   PmSendResponseListener(CreateMessageActivity activity, int requestType) {
      this.activityRef = new WeakReference(activity);
      this.requestType = requestType;
   }

   public final void onResponse(EngineResponse response) {
      if(this.activityRef != null && this.activityRef.get() != null && !((CreateMessageActivity)this.activityRef.get()).isFinishing()) {
         CreateMessageActivity activity = (CreateMessageActivity)this.activityRef.get();
         activity.hideProgress();
         switch(this.requestType) {
         case 1:
            try {
               HashMap map = (HashMap)response.getResponse();
               ParamReader paramReader = new ParamReader(map);
               // A missing result counts as failure, and a missing msg_id becomes an empty string.
               boolean result = paramReader.getBoolean("result", Boolean.valueOf(false));
               String msgid = paramReader.getString("msg_id", "");
               if(result) {
                  CreateMessageActivity.setSending(activity, false);
                  Intent intent;
                  // Only for the two chat instant-PM sources does a successful send open
                  // AccountEntryActivity on the sent message, clearing the activities above it; in
                  // every successful case the composer then finishes.
                  if(activity.openFrom != null && ("from_chat_instantPM_invite".equals(activity.openFrom) || "from_chat_instantPM_noinvite".equals(activity.openFrom))) {
                     intent = new Intent("View_PM");
                     intent.setClass(activity, AccountEntryActivity.class);
                     intent.putExtra("ispm", true);
                     // With no message to show, a minimal one is built from the returned msg_id,
                     // with state 0 and marked as not inbox.
                     if(activity.privateMessage == null) {
                        activity.privateMessage = new PrivateMessage();
                        activity.privateMessage.setMsgid(msgid);
                        activity.privateMessage.setMsgState(0);
                        activity.privateMessage.setInbox(false);
                     }

                     intent.putExtra("pm", activity.privateMessage);
                     intent.putExtra("fid", activity.forumStatus.getForumId());
                     intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                     TapatalkTracker.getInstance();
                     TapatalkTracker.trackEvent("global_pm_send", TapatalkTracker.TrackerType.ALL);
                     activity.startActivity(intent);
                  }

                  activity.finish();
               } else {
                  // On failure the server's result_text is toasted and the composer stays open.
                  String message = paramReader.getString("result_text", "");
                  Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
               }
            } catch (Exception e) {
               // Any exception, such as a response that is not a HashMap, is printed, and the
               // activity is left as it is.
               e.printStackTrace();
            }
            break;
         case 2:
            HashMap map = (HashMap)response.getResponse();
            // Unlike case 1, no exception is caught here; views are refreshed and the send state
            // is reset after the activity processes the map.
            CreateMessageActivity.handleSendResponse(activity, map);
            activity.updateViews();
            activity.resetSendState();
         }
      }

   }
}
