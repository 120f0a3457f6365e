/*
 * Expandable list adapter for the search screen with six sections whose type numbers double as
 * view types: interests 0, following 1, groups 2, discussions 3, people 4 and a loading row 5.
 * Each update method fills one section and calls rebuildGroups, which lists the non-empty sections
 * in that fixed order, appends the loading section and expands every group. Callbacks and
 * fragments push results through these methods and toggle the loading row with showLoadingGroup
 * and removeLoadingGroup. Child rows report clicks through itemClickListener with flat adapter
 * positions.
 */
package com.syledor.tapatalkpro.directory.search;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.h6ah4i.android.widget.advrecyclerview.expandable.RecyclerViewExpandableItemManager;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractExpandableItemAdapter;
import com.syledor.tapatalkpro.bean.BlogListItem;
import com.syledor.tapatalkpro.bean.NamedUserBean;
import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.bean.Topic;
import com.syledor.tapatalkpro.directory.feed.BlogCardBinder;
import com.syledor.tapatalkpro.directory.feed.BlogCardHolder;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tapatalkpro.util.ViewClickListener;
import com.syledor.tapatalkpro.view.TopicCardBinder;
import com.syledor.tapatalkpro.view.TopicCardHolder;
import com.syledor.tapatalksdnmcharge.activity.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

final class SearchAdapter extends AbstractExpandableItemAdapter {
    /**
     * Receives child clicks as flat positions; when it is null, card rows get no click handlers.
     */
    ViewClickListener itemClickListener;
    /**
     * Sections currently shown, in display order; groupPosition values index this list, not the
     * fixed section types.
     */
    private List<Section> groups;
    private Section<String> interestGroup;
    private Section<TapatalkForum> followingGroup;
    private Section<Object> groupsGroup;
    private Section<Object> discussionsGroup;
    private Section<NamedUserBean> peopleGroup;
    private Section loadingGroup;
    private RecyclerViewExpandableItemManager expandManager;
    private Activity activity;
    private LayoutInflater inflater;
    private TopicCardBinder discussionCardBuilder;
    private BlogCardBinder blogCardBuilder;
    /**
     * Forum lookup for discussion cards, keyed by forum id; filled from search results and cleared
     * when page 1 arrives.
     */
    private HashMap<String, TapatalkForum> forumsById = new HashMap<>();

    SearchAdapter(Activity activity, ViewClickListener itemClickListener, RecyclerViewExpandableItemManager expandManager) {
        this.activity = activity;
        this.itemClickListener = itemClickListener;
        this.expandManager = expandManager;
        this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.discussionCardBuilder = new TopicCardBinder(activity);
        this.blogCardBuilder = new BlogCardBinder(activity);
        // Ids come from getGroupId and getChildId, which return positions.
        super.setHasStableIds(true);
        groups = new ArrayList<>();
        // Interests and people get no visible title, because onBindGroupViewHolder shrinks their
        // headers to zero size.
        interestGroup = new Section<>(0, "", null);
        followingGroup = new Section<>(1, this.activity.getString(R.string .uppercase_following), null);
        groupsGroup = new Section<>(2, this.activity.getString(R.string.uppercase_groups), null);
        discussionsGroup = new Section<>(3, this.activity.getString(R.string.uppercase_discussions), null);
        peopleGroup = new Section<>(4, null, null);
        loadingGroup = new Section<>(5, null, null);
        //initial section groups
        rebuildGroups();
    }

    /**
     * Marks the item as a search-result card and stores its 1-based position, so child 0 becomes
     * card 1. It then attaches the forum from forumsById, which is null when the results carried
     * no entry for that id, and hands the item to the matching binder. Objects of any other type
     * are left unbound.
     */
    private void bindTopicCard(RecyclerView.ViewHolder holder, Object object, int position) {
        if (object instanceof Topic) {
            Topic topic = (Topic) object;
            topic.setSearchTagCard(true);
            topic.setUserFeedTopic(true);
            topic.setFeedTopic(true);
            topic.setCardPosition(position + 1);
            topic.setHasPhoto(!StringUtils.isEmpty((CharSequence) topic.getTopicImgUrl()));
            topic.setTapatalkForum(forumsById.get(topic.getTapatalkForumId()));
            discussionCardBuilder.bindCard((TopicCardHolder) holder, topic);
        } else if (object instanceof BlogListItem) {
            BlogListItem blogItem = (BlogListItem) object;
            blogItem.setSearchTagCard(true);
            blogItem.setUserFeedTopic(true);
            blogItem.setFeedTopic(true);
            blogItem.setCardPosition(position + 1);
            blogItem.setTapatalkForum(forumsById.get(blogItem.getTapatalkForumId()));
            blogCardBuilder.bindCard((BlogCardHolder) holder, blogItem);
        }
    }

    /**
     * Only non-empty sections are listed, so an empty section loses its header too. Each listed
     * group is then expanded, since onCheckCanExpandOrCollapseGroup stops the user from toggling
     * them.
     */
    private void rebuildGroups() {
        groups.clear();
        if(interestGroup.getItems().size() > 0 ) groups.add(interestGroup);
        if(followingGroup.getItems().size() > 0 ) groups.add(followingGroup);
        if(groupsGroup.getItems().size() > 0 ) groups.add(groupsGroup);
        if(discussionsGroup.getItems().size() > 0 ) groups.add(discussionsGroup);
        if(peopleGroup.getItems().size() > 0 ) groups.add(peopleGroup);
        // groups was just cleared, so this always appends the loading section; the search
        // callbacks therefore call removeLoadingGroup after each update.
        if (!groups.contains(loadingGroup)) groups.add(loadingGroup);
        notifyDataSetChanged();
        for (int i = 0; i < groups.size(); i++) expandManager.expandGroup(i);
    }

    /**
     * The group view type is the section type. Following headers get "tk_search_following", type 5
     * inflates small_loading into an EmptyViewHolder, and every other header gets "tk_search".
     */
    @Override public final RecyclerView.ViewHolder onCreateGroupViewHolder(ViewGroup parent, int
            viewType) {
        switch (viewType) {
            case 1:
                return new HeaderViewHolder(inflater.inflate(R.layout.layout_group_title, parent,
                        false), "tk_search_following");
            case 5:
                return new EmptyViewHolder(inflater.inflate(R.layout.small_loading, parent,
                        false));
            default:
                return new HeaderViewHolder(inflater.inflate(R.layout.layout_group_title, parent,
                        false), "tk_search");
        }
    }

    @Override public final void onBindGroupViewHolder(RecyclerView.ViewHolder holder, int groupPosition,
                                                      int viewType) {
        // Headers of types 0 and 4 are sized to zero and hidden, so interests and people show no
        // title; because holders are reused, the other types set VISIBLE again.
        if (holder instanceof HeaderViewHolder) {
            switch (viewType) {
                case 0:
                case 4:
                    holder.itemView.setLayoutParams(new ViewGroup.LayoutParams(0, 0));
                    holder.itemView.setVisibility(View.GONE);
                    break;
                default:
                    holder.itemView.setVisibility(View.VISIBLE);
                    ((HeaderViewHolder) holder).bindSection(groupPosition, groups.get(groupPosition));
                    break;
            }
        }
    }

    @Override
    public final boolean onCheckCanExpandOrCollapseGroup(RecyclerView.ViewHolder holder, int groupPosition, int x, int y, boolean expand) {
        // Returning false blocks user expand and collapse, so groups stay as rebuildGroups left
        // them.
        return false;
    }

    /**
     * The child view type mirrors the section type, except in discussions, where 31 means Topic
     * and 32 means BlogListItem (see getChildItemViewType).
     */
    @Override public final RecyclerView.ViewHolder onCreateChildViewHolder(ViewGroup parent, int
            viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        switch (viewType) {
            case 0:
                viewHolder = new SearchViewHolder(inflater.inflate(R.layout.searchlist_search_interestitem,
                        parent, false), itemClickListener);
                break;
            case 1:
                viewHolder = new RecommendedGroupViewHolder(inflater.inflate(R.layout
                        .layout_recommended_group, parent, false), itemClickListener,
                        RecommendedGroupViewHolder.GroupChannel.TK_SEARCH_FOLLOWING);
                break;
            case 2:
                viewHolder = new RecommendedGroupViewHolder(inflater.inflate(R.layout
                        .layout_recommended_group, parent, false), itemClickListener,
                        RecommendedGroupViewHolder.GroupChannel.TK_SEARCH_GROUP);
                break;
            case 4:
                viewHolder = new UserViewHolder(inflater.inflate(R.layout.layout_group_user, parent, false), itemClickListener);
                break;
            case 31:
                final TopicCardHolder tcb = new TopicCardHolder(inflater.inflate(R.layout.discussioncard_layout,
                        parent, false), discussionCardBuilder);
                viewHolder = tcb;
                if (itemClickListener != null) {
                    // getAdapterPosition is measured in the wrapping adapter set on the
                    // RecyclerView, so it counts header rows; SearchFragment.onViewClick converts
                    // it back to a group and child.
                    tcb.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override public final void onClick(View view) {
                            itemClickListener.onViewClick(view, tcb.getAdapterPosition());
                        }
                    });
                    tcb.contentView.setOnClickListener(new View.OnClickListener() {
                        @Override public final void onClick(View view) {
                            itemClickListener.onViewClick(view, tcb.getAdapterPosition());
                        }
                    });
                }
                break;
            case 32:
                final BlogCardHolder bolgCardHolder = new BlogCardHolder(inflater.inflate(R.layout.discussioncard_layout, parent, false));
                viewHolder = bolgCardHolder;
                if (itemClickListener != null) {
                    bolgCardHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public final void onClick(View view) {
                            itemClickListener.onViewClick(view, bolgCardHolder.getAdapterPosition());
                        }
                    });
                    bolgCardHolder.contentView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public final void onClick(View view) {
                            itemClickListener.onViewClick(view, bolgCardHolder.getAdapterPosition());
                        }
                    });

                }
                break;
        }
        return viewHolder;
    }

    @SuppressWarnings("unchecked")
    @Override public final void onBindChildViewHolder(RecyclerView.ViewHolder holder, int
            groupPosition, int childPosition, int viewType) {
        // childPosition indexes the section's own items, so each holder class reads from its own
        // section; RecommendedGroupViewHolder serves both following and groups, told apart by
        // viewType.
        if (holder instanceof SearchViewHolder) {
            ((SearchViewHolder) holder).setName(interestGroup.getItems().get(childPosition));
        } else if (holder instanceof RecommendedGroupViewHolder) {
            if (viewType == 1)
                ((RecommendedGroupViewHolder) holder).bind(followingGroup.getItems().get(childPosition));
            else ((RecommendedGroupViewHolder) holder).bind(groupsGroup.getItems().get(childPosition));
        } else if (holder instanceof TopicCardHolder) {
            bindTopicCard(holder, discussionsGroup.getItems().get(childPosition), childPosition);
        } else if (holder instanceof BlogCardHolder) {
            bindTopicCard(holder, discussionsGroup.getItems().get(childPosition), childPosition);
        } else if (holder instanceof UserViewHolder) {
            String letter = "";
            // Each person is bound with the previous person's name, and the first person with an
            // empty string.
            if (childPosition > 0) letter = peopleGroup.getItems().get(childPosition - 1).getName();
            ((UserViewHolder) holder).bind(childPosition, peopleGroup.getItems().get(childPosition), letter);
        }
    }

    @Override public final int getGroupCount() {
        return groups.size();
    }

    @Override public final int getChildCount(int groupPosition) {
        return groups.get(groupPosition).getItems().size();
    }

    @Override public final long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override public final long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override public final int getGroupItemViewType(int groupPosition) {
        return groups.get(groupPosition).getType();
    }

    /**
     * For discussions the type is chosen per item: a BlogListItem gives 32, a Topic 31, and any
     * other object falls back to 3.
     */
    @Override public final int getChildItemViewType(int groupPosition, int childPosition) {
        if (getGroupItemViewType(groupPosition) == 3) {
            Object object = discussionsGroup.getItems().get(childPosition);
            if (object instanceof BlogListItem) return 32;
            else if (object instanceof Topic) return 31;
        }
        return getGroupItemViewType(groupPosition);
    }

    /**
     * Only notifies when the loading row was present, which avoids a needless refresh.
     */
    final void removeLoadingGroup() {
        if (groups.contains(loadingGroup)) {
            groups.remove(loadingGroup);
            notifyDataSetChanged();
        }
    }

    /**
     * Page 1 starts a new result set, clearing old cards and forum lookups; later pages append, so
     * page 2 items follow those of page 1. A null result still triggers a rebuild.
     */
    final void updateDiscussions(int page, SearchResultData dataResult) {
        if (page == 1) {
            discussionsGroup.getItems().clear();
            forumsById.clear();
        }
        if (dataResult != null) {
            if (dataResult.getForumMap() != null)
                forumsById.putAll(dataResult.getForumMap());

            if (dataResult.getItems() != null)
                discussionsGroup.getItems().addAll(dataResult.getItems());
        }
        rebuildGroups();
    }

    /**
     * The parameter hides the groups field and holds the new page of group results; it follows the
     * same page rule as updateDiscussions.
     */
    final void updateGroups(int page, List<Object> groups) {
        if (page == 1) groupsGroup.getItems().clear();
        if (groups != null) groupsGroup.getItems().addAll(groups);
        rebuildGroups();
    }

    final void updateInterests(List<String> interests) {
        interestGroup.getItems().clear();
        if (interests != null) interestGroup.getItems().addAll(interests);
        rebuildGroups();
    }

    /**
     * Empties the listed sections and leaves only the loading row visible while a new search runs.
     */
    final void clearAll() {
        for (Section section : groups) section.getItems().clear();
        groups.clear();
        groups.add(loadingGroup);
        notifyDataSetChanged();
    }

    final void updateFollowing(List<TapatalkForum> forums) {
        followingGroup.getItems().clear();
        if (forums != null) followingGroup.getItems().addAll(forums);
        rebuildGroups();
    }

    /**
     * Appends the loading row below the loaded results when paging asks for more; the contains
     * check keeps it from being added twice.
     */
    final void showLoadingGroup() {
        if (!groups.contains(loadingGroup)) {
            groups.add(loadingGroup);
            notifyDataSetChanged();
        }
    }

    final void updatePeople(List<NamedUserBean> people) {
        peopleGroup.getItems().clear();
        if (people != null) peopleGroup.getItems().addAll(people);
        rebuildGroups();
    }

    /**
     * These getters expose the live sections so SearchFragment can map a clicked child to its
     * item.
     */
    public final Section<String> getInterestGroup() {
        return interestGroup;
    }

    public final Section<TapatalkForum> getFollowingGroup() {
        return followingGroup;
    }

    public final Section<Object> getGroupsGroup() {
        return groupsGroup;
    }

    public final Section<Object> getDiscussionsGroup() {
        return discussionsGroup;
    }

    public final Section<NamedUserBean> getPeopleGroup() {
        return peopleGroup;
    }

}
