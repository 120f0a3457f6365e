/*
 * Lets the user pick a contact to chat with: it shows the people they follow, from the cache first
 * and then the network, pages more in as the list scrolls to its end, and runs a name search on
 * Enter. Picking a user offers a direct chat or a private message; both may need the user's forum,
 * found locally or fetched by id, and a forum login. The private-message path stores pendingUser
 * and finishes in onEvent when a login_request event arrives.
 */
package com.syledor.tapatalkpro.directory.search;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.syledor.tapatalkpro.action.ForumCallback;
import com.syledor.tapatalkpro.action.ForumFetcher;
import com.syledor.tapatalkpro.action.ForumLoginTask;
import com.syledor.tapatalkpro.action.directory.UserSearchAction;
import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.RequestParams;
import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.bean.UserBean;
import com.syledor.tapatalkpro.bean.UserSession;
import com.syledor.tapatalkpro.cache.CacheManager;
import com.syledor.tapatalkpro.chat.ChatManager;
import com.syledor.tapatalkpro.chat.TapaTalkToChatBean;
import com.syledor.tapatalkpro.data.ForumLoader;
import com.syledor.tapatalkpro.follow.FollowListLoader;
import com.syledor.tapatalkpro.follow.FollowListType;
import com.syledor.tapatalkpro.forum.conversation.ForumStatusCache;
import com.syledor.tapatalkpro.util.AppPrefs;
import com.syledor.tapatalkpro.util.ForumProfileActions;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tapatalkpro.util.ThemeUtils;
import com.syledor.tapatalkpro.util.tk.KeyboardUtil;
import com.syledor.tapatalksdnmcharge.activity.R;
import com.syledor.tools.base.BaseActivity;
import com.syledor.tools.net.forum.TapatalkEngine;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class SearchFollowUserActivity extends BaseActivity {

    public static final String TAG = SearchFollowUserActivity.class.getSimpleName();
    SharedPreferences prefs;
    /**
     * List read from CacheManager in onCreate; null when nothing is cached.
     */
    ArrayList<UserBean> cachedUsers;
    private ActionBar actionBar;
    private RecyclerView userList;
    private LinearLayoutManager layoutManager;
    private FollowListLoader followLoader;
    SearchUserAdapter adapter;
    /**
     * The following list the adapter shows; replaced by the first network page and extended by
     * each later page.
     */
    ArrayList<UserBean> followingUsers = new ArrayList<>();
    /**
     * Accumulates search pages; cleared on each new Enter search.
     */
    ArrayList<UserBean> searchResults = new ArrayList<>();
    /**
     * Page size for both the first following load and each later page.
     */
    private int pageSize = 100;
    EditText searchEdit;
    boolean hasSearched = false;
    List<String> pmNames;
    int selectedIndex;
    boolean isLoadingForum = false;
    /**
     * Switches the rule openChat uses for the Tapatalk flag.
     */
    boolean isTapatalkOnly = false;
    LinkedHashMap<String, ArrayList<UserBean>> usersByGroup = new LinkedHashMap<>();
    /**
     * User chosen for a private message, kept until onEvent sends it.
     */
    UserBean pendingUser;
    Activity context;
    ForumLoader forumStore = new ForumLoader();
    private SearchTextWatcher2 textWatcher;
    /**
     * Set to UserSession's user id in onCreate and appended to the following-list cache key.
     */
    int forumId;
    /**
     * Keyword of the current search, captured when Enter is pressed.
     */
    String searchKeyword = "";
    long lastInputTime = 0L;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is refreshed before super.onCreate so it applies to the views inflated next.
        ThemeUtils.refreshActivityTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_user_layout);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setToolbar(toolbar);
        context = this;
        forumId = UserSession.getInstance().getUserId();
        searchEdit = (EditText) findViewById(R.id.search_edittext);
        // Background is white or black depending on the current theme.
        searchEdit.setBackgroundResource(ThemeUtils.selectByTheme(context, R.color.all_white, R.color.all_black));
        searchEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_SEARCH:
                    case KeyEvent.KEYCODE_ENTER: {
                        // Search for the typed name and hide the keyboard
                        searchKeyword = searchEdit.getText().toString();
                        // searchUsers appends to searchResults, so the old results are dropped
                        // before page one of the new search loads.
                        searchResults.clear();
                        searchUsers(1);
                        KeyboardUtil.hideKeyboard(context, searchEdit);
                        // Enter and Search are consumed here; other keys return false to the
                        // default handling.
                        return true;
                    }
                    default:
                        break;

                }
                return false;
            }
        });

        prefs = AppPrefs.getDefaultPrefs(context);
        userList = (RecyclerView) findViewById(R.id.chat_search_user_recylerview);
        layoutManager = new LinearLayoutManager(this);
        userList.setLayoutManager(layoutManager);
        userList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Requests the next page only when the last adapter row is visible and the loader
                // has not reached the end.
                if (followLoader != null && !followLoader.isHasLoadedAll()
                        && layoutManager.findLastVisibleItemPosition() == adapter.getItemCount() - 1) {
                    followLoader.loadMoreUser(FollowListType.AUID_PROFILE_FOLLOWING, UserSession.getInstance().getUserId(), 0, 0, 0, pageSize, "", "2", 1, new FollowListLoader.FollowDataAdapterCallback() {
                        @Override
                        public void onUserLoaded(ArrayList<UserBean> users) {
                            // A non-empty page is appended; an empty or null page marks the end,
                            // so the load-more row is removed and the list redrawn if it has
                            // entries.
                            if (users != null && users.size() != 0) {
                                followingUsers.addAll(users);
                                refreshList();
                            } else {
                                followLoader.removeLoadMore();
                                if (followingUsers.size() != 0) {
                                    refreshList();
                                }
                            }


                        }

                        // Paging errors are ignored.
                        @Override
                        public void onError(String error) {
                        }

                    });
                }
            }
        });
        pmNames = ChatManager.getInstance().getPmNames();
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowCustomEnabled(false);
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setTitle(R.string.select_contact);
        }

        if (textWatcher == null) {
            textWatcher = new SearchTextWatcher2(this);
        }
        searchEdit.addTextChangedListener(textWatcher);

        if (adapter == null) {
            adapter = new SearchUserAdapter(this, this);
        }
        userList.setAdapter(adapter);
        // Shows a loading row until refreshList removes it, whether the load succeeds or fails.
        adapter.addLoadingItem();

        followLoader = new FollowListLoader(this, TAG);
        // The cached following list, keyed by the prefix plus forumId, is shown at once while the
        // network request runs.
        cachedUsers = (ArrayList<UserBean>) CacheManager.getInstance(context).get("search_following_url_v2" + forumId);
        if (cachedUsers != null) {
            followingUsers.addAll(cachedUsers);
            refreshList();
        }
        followLoader.load(FollowListType.AUID_PROFILE_FOLLOWING, UserSession.getInstance().getUserId(), 0, 0, 0, pageSize, "", "", new FollowListLoader.FollowDataAdapterCallback() {
            @Override
            public void onUserLoaded(ArrayList<UserBean> users) {
                // A non-empty first page replaces the list, cached entries included, and is cached
                // for 86,400,000 ms (one day) as a shallow clone, so later paging appends to
                // followingUsers don't change the stored object.
                if (users != null && users.size() != 0) {
                    followingUsers.clear();
                    followingUsers.addAll(users);
                    CacheManager.getInstance(context).put("search_following_url_v2" + forumId, followingUsers.clone(), 86400000L);
                }
                // Refreshes even on an empty result so the loading row goes away and any cached
                // users stay shown.
                refreshList();

            }

            @Override
            public void onError(String error) {
                refreshList();
                // The list is refreshed first to drop the loading row; error text is toasted only
                // when non-empty.
                if (error != null && error.length() > 0) {
                    Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
                }
            }

        });
    }

    /**
     * Removes the loading row, has the adapter rebuild its rows from this activity's lists, then
     * redraws; does nothing before the adapter exists.
     */
    final void refreshList() {
        if (adapter != null) {
            adapter.removeLoadingItem();
            adapter.populateFromActivityUsers();
            adapter.notifyDataSetChanged();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Logs in to the given forum asynchronously and dismisses the progress dialog on either
     * outcome. Only when isMessgae is true and login returns a ForumStatus does it open the chat;
     * the private-message path passes false and continues through onEvent.
     */
    final void requestForumInfo(TapatalkForum tapatalkForum, final ProgressDialog progressDialog, final UserBean user, final boolean isMessgae) {
        new ForumLoginTask(context, tapatalkForum, TapatalkEngine.CallMethod.ASNC)
                .login(false, new ForumLoginTask.LoginCallback() {
                    @Override
                    public void onLoginOk(Object obj) {
                        progressDialog.dismiss();
                        if (isMessgae && obj instanceof ForumStatus) {
                            openChat(user, (ForumStatus) obj);
                        }
                    }

                    @Override
                    public void onLoginError(String error) {
                        progressDialog.dismiss();
                    }

                });
    }

    final void openChat(UserBean user, ForumStatus forumStatus) {
        // The flag comes from isShowInTapatalk when isTapatalkOnly is set, otherwise from the
        // auid: a user with auid 0 gives true, one with auid 42 gives false.
        boolean isTapatalk = isTapatalkOnly ? !user.isShowInTapatalk() : user.getAuid() == 0;
        TapaTalkToChatBean chatParams = new TapaTalkToChatBean(isTapatalk,
                user.getForumAvatarUrl(),
                user
                        .getUserDisplayNameOrUserName(), user
                .getTapaUsername(),
                user.getAuid() + "",
                true);
        chatParams.setForumStatus(forumStatus);
        chatParams.setTag(TAG);
        ChatManager.getInstance().startChat(this, chatParams);
    }

    /**
     * Loads one page of name matches for searchKeyword and appends it to searchResults.
     */
    void searchUsers(int page) {
        isLoadingForum = true;
        UserSearchAction searchAction = new UserSearchAction(context);
        searchAction.search(searchKeyword, page, new UserSearchAction.SearchCallback() {
            @Override
            public void onSearchResult(ArrayList<UserBean> users) {
                hasSearched = true;
                isLoadingForum = false;
                if (users != null) {
                    searchResults.addAll(users);
                }
                // The adapter receives all results as a single group keyed by the search keyword,
                // with null as its second argument, then redraws.
                adapter.filterUsers(new LinkedHashMap<String, ArrayList<UserBean>>(java.util.Collections.singletonMap(searchKeyword, searchResults)), null); adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Asks the user to log in for private messages; both buttons only close the dialog.
     */
    void showLoginDialog(final ForumStatus status) {
        if (!context.isFinishing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(getString(R.string.login_pm));
            builder.setPositiveButton(getString(R.string.onboarding_login),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            AlertDialog dialog = builder.create();
            // The title bar is removed before the dialog is shown.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.show();
        }
    }

    /**
     * A user with a forum id is opened through that forum: the forum comes from the local
     * ForumLoader or, if absent there, is fetched by id, then logged in before chatting. A user
     * with fid 0 opens a chat at once with no ForumStatus.
     */
    void startChatWithUser(final UserBean user) {
        if (user.getFid() != 0) {
            if (!isFinishing()) {
                final ProgressDialog dialog = StringUtils.createProgressDialog(this, getString(R.string.loading), 0);
                dialog.show();
                TapatalkForum forum = forumStore.getForumById(this, user.getFid());
                if (forum == null) {
                    new ForumFetcher(this).fetchForum("" + user.getFid(), new ForumCallback() {
                        @Override
                        public void onForumLoaded(TapatalkForum fetchedForum) {
                            if (fetchedForum != null) {
                                requestForumInfo(fetchedForum, dialog, user, true);
                            } else {
                                // A failed fetch only closes the progress dialog.
                                dialog.dismiss();
                            }
                        }
                    });
                } else {
                    requestForumInfo(forum, dialog, user, true);
                }
            }
        } else {
            openChat(user, null);
        }
    }

    /**
     * Starts a private message: remembers the user in pendingUser, fetches the forum by id without
     * checking the local store, and logs in with isMessgae false; onEvent sends the message
     * afterwards.
     */
    void sendMessageToUser(final UserBean user) {
        if (!context.isFinishing()) {
            final ProgressDialog dialog = StringUtils.createProgressDialog(this, getString(R.string.loading), 0);
            dialog.show();
            pendingUser = user;
            new ForumFetcher(context).fetchForum(String.valueOf(user.getFid()), new ForumCallback() {
                @Override
                public void onForumLoaded(TapatalkForum fetchedForum) {
                    if (fetchedForum != null) {
                        requestForumInfo(fetchedForum, dialog, user, false);
                    } else {
                        dialog.dismiss();
                    }
                }
            });
        }
    }

    void showChatOptions(final UserBean user) {
        if (!isFinishing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(context.getString(R.string.profiles_chat_select));
            // Item 0 starts a chat; any other item sends a private message.
            builder.setItems(R.array.profile_instant_pm_list, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == 0) {
                        startChatWithUser(user);
                    } else {
                        sendMessageToUser(user);
                    }
                }
            });
            builder.create().show();
        }
    }

    /**
     * Completes a pending private message once a login_request event names a forum whose
     * ForumStatus is cached. Without PM permission a dialog is shown; otherwise the send method is
     * chosen by whether the forum supports conversations.
     */
    @Override
    public void onEvent(RequestParams params) {
        String baseUrl = params.getBaseUrl();
        switch (baseUrl) {
            case "com.syledor.tapatalksdnmcharge.activity|login_request":
                // This local forumId shadows the field of the same name.
                int forumId = params.getIntParam("forumid");
                ForumStatus status = ForumStatusCache.getInstance().getStatus(forumId);
                // Nothing happens unless both the cached status and pendingUser exist.
                if (status != null && pendingUser != null) {
                    UserBean author = pendingUser;
                    if (!status.isCanSendPm()) {
                        showNoPermissionDialog();
                        return;
                    }
                    if (status.isSupportConversation()) {
                        ForumProfileActions
                                .sendPmToUserReordered(SearchFollowUserActivity.this, author, status);
                    } else {
                        ForumProfileActions.sendPmToUser(SearchFollowUserActivity.this, status, author);
                    }
                }
                break;
        }
    }

    /**
     * Tells the user they lack permission to send private messages; the button does nothing beyond
     * the dialog's own dismissal.
     */
    final void showNoPermissionDialog () {
        if (!context.isFinishing()) {
            final AlertDialog.Builder dlg = new AlertDialog.Builder(context);
            dlg.setMessage(getString(R.string.no_permission_pm));
            dlg.setPositiveButton(
                    getResources().getString(R.string.dlg_positive_button),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
            AlertDialog alert = dlg.create();
            alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
            alert.show();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int i = item.getItemId();
        // Home hides the keyboard and finishes; the method returns false for every item.
        if (i == android.R.id.home) {
            KeyboardUtil.hideKeyboard(this, searchEdit);
            finish();
        }
        return false;
    }



}
