package com.syledor.tapatalkpro.cache;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.security.MessageDigest;

/**
 * The app's object cache: serializable values under string keys, kept in a DiskCache in the app's
 * cache dir, each for the time given when it was put (-1 or none: until removed or pushed out by
 * newer values).
 */
public final class CacheManager {

    private static final long MAX_SIZE = 20L * 1024 * 1024;
    private static CacheManager instance;

    private final File directory;
    private DiskCache diskCache;

    private CacheManager(File directory) {
        this.directory = directory;
    }

    public static synchronized CacheManager getInstance(Context context) {
        File directory = new File(context.getApplicationContext().getCacheDir(), "objects");
        if (instance == null || !instance.directory.equals(directory)) {
            // A new cache dir (a new app instance in tests) gets its own store.
            instance = new CacheManager(directory);
        }
        return instance;
    }

    /**
     * Stores value with no time limit.
     */
    public void put(String key, Object value) {
        put(key, value, -1);
    }

    /**
     * Stores value for saveForTime ms (negative: no limit). A null or non-serializable value
     * removes the key instead.
     */
    public synchronized void put(String key, Object value, long saveForTime) {
        if (key == null) {
            return;
        }
        if (!(value instanceof Serializable)) {
            remove(key);
            return;
        }
        CachedValue cached = new CachedValue();
        cached.value = value;
        cached.writeTime = System.currentTimeMillis();
        cached.saveForTime = saveForTime;
        DiskCacheEditor editor = null;
        try {
            DiskCache cache = cache();
            editor = cache.edit(diskKey(key));
            if (editor == null) {
                // Another write of the same key is under way.
                return;
            }
            OutputStream out = editor.newOutputStream(0);
            ObjectOutputStream objectOut = new ObjectOutputStream(new BufferedOutputStream(out));
            objectOut.writeObject(cached);
            objectOut.close();
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
            if (editor != null) {
                try {
                    editor.abort();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * The value under key, or null when there is none or its time is up (it is then dropped).
     */
    public synchronized Object get(String key) {
        if (key == null) {
            return null;
        }
        Snapshot snapshot = null;
        CachedValue cached = null;
        try {
            snapshot = cache().get(diskKey(key));
            if (snapshot == null) {
                return null;
            }
            ObjectInputStream in = new ObjectInputStream(new BufferedInputStream(snapshot.getInputStream(0)));
            cached = (CachedValue) in.readObject();
        } catch (Exception e) {
            // Unreadable (a class that changed since it was written): treated as a miss.
            cached = null;
        } finally {
            DiskCache.closeQuietly(snapshot);
        }
        if (cached == null || isExpired(cached, System.currentTimeMillis())) {
            remove(key);
            return null;
        }
        return cached.value;
    }

    public synchronized void remove(String key) {
        if (key == null) {
            return;
        }
        try {
            cache().remove(diskKey(key));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private DiskCache cache() throws IOException {
        if (diskCache == null) {
            diskCache = DiskCache.open(directory, MAX_SIZE);
        }
        return diskCache;
    }

    private static String diskKey(String key) {
        return md5(key);
    }

    /**
     * True when the value's time is up (a negative saveForTime never ends).
     */
    static boolean isExpired(BaseCacheObject cache, long now) {
        return cache.saveForTime >= 0 && now - cache.writeTime > cache.saveForTime;
    }

    static String md5(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] hash = digest.digest(text.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : hash) {
                hex.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return hex.toString();
        } catch (Exception e) {
            return Integer.toHexString(text.hashCode());
        }
    }

    private static final class CachedValue extends BaseCacheObject {
        private static final long serialVersionUID = 1L;
        Object value;
    }
}
