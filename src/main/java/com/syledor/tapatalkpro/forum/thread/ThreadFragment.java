/*
 * Deprecated fragment that shows one thread page in a ListView through ThreadPageAdapter. Its data
 * comes from the ThreadFragment2 that the host activity returns as its current fragment when the
 * activity implements DataListener. onCreate reads the page index, onCreateView finds the list,
 * and onActivityCreated builds the adapter, wires click, scroll and touch listeners, and attaches
 * the adapter only for the current page or when pendingAdapterSet is set. It also turns a
 * submitted search query into a thread-scoped SearchActivity launch, keeps follow state in step
 * with follow_user events, and keeps a QuoteAutoFollowReceiver registered until onDestroy.
 */
package com.syledor.tapatalkpro.forum.thread;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.syledor.tapatalkpro.activity.forum.SearchActivity;
import com.syledor.tapatalkpro.bean.PostData;
import com.syledor.tapatalkpro.bean.RequestParams;
import com.syledor.tapatalkpro.bean.ThreadInfoItem;
import com.syledor.tapatalkpro.bean.ThreadTipItem;
import com.syledor.tools.base.BaseFragment;
import com.syledor.tapatalkpro.util.AdvancesearchContrast;
import com.syledor.tapatalkpro.util.PermissionRequester;
import com.syledor.tapatalkpro.util.tk.KeyboardUtil;
import com.syledor.tools.DataListener;
import com.syledor.tapatalksdnmcharge.activity.R;

@Deprecated
public final class ThreadFragment extends BaseFragment implements SearchView.OnCloseListener, SearchView.OnQueryTextListener {

    /**
     * Read from the "currentPage" argument; stays 0 if the argument is absent.
     */
    public int currentPage;
    public ListView listView;
    public ThreadPageAdapter adapter;
    private String threadId;
    public SearchView searchView;
    /**
     * Kept up to date by the scroll listener set in onActivityCreated.
     */
    public int firstVisibleItem;
    public int scrollState;
    /**
     * When true, onActivityCreated attaches the adapter even if this is not the current page, then
     * clears the flag; it is also passed to the adapter constructor.
     */
    private boolean pendingAdapterSet;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Stays null unless the activity implements DataListener; the cast requires its current
        // fragment to be a ThreadFragment2.
        this.threadData = getActivity() instanceof DataListener ? (ThreadFragment2)((DataListener)this
                .getActivity()).getCurrentFragment() : null;
        if(this.threadData != null && this.threadData.activity == null) {
            // A ThreadFragment2 without an activity is loaded first, so the check below can see
            // its data.
            this.threadData.loadData();
        }
        // Without forum status or activity no listeners or adapter are set up, but the receiver
        // below is still registered.
        if (this.threadData != null && this.threadData.forumStatus != null && this.threadData.activity != null) {
            this.listView.setDivider(null);
            this.listView.setSelector(R.color.transparent);
            this.threadId = this.threadData.topic.getId();
            // Created once; an adapter that already exists is reused.
            if (this.adapter == null && this.threadData != null && this.threadData.activity != null) {
                this.adapter = new ThreadPageAdapter(this.threadData, this.threadData.forumStatus.getUrl(), this.threadData.startPage, this.threadData.endPage, this.threadData.topic, this.pendingAdapterSet, this);
            }

            this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view1, int position, long id) {
                    ThreadFragment.this.adapter.clickedPosition = position;
                    ThreadFragment.this.adapter.selectedPosition = position;
                    // Only PostData rows react to clicks.
                    if(ThreadFragment.this.adapter.getItem(position) != null && !(ThreadFragment.this.adapter.getItem(position) instanceof ThreadInfoItem) && !(ThreadFragment.this.adapter.getItem(position) instanceof ThreadTipItem) && ThreadFragment.this.adapter.getItem(position) instanceof PostData) {
                        // While items are multi-selected, getMenuView is called without showing
                        // anything; otherwise the quick action shows only for a logged-in user
                        // with a menu view.
                        if(ThreadFragment.this.threadData.multiSelect.selectedItems != null && ThreadFragment.this.threadData.multiSelect.selectedItems.size() > 0) {
                            ThreadFragment.this.adapter.getMenuView(position);
                        } else if(ThreadFragment.this.adapter.loginManager != null && ThreadFragment.this.adapter.getMenuView(position) != null && ThreadFragment.this.adapter.loginManager.isLogin()) {
                            ThreadFragment.this.adapter.getMenuView(position).showQuickAction(ThreadFragment.this.threadData.quickActionHost.context, position);
                        }

                        // Failures while hiding the keyboard are ignored, so the click still
                        // completes.
                        try {
                            if(ThreadFragment.this.threadData.getActivity() != null) {
                                KeyboardUtil.hideKeyboard(ThreadFragment.this.threadData.getActivity(), ThreadFragment.this.threadData.getView());
                            }
                        } catch (Exception ignored) {
                        }
                    }

                }
            });
            this.listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    ThreadFragment.this.firstVisibleItem = firstVisibleItem;
                    // Each scroll callback asks for more unless a load is running; the adapter's
                    // loading flag is what stops repeated requests.
                    if(!ThreadFragment.this.adapter.loading) {
                        ThreadFragment.this.adapter.loadMore();
                    }

                }

                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    ThreadFragment.this.scrollState = scrollState;
                }
            });
            // Attaching also restores the saved scroll position and rebuilds the options menu.
            if(this.pendingAdapterSet || this.currentPage == this.threadData.currentPageNum) {
                this.listView.setAdapter(this.adapter);
                this.pendingAdapterSet = false;
                this.listView.setSelection(this.threadData.getScrollPosition());
                this.getActivity().invalidateOptionsMenu();
            }

            this.listView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if(ThreadFragment.this.threadData != null) {
                        ThreadFragment.this.threadData.dismissQuickAction();
                    }

                    // Any touch dismisses the quick action; returning false lets the list handle
                    // the touch as usual.
                    return false;
                }
            });
        }

        // Registered on each onActivityCreated and unregistered only in onDestroy, so it stays
        // active while the view is destroyed and recreated.
        this.quoteReceiver = new QuoteAutoFollowReceiver(this, (byte) 0);
        this.getActivity().registerReceiver(this.quoteReceiver, new IntentFilter("quote_auto_follow"));
    }

    @Override
    public boolean onClose() {
        return false;
    }

    ThreadFragment2 threadData;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (this.listView != null) {
            // Reapplies the horizontal margin from resources after a configuration change.
            int padding = (int) this.getResources().getDimension(R.dimen.activity_lone_horizontal_margin);
            this.listView.setPadding(padding, 0, padding, 0);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must not be null here.
        if (this.getArguments().containsKey("currentPage")) {
            this.currentPage = this.getArguments().getInt("currentPage");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.threadview, container, false);
        this.listView = (ListView)view.findViewById(R.id.list);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The adapter is released both here and in onDestroyView.
        if (this.adapter != null) {
            this.adapter.release();
        }

        if (this.quoteReceiver != null) {
            this.getActivity().unregisterReceiver(this.quoteReceiver);
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (this.adapter != null) {
            this.adapter.release();
        }

    }

    @Override
    public void onEvent(RequestParams params) {
        String bsurl = params.getBaseUrl();
        switch (bsurl) {
            // For follow_user events, an existing follow entry is set to the new state and the
            // list redrawn; an unknown user id only triggers the redraw.
            case "com.syledor.tapatalksdnmcharge.activity|follow_user":
                if (this.adapter != null && this.adapter.items != null) {
                    String userid = params.getStringParam("userid");
                    boolean isfollow = params.getBooleanParam("isfollow");
                    if (this.adapter.getFollowProfiles().containsKey(userid)) {
                        this.adapter.getFollowProfiles().get(userid).setIs_following(isfollow);
                    }

                    this.adapter.notifyDataSetChanged();
                }
        }

    }

    @Override
    public boolean onQueryTextChange(String newText) {
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // A null or empty query, or missing thread data, launches nothing, but the keyboard is
        // still hidden and true is returned.
        if (query != null && !query.equals("") && this.threadData != null && this.threadData.activity != null) {
            AdvancesearchContrast contrast = new AdvancesearchContrast();
            // The search is limited to this thread, shows posts, and uses the trimmed query.
            contrast.KEYWORD = query.trim();
            contrast.THREADID = this.threadId;
            contrast.SHOWPOSTS = true;
            Intent intent = new Intent(this.threadData.activity, SearchActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("contrast", contrast);
            bundle.putSerializable("tapatalk_forum_id", this.threadData.forumStatus.getId());
            bundle.putString("data_from", "data_from_thread");
            intent.putExtras(bundle);
            this.threadData.activity.startActivity(intent);
        }

        if (this.searchView != null) {
            KeyboardUtil.hideKeyboard(this.threadData.activity, (View) this.searchView);
            this.searchView.clearFocus();
        }

        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 2:
                // For request 2, a denial shows PermissionRequester again; a grant or an empty
                // result does nothing.
                if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED && this.getActivity() != null) {
                    new PermissionRequester(this.getActivity(), 2).show();
                }
            default:
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws on return to the screen and turns multi-select back on.
        if (this.adapter != null) {
            this.adapter.notifyDataSetChanged();
        }

        if (this.threadData != null && this.threadData.multiSelect != null) {
            this.threadData.multiSelect.setEnabled(true);
        }

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    private QuoteAutoFollowReceiver quoteReceiver;

}
