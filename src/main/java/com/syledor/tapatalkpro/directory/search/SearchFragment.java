/*
 * People search tab. A keyword resets paging, clears the adapter down to its loading row and
 * starts a user search. Results arrive through PeopleSearchCallback, which writes query, adapter
 * and the inherited search flags directly. The list is an expandable RecyclerView built in
 * onActivityCreated from the recycler found in onCreateView, and setKeyword does nothing until
 * then. Clicks come back as flat positions and are mapped to a section and item, picking an
 * interest as the new query, toggling a follow or opening a profile.
 */
package com.syledor.tapatalkpro.directory.search;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.h6ah4i.android.widget.advrecyclerview.expandable.RecyclerViewExpandableItemManager;
import com.syledor.tapatalkpro.action.directory.UserSearchAction;
import com.syledor.tapatalkpro.action.follow.FollowUserTask;
import com.syledor.tapatalkpro.action.follow.UnfollowUserTask;
import com.syledor.tapatalkpro.activity.forum.profile.PublicProfilesActivity;
import com.syledor.tapatalkpro.bean.UserBean;
import com.syledor.tapatalkpro.cache.SubforumCache2;
import com.syledor.tapatalkpro.util.ViewClickListener;
import com.syledor.tapatalksdnmcharge.activity.R;

import java.util.List;

public final class SearchFragment extends BaseSearchFragment implements ViewClickListener {
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    /**
     * Package-private so the search callbacks can compare it with a result's keyword.
     */
    String query;
    SearchAdapter adapter;
    int page = 1;
    private UserSearchAction searchTask;
    private Activity activity;

    static SearchFragment newInstance(Activity activity) {
        SearchFragment fragment = new SearchFragment();
        fragment.activity = activity;
        return fragment;
    }

    @Override public final void onViewClick(View view, int position) {
        // Walks the groups; group g's header sits at g plus all earlier children, and its children
        // follow it. With groups of 2 and 3 children, headers are at 0 and 3 and children at 1-2
        // and 4-6. Position 5 skips group 0 and lands in group 1 with start 3, giving child 5-3-1
        // = 1. A header position yields child -1 and is dropped by the bounds check.
        int groupPosition = 0, childrenBefore = 0;
        while (groupPosition < adapter.getGroupCount()) {
            // flat position of the group header
            int start = groupPosition + childrenBefore;
            int end = start + adapter.getChildCount(groupPosition);
            if (position < start || position > end) {
                childrenBefore += adapter.getChildCount(groupPosition);
                groupPosition++;
                continue;
            }
            int childrenPosition = position - start - 1;
            if (groupPosition >= 0 && groupPosition <= adapter.getGroupCount() - 1 &&
                    childrenPosition >= 0 && childrenPosition <= adapter.getChildCount(groupPosition) - 1) {
                switch (adapter.getGroupItemViewType(groupPosition)) {
                    case 0:
                        String item = adapter.getInterestGroup().getItems().get(childrenPosition);
                        if (activity instanceof TKSearchContainerActivity) {
                            ((TKSearchContainerActivity) activity).setQuery(item);
                        }
                        break;
                    case 4:
                        UserBean userBean = adapter.getPeopleGroup().getItems().get(childrenPosition).getUser();
                        // The follow button toggles according to the current cache state; any
                        // other view in the row opens the user's public profile by auid.
                        switch (view.getId()) {
                            case R.id.person_item_follow:
                                if (SubforumCache2.getInstance().isFollowing(userBean))
                                    new UnfollowUserTask(activity).unfollow(String.valueOf(userBean.getFid()),
                                            String.valueOf(userBean.getFuid()), String.valueOf(userBean
                                                    .getAuid()), null);
                                else new FollowUserTask(activity).follow(String.valueOf(userBean.getFid()),
                                        userBean, false, null);
                            // Rebinds every row once the follow request has been started.
                            adapter.notifyDataSetChanged();
                                break;
                            default:
                                PublicProfilesActivity.start(activity, String.valueOf(userBean.getAuid()),
                                        null);
                                break;
                        }
                        break;
                }
            }
            // Only the first group whose range covers the position is handled.
            break;
        }
    }

    @Override public final void setKeyword(String keyword) {
        if (adapter == null) return;
        query = keyword;
        page = 1;
        // Marks a search as running and clears the dirty and filtered flags so a new keyword can
        // page again.
        isSearching = true;
        isDirty = false;
        isFiltered = false;
        adapter.clearAll();
        // The search action is created once and reused for later keywords.
        if (searchTask == null) searchTask = new UserSearchAction(activity);
        searchTask.search(keyword, page, true, new PeopleSearchCallback(this));
    }

    @Override final void setItems(List<String> list) {
    }

    @Override public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = getActivity();
        // The expandable item manager wraps the adapter, and the RecyclerView is given the wrapper
        // rather than SearchAdapter, which is why click positions include headers.
        RecyclerViewExpandableItemManager expMgr = new RecyclerViewExpandableItemManager(null);
        layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new SearchAdapter(activity, this, expMgr);
        RecyclerView.Adapter mWrappedAdapter = expMgr.createWrappedAdapter(adapter);
        recyclerView.setAdapter(mWrappedAdapter);
        recyclerView.addOnScrollListener(new ClearFocusScrollListener(this));
    }

    @Override public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Padding comes from a dimension resource and is reapplied because its value can differ by
        // configuration.
        int padding = (int) getResources().getDimension(R.dimen.activity_lone_horizontal_margin);
        recyclerView.setPadding(padding, 0, padding, 0);
    }

    @Nullable @Override public final View onCreateView(LayoutInflater inflater, @Nullable
    ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_recyclerview, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        return view;
    }

    @Override public final void onResume() {
        super.onResume();
        // Redraws every row on return, once the adapter exists.
        if (adapter != null) adapter.notifyDataSetChanged();
    }

}
