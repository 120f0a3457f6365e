/*
 * Plain bean with a getter and setter for each field, filled and read by PushNotificationDao;
 * every field is a nullable wrapper or String, and a null field is stored as a NULL column. id
 * stays null until the row is inserted, when the DAO sets the generated id. It is Serializable
 * with serialVersionUID fixed at 1, so its serialized form stays readable after compatible field
 * changes.
 */
package com.syledor.tapatalkpro.cache;

import java.io.Serializable;

/**
 * A push notification as stored until it is opened: forum (or chat) id, discussion id, post id, sub-forum id, type, title and receive time (ms).
 */
public class PushNotification implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Row key in PUSH_NOTIFICATION; null means the notification has not been stored yet.
     */
    private Long id;
    private String forum_chat_id;
    private String did;
    private String pid;
    private String subfid;
    private String type;
    private String title;
    private Long time;

    public PushNotification() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getForum_chat_id() {
        return forum_chat_id;
    }

    public void setForum_chat_id(String forum_chat_id) {
        this.forum_chat_id = forum_chat_id;
    }

    public String getDid() {
        return did;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getSubfid() {
        return subfid;
    }

    public void setSubfid(String subfid) {
        this.subfid = subfid;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Long getTime() {
        return time;
    }

    public void setTime(Long time) {
        this.time = time;
    }

}
