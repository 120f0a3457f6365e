/*
 * Maps SubscribedTopicCache rows to the SUBSCRIBE_TOPIC table for greenDAO. bindValues writes each
 * non-null field into its column, storing Booleans as 1 or 0. readEntity turns each column back
 * into its field and keeps NULL as null, so every flag has three states. The _id key is left to
 * SQLite's AUTOINCREMENT when the entity has no rowId, and updateKeyAfterInsert copies the new id
 * back so later updates and deletes by key find the row.
 */
package com.syledor.tapatalkpro.cache;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * Subscribed topics per forum; an unsubscribed topic stays as a row marked Removed.
 */
public class SubscribeTopicDao extends AbstractDao<SubscribedTopicCache, Long> {

    public static final String TABLENAME = "SUBSCRIBE_TOPIC";

    /**
     * Ordinals match the column order in createTable and the cursor offsets in readEntity.
     */
    public static class Properties {
        public final static Property RowId = new Property(0, Long.class, "rowId", true, "_id");
        public final static Property TopicId = new Property(1, String.class, "topicId", false, "TOPIC_ID");
        public final static Property ForumId = new Property(2, String.class, "forumId", false, "FORUM_ID");
        public final static Property UserName = new Property(3, String.class, "userName", false, "USER_NAME");
        public final static Property TopicTitle = new Property(4, String.class, "topicTitle", false, "TOPIC_TITLE");
        /**
         * The flag columns are declared Boolean here but stored as SQLite INTEGER columns, as
         * createTable shows.
         */
        public final static Property Subscribed = new Property(5, Boolean.class, "subscribed", false, "SUBSCRIBED");
        public final static Property PushEnabled = new Property(6, Boolean.class, "pushEnabled", false, "PUSH_ENABLED");
        public final static Property Removed = new Property(7, Boolean.class, "removed", false, "REMOVED");
        public final static Property Notify = new Property(8, Boolean.class, "notify", false, "NOTIFY");
    }

    public SubscribeTopicDao(DaoConfig config, CacheDaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"SUBSCRIBE_TOPIC\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: rowId
                "\"TOPIC_ID\" TEXT ," + // 1: topicId
                "\"FORUM_ID\" TEXT ," + // 2: forumId
                "\"USER_NAME\" TEXT ," + // 3: userName
                "\"TOPIC_TITLE\" TEXT ," + // 4: topicTitle
                "\"SUBSCRIBED\" INTEGER ," + // 5: subscribed
                "\"PUSH_ENABLED\" INTEGER ," + // 6: pushEnabled
                "\"REMOVED\" INTEGER ," + // 7: removed
                "\"NOTIFY\" INTEGER);"); // 8: notify
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SUBSCRIBE_TOPIC\"");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, SubscribedTopicCache entity) {
        // Clearing first leaves each null field's parameter NULL rather than holding the previous
        // row's value on a reused statement; parameter numbers are the Properties ordinals plus
        // one.
        stmt.clearBindings();

        Long rowId = entity.getRowId();
        // A null rowId leaves _id NULL, so the AUTOINCREMENT column takes the next id on insert.
        if (rowId != null) {
            stmt.bindLong(1, rowId);
        }

        String topicId = entity.getTopicId();
        if (topicId != null) {
            stmt.bindString(2, topicId);
        }

        String forumId = entity.getForumId();
        if (forumId != null) {
            stmt.bindString(3, forumId);
        }

        String userName = entity.getUserName();
        if (userName != null) {
            stmt.bindString(4, userName);
        }

        String topicTitle = entity.getTopicTitle();
        if (topicTitle != null) {
            stmt.bindString(5, topicTitle);
        }

        Boolean subscribed = entity.getSubscribed();
        if (subscribed != null) {
            // Booleans go in as integers: true is 1, false is 0, and a null flag stays NULL.
            stmt.bindLong(6, subscribed ? 1L : 0L);
        }

        Boolean pushEnabled = entity.getPushEnabled();
        if (pushEnabled != null) {
            stmt.bindLong(7, pushEnabled ? 1L : 0L);
        }

        Boolean removed = entity.getRemoved();
        if (removed != null) {
            stmt.bindLong(8, removed ? 1L : 0L);
        }

        Boolean notify = entity.getNotify();
        if (notify != null) {
            stmt.bindLong(9, notify ? 1L : 0L);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Column offset + 0 is _id; offset lets the entity's columns start anywhere in a wider
        // cursor row, such as one joined with another table.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public SubscribedTopicCache readEntity(Cursor cursor, int offset) {
        // Builds an empty entity and fills it through the in-place reader, so both read paths
        // share one column mapping.
        SubscribedTopicCache entity = new SubscribedTopicCache();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, SubscribedTopicCache entity, int offset) {
        entity.setRowId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTopicId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setForumId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setUserName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setTopicTitle(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        // Any nonzero stored number reads as true, e.g. 1 gives true and 0 gives false; a NULL
        // column gives null rather than false.
        entity.setSubscribed(cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0);
        entity.setPushEnabled(cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0);
        entity.setRemoved(cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0);
        entity.setNotify(cursor.isNull(offset + 8) ? null : cursor.getShort(offset + 8) != 0);
    }

    @Override
    protected Long updateKeyAfterInsert(SubscribedTopicCache entity, long rowId) {
        // Writes the id SQLite assigned back into the entity, so a later update or delete of this
        // same object targets its row.
        entity.setRowId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(SubscribedTopicCache entity) {
        // A null entity, or one not yet inserted and so with a null rowId, yields a null key.
        return entity != null ? entity.getRowId() : null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
