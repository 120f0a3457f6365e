/*
 * Lets the user pick someone to chat with. onCreate builds a search box above a list, then asks
 * FollowingListCache for the signed-in account's following list, which arrives in onUsersLoaded.
 * Each edit of the box calls search with the trimmed text. Empty text shows the following list
 * again; any other text queries the directory's search_user endpoint and replaces the rows with
 * the users it returns. users is the one list that both the adapter and the click handler read,
 * and lastQuery decides whether a late answer may still change it. A tapped row becomes a chat
 * bean that is handed to ChatManager.
 */
package com.syledor.tapatalkpro.chat;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.syledor.tapatalkpro.bean.UserBean;
import com.syledor.tapatalkpro.bean.UserSession;
import com.syledor.tapatalkpro.util.FollowingListCache;
import com.syledor.tapatalkpro.util.UserListCallback2;
import com.syledor.tapatalksdnmcharge.activity.R;
import com.syledor.tools.base.BaseActivity;
import com.syledor.tools.net.NetCallback;
import com.syledor.tools.request.ForumRequestBuilder;
import com.syledor.tools.request.ServiceRequest;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks someone to chat with: the user's cached following list first, then people found by the
 * directory's people search as the user types. A tap starts a one-to-one chat with that user's
 * account.
 */
public class ChatSearchUserActivity extends BaseActivity implements UserListCallback2 {

    /**
     * Set as the tag of every chat bean that openChat builds.
     */
    static final String TAG = "ChatSearchUserActivity";

    /**
     * Backs the adapter and also supplies the clicked row, so list positions and indexes match. It
     * holds either a copy of following or the latest search results, and each change to it is
     * followed by notifyDataSetChanged.
     */
    final List<UserBean> users = new ArrayList<UserBean>();
    /**
     * The last non-null list from FollowingListCache, kept so that clearing the box shows it again
     * without another load.
     */
    private final List<UserBean> following = new ArrayList<UserBean>();
    ArrayAdapter<UserBean> adapter;
    TextView emptyView;
    /**
     * Trimmed text of the latest edit; empty means the following list is on screen. Search answers
     * and the following-list callback both check it before they touch users.
     */
    String lastQuery = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        EditText search = new EditText(this);
        search.setHint(R.string.chat_search_user_hint);
        search.setSingleLine(true);
        root.addView(search);
        emptyView = new TextView(this);
        int pad = ChatViewHelper.dp(this, 16);
        emptyView.setPadding(pad, pad, pad, pad);
        root.addView(emptyView);
        ListView list = new ListView(this);
        list.setEmptyView(emptyView);
        // Height 0 with weight 1 lets the list take whatever space the box and the empty view
        // leave.
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        // The hand-built views are placed inside the content_frame container of this layout, and
        // that layout's toolbar view is passed to setToolbar.
        setContentView(R.layout.content_frame);
        setToolbar(findViewById(R.id.toolbar));
        ((ViewGroup) findViewById(R.id.content_frame)).addView(root);

        adapter = new ArrayAdapter<UserBean>(this, android.R.layout.simple_list_item_1, users) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                UserBean user = getItem(position);
                String name = user.getUserDisplayNameOrUserName();
                // A row reads "name · forum" when the user has a non-empty forum name, and the
                // name alone otherwise.
                view.setText(user.getForumName() != null && user.getForumName().length() > 0 ? name + " · " + user.getForumName() : name);
                return view;
            }
        };
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openChat(users.get(position));
            }
        });
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every edit, so each keystroke sends its own request. Because of the
                // trim, text made only of spaces counts as an empty query.
                search(s.toString().trim());
            }
        });
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.select_contact);
        }
        int forumId = getIntent().getIntExtra("tapatalk_forum_id", 0);
        // Both ids are sent as strings; without the forum id extra, the string "0" is sent.
        new FollowingListCache(this).loadFollowingList(this, this, String.valueOf(UserSession.getInstance().getAuid()),
                String.valueOf(forumId));
    }

    /** The cached following list, shown until the user searches. */
    @Override
    public void onUsersLoaded(List<UserBean> loaded) {
        if (loaded == null) {
            return;
        }
        following.clear();
        following.addAll(loaded);
        // While a query is active the fresh list is only stored. The search results on screen stay
        // until the box is cleared.
        if (lastQuery.length() > 0) {
            return;
        }
        users.clear();
        users.addAll(loaded);
        adapter.notifyDataSetChanged();
    }

    void search(final String query) {
        lastQuery = query;
        // An empty query shows the stored following list, which is still empty if it has not
        // loaded yet. In that case onUsersLoaded fills the rows later, because lastQuery is then
        // empty.
        if (query.length() == 0) {
            users.clear();
            users.addAll(following);
            adapter.notifyDataSetChanged();
            return;
        }
        // The keyword is URL-encoded, and only the first page is requested.
        String url = ForumRequestBuilder.build(this, ForumRequestBuilder.DEFAULT_BASE_URL + "/api/directory/search_user")
                + "&keyword=" + Uri.encode(query) + "&page=1";
        ServiceRequest.get(url, new NetCallback() {
            @Override
            public void onResponse(Object obj) {
                // Drops stale answers. Typing "ab" then "abc" sends two requests; if the "ab"
                // answer arrives after the "abc" edit, query no longer equals lastQuery and the
                // answer is ignored.
                if (isFinishing() || !query.equals(lastQuery)) {
                    return;
                }
                JSONObject data = obj instanceof JSONObject ? ((JSONObject) obj).optJSONObject("data") : null;
                // A reply without a data object leaves the current rows as they are and only sets
                // the empty view's text, which shows only while the list is empty.
                if (data == null) {
                    emptyView.setText(R.string.network_error);
                    return;
                }
                users.clear();
                JSONArray found = data.optJSONArray("users");
                // A missing users array, or entries that are not objects, can leave users empty,
                // and the list then shows the no-users text.
                for (int i = 0; found != null && i < found.length(); i++) {
                    JSONObject json = found.optJSONObject(i);
                    if (json == null) {
                        continue;
                    }
                    UserBean user = new UserBean();
                    user.setAuid(json.optInt("au_id", 0));
                    user.setTapaUsername(json.optString("username", ""));
                    user.setFid(json.optInt("fid", 0));
                    user.setFuid(json.optInt("uid", 0));
                    user.setForumUsername(json.optString("forum_username", ""));
                    user.setForumName(json.optString("forum_name", ""));
                    // The display name falls back to forum_username when the username key is
                    // absent.
                    user.setUserName(json.has("username") ? json.optString("username") : json.optString("forum_username"));
                    // An account id above zero marks a Tapatalk user; a result without au_id reads
                    // as 0.
                    user.setIsTapaUser(user.getAuid() > 0);
                    users.add(user);
                }
                emptyView.setText(R.string.chat_no_users_found);
                adapter.notifyDataSetChanged();
            }
        });
    }

    void openChat(UserBean user) {
        // The first argument repeats the account-id test used in search. The id is passed as a
        // string, so a user without an account id passes "0".
        TapaTalkToChatBean chat = new TapaTalkToChatBean(user.getAuid() > 0, user.getForumAvatarUrl(),
                user.getUserDisplayNameOrUserName(), user.getTapaUsername(), String.valueOf(user.getAuid()), true);
        chat.setTag(TAG);
        ChatManager.getInstance().startChat(this, chat);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button only closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
