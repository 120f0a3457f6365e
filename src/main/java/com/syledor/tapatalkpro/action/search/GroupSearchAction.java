package com.syledor.tapatalkpro.action.search;

import android.app.Activity;
import android.net.Uri;

import com.syledor.tapatalkpro.action.group.GroupSearchListener;
import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tools.net.NetCallback;
import com.syledor.tools.request.ForumRequestBuilder;
import com.syledor.tools.request.ServiceRequest;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Searches the directory's groups (forums) by keyword, one page at a time, through the web
 * services ("/api/search/groups?keyword=&page=&type=&category=&perpage=", data {"groups":
 * [forum]}; each forum lists the subforums that matched as "sub_forums", those it recommends to
 * whoever follows it as "recommend_subforums"). A failed
 * request gives empty lists.
 */
public class GroupSearchAction {
    private final Activity activity;

    public GroupSearchAction(Activity activity) {
        this.activity = activity;
    }

    /**
     * type limits the groups ("all", "forum", ...); categoryId (0 for any) limits them to one
     * interest category; perPage 0 takes the service's page size.
     */
    public void search(final String keyword, int categoryId, int perPage, String type, int page, final GroupSearchListener listener) {
        String url = ForumRequestBuilder.build(activity, ForumRequestBuilder.DEFAULT_BASE_URL + "/api/search/groups")
                + "&keyword=" + Uri.encode(keyword == null ? "" : keyword) + "&page=" + page
                + "&type=" + Uri.encode(type == null ? "all" : type) + "&category=" + categoryId
                + (perPage > 0 ? "&perpage=" + perPage : "");
        ServiceRequest.get(url, new NetCallback() {
            @Override
            public void onResponse(Object obj) {
                ArrayList<Object> groups = new ArrayList<>();
                ArrayList<TapatalkForum> forums = parseForums(obj, "groups");
                groups.addAll(forums);
                if (listener != null) {
                    listener.onSearchResult(groups, forums, keyword);
                }
            }
        });
    }

    /** The forums listed under name in the answer's data. */
    public static ArrayList<TapatalkForum> parseForums(Object answer, String name) {
        ArrayList<TapatalkForum> forums = new ArrayList<>();
        JSONObject data = answer instanceof JSONObject ? ((JSONObject) answer).optJSONObject("data") : null;
        JSONArray array = data == null ? null : data.optJSONArray(name);
        for (int i = 0; array != null && i < array.length(); i++) {
            if (array.optJSONObject(i) != null) {
                forums.add(new TapatalkForum(array.optJSONObject(i)));
            }
        }
        return forums;
    }
}
