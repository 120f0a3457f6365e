/*
 * Shows one forum's subforums in a searchable list and either returns the user's pick to the
 * caller or, in add-more mode, toggles subscriptions in place. onCreate reads the intent extras
 * and waits for a forum status, from the cache or fetched, before initViews builds the list, the
 * search box and the click handlers. The full list comes from SubforumCache2 or from an onEvent
 * "get_forum" delivery, and in add-more mode recommended subforums load separately. showSubforums
 * merges whatever has arrived into the adapter, while typed queries are searched on a background
 * thread whose results go to SubforumListHandler.
 */
package com.syledor.tapatalkpro.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syledor.tapatalkpro.action.ForumActionCallback;
import com.syledor.tapatalkpro.action.ForumLoginTask;
import com.syledor.tapatalkpro.action.RecommendedSubforumCallback;
import com.syledor.tapatalkpro.action.RecommendedSubforumLoader;
import com.syledor.tapatalkpro.action.forum.ForumSubscribeAction;
import com.syledor.tapatalkpro.activity.forum.helper.ForumHelper;
import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.RequestParams;
import com.syledor.tapatalkpro.bean.Subforum;
import com.syledor.tapatalkpro.bean.SubforumResult;
import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.cache.SubforumCache2;
import com.syledor.tapatalkpro.forum.conversation.ForumStatusCache;
import com.syledor.tapatalkpro.forum.conversation.ForumStatusListener;
import com.syledor.tapatalkpro.util.CustomizeLinearLayoutManager;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tapatalkpro.util.ThemeUtils;
import com.syledor.tapatalkpro.view.TapaTalkLoading;
import com.syledor.tools.base.BaseActivity;
import com.syledor.tapatalksdnmcharge.activity.R;

import java.util.ArrayList;
import java.util.HashMap;

public class AllSubforumListActivity extends BaseActivity {
    Activity activity;
    RecyclerView recyclerView;
    private CustomizeLinearLayoutManager layoutManager;
    ForumHelper forumHelper;
    SubforumAdapter adapter;
    EditText searchEdit;
    LinearLayout noResultLayout;
    private TapaTalkLoading loadingView;
    private TextView searchAllView;
    SubforumListHandler handler;
    ForumStatus forumStatus;
    /**
     * The full list shown when the query is blank; a cache lookup can set it to null, and every
     * caller of showSubforums checks it first.
     */
    ArrayList<Subforum> subforums = new ArrayList<>();
    ArrayList<Subforum> filteredSubforums = new ArrayList<>();
    ArrayList<Subforum> recommendedSubforums = new ArrayList<>();
    ForumSubscribeAction forumAction;
    private TapatalkForum forum;
    /**
     * Read from "isFromAddmore"; it decides the follow buttons, the section headers, the
     * search-all link and what a tap on a subforum does.
     */
    boolean fromAddMore = false;
    boolean updating = false;

    /**
     * Needs forum and fromAddMore already set, because the adapter and the search-all link are
     * configured from them; the list starts hidden behind the loading view until showSubforums
     * reveals it.
     */
    final void initViews() {
        noResultLayout = (LinearLayout) findViewById(R.id.search_list_noresult);
        ((ImageView) findViewById(R.id.message_icon)).setImageResource(R.drawable.empty_search);
        ((TextView) findViewById(R.id.message_text)).setText(getString(R.string.no_forum));
        loadingView = (TapaTalkLoading) findViewById(R.id.search_list_fullscreen_progress);
        recyclerView = (RecyclerView) findViewById(R.id.search_list_rv);
        loadingView.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        layoutManager = new CustomizeLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new SubforumAdapter(this);
        recyclerView.setAdapter(adapter);
        adapter.setForum(forum);
        adapter.setShowFollowButton(fromAddMore);

        final RelativeLayout searchEditContainer = (RelativeLayout) findViewById(R.id.exploresearch_container);
        searchEdit = (EditText) searchEditContainer.findViewById(R.id.exploresearch_edittext);
        final ImageView clearBtn = (ImageView) searchEditContainer.findViewById(R.id.exploresearch_clear);
        clearBtn.setVisibility(View.INVISIBLE);
        searchEdit.setHint(getString(R.string.search_subforum));
        searchEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent key) {
                // Enter or search on key-down is swallowed because searching already happens as
                // the text changes; back closes the screen even while the field has focus.
                if (key.getAction() == KeyEvent.ACTION_DOWN && (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_SEARCH)) {
                    return true;
                } else if (keyCode == KeyEvent.KEYCODE_BACK) {
                    finish();
                    return true;
                }
                return false;
            }
        });
        clearBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchEdit.setText("");
            }
        });
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                final String key = String.valueOf(s);
                // Until a non-empty list has loaded, typing changes nothing and no search is
                // started.
                if (forumHelper == null) return;
                if (adapter == null) return;
                if (subforums == null || subforums.size() == 0) return;
                recyclerView.setVisibility(View.VISIBLE);
                noResultLayout.setVisibility(View.GONE);
                // The list is emptied at once, so old rows vanish while the background search
                // runs.
                adapter.getItems().clear();
                adapter.notifyDataSetChanged();
                // A blank or whitespace-only query such as "  " restores the full list instead of
                // searching; any other edit starts its own search thread.
                if (!StringUtils.isEmpty(key.trim())) {
                    // Search off the UI thread; results are posted to the handler.
                    new Thread() {
                        @Override
                        public void run() {
                            super.run();
                            ArrayList<Subforum> result = SubforumCache2.getInstance()
                                    .searchSubforums(forumStatus.getForumId(), key);
                            Message message = handler.obtainMessage();
                            message.obj = result;
                            handler.sendMessage(message);
                        }
                    }.start();
                } else {
                    showSubforums();
                }
            }
        });
        searchEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return false;
            }
        });
        searchAllView = (TextView) searchEditContainer.findViewById(R.id.search_all);
        // In add-more mode the search-all link is hidden; otherwise it returns RESULT_OK with
        // showRoot true and no forum.
        if (fromAddMore) {
            searchAllView.setVisibility(View.GONE);
        } else {
            searchAllView.setVisibility(View.VISIBLE);
            searchAllView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.putExtra("showRoot", true);
                    activity.setResult(Activity.RESULT_OK, intent);
                    activity.finish();
                }
            });
        }
        adapter.setOnSubforumClickListener(new SubforumClickListener() {
            @Override
            public void onSubforumClick(final Subforum sub) {
                if (fromAddMore) {
                    // The current subscription state picks the action, the adapter is passed
                    // along, and the activity stays open.
                    if (sub.isSubscribe()) {
                        sub.unsubsribedForum(activity, forumStatus, sub, true, adapter);
                    } else {
                        sub.subscribedForum(activity, forumStatus, sub, adapter);
                    }
                } else {
                    Intent intent = new Intent();
                    // Outside add-more mode a tap ends the screen with the subforum and showRoot
                    // false.
                    if (sub != null) {
                        intent.putExtra("forum", sub);
                    }
                    intent.putExtra("showRoot", false);
                    activity.setResult(Activity.RESULT_OK, intent);
                    activity.finish();
                }
            }
        });
        handler = new SubforumListHandler(this);

        // When the status came through fetchStatus this field is still null, because
        // onStatusLoaded does not store its argument, so the screen logs in to the forum. On
        // success it keeps the status, requests recommendations and calls subscribe with false. On
        // this path the full list appears only when onEvent delivers it. With no forum either,
        // nothing loads and the loading view stays up.
        if (forumStatus == null) {
            if (forum != null) {
                ForumLoginTask forumLoginTask = new ForumLoginTask(activity, forum);
                forumLoginTask.login(false, new ForumActionCallback() {
                    @Override
                    public void onResult(ForumStatus mForumStatus) {
                        // putStatus is called even when the login returned null.
                        ForumStatusCache.getInstance().putStatus(mForumStatus);
                        if (mForumStatus == null) {
                            return;
                        }
                        forumStatus = mForumStatus;
                        loadRecommendedSubforums();
                        forumAction.subscribe(activity, forumStatus, false);
                    }

                    @Override
                    public void onFailure(boolean needLogin, String errorMsg) {
                    }
                });
            }

        } else {
            loadRecommendedSubforums();
            // May be null when the cache has nothing for this forum; the list is then left to
            // onEvent.
            subforums = SubforumCache2.getInstance().getSubforums(forumStatus.getForumId());
            if (subforums != null) {
                showSubforums();
            }
        }

        // Block touches while the list is being rebuilt.
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return updating;
            }
        });
    }

    /**
     * Rebuilds the adapter from scratch. In add-more mode with recommended R1, R2 and subforums
     * S1, S2, S3 the items become: recommended header, R1, R2, all-subforums header, S1, S2, S3.
     * The recommended header goes in at index 0 after the entries, which puts it first. subforums
     * must not be null, since addAll would throw.
     */
    final void showSubforums() {
        updating = true;
        loadingView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        adapter.getItems().clear();
        if (fromAddMore) {
            if (!StringUtils.isEmpty(recommendedSubforums)) {
                adapter.getItems().addAll(0, recommendedSubforums);
                adapter.getItems().add(0, activity.getString(R.string.recommended));
            }
            if (!StringUtils.isEmpty(subforums)) {
                adapter.getItems().add(activity.getString(R.string.all_subforums));
            }
        }
        adapter.getItems().addAll(subforums);
        adapter.notifyDataSetChanged();
        updating = false;
    }

    /**
     * Runs only in add-more mode. A successful non-empty result replaces recommendedSubforums and
     * redraws when a list is present; failures and empty results keep the earlier recommendations.
     */
    final void loadRecommendedSubforums() {
        if (fromAddMore) {
            new RecommendedSubforumLoader(this).load(forumStatus.getForumId(), 0, new RecommendedSubforumCallback() {
                @Override
                public void onRecommendedLoaded(SubforumResult result) {
                    if (result != null && result.isSuccess() && !StringUtils.isEmpty(result.getSubforums())) {
                        recommendedSubforums = (ArrayList) result.getSubforums();
                        if (subforums != null) {
                            showSubforums();
                        }
                    }
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ThemeUtils.refreshActivityTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.searchlistview_layout);

        activity = this;
        forumHelper = new ForumHelper();
        forumAction = new ForumSubscribeAction(activity);
        View toolbar = findViewById(R.id.exploreserch_toolbar);
        super.setToolbar(toolbar);

        setNavigationIcon(R.drawable.navigation_back);

        ActionBar actionBar = getSupportActionBar();
        if (null != actionBar) {
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }
        // Zero is the default when no id was passed, and the cache is then looked up with 0.
        int forumId = activity.getIntent().getIntExtra("tapatalk_forum_id", 0);
        forum = (TapatalkForum) activity.getIntent().getSerializableExtra("tapatalkforum");
        forumStatus = ForumStatusCache.getInstance().getStatus(forumId);
        // Must be read before initViews, which configures the adapter and the search link from it.
        fromAddMore = activity.getIntent().getBooleanExtra("isFromAddmore", false);
        if (forumStatus == null) {
            // initViews runs from onStatusLoaded; onError does nothing, which leaves the layout
            // without a list or search handlers.
            ForumStatusCache.getInstance().fetchStatus(activity, forum,
                    new ForumStatusListener() {
                        @Override
                        public void onStatusLoaded(final ForumStatus mForumStatus) {
                            initViews();
                        }

                        @Override
                        public void onError() {
                        }
                    });
        } else {
            initViews();
        }

    }

    @Override
    public void onEvent(RequestParams requestParams) {
        if ("com.syledor.tapatalksdnmcharge.activity|get_forum".equals(requestParams.getBaseUrl())) {
            HashMap<String, Object> map = requestParams.getParams();
            // Without data_list the previous list stays; the view is rebuilt only when the
            // resulting list is non-empty.
            if (map.containsKey("data_list")) {
                subforums = (ArrayList<Subforum>) map.get("data_list");
            }
            if (!StringUtils.isEmpty(subforums))
                showSubforums();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home item closes the screen, the same as back.
        if (android.R.id.home == item.getItemId()) {
            this.finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
