package com.syledor.tapatalkpro.chat;

import com.braunster.chatsdk.dao.BMessage;
import com.braunster.chatsdk.dao.BUser;

import java.io.Serializable;

/**
 * One chat message as a row shows it. The row kind is the type: 0 text sent by the signed-in user,
 * 1 text received, 2 image sent, 3 image received, 6 a notice of the room (someone joined or left).
 * For images the content is the image URL. Times are in milliseconds.
 */
public class ChatMessage implements Serializable {

    private static final long serialVersionUID = 1L;

    /** BMessage types as the chat service stores them. */
    public static final int STORED_TEXT = 0;
    public static final int STORED_IMAGE = 1;
    public static final int STORED_NOTICE = 2;

    private String messageId;
    private int type;
    private String content;
    private String userId;
    private String userName;
    private String avatarUrl;
    private int userRole;
    private long time;
    private boolean failed;

    /**
     * The row for a stored message, seen by the user with the given account id. role is the
     * sender's role in the room: 0 member, 1 moderator, 2 admin.
     */
    public static ChatMessage from(BMessage message, String currentAuId, int role) {
        ChatMessage chat = new ChatMessage();
        chat.messageId = message.getEntityID();
        BUser sender = message.getSender();
        chat.userId = sender == null ? "" : sender.getEntityID();
        chat.userName = sender == null ? "" : sender.getName();
        chat.avatarUrl = sender == null ? null : sender.getAvatarURL();
        chat.content = message.getText();
        chat.time = message.getDate() == null ? 0L : message.getDate().getTime();
        chat.userRole = role;
        int stored = message.getType() == null ? STORED_TEXT : message.getType().intValue();
        boolean mine = chat.userId != null && chat.userId.equals(currentAuId);
        if (stored == STORED_NOTICE) {
            chat.type = 6;
        } else if (stored == STORED_IMAGE) {
            chat.type = mine ? 2 : 3;
        } else {
            chat.type = mine ? 0 : 1;
        }
        return chat;
    }

    public String getMessageId() {
        return messageId;
    }

    public int getType() {
        return type;
    }

    public String getContent() {
        return content;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    /** 0 member, 1 moderator, anything else admin. */
    public int getUserRole() {
        return userRole;
    }

    public long getTime() {
        return time;
    }

    /** A message of the user's own that the chat service did not take. */
    public boolean isFailed() {
        return failed;
    }

    public void setFailed(boolean failed) {
        this.failed = failed;
    }
}
