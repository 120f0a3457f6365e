/*
 * Stand-in for the chat SDK (com.braunster.chatsdk, not served): the common part of its stored
 * entities. Each one has a local row id and the chat service's entity id.
 */
package com.braunster.chatsdk.dao.core;

import java.io.Serializable;

public abstract class Entity implements Serializable {
    private static final long serialVersionUID = 1L;

    private Long id;
    private String entityID;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getEntityID() {
        return entityID;
    }

    public void setEntityID(String entityID) {
        this.entityID = entityID;
    }
}
