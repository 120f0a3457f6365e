package com.syledor.tapatalkpro.chatroom;

import android.app.Activity;
import android.widget.Toast;

import com.braunster.chatsdk.dao.BThread;
import com.braunster.chatsdk.dao.core.DaoCore;
import com.syledor.tapatalkpro.chat.ChatManager;
import com.syledor.tapatalkpro.chat.ChatRoomListBean;
import com.syledor.tapatalksdnmcharge.activity.R;

import org.json.JSONObject;

/**
 * Room actions offered on room cards: join, leave, and the room's thread for opening it.
 */
public final class ChatRoomActions {

    private ChatRoomActions() {
    }

    /** Joins the room for the signed-in user; a refusal is shown as a toast. */
    public static void joinRoom(final Activity activity, ChatRoomListBean room) {
        if (ChatManager.getInstance().getSession() == null) {
            Toast.makeText(activity, R.string.chat_sign_in_first, Toast.LENGTH_SHORT).show();
            return;
        }
        ChatManager.getInstance().joinRoom(room, new ChatManager.ResultListener() {
            @Override
            public void onResult(boolean success, JSONObject data, String message) {
                if (!success && !activity.isFinishing()) {
                    Toast.makeText(activity, message.length() > 0 ? message : activity.getString(R.string.network_error),
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /** Leaves the room. */
    public static void leaveRoom(ChatRoomListBean room) {
        ChatManager.getInstance().leaveRoom(room, null);
    }

    /** The room's stored thread; a room not stored yet is stored first. */
    public static BThread getThread(ChatRoomListBean room) {
        BThread thread = DaoCore.fetchEntityWithEntityID(BThread.class, room.getRoomId());
        return thread != null ? thread : ChatManager.getInstance().saveRoom(room);
    }
}
