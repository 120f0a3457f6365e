/*
 * Shows discussion search results as an expandable list of groups and routes taps on its rows.
 * setKeyword resets paging, clears the adapter and requests page 1 through search.
 * DiscussionSearchCallback then fills the adapter for the current page, and InfiniteScrollListener
 * raises page and calls search again when the user scrolls to the last row. The paging flags
 * isSearching, isDirty and isFiltered are shared by these three classes. onCreateView must run
 * before onActivityCreated, which builds the adapter; until then setKeyword and setItems do
 * nothing.
 */
package com.syledor.tapatalkpro.directory.search;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.h6ah4i.android.widget.advrecyclerview.expandable.RecyclerViewExpandableItemManager;
import com.syledor.tapatalkpro.action.TopicOpener;
import com.syledor.tapatalkpro.bean.BlogListItem;
import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.bean.Topic;
import com.syledor.tapatalkpro.ics.search.DiscussionSearchAction;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tapatalkpro.util.ViewClickListener;
import com.syledor.tapatalkpro.util.tk.DensityUtils;
import com.syledor.tapatalksdnmcharge.activity.R;

import java.util.List;

public final class DiscussionSearchFragment extends BaseSearchFragment implements ViewClickListener {
    /**
     * Set by newInstance and replaced with getActivity() in onActivityCreated; used to build
     * requests and to open topics, forums and blogs.
     */
    Activity activity;
    /**
     * DiscussionSearchCallback compares this with the key of each response, so only results for
     * the current keyword are shown.
     */
    String query = "";
    /**
     * One-based page number sent with each request; setKeyword resets it to 1 and
     * InfiniteScrollListener increments it.
     */
    int page = 1;
    SearchAdapter adapter;
    LinearLayoutManager layoutManager;
    private RecyclerView recyclerView;
    private DiscussionSearchAction searchRequest;


    static DiscussionSearchFragment newInstance(Activity activity) {
        DiscussionSearchFragment fragment = new DiscussionSearchFragment();
        fragment.activity = activity;
        return fragment;
    }

    /**
     * Lazily creates one DiscussionSearchAction and reuses it; each call attaches a new callback
     * that applies the result for the current page.
     */
    final void search(String key) {
        if (searchRequest == null) {
            searchRequest = new DiscussionSearchAction(activity);
        }

        searchRequest.search(key, page, false, false, DiscussionSearchAction.DEFAULT_TYPE, new DiscussionSearchCallback(this));
    }


    @Override
    public void onViewClick(View v, int position) {
        // Maps a flat position to a group and child, counting one header row per group. With
        // groups of 2 and 3 children, group 1's header sits at 3 and its children at 4 to 6, so
        // position 5 gives childPosition 5 - 3 - 1 = 1. A tap on a header yields childPosition -1
        // and is rejected by the range check.
        int childCountBefore = 0;
        int multi = 0;
        while (multi < adapter.getGroupCount()) {
            int childPositionStart = multi + childCountBefore;
            int childPositionEnd = childPositionStart + adapter.getChildCount(multi);
            if (position < childPositionStart || position > childPositionEnd) {
                //not in this group
                childCountBefore += adapter.getChildCount(multi);
                multi++;
            } else {
                int childPosition = position - childPositionStart - 1;
                if (multi >= 0 && multi <= adapter.getGroupCount() - 1
                        && childPosition >= 0 && childPosition <= adapter.getChildCount(multi) - 1) {
                    // Type 0 rows hold interest strings that become the new search query; type 3
                    // rows hold discussion results, either topics or blog items.
                    switch (adapter.getGroupItemViewType(multi)) {
                        case 0:
                            String key = (String) adapter.getInterestGroup().getItems().get
                                    (childPosition);
                            if (activity instanceof TKSearchContainerActivity) {
                                ((TKSearchContainerActivity) activity).setQuery(key);
                            }
                            break;
                        case 3:
                            Object object = adapter.getDiscussionsGroup().getItems().get
                                    (childPosition);
                            // The forum or user info area opens the forum that the topic or blog
                            // belongs to; any other view in the row opens the item itself.
                            switch (v.getId()) {
                                case R.id.forum_or_user_info_layout:
                                    TapatalkForum userForum = null;
                                    if (object instanceof Topic) {
                                        userForum = ((Topic) object).getTapatalkForum();
                                    } else if (object instanceof BlogListItem) {
                                        userForum = ((BlogListItem) object).getTapatalkForum();
                                    }
                                    if (userForum != null) {
                                        TapatalkForum forum = TapatalkForum.getForumFromAccount
                                                (activity, userForum);
                                        forum.openTapatalkForum(activity);
                                    }
                                    break;
                                default:
                                    if (object instanceof Topic) {

                                        Topic topic = (Topic) object;
                                        // Passes 1 when the topic has no post id, otherwise 4.
                                        TopicOpener.openTopic(activity, topic, "search", "feed",
                                                StringUtils.isEmpty(topic.getPostId()) ? 1 : 4);

                                    } else if (object instanceof BlogListItem) {
                                        ((BlogListItem) object).openBlog(activity,
                                                ((BlogListItem) object).getTapatalkForum(),
                                                true);
                                    }
                                    break;
                            }
                            break;
                    }
                }
                // Stops after the group that contains the position, whether or not a child was
                // matched.
                break;
                //in this group
            }
        }

    }

    @Override
    public void setKeyword(String keyword) {
        // Ignored before onActivityCreated creates the adapter. isSearching stays true until the
        // callback for page 1 arrives, which keeps InfiniteScrollListener from asking for more
        // pages in the meantime.
        if (adapter != null) {
            query = keyword;
            page = 1;
            isSearching = true;
            isDirty = false;
            isFiltered = false;
            adapter.clearAll();
            search(query);
        }
    }

    @Override
    void setItems(List<String> interests) {
        // Receives suggested interests, for example from SuggestionCallback, and shows them in the
        // interest group; they are dropped until the adapter exists.
        if (adapter != null) {
            adapter.updateInterests(interests);
        }
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = getActivity();
        // The manager converts between the flat positions the RecyclerView sees and the group and
        // child positions in SearchAdapter, both for the wrapped adapter and for the item
        // decoration below.
        final RecyclerViewExpandableItemManager manager = new RecyclerViewExpandableItemManager
                (null);
        layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                int flatPosition = parent.getChildAdapterPosition(view);
                int groupPosition = flatPosition != RecyclerView.NO_POSITION ?
                        RecyclerViewExpandableItemManager.getPackedPositionGroup
                                (manager.getExpandablePosition(flatPosition)) : RecyclerView.NO_POSITION;
                int childPosition = RecyclerViewExpandableItemManager.getPackedPositionChild
                        (manager.getExpandablePosition(flatPosition));
                // Adds a 12 dp gap above each discussion child except the first (childPosition 0);
                // rows in other groups get no gap.
                outRect.top = 0;
                // space between discussion results, except above the first one
                switch (adapter.getGroupItemViewType(groupPosition)) {
                    case 3:
                        outRect.top = childPosition > 0 ? DensityUtils.dpToPx(activity, 12.0F) : 0;
                        break;
                    default:
                        break;
                }
            }
        });
        adapter = new SearchAdapter(activity, this, manager);
        // The RecyclerView is given the manager's wrapped adapter rather than SearchAdapter
        // itself.
        RecyclerView.Adapter wrappedAdapter = manager.createWrappedAdapter(adapter);
        recyclerView.setAdapter(wrappedAdapter);
        // Loads the next page on scroll and hides the keyboard when scrolling begins.
        recyclerView.addOnScrollListener(new InfiniteScrollListener(this));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplies the horizontal margin so that the value for the new configuration is used.
        int margin = (int) getResources().getDimension(R.dimen
                .activity_lone_horizontal_margin);
        recyclerView.setPadding(margin, 0, margin, 0);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable
    Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.layout_recyclerview, container, false);
        // Kept for onActivityCreated, which relies on onCreateView having run first.
        recyclerView = (RecyclerView) v.findViewById(R.id.recyclerview);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adapter != null) {
            // Redraws every row when the fragment resumes.
            adapter.notifyDataSetChanged();
        }
    }
}
