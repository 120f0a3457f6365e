/*
 * Background job that stores a list in CacheManager under a key, using the loader only to reach
 * its application context.
 */
package com.syledor.tapatalkpro.util;

import com.syledor.tapatalkpro.chat.task.QueuedTask;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

final class CacheWriteTask extends QueuedTask
{
	String cacheKey;
	ArrayList items;
	WeakReference<ForumDataLoader> managerRef;
	
	CacheWriteTask(int paramInt, String cacheKey, ArrayList items, ForumDataLoader forumDataLoader)
	{
		super(paramInt);
		this.managerRef = new WeakReference(forumDataLoader);
		this.cacheKey = cacheKey;
		this.items = items;
	}
	
	public final void run()
	{
		super.run();
		
		// The loader is held weakly; once it has been collected, the write is dropped.
		if ((this.managerRef == null) || (this.managerRef.get() == null))
		{
			return;
		}
		
		com.syledor.tapatalkpro.cache.CacheManager.getInstance(((ForumDataLoader) this.managerRef.get()).appContext).put(this.cacheKey, this.items);
	}
}
