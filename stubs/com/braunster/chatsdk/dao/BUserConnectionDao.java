/*
 * Stand-in for the chat SDK's BUserConnectionDao (com.braunster.chatsdk, not served): only the
 * property names that queries on user connections use with DaoCore.
 */
package com.braunster.chatsdk.dao;

import de.greenrobot.dao.Property;

public final class BUserConnectionDao {
    private BUserConnectionDao() {
    }

    public static final class Properties {
        public static final Property EntityID = new Property(1, String.class, "entityID", false, "ENTITY_ID");
        public static final Property Type = new Property(2, Integer.class, "type", false, "TYPE");
        public static final Property OwnerId = new Property(3, Long.class, "ownerId", false, "OWNER_ID");

        private Properties() {
        }
    }
}
