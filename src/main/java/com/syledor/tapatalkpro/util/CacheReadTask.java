/*
 * Background job that reads a list from CacheManager under its key and sends it as a message to
 * the loader's ResultHandler. That handler passes it to whatever listener the loader holds when
 * the message arrives.
 */
package com.syledor.tapatalkpro.util;

import android.os.Message;

import com.syledor.tapatalkpro.bean.ForumItem;
import com.syledor.tapatalkpro.chat.task.QueuedTask;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

final class CacheReadTask extends QueuedTask
{
	String cacheKey;
	WeakReference<ForumDataLoader> managerRef;
	
	CacheReadTask(int paramInt, String cacheKey, ForumDataLoader dataLoader)
	{
		super(paramInt);
		this.managerRef = new WeakReference(dataLoader);
		this.cacheKey = cacheKey;
	}
	
	public final void run()
	{
		super.run();
		
		// The loader is held weakly, so if it has been collected the read is skipped and nothing
		// is delivered.
		ForumDataLoader loader = this.managerRef == null ? null : this.managerRef.get();
		if (loader == null)
		{
			return;
		}
		
	    ArrayList<ForumItem> items = (ArrayList<ForumItem>)com.syledor.tapatalkpro.cache.CacheManager.getInstance(loader.appContext).get(this.cacheKey);
		
		Message message = loader.handler.obtainMessage();
		message.obj = items;
		loader.handler.sendMessage(message);
	}
}
