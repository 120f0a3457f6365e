/*
 * Serializable member of a conversation whose identity rests on the user id, falling back to the
 * name only when neither side has an id; equals and hashCode follow that same rule, so
 * participants can serve as set members or map keys.
 */
package com.syledor.tapatalkpro.bean;

import java.io.Serializable;

/**
 * A member taking part in a conversation. Two participants are the same when their user ids are
 * (or, without ids, their names).
 */
public class Participant implements Serializable {

    private static final long serialVersionUID = 1L;

    private String userId;
    private String userName;
    /**
     * The constructor and setIcon_url fill icon_url, which getIcon_url returns; icon is a separate
     * field that only setIcon writes.
     */
    private String icon_url;
    private String icon;

    public Participant() {
    }

    public Participant(String userId, String userName, String iconUrl) {
        this.userId = userId;
        this.userName = userName;
        this.icon_url = iconUrl;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getIcon_url() {
        return icon_url;
    }

    public void setIcon_url(String icon_url) {
        this.icon_url = icon_url;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Participant)) {
            return false;
        }
        Participant other = (Participant) o;
        // If either side has an id, both must hold equal ids, so a participant with id "5" never
        // equals one without an id, even when the names match.
        if (userId != null || other.userId != null) {
            return userId != null && userId.equals(other.userId);
        }
        // Two participants with no ids and null names are unequal unless they are the same
        // instance.
        return userName != null && userName.equals(other.userName);
    }

    @Override
    public int hashCode() {
        // Hashes the same field that equals compares, so equal participants always hash alike.
        return userId != null ? userId.hashCode() : (userName != null ? userName.hashCode() : 0);
    }
}
