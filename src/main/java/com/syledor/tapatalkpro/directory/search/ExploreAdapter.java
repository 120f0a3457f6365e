/*
 * Backs the explore screen's expandable list. Each group is a Section: its type picks both the
 * header holder and the child holder, and its items are the children. setExploreData and
 * setFollowingForums fill the fixed Section fields. rebuildGroups then recomputes which Sections
 * are visible, and in what order, into the groups list that every count, id and bind call indexes.
 * Group positions shift whenever a section gains or loses items, so the mutators reset the adapter
 * with notifyDataSetChanged after rebuilding. Header taps never expand or collapse a group; groups
 * are opened in code once data arrives.
 */
package com.syledor.tapatalkpro.directory.search;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.h6ah4i.android.widget.advrecyclerview.expandable.RecyclerViewExpandableItemManager;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractExpandableItemAdapter;
import com.syledor.tapatalkpro.activity.forum.more.SeeMorePopularActivity;
import com.syledor.tapatalkpro.bean.InterestTag;
import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.bean.UserBean;
import com.syledor.tapatalkpro.directory.feed.CardActionListener;
import com.syledor.tapatalkpro.directory.feed.CardActionName;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tapatalkpro.util.ViewClickListener;
import com.syledor.tapatalksdnmcharge.activity.R;

import java.util.ArrayList;
import java.util.List;

final class ExploreAdapter extends AbstractExpandableItemAdapter implements CardActionListener {
    private LayoutInflater inflater;
    private ViewClickListener clickListener;
    private Activity activity;

    /**
     * Used to expand every group after setExploreData, because onCheckCanExpandOrCollapseGroup
     * blocks user toggling.
     */
    private RecyclerViewExpandableItemManager expandManager;

    /**
     * Trending holds at most one child: the whole trending list stored as a single item, which one
     * TrendingGroupViewHolder renders.
     */
    private Section<Object> trendingGroup;
    private Section<Object> recommendedGroup;
    private Section<UserBean> kolGroup;
    /**
     * Has no title. Its type 3 makes it a see-more row that appears right after the KOL section.
     */
    private Section seeMoreGroup;
    private Section<InterestTag> interestGroup;
    /**
     * Type 5 renders a small loading indicator as a group row with no children.
     */
    private Section loadingGroup;
    private Section<TapatalkForum> followingGroup;

    /**
     * Visible sections in display order. Positions passed in by the expandable framework index
     * this list, not the Section fields.
     */
    private ArrayList<Section> groups;
    private boolean hasTrendingData = true;

    ExploreAdapter(Activity activity, RecyclerViewExpandableItemManager manager, ViewClickListener listener) {
        this.activity = activity;
        expandManager = manager;
        clickListener = listener;
        inflater = LayoutInflater.from(activity);

        setHasStableIds(true);
        groups = new ArrayList<>();
        // The first numbers here match the view-type cases the create and bind switches dispatch
        // on: 0 trending, 1 recommended, 2 KOL, 3 see-more, 4 categories, 5 loading, 8 following.
        trendingGroup = new Section<>(0, this.activity.getString(R.string.uppercase_trending_today), null);
        recommendedGroup = new Section<>(1, this.activity.getString(R.string.uppercase_recommended_groups), null);
        kolGroup = new Section<>(2, this.activity.getString(R.string.uppercase_kol), null);
        interestGroup = new Section<>(4, this.activity.getString(R.string.uppercase_explore_categories), null);
        loadingGroup = new Section<>(5, null, null);
        seeMoreGroup = new Section<>(3, null, null);
        followingGroup = new Section<>(8, this.activity.getString(R.string.upper_following), null);

        rebuildGroups();
        notifyDataSetChanged();
    }

    private void rebuildGroups() {
        if (groups == null) {
            groups = new ArrayList<>();
        }
        groups.clear();

        // A non-empty following list replaces the whole explore layout with that one section.
        // Otherwise sections appear in a fixed order, each only when it has items, with the
        // loading row appended last. Example: no trending, 3 recommended, 0 KOL and 5 tags gives
        // [recommended, interest, loading].
        if (followingGroup.getItems().size() == 0) {
            // Trending counts as present only if its single child, itself a list, is non-empty. So
            // an empty trending list from the model hides the section.
            if (!StringUtils.isEmpty((List) trendingGroup.getItems()) && !StringUtils.isEmpty((List) trendingGroup.getItems().get(0)))
                groups.add(trendingGroup);
            if (recommendedGroup.getItems().size() > 0)
                groups.add(recommendedGroup);
            if (kolGroup.getItems().size() > 0) {
                groups.add(kolGroup);
                // The see-more row is added only together with the KOL section, so it never
                // appears without KOL above it.
                groups.add(seeMoreGroup);
            }
            if (interestGroup.getItems().size() > 0)
                groups.add(interestGroup);
            groups.add(loadingGroup);
        } else {
            groups.add(followingGroup);
        }
    }

    public final Section getGroup(int position) {
        return groups.get(position);
    }

    final void removeLoadingGroup() {
        // Notifies only when the loading row was actually present, so repeated calls do nothing. A
        // later rebuildGroups puts the row back in the explore layout.
        if (groups.remove(loadingGroup)) {
            notifyDataSetChanged();
        }
    }

    @Override
    public final void onCardAction(CardActionName action, int position) {
        // Only the Google trending see-more action is handled; every other card action is ignored.
        switch (action) {
            case TrendingCard_SeeMore_GoogleTrending:
                SeeMorePopularActivity.start(activity);
                break;
        }
    }

    /**
     * Each list in the model replaces its section only when it is non-null. A null list keeps the
     * previous contents, while an empty list clears them. A null model still rebuilds and
     * re-expands the groups.
     */
    final void setExploreData(ExploreModel data) {
        if (data != null) {
            if (data.getTrendingList() != null) {
                trendingGroup.getItems().clear();
                trendingGroup.getItems().add(data.getTrendingList());
                hasTrendingData = true;
            } else {
                hasTrendingData = false;
            }

            if (data.getRecommendedGroupList() != null) {
                recommendedGroup.getItems().clear();
                recommendedGroup.getItems().addAll(data.getRecommendedGroupList());
            }

            if (data.getKolList() != null) {
                kolGroup.getItems().clear();
                kolGroup.getItems().addAll(data.getKolList());
            }

            if (data.getInterestTags() != null) {
                interestGroup.getItems().clear();
                interestGroup.getItems().addAll(data.getInterestTags());
            }
        }

        rebuildGroups();
        notifyDataSetChanged();

        // Runs after notifyDataSetChanged so the indices match the rebuilt groups. Header taps
        // cannot expand groups, so this loop is what makes children visible.
        for (int i = 0; i < getGroupCount(); i++) {
            expandManager.expandGroup(i);
        }
    }

    public final void setFollowingForums(List<TapatalkForum> forums) {
        // A null or empty list is ignored. The following section therefore cannot be cleared
        // through this method, and once filled it keeps hiding the explore sections.
        if (!StringUtils.isEmpty(forums)) {
            followingGroup.getItems().clear();
            followingGroup.getItems().addAll(forums);
            rebuildGroups();
            notifyDataSetChanged();
        }
    }

    public final Section<InterestTag> getInterestGroup() {
        return interestGroup;
    }

    public final Section<UserBean> getKolGroup() {
        return kolGroup;
    }

    @Override
    public final int getChildCount(int groupPosition) {
        return groups.get(groupPosition).getItems().size();
    }

    @Override
    public final long getChildId(int groupPosition, int childPosition) {
        // Ids are positional: a child's id is its index within its group, and a group's id is its
        // index in groups.
        return (long) childPosition;
    }

    @Override
    public final int getChildItemViewType(int groupPosition, int childPosition) {
        // Children share their group's type. One number therefore selects both the header holder
        // in onCreateGroupViewHolder and the child holder in onCreateChildViewHolder.
        return getGroupItemViewType(groupPosition);
    }

    @Override
    public final int getGroupCount() {
        return groups.size();
    }

    @Override
    public final long getGroupId(int groupPosition) {
        return (long)groupPosition;
    }

    @Override
    public final int getGroupItemViewType(int groupPosition) {
        return groups.get(groupPosition).getType();
    }

    @Override
    public final void onBindChildViewHolder(RecyclerView.ViewHolder holder, int groupPosition, int childPosition, int viewType) {
        // Each case reads from the Section field for its type rather than from
        // groups.get(groupPosition). The two are equivalent because rebuildGroups adds each
        // Section at most once. The instanceof checks skip a holder of a different kind.
        switch (viewType) {
            case 0:
                if (holder instanceof TrendingGroupViewHolder) {
                    ((TrendingGroupViewHolder) holder).loadItems((ArrayList) trendingGroup.getItems().get((childPosition)), 0);
                    hasTrendingData = false;
                }
                break;
            case 1:
                if (holder instanceof RecommendedGroupViewHolder) {
                    ((RecommendedGroupViewHolder) holder).bind(recommendedGroup.getItems().get(childPosition));
                }
                break;
            case 2:
                if (holder instanceof SimpleUserViewHolder) {
                    ((SimpleUserViewHolder) holder).bind((UserBean) kolGroup.getItems().get(childPosition));
                }
                break;
            case 4:
                if (holder instanceof CategoryViewHolder) {
                    ((CategoryViewHolder) holder).bindTag((InterestTag) interestGroup.getItems().get(childPosition));
                }
                break;
            case 8:
                if (holder instanceof RecommendedGroupViewHolder) {
                    ((RecommendedGroupViewHolder) holder).bind(followingGroup.getItems().get(childPosition));
                }
                break;
        }
    }

    @Override
    public final void onBindGroupViewHolder(RecyclerView.ViewHolder holder, int groupPosition, int viewType) {
        // See-more and loading holders are not HeaderViewHolders, so their group rows get no
        // binding here.
        if (holder instanceof HeaderViewHolder) {
            ((HeaderViewHolder)holder).bindSection(groupPosition, groups.get(groupPosition));
        }
    }

    @Override
    public final boolean onCheckCanExpandOrCollapseGroup(RecyclerView.ViewHolder holder, int groupPosition, int x, int y, boolean expand) {
        // Always false, so taps on headers never toggle expansion; groups open only through
        // expandGroup in setExploreData.
        return false;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateChildViewHolder(ViewGroup parent, int viewType) {
        // Stays null for types 3 and 5, whose Sections never receive items in this adapter.
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case 0:
                holder = new TrendingGroupViewHolder(activity, inflater.inflate(R.layout.layout_google_trending_group, parent, false), CardActionName.TrendingCard_ExploreSearch_TrendingToday,this);
                // Sets the bottom margin of the trending card's layout to zero when its params
                // support margins.
                if (holder.itemView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                    ((ViewGroup.MarginLayoutParams)holder.itemView.getLayoutParams()).bottomMargin = 0;
                }
                break;
            case 1:
                holder = new RecommendedGroupViewHolder(inflater.inflate(R.layout.layout_recommended_group, parent, false), clickListener, RecommendedGroupViewHolder.GroupChannel.TK_EXPLORE_GROUP);
                break;
            case 2:
                holder = new SimpleUserViewHolder(inflater.inflate(R.layout.layout_person_item, parent, false), clickListener);
                break;
            case 4:
                holder = new CategoryViewHolder(inflater.inflate(R.layout.layout_explore_category, parent, false), clickListener);
                break;
            case 8:
                holder = new RecommendedGroupViewHolder(inflater.inflate(R.layout.layout_recommended_group, parent, false), clickListener, RecommendedGroupViewHolder.GroupChannel.TK_EXPLORE_FOLLOWING);
                break;
        }
        return holder;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateGroupViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        switch (viewType) {
            case 3:
                // Type 3 and type 5 sections render their whole row as the group view. All other
                // types get a title header tagged tk_explore.
                holder = new SeeMoreViewHolder2(inflater.inflate(R.layout.searchlist_seemore, parent, false), clickListener);
                break;
            case 5:
                holder = new EmptyViewHolder(inflater.inflate(R.layout.small_loading, parent, false));
                break;
            default:
                holder = new HeaderViewHolder(inflater.inflate(R.layout.layout_group_title, parent, false), "tk_explore");
        }
        return holder;
    }


}
