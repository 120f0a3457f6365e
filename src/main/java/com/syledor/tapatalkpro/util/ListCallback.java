/*
 * Receives a finished list from a ForumDataLoader request.
 */
package com.syledor.tapatalkpro.util;

import java.util.List;

public abstract interface ListCallback
{
  public abstract void onListLoaded(List paramList);
}
