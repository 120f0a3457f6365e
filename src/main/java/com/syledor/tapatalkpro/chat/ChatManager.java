package com.syledor.tapatalkpro.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.braunster.chatsdk.dao.BMessage;
import com.braunster.chatsdk.dao.BThread;
import com.braunster.chatsdk.dao.BUser;
import com.braunster.chatsdk.dao.BUserConnection;
import com.braunster.chatsdk.dao.BUserConnectionDao;
import com.braunster.chatsdk.dao.core.DaoCore;
import com.syledor.tapatalkpro.bean.UserSession;
import com.syledor.tapatalkpro.chat.plugin.ChatUserStatus;
import com.syledor.tapatalkpro.util.AppPrefs;
import com.syledor.tapatalkpro.util.intentbuilder.OpenForumProfileBuilder;
import com.syledor.tapatalksdnmcharge.activity.R;
import com.syledor.tools.net.NetCallback;
import com.syledor.tools.request.ForumRequestBuilder;
import com.syledor.tools.request.ServiceRequest;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import de.greenrobot.dao.Property;

/**
 * The app's side of the chat: who the signed-in chat user is, the rooms and one-to-one threads it
 * keeps in the chat store (DaoCore), and every call to the chat service (the maker's web service
 * under /api/chat/). The chat user is the signed-in account: its account id is the chat user id.
 * Answers come back on the main thread.
 */
public final class ChatManager {

    /** Thread type of a one-to-one chat; rooms have "room". */
    public static final String TYPE_PRIVATE = "1to1";
    public static final String TYPE_ROOM = "room";
    /** BUserConnection type of a user the signed-in user blocked. */
    public static final int CONNECTION_BLOCKED = 2;
    /** Messages further apart than this get their own time stamp. */
    static final long TIME_GAP_MS = 5 * 60 * 1000L;

    /** The answer of one chat service call: data is the answer's "data" object, or null on failure. */
    public interface ResultListener {
        void onResult(boolean success, JSONObject data, String message);
    }

    /** The rooms of a forum, or null on failure. */
    public interface RoomsListener {
        void onRooms(List<ChatRoomListBean> rooms, String message);
    }

    /** The new messages of a thread (already stored), or null on failure. */
    public interface MessagesListener {
        void onMessages(List<ChatMessage> messages, String message);
    }

    /** The chat session: the signed-in account as chat user. */
    public static final class Session {
        private final BUser user;

        Session(BUser user) {
            this.user = user;
        }

        public BUser getUser() {
            return user;
        }
    }

    private static ChatManager instance;

    /** Sender roles per thread (thread id → user id → 0 member, 1 moderator, 2 admin). */
    private final Map<String, Map<String, Integer>> roles = new HashMap<String, Map<String, Integer>>();

    private ChatManager() {
    }

    public static synchronized ChatManager getInstance() {
        if (instance == null) {
            instance = new ChatManager();
        }
        return instance;
    }

    // ---- the chat user ----

    /** The session of the signed-in account, or null when no account is signed in. */
    public Session getSession() {
        UserSession account = UserSession.getInstance();
        if (!account.isLoggedIn()) {
            return null;
        }
        return new Session(saveUser(String.valueOf(account.getAuid()), account.getUserName(), null));
    }

    /** The chat user of the signed-in account, or null. */
    public BUser getCurrentUser() {
        Session session = getSession();
        return session == null ? null : session.getUser();
    }

    /** Whether the account id is the signed-in account's. */
    public boolean isCurrentUser(String auId) {
        UserSession account = UserSession.getInstance();
        return auId != null && account.isLoggedIn() && auId.equals(String.valueOf(account.getAuid()));
    }

    /** Stores (or refreshes) a chat user; a null avatar keeps the one stored. */
    static BUser saveUser(String id, String name, String avatar) {
        BUser user = DaoCore.fetchEntityWithEntityID(BUser.class, id);
        if (user == null) {
            user = new BUser();
            user.setEntityID(id);
            user.setName(name);
            user.setAvatarURL(avatar);
            return DaoCore.createEntity(user);
        }
        if (name != null && name.length() > 0) {
            user.setName(name);
        }
        if (avatar != null) {
            user.setAvatarURL(avatar);
        }
        return DaoCore.updateEntity(user);
    }

    // ---- rooms and threads kept in the store ----

    /** Whether the signed-in user is a member of the room, as last heard from the chat service. */
    public boolean isJoinedRoom(String roomId) {
        BThread thread = DaoCore.fetchEntityWithEntityID(BThread.class, roomId);
        return thread != null && Boolean.TRUE.equals(thread.getInRoom());
    }

    /** The id of the forum's own chat room, once the room was loaded (ChatLoginAction); else null. */
    public String getForumThreadId(int forumId) {
        return forumId == 0 ? null : PreferenceManager.getDefaultSharedPreferences(appContext())
                .getString(forumRoomKey(forumId), null);
    }

    static String forumRoomKey(int forumId) {
        return "chat_forum_room_" + forumId;
    }

    /** Stores the room as a thread, with the membership the chat service reported. */
    public BThread saveRoom(ChatRoomListBean room) {
        BThread thread = DaoCore.fetchEntityWithEntityID(BThread.class, room.getRoomId());
        if (thread == null) {
            thread = new BThread();
            thread.setEntityID(room.getRoomId());
            thread.setCreationDate(new Date());
        }
        thread.setName(room.getRoomName());
        thread.setType(TYPE_ROOM);
        thread.setInRoom(room.isJoined());
        return DaoCore.updateEntity(thread);
    }

    /**
     * Drops a thread and its messages from the store. With leave, the signed-in user also leaves
     * the room at the chat service.
     */
    public void removeThread(BThread thread, boolean leave) {
        if (thread == null) {
            return;
        }
        if (leave && TYPE_ROOM.equals(thread.getType())) {
            call("room/leave", "&room_id=" + Uri.encode(thread.getEntityID()), null);
        }
        for (BMessage message : thread.getMessages()) {
            DaoCore.deleteEntity(message);
        }
        BThread stored = DaoCore.fetchEntityWithEntityID(BThread.class, thread.getEntityID());
        DaoCore.deleteEntity(stored != null ? stored : thread);
        roles.remove(thread.getEntityID());
    }

    /** The names of the users the signed-in user has one-to-one chats with. */
    public List<String> getPmNames() {
        List<String> names = new ArrayList<String>();
        BUser me = getCurrentUser();
        for (BThread thread : DaoCore.fetchEntitiesWithProperties(BThread.class, new Property[0])) {
            if (!TYPE_PRIVATE.equals(thread.getType())) {
                continue;
            }
            for (BUser user : thread.getUsers()) {
                if ((me == null || !me.getEntityID().equals(user.getEntityID())) && user.getName() != null
                        && !names.contains(user.getName())) {
                    names.add(user.getName());
                }
            }
        }
        return names;
    }

    /** Whether two messages (times in ms; 0 for none) are far enough apart to show the time again. */
    public boolean needShowTimeBetween(long time, long otherTime) {
        return otherTime == 0L || Math.abs(time - otherTime) > TIME_GAP_MS;
    }

    // ---- the chat service ----

    /** The rooms of a forum, with the signed-in user's membership and unread counts; each is stored. */
    public void loadRooms(int forumId, String forumName, final RoomsListener listener) {
        call("rooms", "&fid=" + forumId + "&forum_name=" + Uri.encode(forumName == null ? "" : forumName), new ResultListener() {
            @Override
            public void onResult(boolean success, JSONObject data, String message) {
                if (!success) {
                    listener.onRooms(null, message);
                    return;
                }
                List<ChatRoomListBean> rooms = new ArrayList<ChatRoomListBean>();
                JSONArray list = data.optJSONArray("rooms");
                for (int i = 0; list != null && i < list.length(); i++) {
                    ChatRoomListBean room = ChatRoomListBean.fromJson(list.optJSONObject(i));
                    if (room != null) {
                        saveRoom(room);
                        rooms.add(room);
                    }
                }
                listener.onRooms(rooms, message);
            }
        });
    }

    /** Joins the room; the stored thread records the membership on success. */
    public void joinRoom(final ChatRoomListBean room, final ResultListener listener) {
        call("room/join", "&room_id=" + Uri.encode(room.getRoomId()), new ResultListener() {
            @Override
            public void onResult(boolean success, JSONObject data, String message) {
                if (success) {
                    room.setJoined(true);
                    saveRoom(room);
                }
                if (listener != null) {
                    listener.onResult(success, data, message);
                }
            }
        });
    }

    /** Leaves the room; the stored thread records it on success. */
    public void leaveRoom(final ChatRoomListBean room, final ResultListener listener) {
        call("room/leave", "&room_id=" + Uri.encode(room.getRoomId()), new ResultListener() {
            @Override
            public void onResult(boolean success, JSONObject data, String message) {
                if (success) {
                    room.setJoined(false);
                    saveRoom(room);
                }
                if (listener != null) {
                    listener.onResult(success, data, message);
                }
            }
        });
    }

    /**
     * Fetches the thread's messages newer than the newest stored one, stores them (with their
     * senders) and hands back every stored message of the thread as rows, oldest first. Reading
     * them marks them read at the chat service.
     */
    public void loadMessages(final BThread thread, final MessagesListener listener) {
        List<BMessage> stored = thread.getMessages();
        String after = stored.isEmpty() ? "0" : stored.get(stored.size() - 1).getEntityID();
        call("messages", "&room_id=" + Uri.encode(thread.getEntityID()) + "&after=" + Uri.encode(after), new ResultListener() {
            @Override
            public void onResult(boolean success, JSONObject data, String message) {
                if (!success) {
                    listener.onMessages(null, message);
                    return;
                }
                JSONArray list = data.optJSONArray("messages");
                for (int i = 0; list != null && i < list.length(); i++) {
                    storeMessage(thread, list.optJSONObject(i));
                }
                JSONArray members = data.optJSONArray("members");
                if (members != null) {
                    BThread current = DaoCore.fetchEntityWithEntityID(BThread.class, thread.getEntityID());
                    if (current != null) {
                        for (int i = 0; i < members.length(); i++) {
                            JSONObject member = members.optJSONObject(i);
                            if (member != null) {
                                current.addUser(saveUser(member.optString("au_id"), member.optString("username"), null));
                            }
                        }
                        DaoCore.updateEntity(current);
                    }
                }
                listener.onMessages(getMessages(thread), message);
            }
        });
    }

    /** Every stored message of the thread as rows, oldest first. */
    public List<ChatMessage> getMessages(BThread thread) {
        List<ChatMessage> rows = new ArrayList<ChatMessage>();
        String me = String.valueOf(UserSession.getInstance().getAuid());
        Map<String, Integer> threadRoles = roles.get(thread.getEntityID());
        for (BMessage message : thread.getMessages()) {
            BUser sender = message.getSender();
            Integer role = threadRoles == null || sender == null ? null : threadRoles.get(sender.getEntityID());
            rows.add(ChatMessage.from(message, me, role == null ? 0 : role.intValue()));
        }
        return rows;
    }

    private void storeMessage(BThread thread, JSONObject json) {
        if (json == null || DaoCore.fetchEntityWithEntityID(BMessage.class, json.optString("id")) != null) {
            return;
        }
        String senderId = json.optString("sender_id");
        BMessage message = new BMessage();
        message.setEntityID(json.optString("id"));
        message.setThread(thread);
        message.setSender(saveUser(senderId, json.optString("sender_name"), json.optString("avatar", null)));
        message.setText(json.optString("text"));
        message.setType(json.optInt("type", ChatMessage.STORED_TEXT));
        message.setDate(new Date(json.optLong("time")));
        DaoCore.createEntity(message);
        Map<String, Integer> threadRoles = roles.get(thread.getEntityID());
        if (threadRoles == null) {
            threadRoles = new HashMap<String, Integer>();
            roles.put(thread.getEntityID(), threadRoles);
        }
        threadRoles.put(senderId, json.optInt("role", 0));
    }

    /** Sends a text message to the thread (a room the user joined, or a one-to-one chat). */
    public void sendMessage(BThread thread, String text, final ResultListener listener) {
        Map<String, String> form = new LinkedHashMap<String, String>();
        form.put("room_id", thread.getEntityID());
        form.put("text", text);
        form.put("type", String.valueOf(ChatMessage.STORED_TEXT));
        post("send", form, listener);
    }

    /**
     * Opens a one-to-one chat with the user: the chat service gives the thread both share, which
     * is stored and opened in the chat screen. Needs a signed-in account and a target with one.
     */
    public void startChat(final Activity activity, final TapaTalkToChatBean chat) {
        if (getSession() == null) {
            Toast.makeText(activity, R.string.chat_sign_in_first, Toast.LENGTH_SHORT).show();
            return;
        }
        String target = chat.getTargetAuId();
        if (target == null || target.length() == 0 || "0".equals(target) || isCurrentUser(target)) {
            Toast.makeText(activity, R.string.profiles_follow_chat_not_support_content, Toast.LENGTH_SHORT).show();
            return;
        }
        saveUser(target, chat.getShownName(), chat.getAvatarUrl());
        call("private", "&target_au_id=" + Uri.encode(target) + "&target_name=" + Uri.encode(chat.getShownName() == null ? "" : chat.getShownName()),
                new ResultListener() {
                    @Override
                    public void onResult(boolean success, JSONObject data, String message) {
                        JSONObject room = success ? data.optJSONObject("room") : null;
                        if (room == null) {
                            Toast.makeText(activity, message.length() > 0 ? message : activity.getString(R.string.network_error),
                                    Toast.LENGTH_SHORT).show();
                            return;
                        }
                        BThread thread = DaoCore.fetchEntityWithEntityID(BThread.class, room.optString("room_id"));
                        if (thread == null) {
                            thread = new BThread();
                            thread.setEntityID(room.optString("room_id"));
                            thread.setCreationDate(new Date());
                        }
                        thread.setName(chat.getShownName());
                        thread.setType(TYPE_PRIVATE);
                        thread.setInRoom(true);
                        thread.addUser(getCurrentUser());
                        thread.addUser(DaoCore.fetchEntityWithEntityID(BUser.class, chat.getTargetAuId()));
                        thread = DaoCore.updateEntity(thread);
                        Intent intent = new Intent(activity, ChatRoomChatActivity.class);
                        intent.putExtra("bthread", thread);
                        activity.startActivity(intent);
                    }
                });
    }

    /** Opens the account profile of a chat user. */
    public void openUserProfile(Context context, String userId, String userName, String avatarUrl) {
        new OpenForumProfileBuilder(context, null).setTapatalkProfile(true).setUserId(userId)
                .setUserName(userName).setAvatarUrl(avatarUrl).setOwnProfile(isCurrentUser(userId)).open();
    }

    // ---- blocked users ----

    /** Blocks (or unblocks) a user for chat: kept at the chat service and as a connection in the store. */
    public void setBlocked(final String auId, final String name, final boolean blocked, final ResultListener listener) {
        call(blocked ? "block" : "unblock", "&target_au_id=" + Uri.encode(auId) + "&target_name=" + Uri.encode(name == null ? "" : name),
                new ResultListener() {
                    @Override
                    public void onResult(boolean success, JSONObject data, String message) {
                        if (success) {
                            storeBlocked(auId, name, blocked);
                        }
                        if (listener != null) {
                            listener.onResult(success, data, message);
                        }
                    }
                });
    }

    /** The users the signed-in user blocked, from the chat service; the store is brought in line. */
    public void loadBlocked(final ResultListener listener) {
        call("blocks", "", new ResultListener() {
            @Override
            public void onResult(boolean success, JSONObject data, String message) {
                if (success) {
                    BUser me = getCurrentUser();
                    if (me != null) {
                        for (BUserConnection old : DaoCore.fetchEntitiesWithProperties(BUserConnection.class,
                                new Property[]{BUserConnectionDao.Properties.OwnerId, BUserConnectionDao.Properties.Type},
                                me.getId(), CONNECTION_BLOCKED)) {
                            DaoCore.deleteEntity(old);
                        }
                    }
                    JSONArray users = data.optJSONArray("users");
                    for (int i = 0; users != null && i < users.length(); i++) {
                        JSONObject user = users.optJSONObject(i);
                        if (user != null) {
                            storeBlocked(user.optString("au_id"), user.optString("username"), true);
                        }
                    }
                }
                listener.onResult(success, data, message);
            }
        });
    }

    private void storeBlocked(String auId, String name, boolean blocked) {
        BUser me = getCurrentUser();
        if (me == null) {
            return;
        }
        saveUser(auId, name, null);
        BUserConnection connection = DaoCore.fetchEntityWithProperties(BUserConnection.class,
                new Property[]{BUserConnectionDao.Properties.OwnerId, BUserConnectionDao.Properties.EntityID,
                        BUserConnectionDao.Properties.Type}, me.getId(), auId, CONNECTION_BLOCKED);
        if (blocked && connection == null) {
            connection = new BUserConnection();
            connection.setOwnerId(me.getId());
            connection.setEntityID(auId);
            connection.setType(CONNECTION_BLOCKED);
            DaoCore.createEntity(connection);
        } else if (!blocked && connection != null) {
            DaoCore.deleteEntity(connection);
        }
    }

    /** Remembers how the signed-in user shows in the forum's chat (online while a chat screen is open). */
    public void setUserStatus(int forumId, ChatUserStatus status) {
        AppPrefs.setChatUserStatus(appContext(), forumId, status);
    }

    // ---- requests ----

    static Context appContext() {
        return com.syledor.tapatalkpro.TapatalkApp.getInstance().getApplicationContext();
    }

    /** The chat service URL of an operation, with the session and the chat user's name. */
    static String url(String operation, String query) {
        return ForumRequestBuilder.build(appContext(), ForumRequestBuilder.DEFAULT_BASE_URL + "/api/chat/" + operation)
                + "&username=" + Uri.encode(UserSession.getInstance().getUserName()) + query;
    }

    void call(String operation, String query, ResultListener listener) {
        ServiceRequest.get(url(operation, query), answer(listener));
    }

    void post(String operation, Map<String, String> form, ResultListener listener) {
        ServiceRequest.send(url(operation, ""), form, answer(listener));
    }

    private static NetCallback answer(final ResultListener listener) {
        return new NetCallback() {
            @Override
            public void onResponse(Object obj) {
                if (listener == null) {
                    return;
                }
                if (!(obj instanceof JSONObject)) {
                    listener.onResult(false, null, appContext().getString(R.string.network_error));
                    return;
                }
                JSONObject json = (JSONObject) obj;
                boolean ok = json.optBoolean("result", false);
                JSONObject data = json.optJSONObject("data");
                listener.onResult(ok, ok ? (data == null ? new JSONObject() : data) : null, json.optString("result_text", ""));
            }
        };
    }
}
