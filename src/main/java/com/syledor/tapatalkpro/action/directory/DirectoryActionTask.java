/*
 * Runs the directory's people search and turns the answer into UserBeans. search fetches the URL
 * built by searchUrl and hands the parsed response back with its keyword. parseUsers and
 * parseSelectedIndex then read that response, and toUserBean maps one user entry; UserSearchAction
 * uses searchUrl, usersOf and toUserBean as well.
 */
package com.syledor.tapatalkpro.action.directory;

import android.content.Context;
import android.net.Uri;

import com.syledor.tapatalkpro.bean.UserBean;
import com.syledor.tapatalkpro.net.NetworkResponse;
import com.syledor.tools.net.JsonConfigReader;
import com.syledor.tools.net.NetCallback;
import com.syledor.tools.request.ForumRequestBuilder;
import com.syledor.tools.request.ServiceRequest;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * People search in the directory of the web services. The answer's data is {"selected_index": n,
 * "users": [{au_id, username, avatar, fid, uid, forum_username, forum_avatar, forum_name,
 * group}]}: account users and forum users, each in the group it is listed under.
 */
public class DirectoryActionTask {
    private final Context context;

    public DirectoryActionTask(Context context) {
        this.context = context.getApplicationContext();
    }

    public void search(final String keyword, int page, final DirectorySearchCallback callback) {
        ServiceRequest.get(searchUrl(context, keyword, page), new NetCallback() {
            @Override
            public void onResponse(Object obj) {
                // The keyword is passed back with the answer so the caller can tell which search
                // the answer belongs to. A null answer gives a null response.
                callback.onResult(obj == null ? null : NetworkResponse.parse(obj), keyword);
            }
        });
    }

    static String searchUrl(Context context, String keyword, int page) {
        // The keyword is percent-encoded and added with & to the URL the builder returns, followed
        // by the page number.
        return ForumRequestBuilder.build(context, ForumRequestBuilder.DEFAULT_BASE_URL + "/api/directory/search_user")
                + "&keyword=" + Uri.encode(keyword) + "&page=" + page;
    }

    /** The group the service suggests to show first (0 when it names none). */
    public static int parseSelectedIndex(NetworkResponse response) {
        return new JsonConfigReader(response.getData()).optInt("selected_index", 0);
    }

    /** The users of the answer by group, groups in the order they first appear. */
    public LinkedHashMap<String, ArrayList<UserBean>> parseUsers(NetworkResponse response) {
        LinkedHashMap<String, ArrayList<UserBean>> groups = new LinkedHashMap<>();
        JSONArray users = usersOf(response == null ? null : response.getData());
        // A null response, missing data or a missing users array gives an empty map, and entries
        // that are not objects are skipped.
        for (int i = 0; users != null && i < users.length(); i++) {
            JSONObject user = users.optJSONObject(i);
            if (user == null) {
                continue;
            }
            // Users without a group share the empty-string key. Groups keep first-seen order:
            // users listed under groups A, B, A give A with two users, then B with one.
            String group = user.optString("group", "");
            ArrayList<UserBean> list = groups.get(group);
            if (list == null) {
                list = new ArrayList<>();
                groups.put(group, list);
            }
            list.add(toUserBean(user));
        }
        return groups;
    }

    static JSONArray usersOf(Object data) {
        return data instanceof JSONObject ? ((JSONObject) data).optJSONArray("users") : null;
    }

    static UserBean toUserBean(JSONObject json) {
        JsonConfigReader user = new JsonConfigReader(json);
        UserBean bean = new UserBean();
        bean.setAuid(user.optInt("au_id", 0));
        bean.setTapaUsername(user.optString("username", ""));
        // Any entry with au_id above zero counts as an account user.
        bean.setIsTapaUser(user.optInt("au_id", 0) > 0);
        bean.setFid(user.optInt("fid", 0));
        bean.setFuid(user.optInt("uid", 0));
        bean.setForumUsername(user.optString("forum_username", ""));
        bean.setForumUserDisplayName(user.optString("forum_username", ""));
        // The forum avatar is used when present; otherwise the account avatar is used.
        bean.setForumAvatarUrl(user.optString("forum_avatar", user.optString("avatar", "")));
        bean.setForumName(user.optString("forum_name", ""));
        // An entry is shown as an account identity only when it has an account id and no forum id.
        // For example, au_id 5 with fid 0 is shown this way, while au_id 5 with fid 12 is listed
        // as a forum member.
        bean.setShowInTapatalk(user.optInt("au_id", 0) > 0 && user.optInt("fid", 0) == 0);
        return bean;
    }
}
