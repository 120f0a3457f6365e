/*
 * Stand-in for the chat SDK's BUser (com.braunster.chatsdk, not served): a chat user, known by
 * the chat service's entity id, with a display name and an avatar.
 */
package com.braunster.chatsdk.dao;

import com.braunster.chatsdk.dao.core.Entity;

public class BUser extends Entity {
    private static final long serialVersionUID = 1L;

    private String name;
    private String avatarURL;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatarURL() {
        return avatarURL;
    }

    public void setAvatarURL(String avatarURL) {
        this.avatarURL = avatarURL;
    }
}
