package com.syledor.tapatalkpro.action;

import android.content.Context;
import android.net.Uri;

import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.data.ForumLoader;
import com.syledor.tapatalkpro.forum.conversation.ForumStatusCache;
import com.syledor.tools.net.NetCallback;
import com.syledor.tools.request.ForumRequestBuilder;
import com.syledor.tools.request.ServiceRequest;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Finds a forum by its directory id or by its url. A forum stored on this device, or open in this
 * process, is answered at once; any other is looked up in the directory web service ("/api/directory/forum" with fid= or
 * url=, answering {"result", "data": {"forums": [forum, …]}}). The answer comes on the main thread
 * in the form each caller listens for.
 */
public class ForumFetcher {

    /** Status of the string callback: found, or not. */
    public static final int FOUND = 0;
    public static final int NOT_FOUND = 1;

    private final Context context;

    public ForumFetcher(Context context) {
        this.context = context;
    }

    /** By id: the forum, or status NOT_FOUND with the error text. */
    public void fetchForum(String forumId, final BaseActionStringCallback callback) {
        lookup(forumId, new Result() {
            @Override
            public void done(ArrayList<TapatalkForum> forums, String error) {
                if (forums.isEmpty()) {
                    callback.onCallback(NOT_FOUND, error);
                } else {
                    callback.onCallback(FOUND, forums.get(0));
                }
            }
        });
    }

    /** By id: the forum, or null. */
    public void fetchForum(String forumId, final ForumCallback callback) {
        lookup(forumId, new Result() {
            @Override
            public void done(ArrayList<TapatalkForum> forums, String error) {
                callback.onForumLoaded(forums.isEmpty() ? null : forums.get(0));
            }
        });
    }

    /** By id or url: the forums found. */
    public void fetchForum(String forumIdOrUrl, final ForumFetchCallback callback) {
        lookup(forumIdOrUrl, new Result() {
            @Override
            public void done(ArrayList<TapatalkForum> forums, String error) {
                callback.onResult(forums);
            }
        });
    }

    /** By id or url: the forums found. */
    public void fetchForum(String forumIdOrUrl, ForumListCallback callback) {
        lookup(forumIdOrUrl, listResult(callback));
    }

    public void fetchForumById(String forumId, ForumListCallback callback) {
        lookup(forumId, listResult(callback));
    }

    public void fetchByUrl(String url, ForumListCallback callback) {
        lookup(url, listResult(callback));
    }

    private interface Result {
        void done(ArrayList<TapatalkForum> forums, String error);
    }

    private static Result listResult(final ForumListCallback callback) {
        return new Result() {
            @Override
            public void done(ArrayList<TapatalkForum> forums, String error) {
                callback.onForumsLoaded(forums);
            }
        };
    }

    private void lookup(String key, final Result result) {
        final ArrayList<TapatalkForum> forums = new ArrayList<>();
        if (key == null || key.trim().length() == 0) {
            result.done(forums, "");
            return;
        }
        key = key.trim();
        boolean byId = key.matches("\\d+");
        TapatalkForum stored = byId ? new ForumLoader().getForumById(context, key) : storedByUrl(key);
        if (stored == null && byId && key.length() < 10) {
            // a forum open in this process (the branded one) is answered with its signed-in user
            ForumStatus open = ForumStatusCache.getInstance().getStatus(Integer.parseInt(key));
            stored = open == null ? null : open.tapatalkForum;
        }
        if (stored != null) {
            forums.add(stored);
            result.done(forums, "");
            return;
        }
        String url = ForumRequestBuilder.build(context, ForumRequestBuilder.DEFAULT_BASE_URL + "/api/directory/forum")
                + (byId ? "&fid=" : "&url=") + Uri.encode(key);
        ServiceRequest.get(url, new NetCallback() {
            @Override
            public void onResponse(Object answer) {
                String error = "";
                if (answer instanceof JSONObject) {
                    JSONObject json = (JSONObject) answer;
                    error = json.optString("result_text", "");
                    JSONObject data = json.optBoolean("result", false) ? json.optJSONObject("data") : null;
                    JSONArray list = data == null ? null : data.optJSONArray("forums");
                    for (int i = 0; list != null && i < list.length(); i++) {
                        JSONObject forum = list.optJSONObject(i);
                        if (forum != null) {
                            forums.add(new TapatalkForum(forum));
                        }
                    }
                }
                result.done(forums, error);
            }
        });
    }

    private TapatalkForum storedByUrl(String url) {
        String wanted = plain(url);
        for (TapatalkForum forum : new ForumLoader().getAllForums(context)) {
            if (forum.getUrl() != null && plain(forum.getUrl()).equals(wanted)) {
                return forum;
            }
        }
        return null;
    }

    /** A url without scheme, "www." and trailing slash, for comparing. */
    private static String plain(String url) {
        String s = url.toLowerCase().replaceFirst("^[a-z]+://", "").replaceFirst("^www\\.", "");
        return s.endsWith("/") ? s.substring(0, s.length() - 1) : s;
    }
}
