package com.syledor.tapatalkpro.cache;

import android.content.Context;

import com.syledor.tapatalkpro.TapatalkApp;
import com.syledor.tapatalkpro.bean.TapatalkForum;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Serialized objects kept as files under the app's cache dir. A key is the path of its file; the
 * key builders below make one from the parts that identify the value. A key that is not an
 * absolute path is a name inside the store's folder.
 */
public final class CacheStore {

    private static final String DIR = "cachestore";

    private CacheStore() {
    }

    // ---- keys

    public static String getUserCacheKey(Context context, String url, String lowerUserName) {
        return path(context, "user", url, lowerUserName);
    }

    public static String forumConfigKey(Context context, int forumId) {
        return path(context, "config", String.valueOf(forumId));
    }

    /**
     * Same key as statusKey for the forum's url and account name, so ForumCacheUtil reads back
     * what saveForumStatus wrote.
     */
    public static String forumStatusKey(Context context, TapatalkForum forum) {
        return statusKey(context, forum.getUrl(), forum.getUserNameOrDisplayName());
    }

    public static String cookiesKey(Context context, String url, String userName) {
        return path(context, "cookies", url, userName);
    }

    public static String statusKey(Context context, String url, String userName) {
        return path(context, "status", url, userName);
    }

    /**
     * The sub-forums picked for new topics in one forum account.
     */
    public static String getCachePath(Context context, String url, String userName) {
        return path(context, "newtopic", url, userName);
    }

    /**
     * The interest tags list.
     */
    public static String getCacheKey(Context context) {
        return path(context, "interest_tags");
    }

    /**
     * A name (not a path) for a forum url and a sub key; removeCache resolves it in the store.
     */
    public static String buildKey(String url, String key) {
        return name("forum", url, key);
    }

    /**
     * A file for a photo taken with the camera, in the external cache dir when there is one.
     */
    public static String getCameraPhotoPath(Context context) {
        File dir = context.getExternalCacheDir();
        if (dir == null) {
            dir = context.getCacheDir();
        }
        dir.mkdirs();
        return new File(dir, "camera_photo.jpg").getPath();
    }

    // ---- timed values

    /**
     * The value under key, or null when there is none, it is not a cache object, or its time is
     * up and allowExpired is false.
     */
    public static BaseCacheObject getCache(String key, boolean allowExpired) {
        Object obj = read(key);
        if (!(obj instanceof BaseCacheObject)) {
            return null;
        }
        BaseCacheObject cache = (BaseCacheObject) obj;
        if (!allowExpired && CacheManager.isExpired(cache, System.currentTimeMillis())) {
            return null;
        }
        return cache;
    }

    /**
     * Stores a cache object; one without a write time is stamped now.
     */
    public static void putCache(String key, BaseCacheObject cache) {
        if (cache == null) {
            return;
        }
        if (cache.writeTime == 0) {
            cache.writeTime = System.currentTimeMillis();
        }
        save(key, cache);
    }

    // ---- plain objects

    public static boolean exists(String key) {
        File file = file(null, key);
        return file != null && file.isFile();
    }

    /**
     * The object stored under key, or null when there is none or it can't be read back.
     */
    public static Object read(String key) {
        File file = file(null, key);
        if (file == null || !file.isFile()) {
            return null;
        }
        synchronized (CacheStore.class) {
            ObjectInputStream in = null;
            try {
                in = new ObjectInputStream(new BufferedInputStream(new FileInputStream(file)));
                return in.readObject();
            } catch (Exception e) {
                // A file written by an older version of a class reads as a miss.
                return null;
            } finally {
                DiskCache.closeQuietly(in);
            }
        }
    }

    /**
     * Writes value under key (a temporary file renamed into place, so a reader never sees half a
     * file). Returns false when the value could not be written.
     */
    public static boolean save(String key, Object value) {
        File file = file(null, key);
        if (file == null) {
            return false;
        }
        synchronized (CacheStore.class) {
            File parent = file.getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            File tmp = new File(file.getPath() + ".tmp");
            ObjectOutputStream out = null;
            try {
                out = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(tmp)));
                out.writeObject(value);
                out.close();
                out = null;
                if (!tmp.renameTo(file)) {
                    file.delete();
                    if (!tmp.renameTo(file)) {
                        tmp.delete();
                        return false;
                    }
                }
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                DiskCache.closeQuietly(out);
                tmp.delete();
                return false;
            }
        }
    }

    public static void remove(String key) {
        File file = file(null, key);
        if (file != null) {
            synchronized (CacheStore.class) {
                file.delete();
            }
        }
    }

    public static void removeCache(Context context, String key) {
        File file = file(context, key);
        if (file != null) {
            synchronized (CacheStore.class) {
                file.delete();
            }
        }
    }

    // ---- files

    private static File dir(Context context) {
        if (context == null) {
            context = TapatalkApp.getInstance();
        }
        if (context == null) {
            return null;
        }
        return new File(context.getCacheDir(), DIR);
    }

    private static File file(Context context, String key) {
        if (key == null || key.length() == 0) {
            return null;
        }
        if (key.startsWith(File.separator)) {
            return new File(key);
        }
        File dir = dir(context);
        return dir == null ? null : new File(dir, key.replaceAll("[^A-Za-z0-9._-]", "_"));
    }

    private static String path(Context context, String kind, String... parts) {
        File dir = dir(context);
        return new File(dir, name(kind, parts)).getPath();
    }

    /**
     * kind plus a digest of the parts, so urls and names of any characters make a file name.
     */
    private static String name(String kind, String... parts) {
        StringBuilder joined = new StringBuilder();
        for (String part : parts) {
            joined.append(part == null ? "" : part).append('\n');
        }
        return kind + "_" + CacheManager.md5(joined.toString());
    }
}
