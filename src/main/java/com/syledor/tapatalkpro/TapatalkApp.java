package com.syledor.tapatalkpro;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.SparseArray;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.MemoryCache;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.syledor.tapatalkpro.util.TapatalkTracker;

import pl.droidsonroids.gif.GifDrawableBuilder;

/**
 * The application: holds the one configured image loader (memory cache imageCache, disk cache in
 * the app's cache dir), a session object per forum, and the per-forum analytics ids.
 */
public class TapatalkApp extends Application {

    /**
     * Default prefs key of the forum the user has open (its session was refreshed last).
     */
    public static final String PREF_CURRENT_FORUM_ID = "current_forum_id";
    static final String PREF_PIWIK_ID = "piwik_id";

    private static TapatalkApp instance;

    public ImageLoader imageLoader;
    public MemoryCache imageCache;
    public GifDrawableBuilder gifDrawableBuilder = new GifDrawableBuilder();

    private ImageLoaderConfiguration imageConfig;
    private final SparseArray<ForumSession> forumSessions = new SparseArray<ForumSession>();

    public static TapatalkApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        initImageLoader();
    }

    /**
     * Configures the image loader once: an LRU memory cache of an eighth of the heap, a 50 MB
     * disk cache, images cached in memory and on disk unless a call says otherwise.
     */
    public synchronized void initImageLoader() {
        ImageLoader loader = ImageLoader.getInstance();
        if (loader.isInited() && imageConfig == null) {
            // Set up by an earlier application instance (tests): configure it for this one.
            loader.destroy();
        }
        if (!loader.isInited()) {
            if (imageCache == null) {
                imageCache = new LruMemoryCache((int) (Runtime.getRuntime().maxMemory() / 8));
            }
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .build();
            imageConfig = new ImageLoaderConfiguration.Builder(getApplicationContext())
                    .threadPoolSize(3)
                    .memoryCache(imageCache)
                    .diskCacheSize(50 * 1024 * 1024)
                    .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                    .tasksProcessingOrder(QueueProcessingType.LIFO)
                    .defaultDisplayImageOptions(options)
                    .build();
            loader.init(imageConfig);
        }
        imageLoader = loader;
    }

    /**
     * The image loader used for a forum's pages (pause it while a list scrolls, resume after).
     */
    public ImageLoader getImageLoader(Integer forumId) {
        if (imageLoader == null || !imageLoader.isInited()) {
            initImageLoader();
        }
        return imageLoader;
    }

    /**
     * The session object of a forum, made on first use.
     */
    public synchronized ForumSession getForumSession(int forumId) {
        ForumSession session = forumSessions.get(forumId);
        if (session == null) {
            session = new ForumSession(this, forumId);
            forumSessions.put(forumId, session);
        }
        return session;
    }

    /**
     * The Piwik site id of the forum being shown, kept for the analytics of its pages.
     */
    public void setPiwikId(int piwikId) {
        PreferenceManager.getDefaultSharedPreferences(this).edit().putInt(PREF_PIWIK_ID, piwikId).apply();
    }

    public static TapatalkTracker getTracker() {
        return TapatalkTracker.getInstance();
    }

    /**
     * Reports a forum visit to the forum's own Google Analytics property through the tracker.
     */
    public void trackForumGa(String gaId) {
        if (gaId != null && gaId.length() > 0) {
            TapatalkTracker.trackEvent("forum_ga_visit:" + gaId, TapatalkTracker.TrackerType.ALL);
        }
    }

    /**
     * One forum's state in the app. refresh() runs when a screen of the forum comes to the front:
     * it makes the forum the current one and resumes its image loading.
     */
    public static final class ForumSession {
        private final TapatalkApp app;
        private final int forumId;

        ForumSession(TapatalkApp app, int forumId) {
            this.app = app;
            this.forumId = forumId;
        }

        public void refresh() {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
            prefs.edit().putInt(PREF_CURRENT_FORUM_ID, forumId).apply();
            app.getImageLoader(forumId).resume();
        }
    }
}
