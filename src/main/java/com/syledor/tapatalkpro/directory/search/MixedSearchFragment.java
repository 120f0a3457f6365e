/*
 * Shows mixed search results (interests, followed forums, and a groups section holding forums and
 * chat rooms) and routes taps on their rows to follow, join, leave or open actions. setKeyword
 * resets paging, clears the adapter, optionally starts a ForumSearchTask on a new thread, and
 * requests page 1 through search with a GroupSearchCallback; SearchScrollListener handles later
 * scrolling. newInstance stores fromAddMore and the add-more type as arguments, but they take
 * effect only in onActivityCreated, which also builds the adapter. Before that, setKeyword and
 * setItems do nothing.
 */
package com.syledor.tapatalkpro.directory.search;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.braunster.chatsdk.dao.BThread;
import com.braunster.chatsdk.dao.core.DaoCore;
import com.h6ah4i.android.widget.advrecyclerview.expandable.RecyclerViewExpandableItemManager;
import com.syledor.tapatalkpro.action.search.GroupSearchAction;
import com.syledor.tapatalkpro.activity.forum.home.forumlist.SubForumActivity;
import com.syledor.tapatalkpro.bean.Subforum;
import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.chat.ChatManager;
import com.syledor.tapatalkpro.chat.ChatRoomChatActivity;
import com.syledor.tapatalkpro.chat.ChatRoomListBean;
import com.syledor.tapatalkpro.chatroom.ChatRoomActions;
import com.syledor.tapatalkpro.util.ForumFollowHelper;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tapatalkpro.util.TapatalkTracker;
import com.syledor.tapatalkpro.util.ViewClickListener;
import com.syledor.tapatalkpro.util.tk.DensityUtils;
import com.syledor.tools.base.BaseActivity;
import com.syledor.tapatalksdnmcharge.activity.R;

import java.util.List;

import rx.Subscriber;

public final class MixedSearchFragment extends BaseSearchFragment implements ViewClickListener {
    /**
     * Current keyword; it stays null until the first setKeyword, unlike the empty default in
     * DiscussionSearchFragment.
     */
    String query;
    SearchAdapter adapter;
    LinearLayoutManager layoutManager;
    /**
     * Cast to BaseActivity because the follow request in onViewClick is bound to its lifecycle;
     * both newInstance and onActivityCreated cast, so the host must be a BaseActivity.
     */
    BaseActivity activity;
    /**
     * One-based page number sent by search; setKeyword resets it to 1.
     */
    int page = 1;
    SearchResultHandler loader;
    private GroupSearchAction searchRequest;
    private RecyclerView recyclerView;
    /**
     * When true, setKeyword skips the background ForumSearchTask; read from the "isfromaddmore"
     * argument.
     */
    private boolean fromAddMore;

    static MixedSearchFragment newInstance(Activity activity,boolean fromAddMore,String addMoreType) {
        MixedSearchFragment fragment = new MixedSearchFragment();
        fragment.activity = (BaseActivity) activity;
        // The arguments are read back in onActivityCreated, where the activity field is also
        // refilled from getActivity().
        Bundle args = new Bundle();
        args.putBoolean("isfromaddmore",fromAddMore);
        args.putString("addmoretype",addMoreType);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Type passed to GroupSearchAction; stays "all" unless the "addmoretype" argument replaces it
     * in onActivityCreated.
     */
    private String addMoreType = "all";

    /**
     * Opens SubForumActivity for a subforum of the given forum; forum must not be null, because
     * its id is read unconditionally.
     */
    private void openSubforum(TapatalkForum forum, Subforum subforum) {
        Intent intent = new Intent(activity,
                SubForumActivity.class);
        // Copies the parent forum's id onto a subforum that lacks one before the subforum goes
        // into the intent; a null subforum is passed through unchanged.
        if (subforum != null && StringUtils.isEmpty(subforum.getTapatalkForumId()) && forum.getId() != null) {
            subforum.setTapatalkForumId(String.valueOf(forum.getId()));
        }
        intent.putExtra("subforum", subforum);
        intent.putExtra("tapatalkforum", forum);
        intent.putExtra("tapatalk_forum_id", forum.getId());
        activity.startActivity(intent);
        StringUtils.afterStartActivity(activity);
    }

    /**
     * Lazily creates one GroupSearchAction and reuses it; each request carries the keyword, the
     * add-more type and the current page, and each call gets its own GroupSearchCallback.
     */
    final void search(String key) {
        if (searchRequest == null) {
            searchRequest = new GroupSearchAction(activity);
        }

        searchRequest.search(key, 0, 0, addMoreType, page, new GroupSearchCallback(this));
    }

    @Override
    public void onViewClick(View v, int position) {
        // Uses the same flat-to-group walk as DiscussionSearchFragment, where each group takes one
        // header row plus its children. With groups of 1 and 4 children, group 1's header is at 2
        // and its children at 3 to 6, so position 4 gives childPosition 4 - 2 - 1 = 1. A tap on a
        // header gives -1 and is ignored.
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
                    // Type 0 holds interest strings that become the new query, type 1 holds
                    // followed forums, and type 2 holds forums and chat rooms.
                    switch (adapter.getGroupItemViewType(multi)) {
                        case 0:
                            String key = (String) adapter.getInterestGroup().getItems().get
                                    (childPosition);
                            if (activity instanceof TKSearchContainerActivity) {
                                ((TKSearchContainerActivity) activity).setQuery(key);
                            }
                            break;
                        case 1:
                            TapatalkForum tapatalkForum = (TapatalkForum) adapter
                                    .getFollowingGroup().getItems().get(childPosition);
                            // Taps in this group act on the forum returned by getForumFromAccount
                            // rather than on the list item itself, both for subforums and for
                            // opening the forum.
                            TapatalkForum newForum = TapatalkForum.getForumFromAccount(activity,
                                    tapatalkForum);
                            // Buttons subforum1 to subforum5 map to indexes 0 to 4 of the forum's
                            // sub-subfora. The range check makes a button without a matching entry
                            // do nothing, for example subforum4 on a forum with three entries.
                            switch (v.getId()) {
                                case R.id.subforum1:
                                    if (StringUtils.isIndexInRange(0, tapatalkForum.getSubSubfora())) {
                                        openSubforum(newForum, (Subforum) tapatalkForum
                                                .getSubSubfora().get(0));
                                    }
                                    break;
                                case R.id.subforum2:
                                    if (StringUtils.isIndexInRange(1, tapatalkForum.getSubSubfora())) {
                                        openSubforum(newForum, (Subforum) tapatalkForum
                                                .getSubSubfora().get(1));
                                    }
                                    break;
                                case R.id.subforum3:
                                    if (StringUtils.isIndexInRange(2, tapatalkForum.getSubSubfora())) {
                                        openSubforum(newForum, (Subforum) tapatalkForum
                                                .getSubSubfora().get(2));
                                    }
                                    break;
                                case R.id.subforum4:
                                    if (StringUtils.isIndexInRange(3, tapatalkForum.getSubSubfora())) {
                                        openSubforum(newForum, (Subforum) tapatalkForum
                                                .getSubSubfora().get(3));
                                    }
                                    break;
                                case R.id.subforum5:
                                    if (StringUtils.isIndexInRange(4, tapatalkForum.getSubSubfora())) {
                                        openSubforum(newForum, (Subforum) tapatalkForum
                                                .getSubSubfora().get(4));
                                    }
                                    break;
                                default:
                                    // Any other view in a followed-forum row opens that forum.
                                    newForum.openTapatalkForum(activity);
                                    break;

                            }
                            break;
                        case 2:
                            Object object = adapter.getGroupsGroup().getItems().
                                    get(childPosition);
                            TapatalkForum forum;
                            TapatalkForum originForum;
                            // Items in this group are either a TapatalkForum or a
                            // ChatRoomListBean; each branch below checks which.
                            ChatRoomListBean chatRoomList;

                            switch (v.getId()) {
                                // The follow icon either follows a forum or toggles membership of
                                // a chat room.
                                case R.id.follow_icon:

                                    if (object instanceof TapatalkForum) {
                                        forum = (TapatalkForum) object;
                                        if (forum != null) {
                                            // Tags the forum with the "search" channel before
                                            // following it.
                                            forum.setChannel("search");
                                            ForumFollowHelper followHelper = new ForumFollowHelper
                                                    (activity);

                                            // The tracker labels are "Blog" for site type 3 and
                                            // "Forum" otherwise.
                                            followHelper.setTrackerInfo("Search Results View: " +
                                                            "Follow", forum.getSiteType() == 3 ?
                                                            "Blog" : "Forum",
                                                    forum.getSiteType() == 3 ? "Blog" : "Forum",
                                                    -1);
                                            // bindToLifecycle ties the subscription to the
                                            // activity's lifecycle. An onNext value of true
                                            // redraws the list so the row shows the new follow
                                            // state, and errors are ignored.
                                            followHelper.followForum(forum).compose(activity.bindToLifecycle())

                                                    .subscribe(new Subscriber() {
                                                        @Override
                                                        public void onCompleted() {

                                                        }

                                                        @Override
                                                        public void onError(Throwable e) {

                                                        }

                                                        @Override
                                                        public void onNext(Object o) {
                                                            if ((Boolean) o) {
                                                                adapter.notifyDataSetChanged();
                                                            }

                                                        }
                                                    });

                                        }
                                    } else if (object instanceof ChatRoomListBean) {
                                        chatRoomList = (ChatRoomListBean) object;
                                        if(chatRoomList != null){
                                            // The room's locally stored thread, if any, is fetched
                                            // before membership changes so that its in-room flag
                                            // can be updated afterwards.
                                            BThread thread = DaoCore.fetchEntityWithEntityID(BThread.class, chatRoomList.getRoomId());
                                            Boolean flag = true;
                                            // Toggles membership: a joined room is left and flag
                                            // becomes false; otherwise the room is joined and flag
                                            // stays true.
                                            if(ChatManager.getInstance().isJoinedRoom(chatRoomList.getRoomId())){
                                                flag = false;
                                                ChatRoomActions.leaveRoom(chatRoomList);
                                            }else {
                                                ChatRoomActions.joinRoom(activity,chatRoomList);
                                            }
                                            // A room with no stored thread only changes
                                            // membership; the row is redrawn either way.
                                            if(thread != null){
                                                thread.setInRoom(flag);
                                                DaoCore.updateEntity(thread);
                                            }
                                            adapter.notifyDataSetChanged();
                                        }
                                    }

                                    break;
                                // Uses the same subforum1 to subforum5 mapping as the followed
                                // group, but opens from the list item itself; chat room rows
                                // ignore these views.
                                case R.id.subforum1:
                                    if (object instanceof TapatalkForum) {
                                        if (StringUtils.isIndexInRange(0, ((TapatalkForum) object)
                                                .getSubSubfora())) {
                                            openSubforum(((TapatalkForum) object),
                                                    (Subforum) ((TapatalkForum) object)
                                                            .getSubSubfora().get(0));
                                            break;
                                        }
                                    }
                                    break;
                                case R.id.subforum2:
                                    if (object instanceof TapatalkForum) {
                                        if (StringUtils.isIndexInRange(1, ((TapatalkForum) object)
                                                .getSubSubfora())) {
                                            openSubforum(((TapatalkForum) object),
                                                    (Subforum) ((TapatalkForum) object)
                                                            .getSubSubfora().get(1));
                                        }
                                    }
                                    break;
                                case R.id.subforum3:
                                    if (object instanceof TapatalkForum) {
                                        if (StringUtils.isIndexInRange(2, ((TapatalkForum) object)
                                                .getSubSubfora())) {
                                            openSubforum(((TapatalkForum) object),
                                                    (Subforum) ((TapatalkForum) object)
                                                            .getSubSubfora().get(2));
                                        }
                                    }
                                    break;
                                case R.id.subforum4:
                                    if (object instanceof TapatalkForum) {
                                        if (StringUtils.isIndexInRange(3, ((TapatalkForum) object)
                                                .getSubSubfora())) {
                                            openSubforum(((TapatalkForum) object),
                                                    (Subforum) ((TapatalkForum) object)
                                                            .getSubSubfora().get(3));
                                        }
                                    }
                                    break;
                                case R.id.subforum5:
                                    if (object instanceof TapatalkForum) {
                                        if (StringUtils.isIndexInRange(4, ((TapatalkForum) object)
                                                .getSubSubfora())) {
                                            openSubforum(((TapatalkForum) object),
                                                    (Subforum) ((TapatalkForum) object)
                                                            .getSubSubfora().get(4));
                                        }
                                    }
                                    break;
                                // A tap elsewhere on the row opens the forum or enters the chat
                                // room.
                                default:
                                    if (object instanceof TapatalkForum) {
                                        forum = (TapatalkForum) object;
                                        // The forum opened is the one from getForumFromAccount,
                                        // tagged with the "search" channel; the list item itself
                                        // is left as it is.
                                        originForum = TapatalkForum.getForumFromAccount(activity,
                                                forum);
                                        originForum.setChannel("search");
                                        originForum.openTapatalkForum(activity);
                                    } else if (object instanceof ChatRoomListBean) {
                                        chatRoomList = (ChatRoomListBean) object;
                                        TapatalkTracker.getInstance().trackEvent("search_chat_clicked");
                                        // The room's thread is passed to ChatRoomChatActivity as
                                        // the "bthread" extra, and the activity is started through
                                        // the fragment's own startActivity.
                                        BThread thread = ChatRoomActions.getThread(chatRoomList);
                                        Intent intent = new Intent(activity, ChatRoomChatActivity.class);
                                        intent.putExtra("bthread", thread);
                                        startActivity(intent);
                                        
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
        // Ignored before onActivityCreated creates the adapter. isSearching stays true until
        // results for page 1 arrive.
        if (adapter != null) {

            query = keyword;
            page = 1;
            isSearching = true;
            isDirty = false;
            isFiltered = false;
            adapter.clearAll();
            // Unless the fragment was opened from add-more, a ForumSearchTask runs on its own
            // thread alongside the group search started below; nothing here waits for it.
            if (!fromAddMore) {
                new Thread(new ForumSearchTask(this, keyword)).start();
            }
            // page is reset again just before search, so the request always asks for page 1.
            page = 1;
            search(query);
        }
    }

    @Override
    void setItems(List<String> interests) {
        if (adapter != null) {
            // Receives suggested interests, for example from SuggestionCallback, and shows them in
            // the interest group; they are dropped until the adapter exists.
            adapter.updateInterests(interests);
        }
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The arguments are read here rather than in newInstance, so fromAddMore and addMoreType
        // keep their defaults (false and "all") until this runs, and search depends on
        // addMoreType.
        activity = (BaseActivity) getActivity();
        Bundle arg = getArguments();
        if (arg != null){
            fromAddMore = arg.getBoolean("isfromaddmore",false);
            addMoreType = arg.getString("addmoretype","all");
        }
        // Converts between the RecyclerView's flat positions and SearchAdapter's group and child
        // positions, for the wrapped adapter and for the decoration below.
        final RecyclerViewExpandableItemManager manager = new RecyclerViewExpandableItemManager
                (null);
        layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new SearchAdapter(activity, this, manager);
        RecyclerView.Adapter wrappedAdapter = manager.createWrappedAdapter(adapter);
        recyclerView.setAdapter(wrappedAdapter);
        // Scroll handling is delegated to SearchScrollListener, which is given this fragment.
        recyclerView.addOnScrollListener(new SearchScrollListener(this));
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view,
                                       RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                int flatPosition = parent.getChildAdapterPosition(view);
                int groupPosition = flatPosition != RecyclerView.NO_POSITION ?
                        RecyclerViewExpandableItemManager.getPackedPositionGroup
                                (manager.getExpandablePosition(flatPosition)) : RecyclerView.NO_POSITION;
                int childPosition = RecyclerViewExpandableItemManager.getPackedPositionChild
                        (manager.getExpandablePosition(flatPosition));
                // Adds a 12 dp gap above each child of the groups section except the first; rows
                // elsewhere get no gap.
                outRect.top = 0;
                // space between group results, except above the first one
                switch (adapter.getGroupItemViewType(groupPosition)) {
                    case 2:
                        outRect.top = childPosition > 0 ? DensityUtils.dpToPx(activity, 12.0F) : 0;

                        break;
                    default:
                        break;
                }
            }
        });
        loader =  new SearchResultHandler(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplies the horizontal margin so that the value for the new configuration is used.
        int margin = (int) getResources().getDimension(R.dimen.activity_lone_horizontal_margin);
        recyclerView.setPadding(margin, 0, margin, 0);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable
            Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.layout_recyclerview, container, false);
        // Kept for onActivityCreated, which needs onCreateView to have run first.
        recyclerView = (RecyclerView) v.findViewById(R.id.recyclerview);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adapter != null) {
            // Redraws every row when the fragment resumes, for example after a follow or a room
            // change made on another screen.
            adapter.notifyDataSetChanged();
        }
    }
}
