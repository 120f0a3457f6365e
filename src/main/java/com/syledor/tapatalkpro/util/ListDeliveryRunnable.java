/*
 * Calls a callback with a result list on whichever thread runs it; ForumListTask posts it to the
 * main looper.
 */
package com.syledor.tapatalkpro.util;

import java.util.List;

final class ListDeliveryRunnable
implements Runnable
{
  private ListCallback listener = null;
  List results = null;
  
  public ListDeliveryRunnable(ListCallback paramListCallback, List paramList)
  {
    this.listener = paramListCallback;
    this.results = paramList;
  }
  
  public final void run()
  {
    this.listener.onListLoaded(this.results);
  }
}
