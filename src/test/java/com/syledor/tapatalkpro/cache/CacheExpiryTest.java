/*
 * Checks that cached values stop being served once their lifetime has passed, and that rows
 * written through one database session can be read through a fresh one. Each test stores an entry
 * and reads it back through the same store. Expiry is simulated by backdating the write time or by
 * sleeping past a short lifetime, rather than by waiting real minutes.
 */
package com.syledor.tapatalkpro.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class CacheExpiryTest {

    /**
     * Robolectric's application context, shared by the key builder, the cache manager and the
     * database helper.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void cookiesAreServedUntilTheirThirtyMinutesAreUp() {
        String key = CacheStore.cookiesKey(context, "http://127.0.0.1/forum", "alice");
        ForumCookiesCache cookies = new ForumCookiesCache();
        cookies.cookies = new HashMap<String, String>();
        cookies.cookies.put("sid", "abc");
        // The lifetime is 30 minutes in milliseconds: 30 × 60 × 1000 = 1,800,000.
        cookies.saveForTime = 30 * 60 * 1000L;

        // Backdated 29 minutes, so one minute of the lifetime remains and an ordinary read is
        // expected to return the entry.
        cookies.writeTime = System.currentTimeMillis() - 29 * 60 * 1000L;
        CacheStore.putCache(key, cookies);
        ForumCookiesCache read = (ForumCookiesCache) CacheStore.getCache(key, false);
        assertEquals("abc", read.cookies.get("sid"));

        // Backdated 31 minutes, one past the lifetime. The same object is stored again under the
        // same key, replacing the earlier write.
        cookies.writeTime = System.currentTimeMillis() - 31 * 60 * 1000L;
        CacheStore.putCache(key, cookies);
        assertNull(CacheStore.getCache(key, false));
        // With true as the second argument the expired entry is still expected back, so expiry
        // only hides it from ordinary reads.
        assertNotNull(CacheStore.getCache(key, true));
    }

    @Test
    public void cacheManagerDropsAValueWhenItsTimeIsUp() throws Exception {
        CacheManager cache = CacheManager.getInstance(context);
        ArrayList<String> page = new ArrayList<String>();
        page.add("first post");
        // A 200 ms lifetime that the 300 ms sleep below outlasts by 100 ms. The entry stored with
        // -1 is expected to survive the sleep.
        cache.put("short", page, 200);
        cache.put("kept", page, -1);

        assertEquals(page, cache.get("short"));
        Thread.sleep(300);
        assertNull(cache.get("short"));
        assertEquals(page, cache.get("kept"));
    }

    @Test
    public void pmBoxIdsSurviveANewSession() {
        SubforumCache2.getNoteCache().insertOrReplace(new NoteCache("42", new Date(), "inbox-1", "sent-2"));

        // A new helper and session on the same database name, so the row has to come back from
        // storage.
        CacheDaoMaster.OpenHelper helper = new CacheDaoMaster.OpenHelper(context, SubforumCache2.DB_NAME);
        NoteCache row = new CacheDaoMaster(helper.getWritableDatabase()).newSession().getPmBoxIdDao().loadByFid("42");
        // The third and fourth constructor arguments come back through getAuthor and getContent.
        assertEquals("inbox-1", row.getAuthor());
        assertEquals("sent-2", row.getContent());
        helper.close();
        // This fid was never inserted, so the lookup is expected to find nothing.
        assertNull(SubforumCache2.getNoteCache().loadByFid("43"));
    }
}
