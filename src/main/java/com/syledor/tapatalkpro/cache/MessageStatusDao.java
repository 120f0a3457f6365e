/*
 * Maps TopicCache entities to the MESSAGE_STATUS table with the same greenDAO pattern as
 * MessageDao, on five columns: a generated row id, forum id, topic id, name and count. bindValues
 * writes an entity into a statement at parameter index ordinal plus one, readEntity reads it back
 * at cursor offset plus ordinal, and updateKeyAfterInsert stores the id SQLite assigned. Only _id
 * is a key, so the schema lets two rows share the same forum and topic ids.
 */
package com.syledor.tapatalkpro.cache;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * Per-topic status rows (TopicCache): forum id, topic id, a name and a count.
 */
public class MessageStatusDao extends AbstractDao<TopicCache, Long> {

    public static final String TABLENAME = "MESSAGE_STATUS";

    /**
     * Ordinals match the column order in createTable and the cursor offsets in readEntity.
     */
    public static class Properties {
        public final static Property RowId = new Property(0, Long.class, "rowId", true, "_id");
        public final static Property ForumId = new Property(1, String.class, "forumId", false, "FORUM_ID");
        public final static Property TopicId = new Property(2, String.class, "topicId", false, "TOPIC_ID");
        public final static Property Name = new Property(3, String.class, "name", false, "NAME");
        public final static Property Count = new Property(4, Integer.class, "count", false, "COUNT");
    }

    public MessageStatusDao(DaoConfig config, CacheDaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Every column but _id accepts NULL; with ifNotExists false, creating the table when it
        // already exists fails.
        db.execSQL("CREATE TABLE " + constraint + "\"MESSAGE_STATUS\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: rowId
                "\"FORUM_ID\" TEXT ," + // 1: forumId
                "\"TOPIC_ID\" TEXT ," + // 2: topicId
                "\"NAME\" TEXT ," + // 3: name
                "\"COUNT\" INTEGER);"); // 4: count
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MESSAGE_STATUS\"");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, TopicCache entity) {
        // Sets all five parameters back to NULL, so the null fields of this entity do not inherit
        // values bound for a previous one.
        stmt.clearBindings();

        Long rowId = entity.getRowId();
        // A null rowId stays NULL, which lets SQLite assign a new id on insert.
        if (rowId != null) {
            stmt.bindLong(1, rowId);
        }

        String forumId = entity.getForumId();
        if (forumId != null) {
            stmt.bindString(2, forumId);
        }

        String topicId = entity.getTopicId();
        if (topicId != null) {
            stmt.bindString(3, topicId);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(4, name);
        }

        Integer count = entity.getCount();
        if (count != null) {
            // Count has ordinal 4, so it is parameter 5 here and cursor column offset + 4 in
            // readEntity.
            stmt.bindLong(5, (long) count);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public TopicCache readEntity(Cursor cursor, int offset) {
        TopicCache entity = new TopicCache();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, TopicCache entity, int offset) {
        // isNull is checked before each read, so NULL columns become null fields instead of 0 or
        // another default value.
        entity.setRowId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setForumId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setTopicId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setCount(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
    }

    @Override
    protected Long updateKeyAfterInsert(TopicCache entity, long rowId) {
        // Writes the SQLite-assigned id back, so from then on getKey returns it for this entity.
        entity.setRowId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(TopicCache entity) {
        return entity != null ? entity.getRowId() : null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
