package com.syledor.tapatalkpro.chat;

import com.syledor.tapatalkpro.bean.ForumItem;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * One chat room as the chat service lists it: its id, name, the forum it belongs to, whether it is
 * private, how many members it has, whether the signed-in user is one of them and how many of its
 * messages that user has not read yet. It is also an entry of the user's ordered list of items
 * (public-profile settings list rooms beside forums).
 */
public class ChatRoomListBean implements ForumItem, Serializable {

    private static final long serialVersionUID = 1L;

    private String roomId;
    private String roomName;
    private String description;
    private int forumId;
    private int isPrivate;
    private int memberCount;
    private boolean joined;
    private int unReadCount;
    private int listOrder;

    /** Reads a room as the chat service answers it: {room_id, name, description, fid, private, members, joined, unread}. */
    public static ChatRoomListBean fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        ChatRoomListBean bean = new ChatRoomListBean();
        bean.roomId = json.optString("room_id", "");
        bean.roomName = json.optString("name", "");
        bean.description = json.optString("description", "");
        bean.forumId = json.optInt("fid", 0);
        bean.isPrivate = json.optInt("private", 0);
        bean.memberCount = json.optInt("members", 0);
        bean.joined = json.optBoolean("joined", false);
        bean.unReadCount = json.optInt("unread", 0);
        return bean;
    }

    public String getRoomId() {
        return roomId;
    }

    public String getRoomName() {
        return roomName;
    }

    public String getDescription() {
        return description;
    }

    public int getForumId() {
        return forumId;
    }

    /** 1 when the room is private (hidden from the user's public profile by default), else 0. */
    public int isprivate() {
        return isPrivate;
    }

    public int getMemberCount() {
        return memberCount;
    }

    public boolean isJoined() {
        return joined;
    }

    public void setJoined(boolean joined) {
        this.joined = joined;
    }

    public int getUnReadCount() {
        return unReadCount;
    }

    public void setUnReadCount(int unReadCount) {
        this.unReadCount = unReadCount;
    }

    @Override
    public int getListOrder() {
        return listOrder;
    }

    @Override
    public void setListOrder(int listOrder) {
        this.listOrder = listOrder;
    }

    @Override
    public String getOrderKey() {
        return "chatroom|" + roomId;
    }
}
