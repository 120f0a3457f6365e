/*
 * Background job that loads the forum list from ForumRepository and posts the result to the main
 * thread. The result list holds that forum list first. When withSubforums is set, it holds a
 * second entry that maps each TapatalkForum's id to its subscribed subforums in ascending order.
 */
package com.syledor.tapatalkpro.util;

import android.os.Handler;
import android.os.Looper;

import com.syledor.tapatalkpro.bean.ForumItem;
import com.syledor.tapatalkpro.bean.Subforum;
import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.chat.task.QueuedTask;
import com.syledor.tapatalkpro.data.ForumRepository;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

final class ForumListTask extends QueuedTask
{
  WeakReference<ForumDataLoader> managerRef;
  boolean withSubforums = false;
  /**
   * Captured at construction, so clearing the loader's listener does not stop this delivery.
   */
  private ListCallback listener = null;
  
  ForumListTask(int priority, ForumDataLoader forumDataLoader, boolean loadSubs, ListCallback listener)
  {
    super(priority);
    this.managerRef = new WeakReference(forumDataLoader);
    this.withSubforums = loadSubs;
    this.listener = listener;
  }
  
  public final void run()
  {
    super.run();
    
    // If the loader has been collected, nothing is loaded or delivered.
    if ((this.managerRef == null) || (this.managerRef.get() == null))
    {
      return;
    }

    ForumDataLoader loader = (ForumDataLoader)this.managerRef.get();

    ArrayList<ForumItem> forumData2 = null;
    forumData2 = ForumRepository.loadForums(loader.appContext);

    List results = new ArrayList();
    results.add(forumData2);

    if(withSubforums)
    {
      // forum id -> subscribed subforums
      HashMap subForumData = new HashMap();
      for(ForumItem item : forumData2)
      {
        // Items that are not TapatalkForum get no map entry, and a repeated id keeps the list of
        // the last such forum.
        if(item instanceof TapatalkForum)
        {
          ArrayList<Subforum> subScribedSubForums = ((TapatalkForum) item).getSubscribeForumsWithOrderbyAsc();
          // A null list becomes an empty one, so each TapatalkForum id maps to a list.
          if(subScribedSubForums == null)
            subScribedSubForums = new ArrayList<>();
          subForumData.put(((TapatalkForum) item).getId(), subScribedSubForums);
        }
      }
      results.add(subForumData);
    }
    
    // Posting to the main looper runs the callback on the UI thread, whichever executor thread ran
    // this task.
    new Handler(Looper.getMainLooper()).post(new ListDeliveryRunnable(this.listener, results));
  }
}
