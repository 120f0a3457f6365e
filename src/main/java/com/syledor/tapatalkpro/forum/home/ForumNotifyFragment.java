/*
 * Lists a forum's notifications, with pull-to-refresh and a mark-all-read button. onCreateView
 * finds the views, and onActivityCreated wires the adapter, loader and listeners before calling
 * lazyLoad. loadData either asks NotificationLoader for the forum's notifications through
 * NotificationLoadCallback or, for a logged-out forum, shows a no-permission row. The forum status
 * arrives through newInstance and is saved to and restored from the instance state bundle.
 */
package com.syledor.tapatalkpro.forum.home;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.syledor.tapatalkpro.action.notification.NotificationLoader;
import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.NotificationData;
import com.syledor.tapatalkpro.directory.loader.DirectoryLoader;
import com.syledor.tapatalkpro.directory.notification.NotificationAdapter;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tapatalkpro.util.ThemeUtils;
import com.syledor.tapatalksdnmcharge.activity.R;
import com.syledor.tools.base.BaseActivity;
import com.syledor.tools.base.BaseFragment;

public final class ForumNotifyFragment extends BaseFragment {

    private BaseActivity activity;
    private int requestCode;

    NotificationAdapter adapter;
    private LinearLayoutManager layoutManager;
    DirectoryLoader notifyHelper;
    SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    View unreadLayout;
    private ImageView markReadButton;

    private View rootView;
    ForumStatus forumStatus;

    public static ForumNotifyFragment newInstance(int layoutId, ForumStatus forumStatus) {
        ForumNotifyFragment fragment = new ForumNotifyFragment();
        fragment.forumStatus = forumStatus;
        fragment.requestCode = 1094;
        return fragment;
    }

    @Override
    public final void loadData() {

        // Both branches need activity or adapter from onActivityCreated, so loadData must not run
        // before it. When not logged in, the list is reset to a single "no_permission_view" marker
        // entry and the refresh spinner stops.
        if (forumStatus.isLogin()) {
            NotificationLoader loader = new NotificationLoader(activity, new NotificationLoadCallback(this));
            loader.loadNotifications(forumStatus.getForumId());
        } else {
            adapter.getDataList().clear();
            refreshLayout.setRefreshing(false);
            adapter.getDataList().add("no_permission_view");
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public final void scrollToTop() {
        super.scrollToTop();
        // recyclerView is null until onCreateView runs, so the scroll is skipped before then.
        if (recyclerView != null)
            recyclerView.smoothScrollToPosition(0);
    }

    @Override
    public final void refreshCurrentFragment() {
        // Refresh is a full reload, including the logged-out placeholder path.
        loadData();
    }

    public final void markAllRead() {
        // The server call and the local change happen only for a non-empty list. Each
        // NotificationData entry loses its unread and new flags locally without waiting for the
        // server, while other entries such as the placeholder string are skipped.
        if (!StringUtils.isEmpty(adapter.getDataList())) {
            new NotificationLoader(activity).markAllRead(forumStatus.getForumId());
            for (Object o : adapter.getDataList())
                if (o instanceof NotificationData) {
                    ((NotificationData) o).setUnread(false);
                    ((NotificationData) o).setIsNewItem(false);
                }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = (BaseActivity) getActivity();

        // Restored state replaces the status passed to newInstance, because that field is not kept
        // when the system recreates the fragment.
        if (savedInstanceState != null)
            forumStatus = (ForumStatus) savedInstanceState.getSerializable("forumstatus");


        // Depends on onCreateView having found recyclerView, markReadButton and refreshLayout,
        // each of which is used below.
        layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        adapter = new NotificationAdapter(activity, "forum_notification", null, forumStatus);
        adapter.setFeedType("forum_notification");
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        adapter.showLoadingView();
        markReadButton.setOnClickListener(new MarkReadClickListener(this));
        refreshLayout.setColorSchemeResources(ThemeUtils.getHoloColors());
        refreshLayout.setOnRefreshListener(new NotifyRefreshListener(this));

        notifyHelper = new DirectoryLoader(activity);
        notifyHelper.bindAdapter(adapter);
        adapter.setAdapterListener(new NotificationAdapterListener(this));
        // lazyLoad comes last, after every view and listener above is set up.
        lazyLoad();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.forum_notify_fragment_layout, container, false);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
        markReadButton = (ImageView) rootView.findViewById(R.id.mark_read);
        unreadLayout = rootView.findViewById(R.id.unread_lay);
        return rootView;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Home is consumed here without any action.
                return true;

            case 66666:
                markAllRead();
                // falls through to the base handling

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the same "forumstatus" key that onActivityCreated reads back.
        outState.putSerializable("forumstatus", forumStatus);
    }
}
