/*
 * Starts forum-list loads and cache reads and writes on the shared executor, each at priority 5. A
 * load stores its callback in listener. Forum results go to the callback the task was handed.
 * Cache reads go through ResultHandler, which reads listener only at delivery, so clearListener
 * drops a pending cache result.
 */
package com.syledor.tapatalkpro.util;

import android.content.Context;

import com.syledor.tapatalkpro.chat.plugin.ExecutorManager;

import java.util.ArrayList;

public final class ForumDataLoader
{
  Context appContext;
  ListCallback listener;
  ResultHandler handler;

  public ForumDataLoader(Context context)  
  {
    this.appContext = context.getApplicationContext();
    // The handler binds to the looper of the thread that builds the loader, and that is where
    // cache results are delivered.
    this.handler = new ResultHandler(this);
  }
  
  public final void clearListener()
  {
    this.listener = null;
  }
  
  public final void loadForums(ListCallback listener)
  {
    this.listener = listener;
    ExecutorManager.getInstance().execute(ExecutorManager.getInstance().getExecutor().newTaskFor(new ForumListTask(5, this, true, this.listener), null));
  }
  
  public final void loadFromCache(String cacheKey, ListCallback listener)
  {
    this.listener = listener;
    ExecutorManager.getInstance().execute(ExecutorManager.getInstance().getExecutor().newTaskFor(new CacheReadTask(5, cacheKey, this), null));
  }
  
  public final void saveToCache(String cacheKey, ArrayList items)
  {
    ExecutorManager.getInstance().execute(ExecutorManager.getInstance().getExecutor().newTaskFor(new CacheWriteTask(5, cacheKey, items, this), null));
  }
}
