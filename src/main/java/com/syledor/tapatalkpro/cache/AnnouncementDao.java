/*
 * Maps Announcement entities to the ANNOUNCEMENT table for greenDAO. createTable and dropTable
 * manage the table. bindValues writes an entity into an insert or update statement and readEntity
 * reads a cursor row back, and both follow the column order fixed by Properties. The row id is the
 * key, and updateKeyAfterInsert writes it back into the entity after an insert.
 */
package com.syledor.tapatalkpro.cache;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * Forum announcements kept for display.
 */
public class AnnouncementDao extends AbstractDao<Announcement, Long> {

    public static final String TABLENAME = "ANNOUNCEMENT";

    /**
     * Ordinals match the column order in createTable and the cursor offsets in readEntity.
     */
    public static class Properties {
        /**
         * _id is the autoincrement primary key, so an entity with a null announcementId gets its
         * id from SQLite on insert.
         */
        public final static Property AnnouncementId = new Property(0, Long.class, "announcementId", true, "_id");
        public final static Property Title = new Property(1, String.class, "title", false, "TITLE");
        public final static Property Body = new Property(2, String.class, "body", false, "BODY");
    }

    public AnnouncementDao(DaoConfig config, CacheDaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"ANNOUNCEMENT\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: announcementId
                "\"TITLE\" TEXT ," + // 1: title
                "\"BODY\" TEXT);"); // 2: body
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ANNOUNCEMENT\"");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Announcement entity) {
        // Clearing first matters because the statement is reused: a null field skips its bind and
        // must read as NULL, not as the previous entity's value. Bind indices are 1-based, so
        // ordinal n binds at n + 1.
        stmt.clearBindings();

        Long announcementId = entity.getAnnouncementId();
        if (announcementId != null) {
            stmt.bindLong(1, announcementId);
        }

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }

        String body = entity.getBody();
        if (body != null) {
            stmt.bindString(3, body);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the index of this entity's first column in the cursor; its columns follow in
        // Properties order from there.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Announcement readEntity(Cursor cursor, int offset) {
        Announcement entity = new Announcement();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Announcement entity, int offset) {
        entity.setAnnouncementId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTitle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setBody(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
    }

    @Override
    protected Long updateKeyAfterInsert(Announcement entity, long rowId) {
        // The SQLite row id goes into the entity so later updates and deletes address that row.
        entity.setAnnouncementId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Announcement entity) {
        // A null entity gives a null key instead of throwing.
        return entity != null ? entity.getAnnouncementId() : null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        // Returning true lets the base class update existing rows of this table.
        return true;
    }
}
