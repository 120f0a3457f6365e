package com.syledor.tapatalkpro.chat;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.syledor.tapatalkpro.activity.directory.ics.ForumTab;
import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.TapatalkForum;
import com.syledor.tapatalkpro.data.ForumLoader;
import com.syledor.tapatalkpro.directory.chat.RoomListFragment;
import com.syledor.tapatalkpro.forum.conversation.ForumStatusCache;

/**
 * The forum home's chat tab (1091): the forum's chat rooms (RoomListFragment) in the home pager.
 * The list is fetched again each time the tab is shown.
 */
public class ChatRoomTabFactory extends ForumTab {

    private static final int CONTAINER_ID = 0x0c4a7001;
    private RoomListFragment roomList;

    /**
     * @param forumId  the forum whose rooms are listed
     * @param inForumHome true when shown as a page of the forum home (the rooms then reload when the
     *                 page becomes visible)
     */
    public static ChatRoomTabFactory newInstance(Integer forumId, boolean inForumHome) {
        ChatRoomTabFactory tab = new ChatRoomTabFactory();
        Bundle args = new Bundle();
        args.putInt("fid", forumId == null ? 0 : forumId.intValue());
        args.putBoolean("in_forum_home", inForumHome);
        tab.setArguments(args);
        tab.setTabId(1091);
        return tab;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout frame = new FrameLayout(inflater.getContext());
        frame.setId(CONTAINER_ID);
        return frame;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        roomList = (RoomListFragment) getChildFragmentManager().findFragmentById(CONTAINER_ID);
        if (roomList == null) {
            int forumId = getArguments() == null ? 0 : getArguments().getInt("fid");
            ForumStatus status = forumId == 0 ? null : ForumStatusCache.getInstance().getStatus(forumId);
            TapatalkForum forum = status != null && status.tapatalkForum != null ? status.tapatalkForum
                    : forumId == 0 ? null : new ForumLoader().getForumById(getActivity(), forumId);
            roomList = RoomListFragment.newInstance(forumId, forum == null ? "" : forum.getName());
            getChildFragmentManager().beginTransaction().replace(CONTAINER_ID, roomList).commitAllowingStateLoss();
        }
    }

    @Override
    public void onVisibilityUpdate(boolean visible) {
        if (visible && roomList != null && getArguments() != null && getArguments().getBoolean("in_forum_home")) {
            roomList.refresh();
        }
    }
}
