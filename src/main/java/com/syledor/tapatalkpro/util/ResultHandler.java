/*
 * Hands each message's object, cast to a list, to the loader's current listener, delivering
 * cache-read results on the handler's looper.
 */
package com.syledor.tapatalkpro.util;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;
import java.util.List;

final class ResultHandler extends Handler
{
  WeakReference<ForumDataLoader> managerRef;
  
  ResultHandler(ForumDataLoader forumDataLoader)
  {
    this.managerRef = new WeakReference(forumDataLoader);
  }
  
  public final void handleMessage(Message paramMessage)
  {
    super.handleMessage(paramMessage);
    
    // The loader is held weakly so queued messages do not keep it alive; once it has been
    // collected, messages are dropped.
    if ((this.managerRef == null) || (this.managerRef.get() == null))
    {
      return;
    }

	  // the listener may have been cleared while the cache was being read
	  ListCallback listener = ((ForumDataLoader)this.managerRef.get()).listener;
	  if (listener != null)
	    listener.onListLoaded((List)paramMessage.obj);
  }
}
