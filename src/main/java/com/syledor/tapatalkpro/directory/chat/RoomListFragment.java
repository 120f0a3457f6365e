/*
 * Shows a forum's chat rooms in a list built entirely in code, and reloads it from
 * ChatManager.loadRooms each time the fragment resumes. The rooms list is shared between the
 * fragment and RoomAdapter: refresh replaces its contents and then notifies the adapter, while row
 * taps and the join/leave buttons read it by position. Joining or leaving goes through
 * toggleMembership, whose callback reloads the whole list so labels and unread counts follow the
 * server's answer. Callbacks check getActivity() first because they may arrive after the fragment
 * has left its activity.
 */
package com.syledor.tapatalkpro.directory.chat;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.syledor.tapatalkpro.chat.ChatManager;
import com.syledor.tapatalkpro.chat.ChatRoomChatActivity;
import com.syledor.tapatalkpro.chat.ChatRoomListBean;
import com.syledor.tapatalkpro.chatroom.ChatRoomActions;
import com.syledor.tapatalkpro.directory.search.SearchFollowUserActivity;
import com.syledor.tapatalkpro.util.AppPrefs;
import com.syledor.tapatalksdnmcharge.activity.R;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The chat rooms of one forum (argument "fid", and "forum_name"): name, description, members and
 * the user's unread count, with a button to join or leave. A tap opens the room; the button on
 * top opens the contact picker (SearchFollowUserActivity) to chat with or message someone. The list is
 * fetched from the chat service whenever the page is shown; the unread total, the forum and the
 * time of the fetch are kept in preferences (AppPrefs.roomList*).
 */
public class RoomListFragment extends Fragment {

    /**
     * Changed only in refresh's callback; the adapter and the item click index into it directly,
     * so every change must be followed by notifyDataSetChanged.
     */
    final List<ChatRoomListBean> rooms = new ArrayList<ChatRoomListBean>();
    BaseAdapter adapter;
    TextView emptyView;
    int forumId;
    String forumName;

    public static RoomListFragment newInstance(int forumId, String forumName) {
        RoomListFragment fragment = new RoomListFragment();
        Bundle args = new Bundle();
        args.putInt("fid", forumId);
        args.putString("forum_name", forumName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        forumId = args == null ? 0 : args.getInt("fid");
        forumName = args == null ? "" : args.getString("forum_name", "");
        LinearLayout page = new LinearLayout(inflater.getContext());
        page.setOrientation(LinearLayout.VERTICAL);
        Button chatWith = new Button(inflater.getContext());
        chatWith.setText(R.string.chat_with_someone);
        chatWith.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), SearchFollowUserActivity.class));
            }
        });
        page.addView(chatWith);
        emptyView = new TextView(inflater.getContext());
        // 16dp turned into pixels by the screen density, e.g. 16 × 2.0 = 32 px.
        int pad = (int) (16 * inflater.getContext().getResources().getDisplayMetrics().density);
        emptyView.setPadding(pad, pad, pad, pad);
        emptyView.setText(R.string.loading);
        page.addView(emptyView);
        ListView list = new ListView(inflater.getContext());
        // Height 0 with weight 1 makes the list take whatever space the button and the status text
        // leave.
        page.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        adapter = new RoomAdapter();
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openRoom(rooms.get(position));
            }
        });
        return page;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume means coming back from a room or the contact picker shows
        // fresh unread counts and membership.
        refresh();
    }

    void openRoom(ChatRoomListBean room) {
        // The unread count is cleared locally before opening so the row drops it at once; the next
        // refresh replaces it with the server's value.
        room.setUnReadCount(0);
        adapter.notifyDataSetChanged();
        Intent intent = new Intent(getActivity(), ChatRoomChatActivity.class);
        // getThread stores the room as a thread first when it isn't stored yet, so a room never
        // opened before still gets a thread.
        intent.putExtra("bthread", ChatRoomActions.getThread(room));
        startActivity(intent);
    }

    public void refresh() {
        // Skips calls made before onCreateView has built the adapter or after the fragment has
        // left its activity.
        if (getActivity() == null || adapter == null) {
            return;
        }
        ChatManager.getInstance().loadRooms(forumId, forumName, new ChatManager.RoomsListener() {
            @Override
            public void onRooms(List<ChatRoomListBean> loaded, String message) {
                if (getActivity() == null || emptyView == null) {
                    return;
                }
                // A null list means the fetch failed: the previous rooms stay on screen and the
                // message, or the generic network error when it is empty, is shown above them.
                if (loaded == null) {
                    emptyView.setText(message.length() > 0 ? message : getString(R.string.network_error));
                    emptyView.setVisibility(View.VISIBLE);
                    return;
                }
                rooms.clear();
                rooms.addAll(loaded);
                // Only joined rooms count toward the stored total, e.g. joined rooms with 2 and 3
                // unread plus an unjoined one with 5 give 5.
                int unread = 0;
                for (ChatRoomListBean room : loaded) {
                    unread += room.isJoined() ? room.getUnReadCount() : 0;
                }
                // The total is stored together with the forum it belongs to and the time it was
                // fetched.
                AppPrefs.getDefaultPrefs(getActivity()).edit()
                        .putInt(AppPrefs.roomListUnreadCount, unread)
                        .putInt(AppPrefs.roomListFid, forumId)
                        .putLong(AppPrefs.roomListLastFetchTime, System.currentTimeMillis())
                        .apply();
                emptyView.setText(R.string.chat_rooms_empty);
                // The status text doubles as the empty-list message and is hidden once there are
                // rooms.
                emptyView.setVisibility(rooms.isEmpty() ? View.VISIBLE : View.GONE);
                adapter.notifyDataSetChanged();
            }
        });
    }

    void toggleMembership(final ChatRoomListBean room) {
        ChatManager.ResultListener done = new ChatManager.ResultListener() {
            @Override
            public void onResult(boolean success, JSONObject data, String message) {
                if (getActivity() == null) {
                    return;
                }
                if (!success) {
                    Toast.makeText(getActivity(), message.length() > 0 ? message : getString(R.string.network_error),
                            Toast.LENGTH_SHORT).show();
                }
                // Reloads whether or not the call succeeded, so after any attempt the row shows
                // the membership the server reports.
                refresh();
            }
        };
        // Leaving needs no session check; joining without a session only shows a toast and calls
        // nothing, so no refresh follows.
        if (room.isJoined()) {
            ChatManager.getInstance().leaveRoom(room, done);
        } else if (ChatManager.getInstance().getSession() == null) {
            Toast.makeText(getActivity(), R.string.chat_sign_in_first, Toast.LENGTH_SHORT).show();
        } else {
            ChatManager.getInstance().joinRoom(room, done);
        }
    }

    final class RoomAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return rooms.size();
        }

        @Override
        public Object getItem(int position) {
            return rooms.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            if (view == null) {
                LinearLayout row = new LinearLayout(parent.getContext());
                row.setOrientation(LinearLayout.HORIZONTAL);
                int pad = (int) (12 * parent.getContext().getResources().getDisplayMetrics().density);
                row.setPadding(pad, pad, pad, pad);
                LinearLayout texts = new LinearLayout(parent.getContext());
                texts.setOrientation(LinearLayout.VERTICAL);
                texts.addView(new TextView(parent.getContext()));
                texts.addView(new TextView(parent.getContext()));
                row.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
                Button button = new Button(parent.getContext());
                // The button must not take focus and the row blocks focus to its children;
                // otherwise the ListView stops delivering item clicks for the row.
                button.setFocusable(false);
                row.addView(button);
                row.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                view = row;
            }
            final ChatRoomListBean room = rooms.get(position);
            // Recycled rows are read back by child index, so these indexes must match the layout
            // built above: the texts at 0 (name, then detail) and the button at 1.
            LinearLayout texts = (LinearLayout) ((LinearLayout) view).getChildAt(0);
            TextView name = (TextView) texts.getChildAt(0);
            TextView detail = (TextView) texts.getChildAt(1);
            Button button = (Button) ((LinearLayout) view).getChildAt(1);
            // The unread count is appended only for joined rooms with unread messages, e.g.
            // "General (4)".
            name.setText(room.isJoined() && room.getUnReadCount() > 0
                    ? room.getRoomName() + " (" + room.getUnReadCount() + ")" : room.getRoomName());
            String members = getString(R.string.chat_members, room.getMemberCount());
            // A non-empty description is joined to the member line with a middle dot; an empty one
            // shows the member line alone.
            detail.setText(room.getDescription().length() > 0 ? room.getDescription() + " · " + members : members);
            button.setText(room.isJoined() ? R.string.chat_leave_room : R.string.chat_join_room);
            // A new listener is set on every bind so a recycled button acts on the room now shown
            // in its row.
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleMembership(room);
                }
            });
            return view;
        }
    }
}
