/*
 * Extends the feed adapter with a row kind for private messages. Items that are PrivateMessage get
 * view type 1, which creates a PmViewHolder on the messagetab layout and binds it with the forum
 * status and the showDetails flag. Every other item type and view type is left to BaseFeedAdapter.
 */
package com.syledor.tapatalkpro.forum.pm;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.PrivateMessage;
import com.syledor.tapatalkpro.directory.feed.BaseFeedAdapter;
import com.syledor.tapatalkpro.util.TabSelectListener;
import com.syledor.tapatalkpro.util.ViewClickListener;
import com.syledor.tapatalksdnmcharge.activity.R;

final class PmInboxAdapter extends BaseFeedAdapter {
   private ForumStatus forumStatus;
   private boolean showDetails;
   private ViewClickListener listener;
   private TabSelectListener callback;

   PmInboxAdapter(Activity activity, ForumStatus forumStatus, boolean showDetails, ViewClickListener listener, TabSelectListener callback) {
      super(activity, forumStatus);
      this.forumStatus = forumStatus;
      this.showDetails = showDetails;
      this.listener = listener;
      this.callback = callback;
   }

   public final int getItemViewType(int position) {
      Object item = this.getItem(position);
      if(item instanceof PrivateMessage) {
         return 1;
      }
      return super.getItemViewType(position);
   }

   public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      // PM holders are bound here, then super.onBindViewHolder still runs for every holder,
      // including PM ones.
      if(holder instanceof PmViewHolder) {
         ((PmViewHolder)holder).bindView(this.forumStatus, this.showDetails, (PrivateMessage)this.getItem(position));
      }

      super.onBindViewHolder(holder, position);
   }

   public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      // The click listener and tab callback are handed to each new PM holder.
      return viewType == 1?new PmViewHolder(super.layoutInflater.inflate(R.layout.notification_messagetab_layout, parent, false), this.listener, this.callback):super.onCreateViewHolder(parent, viewType);
   }
}
