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
		super(5);
		this.managerRef = new WeakReference(dataLoader);
		this.cacheKey = cacheKey;
	}
	
	public final void run()
	{
		super.run();
		
		if ((this.managerRef == null) || (this.managerRef.get() == null))
		{
			return;
		}
		
	    // Unchecked cast; whatever readCache returns, null included, is handed on.
	    ArrayList<ForumItem> items = (ArrayList<ForumItem>)com.syledor.tapatalkpro.cache.CacheManager.getInstance(managerRef.get().appContext).get(this.cacheKey);
		
		// The result goes through the loader's handler, so the callback runs on that handler's
		// thread and sees the listener current at delivery.
		Message message = ((ForumDataLoader) this.managerRef.get()).handler.obtainMessage();
		message.obj = items;
		((ForumDataLoader) this.managerRef.get()).handler.sendMessage(message);
	}
}
