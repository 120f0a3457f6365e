/*
 * Stand-in for the chat SDK's BMessage (com.braunster.chatsdk, not served): one chat message in a
 * thread, with its sender, text, type and time.
 */
package com.braunster.chatsdk.dao;

import com.braunster.chatsdk.dao.core.DaoCore;
import com.braunster.chatsdk.dao.core.Entity;

import de.greenrobot.dao.Property;

import java.util.Date;

public class BMessage extends Entity {
    private static final long serialVersionUID = 1L;

    /** The thread's entity id, for store queries. */
    static final Property THREAD_ID = new Property(2, String.class, "threadId", false, "THREAD_ID");

    private String threadId;
    private String senderId;
    private String text;
    private Integer type;
    private Date date;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public BThread getThread() {
        return DaoCore.fetchEntityWithEntityID(BThread.class, threadId);
    }

    public void setThread(BThread thread) {
        this.threadId = thread == null ? null : thread.getEntityID();
    }

    public BUser getSender() {
        return DaoCore.fetchEntityWithEntityID(BUser.class, senderId);
    }

    public void setSender(BUser sender) {
        this.senderId = sender == null ? null : sender.getEntityID();
    }
}
