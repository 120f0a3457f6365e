/*
 * Searches a forum's members by name through the engine's search_user call and hands the parsed
 * users to a callback. searchUsers or searchUsersPage sends the request, and the engine calls back
 * into onResponse. onResponse decodes each entry into a UserBean, saves non-empty results to the
 * autocomplete store and passes the users, the search text and the server's result_text to the
 * callback. searchKey is read when the response arrives, so it reflects the latest searchUsersPage
 * call.
 */
package com.syledor.tapatalkpro.action.forumpm;

import android.app.Activity;
import android.content.Context;

import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.UserBean;
import com.syledor.tapatalkpro.cache.AutoCompleteDbHelper;
import com.syledor.tapatalkpro.net.EngineResponse;
import com.syledor.tools.net.ParamReader;
import com.syledor.tools.net.forum.EngineListener;
import com.syledor.tools.net.forum.TapatalkEngine;

import java.util.ArrayList;
import java.util.HashMap;

public class UserSearcher implements EngineListener {
    private static final String TAG = UserSearcher.class.getSimpleName();
    private String searchMethod = "search_user";
    /**
     * Start page and size used only by searchUsers; searchUsersPage takes its own range.
     */
    private int startPage = 1;
    private int pageSize = 20;
    private ForumStatus forumStatus;
    private Context context;
    private TapatalkEngine engine;

    private UserSearchCallback callback;
    private AutoCompleteDbHelper userCache;

    private String searchKey;

    public UserSearcher(ForumStatus forumStatus, Activity activity, UserSearchCallback callback) {
        this.forumStatus = forumStatus;
        this.context = activity.getApplicationContext() != null ? activity.getApplicationContext() :activity;
        this.engine = new TapatalkEngine(this, forumStatus, context);
        this.callback = callback;
        this.userCache = AutoCompleteDbHelper.getInstance(context);
    }

    private ArrayList<UserBean> parseUsers(EngineResponse response) {
        ArrayList<UserBean> users = new ArrayList<>();
        if (response != null) {
            // A response that is not a map throws here; onResponse catches it and reports null
            // users.
            HashMap obj = (HashMap) response.getResponse();
            if(obj.containsKey("list")){
                Object[] temp = (Object[]) obj.get("list");
                // A list entry that is not a map throws here; a numeric user_id becomes fuid, and
                // any other id leaves it unset.
                for(Object t: temp){
                    HashMap user = (HashMap) t;
                    UserBean userBean = new UserBean();
                    String userid = (String) user.get("user_id");
                    userBean.setFid(forumStatus.getId());
                    try {
                        userBean.setFuid(Integer.parseInt(userid));
                    }catch (NumberFormatException e){
                    }
                    // Names arrive as raw bytes under one of three keys, tried in the order
                    // user_name, username, post_author_name, and are decoded as UTF-8; on any
                    // failure the name fields stay unset but the user is still added.
                    byte [] info = null;
                    try {
                        if (user.containsKey("user_name")){
                            info = (byte[])user.get("user_name");
                        }else if (user.containsKey("username")){
                            info = (byte[])user.get("username");
                        }else {
                            info = (byte[])user.get("post_author_name");
                        }
                        String t_name =  new String(info,"utf-8");
                        userBean.setForumUserDisplayName(t_name);
                        userBean.setForumUsername(t_name);
                    }catch (Exception e){
                    }
                    userBean.setForumAvatarUrl((String)user.get("icon_url"));

                    users.add(userBean);
                }
            }
        }
        return users;
    }

    @Override
    public void onResponse(EngineResponse engineResponse) {
        ArrayList<UserBean> users = null;
        try {
            users = parseUsers(engineResponse);
        } catch (Exception e) {
        }
        // Empty or failed results skip the cache save, but the callback below still runs,
        // receiving null when parsing failed.
        if (users != null && users.size() > 0) {
            // save result for cache
            userCache.saveUsers(forumStatus.getForumId(), users);
        }
        if (callback != null) {
            String totalText = null;
            try {
                HashMap<String, Object> result = (HashMap<String, Object>) engineResponse.getResponse();
                ParamReader reader = new ParamReader(result);
                // result_text defaults to an empty string when absent; totalText stays null only
                // if reading the response throws.
                totalText = reader.getString("result_text", "");
            } catch (Exception e) {
                e.printStackTrace();
            }
            // searchKey is whatever the last searchUsersPage call set, and null if only
            // searchUsers has been called.
            callback.onSearchResult(users, searchKey, totalText);
        }
    }

    @Override
    public void setLoading(boolean loading) {

    }

    @Override
    public boolean isCancelled() {
        return false;
    }

    @Override
    public boolean isLoading() {
        return false;
    }

    public void searchUsers(String key) {
        ArrayList<Object> records = new ArrayList<>();
        // The key is sent as bytes in the platform default charset, asking for page 1 with 20
        // results.
        records.add(key.getBytes());
        records.add(startPage);
        records.add(pageSize);
        engine.call(searchMethod, records);
    }

    public void searchUsersPage(String key, int start, int size, String text) {
        // text is only echoed back to the callback, while key is what the server searches for.
        this.searchKey = text;

        ArrayList<Object> records = new ArrayList<>();
        records.add(key.getBytes());
        records.add(start);
        records.add(size);
        engine.call(searchMethod, records);
    }
}
