/*
 * Stand-in for the chat SDK's BThread (com.braunster.chatsdk, not served): one chat room or
 * one-to-one conversation, with its members and, through the store, its messages. It travels as
 * an Intent extra and inside cached notifications, so it is Serializable.
 */
package com.braunster.chatsdk.dao;

import com.braunster.chatsdk.dao.core.DaoCore;
import com.braunster.chatsdk.dao.core.Entity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class BThread extends Entity {
    private static final long serialVersionUID = 1L;

    private String name;
    /** "1to1" for a private conversation, otherwise a room. */
    private String type;
    private Boolean inRoom;
    private Date creationDate;
    private final ArrayList<String> userIds = new ArrayList<String>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Boolean getInRoom() {
        return inRoom;
    }

    public void setInRoom(Boolean inRoom) {
        this.inRoom = inRoom;
    }

    public Date getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(Date creationDate) {
        this.creationDate = creationDate;
    }

    /** Adds a member once; returns false when the user was already one. */
    public boolean addUser(BUser user) {
        if (userIds.contains(user.getEntityID())) {
            return false;
        }
        return userIds.add(user.getEntityID());
    }

    public boolean removeUser(BUser user) {
        return userIds.remove(user.getEntityID());
    }

    public boolean hasUser(BUser user) {
        return userIds.contains(user.getEntityID());
    }

    /** The members known to the store, in the order they joined. */
    public List<BUser> getUsers() {
        List<BUser> users = new ArrayList<BUser>();
        for (String id : userIds) {
            BUser user = DaoCore.fetchEntityWithEntityID(BUser.class, id);
            if (user != null) {
                users.add(user);
            }
        }
        return users;
    }

    /** The stored messages of this thread, oldest first. */
    public List<BMessage> getMessages() {
        List<BMessage> messages = DaoCore.fetchEntitiesWithProperties(BMessage.class,
                new de.greenrobot.dao.Property[]{BMessage.THREAD_ID}, getEntityID());
        Collections.sort(messages, new Comparator<BMessage>() {
            @Override
            public int compare(BMessage a, BMessage b) {
                long ta = a.getDate() == null ? 0 : a.getDate().getTime();
                long tb = b.getDate() == null ? 0 : b.getDate().getTime();
                return ta < tb ? -1 : (ta == tb ? 0 : 1);
            }
        });
        return messages;
    }
}
