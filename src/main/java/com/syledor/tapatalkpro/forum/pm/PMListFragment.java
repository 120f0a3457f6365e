package com.syledor.tapatalkpro.forum.pm;

import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syledor.tapatalkpro.action.forumpm.PmBoxLoader;
import com.syledor.tapatalkpro.action.forumpm.PrivateMessageActions;
import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.PrivateMessage;
import com.syledor.tapatalkpro.bean.RequestParams;
import com.syledor.tapatalkpro.cache.NoteCache;
import com.syledor.tapatalkpro.ui.HideableToolbar.MultiSwipeRefreshLayout;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tapatalkpro.util.TabSelectListener;
import com.syledor.tapatalkpro.util.ThemeUtils;
import com.syledor.tapatalkpro.util.ViewClickListener;
import com.syledor.tapatalksdnmcharge.activity.R;
import com.syledor.tools.analytics.ForumAnalytics;
import com.syledor.tools.base.BaseActivity;
import com.syledor.tools.base.BaseFragment;

import java.util.ArrayList;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Lists private messages for one forum, inbox or sent box. Pages of pageSize messages load from
 * loadOffset. A tap opens a message and a long press starts multi-select action mode.
 */
public final class PMListFragment extends BaseFragment implements ViewClickListener, TabSelectListener {
    public MultiSwipeRefreshLayout swipeRefreshLayout;
    ForumStatus forumStatus;
    boolean inbox;
    PmInboxAdapter adapter;

    private RecyclerView recyclerView;
    LinearLayoutManager layoutManager;

    PmBoxLoader pmLoader;
    BaseActivity activity;
    /**
     * Offset of the next page to request. It is reset to 0 on refresh and advanced by pageSize
     * after each result.
     */
    int loadOffset;
    int pageSize = 20;
    /**
     * Set while a request is in flight. Refresh and scroll paging both check it, so only one load
     * runs at a time.
     */
    boolean loading;
    boolean hasMore = true;
    NoteCache cache;
    ProgressDialog progressDialog;
    PrivateMessageActions pmActionManager;
    String folder;
    private ActionMode actionMode;
    /**
     * Non-empty while action mode is active. onViewClick uses its size to choose between toggling
     * a selection and opening a message.
     */
    ArrayList<PrivateMessage> selectedMessages = new ArrayList<>();
    private PMActionModeCallback actionModeCallback;
    /**
     * Message that a reply or forward is being prepared for. PMRequestCallback reads it when the
     * quoted text arrives.
     */
    PrivateMessage selectedMessage;

    /**
     * inbox and forumStatus are set as fields. forumStatus is also saved in onSaveInstanceState
     * and restored in onActivityCreated.
     */
    public static PMListFragment newInstance(boolean inbox, ForumStatus forumStatus) {
        PMListFragment pmListFragment = new PMListFragment();
        pmListFragment.inbox=inbox;
        pmListFragment.forumStatus=forumStatus;
        return pmListFragment;
    }

    final void loadMessages() {

        // A logged-out user gets a single no-permission placeholder row. Swipe stays enabled and
        // the spinner is stopped, so a pull can retry later.
        if (!forumStatus.isLogin() && adapter != null) {
            adapter.getDataList().clear();
            adapter.getDataList().add("no_permission_view");
            loading = false;
            if (swipeRefreshLayout != null) {
                swipeRefreshLayout.setEnabled(true);
                swipeRefreshLayout.setRefreshing(false);
            }
            adapter.notifyDataSetChanged();
        } else {
            if (pmLoader != null) {
                // Reuses the box-info cache if present, otherwise fetches it, then loads one page
                // at loadOffset. Work runs on IO and results arrive on the main thread. The
                // subscription ends with the activity lifecycle.
                Observable.just(cache)
                        .flatMap(new PMCacheOrLoadFunc(this))
                        .flatMap(new PMCacheToLoaderFunc(this))
                        .compose(activity.bindToLifecycle())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new PMMessagesSubscriber(this));
            }
        }
    }

    final void showProgress() {
        if (getActivity() != null && !getActivity().isFinishing()) {
            // The dialog is created once and reused for later reply and forward requests.
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(getActivity());
                progressDialog.setMessage(getActivity().getResources().getString(
                        R.string.loading));
                progressDialog.setIndeterminate(true);
                progressDialog.setCancelable(true);

            }
            progressDialog.show();
        }
    }

    @Override
    public final void onViewClick(View v, int position) {
        if (adapter.getItem(position) instanceof PrivateMessage) {
            PrivateMessage entity = (PrivateMessage) adapter.getItem(position);
            // While a selection is active, a tap toggles selection instead of opening the message.
            if (selectedMessages.size() > 0) {
                entity.setSelected(!entity.isSelected());
                // Count before the toggle, compared with the count after it below.
                int size = selectedMessages.size();
                if (entity.isSelected()) {
                    selectedMessages.add(entity);
                } else {
                    selectedMessages.remove(entity);
                }
                if (selectedMessages.size() == 0) {
                    // The last message was deselected. Closing action mode also clears the
                    // selection state.
                    dismissActionMode();
                } else {
                    // Moving between one and two selected messages changes the available actions
                    if (size + selectedMessages.size() == 3) {
                        actionModeCallback.populateMenu(actionMode);
                    }
                    actionModeCallback.updateTitle(actionMode);
                }

                adapter.notifyItemChanged(position);
            } else {
                // Opening a message sets its state to 0 before the content screen starts, and the
                // row is redrawn to match.
                entity.setMsgState(0);
                entity.setInbox(inbox);
                PMContentActivity.startPmContent(activity, entity, position, forumStatus.tapatalkForum);
                adapter.notifyItemChanged(position);
                forumStatus.tapatalkForum.getGa();
                StringUtils.prepareTracking();
                ForumAnalytics.trackForumEvent(forumStatus.tapatalkForum, "pm");
            }
        }
    }

    public final void refresh(boolean showSpinner) {
        // Ignored while a load is running. That load's result will refill the list.
        if (loading)
            return;
        loading = true;
        hasMore = true;
        // Selections refer to the old rows, so action mode is closed before the list is replaced.
        dismissActionMode();
        if (showSpinner && swipeRefreshLayout != null)
            swipeRefreshLayout.setRefreshing(true);
        // Offset 0 makes the result replace the list instead of appending to it.
        loadOffset = 0;
        loadMessages();
    }

    public final void markAsRead(int position) {
        // A position that holds a non-message row throws ClassCastException, which is caught and
        // printed.
        try {
            PrivateMessage privateMessage = (PrivateMessage) adapter.getItem(position);
            privateMessage.setMsgState(1);
            adapter.notifyItemChanged(position);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void setFolder(String folder) {
        this.folder = folder;
    }

    @Override
    public final void onTabSelected(int position) {
        // A long press starts action mode only when nothing is selected. Later selection changes
        // go through onViewClick.
        if (adapter.getItem(position) instanceof PrivateMessage) {
            PrivateMessage canvs = (PrivateMessage) adapter.getItem(position);
            if (selectedMessages.size() == 0) {
                canvs.setSelected(true);
                adapter.notifyItemChanged(position);
                selectedMessages.add(canvs);
                actionModeCallback = new PMActionModeCallback(this);
                actionMode = activity.getToolbar().startActionMode(actionModeCallback);
            }
        }
    }

    @Override
    public final void scrollToTop() {
        super.scrollToTop();
        if (recyclerView != null)
            recyclerView.smoothScrollToPosition(0);
    }

    @Override
    public final void loadData() {
        // Shows cached messages first, if any. PMFoldersSubscriber then starts a network refresh.
        pmLoader.loadCachedMessages()
                .compose(activity.bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new PMFoldersSubscriber(this));

    }

    public final void dismissActionMode() {
        if (actionMode != null) {
            actionMode.finish();
        }
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
        // Fields set in newInstance are not restored on recreation, so forumStatus comes from
        // saved state. It must be set before the actions, loader and adapter use it.
        if (savedInstanceState != null) {
            forumStatus = (ForumStatus) savedInstanceState.getSerializable("forumstatus");
            inbox = savedInstanceState.getBoolean("inbox", inbox);
        }
        activity = (BaseActivity) getActivity();
        pmActionManager = new PrivateMessageActions(activity, forumStatus);

        // swipeRefreshLayout and recyclerView come from onCreateView, which runs before this.
        swipeRefreshLayout.setColorSchemeResources(ThemeUtils.getHoloColors());

        pmLoader = new PmBoxLoader(forumStatus, activity, inbox);
        adapter = new PmInboxAdapter(activity, forumStatus, inbox, this, this);
        layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        swipeRefreshLayout.setOnRefreshListener(new PMRefreshListener(this));
        forumStatus.tapatalkForum.getGa();
        StringUtils.prepareTracking();
        ForumAnalytics.trackForumEvent(forumStatus.tapatalkForum, "pm");

        // setElevation exists only from API 21.
        if (activity.getToolbar() != null && Build.VERSION.SDK_INT >= 21) {
            activity.getToolbar().setElevation(0);
        }
        lazyLoad();
    }
    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (recyclerView != null) {
            // The margin is re-read so the value for the new configuration applies.
            int margin = (int) getResources().getDimension(R.dimen.activity_lone_horizontal_margin);
            recyclerView.setPadding(margin, 0, margin, 0);
        }
    }
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ics_pm_layout, container, false);
        swipeRefreshLayout = (MultiSwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        recyclerView.addOnScrollListener(new PMScrollListener(this));
        return view;
    }

    @Override
    public final void onEvent(RequestParams params) {
        super.onEvent(params);
        switch (params.getBaseUrl()) {
            case "PMContentFragment_refresh_PM_send_box":
                // Only the sent box of the matching forum reloads after a message is sent.
                if (inbox || forumStatus ==null||!forumStatus.getId().equals(params.getParams().get("tapatalk_forumid")))
                    return;
                refresh(false);
                break;
            default:
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        outState.putSerializable("forumstatus", forumStatus);
        outState.putBoolean("inbox", inbox);
        super.onSaveInstanceState(outState);
    }
}
