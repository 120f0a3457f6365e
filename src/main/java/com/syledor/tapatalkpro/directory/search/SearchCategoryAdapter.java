/*
 * Backs the category search list as an expandable adapter with up to three sections in a fixed
 * order: explore categories, recommended groups, and a trailing see-more row that renders as a
 * loading indicator. Each setter refills a section, recomputes the visible groups list, resets the
 * adapter and then expands every group, since header taps cannot expand or collapse.
 * setRecommendedGroups appends pages and drops the trailing row, while setExploreTags and
 * showSeeMore put it back.
 */
package com.syledor.tapatalkpro.directory.search;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.h6ah4i.android.widget.advrecyclerview.expandable.RecyclerViewExpandableItemManager;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractExpandableItemAdapter;
import com.syledor.tapatalkpro.bean.InterestTag;
import com.syledor.tapatalkpro.util.ViewClickListener;
import com.syledor.tapatalksdnmcharge.activity.R;

import java.util.ArrayList;
import java.util.List;

public final class SearchCategoryAdapter extends AbstractExpandableItemAdapter {
    private LayoutInflater inflater;
    private ViewClickListener clickListener;
    private Activity activity;
    private RecyclerViewExpandableItemManager expandManager;

    private Section<InterestTag> exploreCategories;
    private Section<Object> recommendedGroups;
    private Section seeMoreGroup;

    private ArrayList<Section> groups;




    SearchCategoryAdapter(Activity activity, RecyclerViewExpandableItemManager expandManager, ViewClickListener listener) {
        this.activity = activity;
        this.expandManager = expandManager;
        clickListener = listener;
        inflater = LayoutInflater.from(activity);

        setHasStableIds(true);
        groups = new ArrayList<>();
        // Type 1 children use InterestTagViewHolder and type 2 children use
        // RecommendedGroupViewHolder. Type 3 has no children; its group row is the loading view.
        exploreCategories = new Section<>(1, this.activity.getResources().getString(R.string.uppercase_explore_categories), null);
        recommendedGroups = new Section<>(2, this.activity.getResources().getString(R.string.uppercase_groups), null);
        seeMoreGroup = new Section<>(3, null, null);

        updateGroups(true);
        notifyDataSetChanged();
    }

    /**
     * Sections appear only when they hold items, and the trailing row only when requested.
     * Example: 4 tags and no groups gives [categories] when isNeedSeemore is false, and
     * [categories, see-more] when it is true.
     */
    private void updateGroups(boolean isNeedSeemore) {
        if (groups == null) {
            groups = new ArrayList<>();
        }
        groups.clear();
        if (exploreCategories.getItems().size() > 0)
            groups.add(exploreCategories);
        if (recommendedGroups.getItems().size() > 0)
            groups.add(recommendedGroups);

        if (isNeedSeemore)
            groups.add(seeMoreGroup);
    }

    private void expandAllGroups() {
        // Callers run this after notifyDataSetChanged so the indices refer to the rebuilt groups
        // list.
        for (int i = 0; i < getGroupCount(); i++) {
            expandManager.expandGroup(i);
        }
    }

    final void showSeeMore() {
        // The contains check keeps repeated calls from adding the row twice.
        if (!groups.contains(seeMoreGroup)) {
            groups.add(seeMoreGroup);
        }

        notifyDataSetChanged();
        expandAllGroups();
    }

    final void setExploreTags(List<InterestTag> interestTags) {
        exploreCategories.getItems().clear();
        if (interestTags != null) {
            exploreCategories.getItems().addAll(interestTags);
        }
        updateGroups(true);

        notifyDataSetChanged();
        expandAllGroups();
    }

    /**
     * A model_n of 1 clears the list first; any other value appends, so successive pages
     * accumulate. The trailing row is always removed here, so a caller that wants it again must
     * call showSeeMore.
     */
    final void setRecommendedGroups(List<Object> data, int model_n) {
        //初始化
        if (model_n == 1) {
            recommendedGroups.getItems().clear();
        }
        if (data != null) {
            recommendedGroups.getItems().addAll(data);
        }
        updateGroups(false);

        notifyDataSetChanged();
        expandAllGroups();
    }

    public final Section<InterestTag> getExploreCategories() {
        return exploreCategories;
    }

    public final Section<Object> getRecommendedGroups() {
        return recommendedGroups;
    }

    @Override
    public final int getChildCount(int groupPosition) {
        return groups.get(groupPosition).getItems().size();
    }

    @Override
    public final long getChildId(int groupPosition, int childPosition) {
        return (long) childPosition;
    }

    @Override
    public final int getChildItemViewType(int groupPosition, int childPosition) {
        return groups.get(groupPosition).getType();
    }

    @Override
    public final int getGroupCount() {
        return groups.size();
    }

    @Override
    public final long getGroupId(int groupPosition) {
        return (long) groupPosition;
    }

    @Override
    public final int getGroupItemViewType(int groupPosition) {
        return groups.get(groupPosition).getType();
    }

    @Override
    public final void onBindChildViewHolder(RecyclerView.ViewHolder holder, int groupPosition, int childPosition, int viewType) {
        // Dispatches on holder kind rather than viewType and reads the Section fields directly.
        // This holds because each holder kind is created for only one section type.
        if (holder instanceof InterestTagViewHolder) {
            ((InterestTagViewHolder)holder).bindTag((InterestTag) exploreCategories.getItems().get(childPosition));
        } else if (holder instanceof RecommendedGroupViewHolder) {
            ((RecommendedGroupViewHolder)holder).bind(recommendedGroups.getItems().get(childPosition));
        }
    }

    @Override
    public final void onBindGroupViewHolder(RecyclerView.ViewHolder holder, int groupPosition, int viewType) {
        if (holder instanceof HeaderViewHolder) {
            ((HeaderViewHolder)holder).bindSection(groupPosition, groups.get(groupPosition));
        }
    }

    @Override
    public final boolean onCheckCanExpandOrCollapseGroup(RecyclerView.ViewHolder holder, int groupPosition, int x, int y, boolean expand) {
        // Always false, so expansion is driven only by expandAllGroups.
        return false;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateChildViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case 1:
                holder = new InterestTagViewHolder(inflater.inflate(R.layout.searchlist_search_interestitem, parent, false), clickListener);
                break;
            case 2:
                holder = new RecommendedGroupViewHolder(inflater.inflate(R.layout.layout_recommended_group, parent, false), clickListener, RecommendedGroupViewHolder.GroupChannel.TK_CATEGORY);
                break;
        }
        return holder;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateGroupViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        switch (viewType) {
            case 3:
                holder = new EmptyViewHolder(inflater.inflate(R.layout.small_loading, parent, false));
                break;
            default:
                // Every type other than 3, including 1 and 2, gets a title header tagged
                // tk_category.
                holder = new HeaderViewHolder(inflater.inflate(R.layout.layout_group_title, parent, false), "tk_category");
        }
        return holder;
    }
}
