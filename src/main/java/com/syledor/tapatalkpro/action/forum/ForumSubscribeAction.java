package com.syledor.tapatalkpro.action.forum;

import com.syledor.tools.net.ValueConverter;
import android.app.Activity;

import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.Subforum;
import com.syledor.tapatalkpro.cache.SubforumCache2;
import com.syledor.tapatalkpro.net.EngineResponse;
import com.syledor.tapatalkpro.util.EventBusPoster;
import com.syledor.tools.net.forum.EngineListener;
import com.syledor.tools.net.forum.TapatalkEngine;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Fetches a forum's subforum tree (get_forum), stores the subforums in the local cache and
 * announces them ("get_forum" event with the list), so the pickers and the subforum tab can show
 * and search them. The tree itself (children of each subforum, "" for the top level) is kept in
 * memory per forum.
 */
public class ForumSubscribeAction {
    public interface SubforumsCallback {
        void onSubforumsLoaded(ArrayList<Subforum> all, HashMap<String, ArrayList<Subforum>> children);

        void onSubforumsFailed(String message);
    }

    private static final HashMap<String, HashMap<String, ArrayList<Subforum>>> TREES = new HashMap<String, HashMap<String, ArrayList<Subforum>>>();

    private final Activity activity;

    public ForumSubscribeAction(Activity activity) {
        this.activity = activity;
    }

    /** The children of each subforum of a forum ("" = top level) from the last fetch, or null. */
    public static HashMap<String, ArrayList<Subforum>> getTree(String forumId) {
        synchronized (TREES) {
            return TREES.get(forumId);
        }
    }

    /** Fetches the tree; useCache: answer from memory when it was fetched before. */
    public void subscribe(Activity activity, ForumStatus forumStatus, boolean useCache) {
        load(forumStatus, useCache, null);
    }

    public void load(final ForumStatus forumStatus, boolean useCache, final SubforumsCallback callback) {
        if (forumStatus == null) {
            return;
        }
        final String forumId = forumStatus.getForumId();
        HashMap<String, ArrayList<Subforum>> known = getTree(forumId);
        ArrayList<Subforum> stored = useCache && known != null ? SubforumCache2.getInstance().getSubforums(forumId) : null;
        // The tree in memory is answered only while the stored list behind it is there too.
        if (callback != null && stored != null && !stored.isEmpty()) {
            callback.onSubforumsLoaded(stored, known);
            return;
        }
        ArrayList params = new ArrayList();
        params.add(false);
        new TapatalkEngine(new EngineListener() {
            @Override
            public void onResponse(EngineResponse response) {
                Object data = response == null ? null : response.getResponse();
                if (response == null || !response.isSuccess() || !(data instanceof Object[])) {
                    if (response != null && response.isParseError()) {
                        EventBusPoster.getForumParseError(forumStatus.tapatalkForum);
                    }
                    if (callback != null) {
                        callback.onSubforumsFailed(response == null ? "" : response.getErrorMessage());
                    }
                    return;
                }
                ArrayList<Subforum> all = new ArrayList<Subforum>();
                HashMap<String, ArrayList<Subforum>> tree = new HashMap<String, ArrayList<Subforum>>();
                walk((Object[]) data, "", null, forumId, all, tree);
                synchronized (TREES) {
                    TREES.put(forumId, tree);
                }
                try {
                    SubforumCache2.getInstance().removeSubforums(forumId);
                    SubforumCache2.getDaoSession().getSubforumDao().insertOrReplaceInTx(all);
                } catch (Exception e) {
                    // the list still reaches the screens through the event
                }
                if (callback != null) {
                    callback.onSubforumsLoaded(all, tree);
                }
                EventBusPoster.getForum(forumStatus.tapatalkForum, all);
            }
        }, forumStatus, activity).call("get_forum", params);
    }

    private static void walk(Object[] nodes, String parentId, String parentName, String forumId,
                             ArrayList<Subforum> all, HashMap<String, ArrayList<Subforum>> tree) {
        ArrayList<Subforum> level = new ArrayList<Subforum>();
        for (Object o : nodes) {
            if (!(o instanceof HashMap)) {
                continue;
            }
            HashMap map = (HashMap) o;
            String id = string(map.get("forum_id"));
            String name = string(map.get("forum_name"));
            Subforum subforum = new Subforum(forumId, id, name, parentName, bool(map.get("sub_only")), bool(map.get("is_subscribed")));
            level.add(subforum);
            all.add(subforum);
            if (map.get("child") instanceof Object[]) {
                walk((Object[]) map.get("child"), id, name, forumId, all, tree);
            }
        }
        tree.put(parentId, level);
    }

    static String string(Object o) {
        return o == null ? null : ValueConverter.asString(o);
    }

    static boolean bool(Object o) {
        return o instanceof Boolean ? (Boolean) o : o != null && ("1".equals(String.valueOf(o)) || "true".equalsIgnoreCase(String.valueOf(o)));
    }
}
