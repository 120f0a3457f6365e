package com.syledor.tapatalkpro.data;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.syledor.tapatalkpro.TapatalkApp;
import com.syledor.tapatalkpro.action.ForumLoadListener;
import com.syledor.tapatalkpro.bean.ForumConfig;
import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.cache.BaseCacheObject;
import com.syledor.tapatalkpro.cache.CacheStore;
import com.syledor.tapatalkpro.cache.ForumConfigCache;
import com.syledor.tapatalkpro.cache.SubforumCache2;
import com.syledor.tapatalkpro.cache.TkForum;
import com.syledor.tapatalkpro.cache.TkForumDao;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The forums the user follows, kept in the local database (greenDAO TK_FORUM rows, one per forum
 * id, holding the whole serialized forum), and lookups on them.
 */
public class ForumLoader {

    private final Context context;
    private final int forumId;

    public ForumLoader() {
        this(null, 0);
    }

    /**
     * A loader for one forum id, to resolve a link of that forum with load().
     */
    public ForumLoader(Context context, int forumId) {
        this.context = context;
        this.forumId = forumId;
    }

    /**
     * Resolves the forum of this loader for url off the main thread and answers on it: the stored
     * forum and its cached config, or a forum with id 0 when the forum is not stored, so the
     * caller opens url as a plain link.
     */
    public void load(final String url, final ForumLoadListener listener) {
        final Context appContext = context != null ? context.getApplicationContext() : TapatalkApp.getInstance();
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                TapatalkForum found = null;
                ForumConfig config = null;
                String error = null;
                try {
                    found = getForumById(appContext, forumId);
                    if (found != null) {
                        BaseCacheObject cached = CacheStore.getCache(CacheStore.forumConfigKey(appContext, forumId), false);
                        if (cached instanceof ForumConfigCache) {
                            config = ((ForumConfigCache) cached).forumConfig;
                        }
                    } else {
                        found = new TapatalkForum();
                        found.setId(0);
                    }
                } catch (Exception e) {
                    error = e.getMessage() == null ? "" : e.getMessage();
                }
                final TapatalkForum forum = found;
                final ForumConfig forumConfig = config;
                final String message = error;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (message != null) {
                            listener.onError(message);
                        } else {
                            listener.onSuccess(url, forum, forumConfig);
                        }
                    }
                });
            }
        }).start();
    }

    // ---- lookups

    /**
     * The stored forum with this id, or null.
     */
    public TapatalkForum getForumById(Context context, int id) {
        TkForum row = dao().load((long) id);
        return row == null ? null : toForum(row);
    }

    /**
     * The stored forum with this id (as text), or null for a missing or non-numeric id.
     */
    public TapatalkForum getForumById(Context context, String id) {
        if (id == null) {
            return null;
        }
        try {
            return getForumById(context, Integer.parseInt(id.trim()));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Every followed forum, in the order they were followed.
     */
    public ArrayList<TapatalkForum> getAllForums(Context context) {
        List<TkForum> rows = dao().queryBuilder()
                .orderAsc(TkForumDao.Properties.FollowTime, TkForumDao.Properties.Id).list();
        ArrayList<TapatalkForum> forums = new ArrayList<TapatalkForum>();
        for (TkForum row : rows) {
            TapatalkForum forum = toForum(row);
            if (forum != null) {
                forums.add(forum);
            }
        }
        return forums;
    }

    public boolean isFollowing(Context context, int id) {
        return dao().load((long) id) != null;
    }

    /**
     * The forum the user has open: the one whose session was refreshed last, else the latest
     * followed forum, else null.
     */
    public TapatalkForum getCurrentForum(Context context) {
        Context ctx = context != null ? context : TapatalkApp.getInstance();
        int current = PreferenceManager.getDefaultSharedPreferences(ctx).getInt(TapatalkApp.PREF_CURRENT_FORUM_ID, 0);
        if (current != 0) {
            TapatalkForum forum = getForumById(ctx, current);
            if (forum != null) {
                return forum;
            }
        }
        ArrayList<TapatalkForum> forums = getAllForums(ctx);
        return forums.isEmpty() ? null : forums.get(forums.size() - 1);
    }

    // ---- changes

    /**
     * Follows the forum, or updates the stored copy of a followed one (keeping its follow time).
     */
    public static void saveForum(TapatalkForum forum) {
        if (forum == null || forum.getId() == null) {
            return;
        }
        TkForumDao dao = dao();
        TkForum row = dao.load(forum.getId().longValue());
        if (row == null) {
            row = new TkForum();
            row.setId(forum.getId().longValue());
            row.setFollowTime(System.currentTimeMillis());
        }
        row.setName(forum.getName());
        row.setUrl(forum.getUrl());
        row.setUserName(forum.getUserName());
        row.setData(toBytes(forum));
        dao.insertOrReplace(row);
    }

    /**
     * Updates the stored copy of a followed forum (e.g. after its login); a forum that is not
     * followed stays unfollowed.
     */
    public void syncForum(TapatalkForum forum) {
        if (forum != null && forum.getId() != null && dao().load(forum.getId().longValue()) != null) {
            saveForum(forum);
        }
    }

    public void removeFollowedForum(Context context, TapatalkForum forum) {
        if (forum != null && forum.getId() != null) {
            dao().deleteByKey(forum.getId().longValue());
        }
    }

    // ---- storage

    private static TkForumDao dao() {
        return SubforumCache2.getDaoSession().getTkForumDao();
    }

    private static TapatalkForum toForum(TkForum row) {
        if (row.getData() == null) {
            return null;
        }
        try {
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(row.getData()));
            try {
                Object value = in.readObject();
                return value instanceof TapatalkForum ? (TapatalkForum) value : null;
            } finally {
                in.close();
            }
        } catch (Exception e) {
            // Written by an older TapatalkForum class: not usable any more.
            return null;
        }
    }

    private static byte[] toBytes(TapatalkForum forum) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(forum);
            out.close();
            return bytes.toByteArray();
        } catch (Exception e) {
            throw new IllegalStateException("forum can't be stored: " + e, e);
        }
    }
}
