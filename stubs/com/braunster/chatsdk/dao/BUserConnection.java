/*
 * Stand-in for the chat SDK's BUserConnection (com.braunster.chatsdk, not served): a link from a
 * local user (ownerId, that user's row id) to another user (entityID, the other user's id) of a
 * given type, such as a contact or a block.
 */
package com.braunster.chatsdk.dao;

import com.braunster.chatsdk.dao.core.Entity;

public class BUserConnection extends Entity {
    private static final long serialVersionUID = 1L;

    private Long ownerId;
    private Integer type;

    public Long getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(Long ownerId) {
        this.ownerId = ownerId;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }
}
