package com.syledor.tapatalkpro.follow;

import android.app.Activity;
import android.net.Uri;
import android.util.Log;

import com.syledor.tapatalkpro.bean.UserBean;
import com.syledor.tapatalkpro.net.NetworkResponse;
import com.syledor.tools.net.NetCallback;
import com.syledor.tools.request.ForumRequestBuilder;
import com.syledor.tools.request.ServiceRequest;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Loads a people list page by page from the people service ("/api/people/list"): the followers or
 * followed people of an account (au id) or of a forum member (forum id and forum user id), or the
 * people who liked a blog entry. Paging stops at the first short page.
 */
public class FollowListLoader {

    /** Receives one page on the main thread; an error text when the request failed. */
    public interface FollowDataAdapterCallback {
        void onUserLoaded(ArrayList<UserBean> users);

        void onError(String error);
    }

    private final Activity activity;
    private final String tag;
    private int page = 1;
    private boolean loading;
    private boolean hasLoadedAll;

    public FollowListLoader(Activity activity, String tag) {
        this.activity = activity;
        this.tag = tag;
    }

    /**
     * The first page.
     *
     * @param auid    the account whose list it is (0: the forum member fid/uid, or the signed-in account)
     * @param page    the page to start at (0 or 1 is the first)
     * @param blogId  the blog entry for BLOG_LIKER_LIST
     * @param order   the service's sort order ("" its default, "2" most recent first)
     */
    public void load(FollowListType type, int auid, int fid, int uid, int page, int perPage, String blogId, String order,
                     FollowDataAdapterCallback callback) {
        this.page = Math.max(1, page);
        hasLoadedAll = false;
        fetch(type, auid, fid, uid, perPage, blogId, order, callback);
    }

    /** The page after the last one loaded (skip pages further on); nothing while a load runs or all is in. */
    public void loadMoreUser(FollowListType type, int auid, int fid, int uid, int page, int perPage, String blogId,
                             String order, int skip, final FollowDataAdapterCallback callback) {
        if (loading || hasLoadedAll) {
            return;
        }
        final int previousPage = this.page;
        this.page = page > 0 ? page : this.page + Math.max(1, skip);
        fetch(type, auid, fid, uid, perPage, blogId, order, new FollowDataAdapterCallback() {
            @Override
            public void onUserLoaded(ArrayList<UserBean> users) {
                callback.onUserLoaded(users);
            }

            @Override
            public void onError(String error) {
                FollowListLoader.this.page = previousPage;
                callback.onError(error);
            }
        });
    }

    public boolean isHasLoadedAll() {
        return hasLoadedAll;
    }

    /** Ends the paging: no further page is asked for. */
    public void removeLoadMore() {
        hasLoadedAll = true;
    }

    private void fetch(FollowListType type, int auid, int fid, int uid, final int perPage, String blogId, String order,
                       final FollowDataAdapterCallback callback) {
        if (type == null || type.serviceType() == null) {
            hasLoadedAll = true;
            callback.onUserLoaded(new ArrayList<UserBean>());
            return;
        }
        loading = true;
        StringBuilder url = new StringBuilder(ForumRequestBuilder.build(activity,
                ForumRequestBuilder.DEFAULT_BASE_URL + "/api/people/list"));
        url.append("&type=").append(type.serviceType());
        if (auid > 0) {
            url.append("&target_au_id=").append(auid);
        }
        if (fid > 0) {
            url.append("&fid=").append(fid);
        }
        if (uid > 0) {
            url.append("&uid=").append(uid);
        }
        if (blogId != null && blogId.length() > 0) {
            url.append("&blog_id=").append(Uri.encode(blogId));
        }
        if (order != null && order.length() > 0) {
            url.append("&order=").append(Uri.encode(order));
        }
        url.append("&page=").append(page).append("&per_page=").append(perPage);
        ServiceRequest.get(url.toString(), new NetCallback() {
            @Override
            public void onResponse(Object obj) {
                loading = false;
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                NetworkResponse response = NetworkResponse.parse(obj);
                if (response == null || !response.isSuccess()) {
                    Log.w(tag, "people list failed: " + (response == null ? "no answer" : response.getMessage()));
                    callback.onError(response == null ? "" : response.getMessage());
                    return;
                }
                ArrayList<UserBean> users = new ArrayList<>();
                JSONArray list = response.getData() instanceof JSONObject
                        ? ((JSONObject) response.getData()).optJSONArray("users") : null;
                for (int i = 0; list != null && i < list.length(); i++) {
                    JSONObject user = list.optJSONObject(i);
                    if (user != null) {
                        users.add(toUser(user));
                    }
                }
                if (users.size() < perPage) {
                    hasLoadedAll = true;
                }
                callback.onUserLoaded(users);
            }
        });
    }

    /**
     * One person of a people-service answer: au_id, username, avatar (the account), fid, uid,
     * forum_username, forum_avatar, forum_name (the forum member), is_following, vip, email.
     */
    public static UserBean toUser(JSONObject json) {
        UserBean user = new UserBean();
        user.setAuid(json.optInt("au_id", 0));
        user.setTapaUsername(json.optString("username", ""));
        user.setUserName(json.optString("username", json.optString("forum_username", "")));
        user.setIsTapaUser(json.optBoolean("tid", json.optInt("au_id", 0) > 0));
        user.setFid(json.optInt("fid", 0));
        user.setFuid(json.optInt("uid", 0));
        user.setForumUsername(json.optString("forum_username", ""));
        user.setForumUserDisplayName(json.optString("forum_username", ""));
        user.setForumAvatarUrl(json.optString("forum_avatar", json.optString("avatar", "")));
        user.setForumName(json.optString("forum_name", ""));
        user.setIsFollowing(json.optBoolean("is_following", false));
        user.setIsVip(json.optInt("vip", 0) != 0);
        user.setEmail(json.optString("email", ""));
        return user;
    }
}
