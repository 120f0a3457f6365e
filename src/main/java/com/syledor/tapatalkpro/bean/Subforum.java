package com.syledor.tapatalkpro.bean;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.syledor.tapatalkpro.net.EngineResponse;
import com.syledor.tools.net.forum.EngineListener;
import com.syledor.tools.net.forum.TapatalkEngine;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A subforum (board) of a forum, as listed by the forum and kept in the local subforum table.
 * tapatalkForumId is the id of the forum it belongs to, subforumId its id on that forum. Two
 * subforums are equal when both ids are.
 */
public class Subforum implements Serializable {

    private static final long serialVersionUID = 1L;

    private String tapatalkForumId;
    private String subforumId;
    private String name;
    private String parentForumName;
    private boolean subOnly;
    private boolean subscribe;

    public Subforum() {
    }

    public Subforum(String tapatalkForumId, String subforumId, String name, String parentForumName,
            boolean subOnly, boolean subscribe) {
        this.tapatalkForumId = tapatalkForumId;
        this.subforumId = subforumId;
        this.name = name;
        this.parentForumName = parentForumName;
        this.subOnly = subOnly;
        this.subscribe = subscribe;
    }

    public String getTapatalkForumId() {
        return tapatalkForumId;
    }

    public void setTapatalkForumId(String tapatalkForumId) {
        this.tapatalkForumId = tapatalkForumId;
    }

    public String getSubforumId() {
        return subforumId;
    }

    public String getName() {
        return name;
    }

    public String getParentForumName() {
        return parentForumName;
    }

    /** A category that holds only subforums: topics can't be posted in it. */
    public boolean isSubOnly() {
        return subOnly;
    }

    public boolean isSubscribe() {
        return subscribe;
    }

    /**
     * Subscribes to the subforum on the forum ("subscribe_forum"). The flag is set at once so the
     * list shows the new state, and set back if the forum refuses.
     */
    public void subscribedForum(Activity activity, ForumStatus forumStatus, Subforum subforum, RecyclerView.Adapter adapter) {
        changeSubscription(activity, forumStatus, subforum, true, true, adapter);
    }

    /**
     * Unsubscribes from the subforum ("unsubscribe_forum"). With refresh the list is redrawn now;
     * it is always redrawn when the forum refuses.
     */
    public void unsubsribedForum(Activity activity, ForumStatus forumStatus, Subforum subforum, boolean refresh,
            RecyclerView.Adapter adapter) {
        changeSubscription(activity, forumStatus, subforum, false, refresh, adapter);
    }

    /**
     * Sends the change. The list (a RecyclerView or ListView adapter, or null) is redrawn now with
     * redrawNow, and when the forum refuses, which also shows the forum's message.
     */
    public static void changeSubscription(final Activity activity, ForumStatus forumStatus, final Subforum subforum,
            final boolean subscribe, boolean redrawNow, final Object adapter) {
        if (subforum == null || forumStatus == null) {
            return;
        }
        subforum.subscribe = subscribe;
        if (redrawNow) {
            redraw(adapter);
        }
        ArrayList<Object> params = new ArrayList<Object>();
        params.add(subforum.subforumId);
        new TapatalkEngine(new EngineListener() {
            @Override
            public void onResponse(EngineResponse engineResponse) {
                if (!engineResponse.isSuccess() || Boolean.FALSE.equals(resultOf(engineResponse))) {
                    subforum.subscribe = !subscribe;
                    redraw(adapter);
                    Toast.makeText(activity, engineResponse.getErrorMessage(), Toast.LENGTH_LONG).show();
                } else {
                    keep(subforum);
                }
            }
        }, forumStatus, activity).call(subscribe ? "subscribe_forum" : "unsubscribe_forum", params);
    }

    private static void redraw(Object adapter) {
        if (adapter instanceof RecyclerView.Adapter) {
            ((RecyclerView.Adapter) adapter).notifyDataSetChanged();
        } else if (adapter instanceof BaseAdapter) {
            ((BaseAdapter) adapter).notifyDataSetChanged();
        }
    }

    /** The forum took the change: the local subforum table (read by the feed settings) keeps it too. */
    private static void keep(Subforum subforum) {
        Subforum row = com.syledor.tapatalkpro.cache.SubforumCache2.getInstance().getSubforum(subforum.tapatalkForumId, subforum.subforumId);
        if (row == null) {
            row = subforum;
        }
        row.subscribe = subforum.subscribe;
        com.syledor.tapatalkpro.cache.SubforumCache2.getDaoSession().getSubforumDao().insertOrReplace(row);
    }

    private static Object resultOf(EngineResponse response) {
        Object answer = response.getResponse();
        return answer instanceof java.util.Map ? ((java.util.Map) answer).get("result") : null;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Subforum)) {
            return false;
        }
        Subforum other = (Subforum) o;
        return same(tapatalkForumId, other.tapatalkForumId) && same(subforumId, other.subforumId);
    }

    @Override
    public int hashCode() {
        return (tapatalkForumId == null ? 0 : tapatalkForumId.hashCode()) * 31
                + (subforumId == null ? 0 : subforumId.hashCode());
    }

    private static boolean same(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
