package com.syledor.tapatalkpro.chat;

import android.app.Activity;
import android.preference.PreferenceManager;

import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.chat.plugin.ChatUserStatus;

import org.json.JSONObject;

/**
 * Brings the signed-in user into a forum's group chat: asks the chat service for the forum's own
 * room (created there on first use), stores it as a thread, remembers it as the forum's room and
 * hands it back with the user's unread count. Nothing is reported once the activity is finishing.
 */
public class ChatLoginAction {

    /** The forum's room, or onError when the chat service gave none. */
    public interface ChatRoomListener {
        void onError();

        void onSuccess(ChatRoomListBean chatRoomBean);
    }

    private final Activity activity;
    private final ForumStatus forumStatus;

    public ChatLoginAction(Activity activity, ForumStatus forumStatus) {
        this.activity = activity;
        this.forumStatus = forumStatus;
    }

    public void getRoomInfo(final ChatRoomListener listener) {
        final int forumId = forumStatus.getId() == null ? 0 : forumStatus.getId().intValue();
        String forumName = forumStatus.tapatalkForum == null ? "" : forumStatus.tapatalkForum.getName();
        ChatManager.getInstance().call("room/info", "&fid=" + forumId + "&forum_name="
                + android.net.Uri.encode(forumName == null ? "" : forumName), new ChatManager.ResultListener() {
            @Override
            public void onResult(boolean success, JSONObject data, String message) {
                if (activity.isFinishing()) {
                    return;
                }
                ChatRoomListBean room = success ? ChatRoomListBean.fromJson(data.optJSONObject("room")) : null;
                if (room == null || room.getRoomId().length() == 0) {
                    listener.onError();
                    return;
                }
                ChatManager.getInstance().saveRoom(room);
                PreferenceManager.getDefaultSharedPreferences(activity).edit()
                        .putString(ChatManager.forumRoomKey(forumId), room.getRoomId()).apply();
                if (ChatManager.getInstance().getSession() != null) {
                    ChatManager.getInstance().setUserStatus(forumId, ChatUserStatus.ONLINE);
                }
                listener.onSuccess(room);
            }
        });
    }
}
