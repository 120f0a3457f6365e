package com.syledor.tapatalkpro.action.directory;

import android.content.Context;

import com.syledor.tapatalkpro.action.UserSearchCallback;
import com.syledor.tapatalkpro.bean.NamedUserBean;
import com.syledor.tapatalkpro.bean.UserBean;
import com.syledor.tapatalksdnmcharge.activity.R;
import com.syledor.tools.net.NetCallback;
import com.syledor.tools.request.ServiceRequest;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * People search in the directory, one page at a time (the same search as DirectoryActionTask),
 * answered as a flat list of users.
 */
public class UserSearchAction {
    private final Context context;

    public UserSearchAction(Context context) {
        this.context = context.getApplicationContext();
    }

    /** The users of one page; null when the request failed. */
    public void search(String keyword, int page, final SearchCallback callback) {
        ServiceRequest.get(DirectoryActionTask.searchUrl(context, keyword, page), new NetCallback() {
            @Override
            public void onResponse(Object obj) {
                callback.onSearchResult(usersOf(obj));
            }
        });
    }

    /**
     * The users of one page, each under the label of its group: account users under the greeting
     * the people rows show account identities under (R.string.hello_tapatalk, see UserViewHolder),
     * forum members under their forum's name. withAccounts false leaves account users out. A failed
     * request gives an empty list.
     */
    public void search(final String keyword, int page, final boolean withAccounts, final UserSearchCallback callback) {
        ServiceRequest.get(DirectoryActionTask.searchUrl(context, keyword, page), new NetCallback() {
            @Override
            public void onResponse(Object obj) {
                ArrayList<NamedUserBean> named = new ArrayList<>();
                ArrayList<UserBean> users = usersOf(obj);
                String accountLabel = context.getString(R.string.hello_tapatalk);
                for (int i = 0; users != null && i < users.size(); i++) {
                    UserBean user = users.get(i);
                    if (user.isShowInTapatalk() && withAccounts) {
                        named.add(new NamedUserBean(accountLabel, user));
                    } else if (!user.isShowInTapatalk()) {
                        named.add(new NamedUserBean(user.getForumName(), user));
                    }
                }
                callback.onUsersLoaded(named, keyword);
            }
        });
    }

    static ArrayList<UserBean> usersOf(Object answer) {
        if (!(answer instanceof JSONObject)) {
            return null;
        }
        ArrayList<UserBean> list = new ArrayList<>();
        JSONArray users = DirectoryActionTask.usersOf(((JSONObject) answer).optJSONObject("data"));
        for (int i = 0; users != null && i < users.length(); i++) {
            JSONObject user = users.optJSONObject(i);
            if (user != null) {
                list.add(DirectoryActionTask.toUserBean(user));
            }
        }
        return list;
    }

    public interface SearchCallback {
        void onSearchResult(ArrayList<UserBean> users);
    }
}
