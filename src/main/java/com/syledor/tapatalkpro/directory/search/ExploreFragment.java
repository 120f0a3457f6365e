/*
 * Shows the explore screen as an expandable RecyclerView built by ExploreAdapter and wrapped by an
 * expandable item manager. The groups hold forum or chat-room cards, user cards, a row that
 * follows every listed user, and interest tags. onCreateView must run first to find the
 * RecyclerView. onActivityCreated then builds the manager, adapter and item decoration, shows any
 * cached ExploreModel at once, and asks ExploreModelLoader for fresh data, which
 * ExploreModelListener passes back to the adapter. Every tap inside a card arrives at onViewClick
 * as a flat adapter position. That position is split into group and child indexes and routed by
 * the group's view type.
 */
package com.syledor.tapatalkpro.directory.search;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.braunster.chatsdk.dao.BThread;
import com.braunster.chatsdk.dao.core.DaoCore;
import com.h6ah4i.android.widget.advrecyclerview.expandable.RecyclerViewExpandableItemManager;
import com.syledor.tapatalkpro.chatroom.ChatRoomActions;
import com.syledor.tapatalkpro.action.FollowAction;
import com.syledor.tapatalkpro.action.follow.FollowUserTask;
import com.syledor.tapatalkpro.action.follow.UnfollowUserTask;
import com.syledor.tapatalkpro.action.e.ExploreModelLoader;
import com.syledor.tapatalkpro.activity.forum.home.forumlist.SubForumActivity;
import com.syledor.tapatalkpro.activity.forum.profile.PublicProfilesActivity;
import com.syledor.tapatalkpro.bean.InterestTag;
import com.syledor.tapatalkpro.bean.Subforum;
import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.bean.UserBean;
import com.syledor.tapatalkpro.bean.UserSession;
import com.syledor.tapatalkpro.cache.CacheManager;
import com.syledor.tapatalkpro.cache.SubforumCache2;
import com.syledor.tapatalkpro.chat.ChatManager;
import com.syledor.tapatalkpro.chat.ChatRoomChatActivity;
import com.syledor.tapatalkpro.chat.ChatRoomListBean;
import com.syledor.tapatalkpro.settings.ThemeSettings;
import com.syledor.tapatalkpro.ui.base.BaseFragment2;
import com.syledor.tapatalkpro.util.ForumFollowHelper;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tapatalkpro.util.TapatalkTracker;
import com.syledor.tapatalkpro.util.ViewClickListener;
import com.syledor.tapatalkpro.util.tk.DensityUtils;
import com.syledor.tools.base.BaseActivity;
import com.syledor.tapatalksdnmcharge.activity.R;

import java.util.List;

import rx.Subscriber;

public class ExploreFragment extends BaseFragment2 implements ViewClickListener {
    /**
     * Package-visible so ExploreModelListener can push loaded data straight into it; null until
     * onActivityCreated has run.
     */
    ExploreAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * Cast from getActivity in onActivityCreated; used as the context for intents, loaders and the
     * lifecycle binding of follow requests.
     */
    BaseActivity activity;
    private ExploreModelLoader exploreModelLoader;

    /**
     * Translates flat adapter positions into packed group/child positions; both onViewClick and
     * the item decoration read it, so it must exist before any tap or layout pass.
     */
    RecyclerViewExpandableItemManager expandableManager;
    /**
     * Key under which a cached ExploreModel is looked up at startup; changing the suffix means
     * models stored under the old key are no longer found.
     */
    public static final String cacheKey = ExploreFragment.class.getSimpleName() + "_explore_v1";

    /**
     * Unpacks the group index from the manager's expandable position. NO_POSITION passes through
     * unchanged, so an unbound holder gives -1 instead of a lookup.
     */
    private static int getGroupPosition(int flatPosition, RecyclerViewExpandableItemManager mRecyclerViewExpandableItemManager) {
        return (flatPosition != RecyclerView.NO_POSITION) ?
                RecyclerViewExpandableItemManager.getPackedPositionGroup(mRecyclerViewExpandableItemManager.getExpandablePosition(flatPosition)) : RecyclerView.NO_POSITION;
    }

    /**
     * Same unpacking for the child index but without the NO_POSITION guard; callers reject any
     * negative child, which is what a tap on a group header row produces.
     */
    static int getChildPosition(int flatPosition, RecyclerViewExpandableItemManager mRecyclerViewExpandableItemManager) {
        return RecyclerViewExpandableItemManager.getPackedPositionChild(
                mRecyclerViewExpandableItemManager.getExpandablePosition(flatPosition));
    }

    /**
     * Launches SubForumActivity for one subforum of a forum. If the subforum has no Tapatalk forum
     * id yet, it is first filled from the parent forum so the receiver gets the two linked. A null
     * subforum is still put in the intent as is.
     */
    private void openSubforum(TapatalkForum tapatalkForum, Subforum subforum) {
        Intent i = new Intent(activity, SubForumActivity.class);
        if (subforum != null && StringUtils.isEmpty(subforum.getTapatalkForumId()) && tapatalkForum.getId() != null){
            subforum.setTapatalkForumId(String.valueOf(tapatalkForum.getId()));
        }
        i.putExtra("subforum", subforum);
        i.putExtra("tapatalkforum",tapatalkForum);
        i.putExtra("tapatalk_forum_id", tapatalkForum.getId());
        activity.startActivity(i);
        StringUtils.applyOpenAnimation(activity);
    }

    /**
     * Handles every tap reported by the holders. Group types 1 and 8 hold forum or chat-room
     * cards, 2 holds user cards, 3 follows all users of the user group, and 4 opens an interest
     * category. Inside a card, v.getId() tells which part was tapped.
     */
    @Override
    public final void onViewClick(View v, final int position) {
        int groupPosition = getGroupPosition(position, expandableManager);
        int childPosition = getChildPosition(position, expandableManager);
        // Bounds check before getGroupItemViewType; a position from before a data change could
        // point past the current groups.
        if (groupPosition < 0 || groupPosition > adapter.getGroupCount() - 1) return;
        switch (adapter.getGroupItemViewType(groupPosition)) {
            case 1:
            case 8:
                Object item;
                // The child must exist in this group's list, so a header tap (negative child) is
                // dropped. For example, a group with 3 items accepts children 0 to 2.
                if (groupPosition < 0 || groupPosition >= adapter.getGroupCount() || childPosition < 0 || childPosition > adapter.getGroup(groupPosition).getItems().size() - 1)
                    return;
                item = adapter.getGroup(groupPosition).getItems().get(childPosition);
                switch (v.getId()) {
                    case R.id.follow_icon:
                        if (item instanceof TapatalkForum) {
                            // Deleted or unpublished forums cannot be followed, so the tap is
                            // ignored.
                            if (((TapatalkForum) item).isDeleted() || ((TapatalkForum) item).isUnpublished()) {
                                break;
                            }
                            TapatalkForum tapatalkForum = (TapatalkForum) item;
                            if (tapatalkForum == null) {
                                return;
                            }
                            // Tags the forum with the "search" channel before it is handed to the
                            // follow helper.
                            tapatalkForum.setChannel("search");
                            ForumFollowHelper helper = new ForumFollowHelper(activity);
                            // site type 3 is a blog
                            String groupName = tapatalkForum.getSiteType() == 3 ? "Blog" : "Forum";
                            helper.setTrackerInfo("SearchEntryView", groupName, groupName, -1);
                            // The follow runs as an Rx stream bound to the activity lifecycle, so
                            // the subscriber stops receiving once that lifecycle ends. Completion
                            // and errors are ignored.
                            helper.followForum(tapatalkForum).compose(activity.bindToLifecycle()).subscribe(new Subscriber() {
                                @Override
                                public final void onCompleted() {
                                }

                                @Override
                                public final void onError(Throwable e) {
                                }

                                @Override
                                public final void onNext(Object o) {
                                    // onNext carries a Boolean, and only a true result redraws the
                                    // tapped row.
                                    if ((Boolean) o) {
                                        adapter.notifyItemChanged(position);
                                    }
                                }
                            });
                        } else if (item instanceof ChatRoomListBean){
                            // A chat-room card toggles membership: it leaves the room if
                            // ChatManager reports it joined, and otherwise joins it.
                            boolean isJoin;
                            ChatRoomListBean chatRoomListBean = (ChatRoomListBean)item;
                            if (chatRoomListBean == null) {
                                break;
                            }
                            // The local BThread for the room id is fetched so its in-room flag can
                            // be kept in step with the new membership.
                            BThread thread = DaoCore.fetchEntityWithEntityID(BThread.class, (Object)((ChatRoomListBean)item).getRoomId());
                            isJoin = true;
                            if (ChatManager.getInstance().isJoinedRoom(chatRoomListBean.getRoomId())) {
                                isJoin = false;
                                ChatRoomActions.leaveRoom(chatRoomListBean);
                            } else {
                                ChatRoomActions.joinRoom(activity, chatRoomListBean);
                            }
                            // With no local thread there is nothing to persist, but the row is
                            // still redrawn below.
                            if(thread != null) {
                                thread.setInRoom(isJoin);
                                DaoCore.updateEntity(thread);
                            }
                            adapter.notifyItemChanged(position);
                        }
                        break;
                    // The five subforum slots map to indexes 0 to 4. Type 8 groups read the
                    // forum's sub-subfora and other groups its recommended subforums. A slot past
                    // the list end does nothing; for example, subforum3 on a type 1 card with two
                    // recommended subforums is ignored.
                    case R.id.subforum1:
                        if (item instanceof TapatalkForum) {
                            if (adapter.getGroupItemViewType(groupPosition) == 8) {
                                if (StringUtils.isValidIndex(0, ((TapatalkForum) item).getSubSubfora())) {
                                    openSubforum((TapatalkForum) item, (Subforum) ((TapatalkForum) item).getSubSubfora().get(0));
                                }
                            } else {
                                if (StringUtils.isValidIndex(0, ((TapatalkForum) item).getRecommendSubforums())) {
                                    openSubforum((TapatalkForum) item, (Subforum) ((TapatalkForum) item).getRecommendSubforums().get(0));
                                }
                            }
                        }
                        break;
                    // Index 1, same rule as subforum1.
                    case R.id.subforum2:
                        if (item instanceof TapatalkForum) {
                            if (adapter.getGroupItemViewType(groupPosition) == 8) {
                                if (StringUtils.isValidIndex(1, ((TapatalkForum) item).getSubSubfora())) {
                                    openSubforum((TapatalkForum) item, (Subforum) ((TapatalkForum) item).getSubSubfora().get(1));
                                }
                            } else {
                                if (StringUtils.isValidIndex(1, ((TapatalkForum) item).getRecommendSubforums())) {
                                    openSubforum((TapatalkForum) item, (Subforum) ((TapatalkForum) item).getRecommendSubforums().get(1));
                                }
                            }
                        }
                        break;
                    // Index 2, same rule as subforum1.
                    case R.id.subforum3:
                        if (item instanceof TapatalkForum) {
                            if (adapter.getGroupItemViewType(groupPosition) == 8) {
                                if (StringUtils.isValidIndex(2, ((TapatalkForum) item).getSubSubfora())) {
                                    openSubforum((TapatalkForum) item, (Subforum) ((TapatalkForum) item).getSubSubfora().get(2));
                                }
                            } else {
                                if (StringUtils.isValidIndex(2, ((TapatalkForum) item).getRecommendSubforums())) {
                                    openSubforum((TapatalkForum) item, (Subforum) ((TapatalkForum) item).getRecommendSubforums().get(2));
                                }
                            }
                        }
                        break;
                    // Index 3, same rule as subforum1.
                    case R.id.subforum4:
                        if (item instanceof TapatalkForum) {
                            if (adapter.getGroupItemViewType(groupPosition) == 8) {
                                if (StringUtils.isValidIndex(3, ((TapatalkForum) item).getSubSubfora())) {
                                    openSubforum((TapatalkForum) item, (Subforum) ((TapatalkForum) item).getSubSubfora().get(3));
                                }
                            } else {
                                if (StringUtils.isValidIndex(3, ((TapatalkForum) item).getRecommendSubforums())) {
                                    openSubforum((TapatalkForum) item, (Subforum) ((TapatalkForum) item).getRecommendSubforums().get(3));
                                }
                            }
                        }
                        break;
                    // Index 4, same rule as subforum1.
                    case R.id.subforum5:
                        if (item instanceof TapatalkForum) {
                            if (adapter.getGroupItemViewType(groupPosition) == 8) {
                                if (StringUtils.isValidIndex(4, ((TapatalkForum) item).getSubSubfora())) {
                                    openSubforum((TapatalkForum) item, (Subforum) ((TapatalkForum) item).getSubSubfora().get(4));
                                }
                            } else {
                                if (StringUtils.isValidIndex(4, ((TapatalkForum) item).getRecommendSubforums())) {
                                    openSubforum((TapatalkForum) item, (Subforum) ((TapatalkForum) item).getRecommendSubforums().get(4));
                                }
                            }
                        }
                        break;
                    // A tap anywhere else opens the item. Forums are tracked as a recommend-card
                    // event and opened through the forum returned for the current account. Chat
                    // rooms open ChatRoomChatActivity with their thread.
                    default:
                        if (item instanceof TapatalkForum) {
                            TapatalkTracker.getInstance().trackEvent("explore_recommend_card");
                            TapatalkForum f = (TapatalkForum) item;
                            TapatalkForum.getForumFromAccount(activity, f).openTapatalkForum(activity);
                        } else if (item instanceof ChatRoomListBean) {
                            BThread thread = ChatRoomActions.getThread((ChatRoomListBean)item);
                            Intent intent= new Intent(activity, ChatRoomChatActivity.class);
                            intent.putExtra("bthread", thread);
                            startActivity(intent);
                        }
                        break;
                }
                break;
            // User cards are read from the adapter's user group rather than
            // getGroup(groupPosition), so the child index is checked against that list.
            case 2:
                if (childPosition < 0 || childPosition > adapter.getKolGroup().getItems().size() - 1) return;
                UserBean user = (UserBean) adapter.getKolGroup().getItems().get(childPosition);
                switch (v.getId()) {
                    case R.id.person_item_follow:
                        // Follow state is read from SubforumCache2 and the tap inverts it. The row
                        // is redrawn as soon as the task is started, without waiting for a result.
                        if (SubforumCache2.getInstance().isFollowing(user)) {
                            UnfollowUserTask action = new UnfollowUserTask(activity);
                            action.unfollow("", "", String.valueOf(user.getAuid()), null);
                        } else {
                            FollowUserTask action = new FollowUserTask(activity);
                            action.follow("", "", String.valueOf(user.getAuid()), user.getTapaUsername(), 0, UserSession.getInstance().getAuid(), false, null);
                        }
                        adapter.notifyItemChanged(position);
                        break;
                    default:
                        TapatalkTracker.getInstance().trackEvent("explore_people_card");
                        PublicProfilesActivity.start(activity, String.valueOf(user.getAuid()), null);
                        break;
                }
                break;
            // Follows every user in the user group in one call, then redraws the whole list
            // because any user card's follow state may change.
            case 3:
                FollowAction followAction = new FollowAction(activity);
                followAction.followUsers(StringUtils.toFollowList(adapter.getKolGroup().getItems()), null);
                adapter.notifyDataSetChanged();
                break;
            // An interest tag card opens CategoryActivity with that tag; header taps give a
            // negative child and are ignored.
            case 4:
                if (childPosition < 0 || childPosition > adapter.getInterestGroup().getItems().size() - 1) return;
                TapatalkTracker.getInstance().trackEvent("explore_category_card");
                InterestTag tag = (InterestTag) adapter.getInterestGroup().getItems().get(childPosition);
                Intent i = new Intent(activity, CategoryActivity.class);
                i.putExtra("category", tag);
                startActivity(i);
                break;
        }
    }

    /**
     * Passes the followed forums to the adapter. The call is skipped if the adapter is not built
     * yet or the list is empty, so an earlier list stays in place.
     */
    public final void setForums(List<TapatalkForum> forums) {
        if (adapter != null && !StringUtils.isEmptyList(forums))
            adapter.setFollowingForums(forums);
    }

    /**
     * Builds everything that needs the activity. The manager must exist before the adapter that
     * takes it and before createWrappedAdapter, and the RecyclerView from onCreateView must
     * already be set.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = (BaseActivity) getActivity();
        exploreModelLoader = new ExploreModelLoader(activity);
        // Constructed with null saved state, so expansion state is not restored.
        expandableManager = new RecyclerViewExpandableItemManager(null);
        adapter = new ExploreAdapter(activity, expandableManager, this);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // The RecyclerView receives the manager's wrapped adapter, not ExploreAdapter itself.
        // Positions seen by holders and decorations are therefore in the wrapped numbering, which
        // is why they are translated through the manager.
        final RecyclerView.Adapter wrappedAdapter = expandableManager.createWrappedAdapter(adapter);
        recyclerView.setAdapter(wrappedAdapter);
        if (ThemeSettings.isLightTheme(activity)){
            recyclerView.setBackgroundColor(ActivityCompat.getColor(activity, R.color.gray_e8));
        } else {
            recyclerView.setBackgroundColor(ActivityCompat.getColor(activity, R.color.dark_bg_color));
        }
        // Adds 12dp above each card after the first in groups of type 1 or 8 and no top offset
        // elsewhere. For example, child 2 gets 12dp, while child 0 and the header (child -1) get
        // none.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                int childPosition = parent.getChildAdapterPosition(view);
                int groupPosition = getGroupPosition(childPosition, expandableManager);
                int position = getChildPosition(childPosition, expandableManager);
                outRect.top = 0;
                // space between the cards of a forum group, except above the first one
                if (groupPosition != RecyclerView.NO_POSITION) {
                    if ((adapter.getGroupItemViewType(groupPosition) == 1 ||
                            adapter.getGroupItemViewType(groupPosition) == 8)) {
                        if (position > 0) {
                            outRect.top = DensityUtils.dpToPx(activity, 12.0F);
                        }
                    }
                }
            }
        });

        // A cached model is shown at once and the loading group is removed. The loader still runs
        // below, and its result goes through setExploreData again.
        ExploreModel model = (ExploreModel) CacheManager.getInstance(activity).get(cacheKey);
        if (model != null){
            adapter.setExploreData(model);
            adapter.removeLoadingGroup();
        }
        // The listener holds the fragment weakly, so a load that finishes after the fragment is
        // gone changes nothing.
        exploreModelLoader.loadExploreModel(new ExploreModelListener(this));
        recyclerView.addOnScrollListener(new HideKeyboardScrollListener(this));

    }

    /**
     * Reapplies the horizontal margin from resources for the new configuration. It then sets the
     * same adapter again so the rows are laid out afresh with that padding.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int padding = (int)getResources().getDimension(R.dimen.activity_lone_horizontal_margin);
        if(recyclerView != null){
            recyclerView.setPadding(padding, 0, padding, 0);
            recyclerView.setAdapter(recyclerView.getAdapter());
        }
    }

    /**
     * Only inflates the layout and keeps the RecyclerView; all setup waits for onActivityCreated,
     * which runs after this.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.search_list_fragment_layout, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.search_list_rv);
        return view;
    }

    /**
     * Redraws every row when the fragment resumes, so cards reflect state that changed while it
     * was paused. It is skipped before onActivityCreated has built the adapter.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }
}
