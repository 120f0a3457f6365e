/*
 * Loads private-message boxes for every stored forum at once by queueing one MessageTask per
 * eligible forum on its own TaskExecutor and running them together; cancelAll stops that
 * executor's tasks. The activity is held weakly, and the box type defaults to Inbox.
 */
package com.syledor.tapatalkpro.forum.pm;

import android.app.Activity;

import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.data.ForumLoader;
import com.syledor.tapatalkpro.net.TaskExecutor;
import com.syledor.tapatalkpro.util.StringUtils;

import java.lang.ref.WeakReference;
import java.util.Iterator;

public final class PmMessageLoader {
   private WeakReference<Activity> activityRef;
   private TaskExecutor engine;
   private MessageTask.BoxType boxType;

   public PmMessageLoader(Activity activity) {
      this.activityRef = new WeakReference(activity);
      this.engine = new TaskExecutor();
      this.boxType = MessageTask.BoxType.Inbox;
   }

   public PmMessageLoader(Activity activity, MessageTask.BoxType boxType) {
      this.activityRef = new WeakReference(activity);
      this.engine = new TaskExecutor();
      this.boxType = boxType;
   }

   /**
    * Returns the number of tasks queued; if the activity has been collected, nothing runs and 0 is
    * returned. For example, five forums, one of site type 3 and one with no user or display name,
    * queue three tasks and return 3.
    */
   public final int sendToAllForums(int page, int perpage) {
      int result = 0;
      ForumLoader loader = new ForumLoader();
      if(this.activityRef.get() != null) {
         Iterator iterator = loader.getAllForums(this.activityRef.get()).iterator();

         while(iterator.hasNext()) {
            TapatalkForum forum = (TapatalkForum)iterator.next();

            try {
               if(forum.getSiteType() != 3 && !StringUtils.isEmpty((CharSequence)forum.getUserNameOrDisplayName())) {
                  ForumStatus status = new ForumStatus(this.activityRef.get());
                  status.tapatalkForum = forum;
                  MessageTask task = new MessageTask(status, this.activityRef.get(), this.boxType, page, perpage);
                  task.setForumName(forum.getName());
                  this.engine.addTask(task);
                  ++result;
               }
            } catch (Exception ex) {
               // A failure while building one forum's task skips that forum without stopping the
               // loop.
               ex.printStackTrace();
            }
         }

         this.engine.executeAll();
      }

      return result;
   }

   public final void cancelAll() {
      this.engine.cancelAll();
   }
}
