/*
 * Forwards user-search results to handleSearchResult on CreateMessageActivity, holding the
 * activity weakly and dropping results once it has been collected or destroyed.
 */
package com.syledor.tapatalkpro.forum.pm;

import com.syledor.tapatalkpro.action.forumpm.UserSearchCallback;
import com.syledor.tapatalkpro.bean.UserBean;

import java.lang.ref.WeakReference;
import java.util.List;

final class RecipientSelectListener implements UserSearchCallback {
   private WeakReference<CreateMessageActivity> activityRef;

   RecipientSelectListener(CreateMessageActivity activity) {
      this.activityRef = new WeakReference(activity);
   }

   /**
    * users, usersStr and additionalDisplayInfo are passed through unchanged.
    */
   public final void onSearchResult(List<UserBean> users, String usersStr, String additionalDisplayInfo) {
      if(this.activityRef != null && this.activityRef.get() != null && !((CreateMessageActivity)this.activityRef.get()).isDestroyed()) {
         CreateMessageActivity.handleSearchResult((CreateMessageActivity)this.activityRef.get(), users, usersStr, additionalDisplayInfo);
      }

   }
}
