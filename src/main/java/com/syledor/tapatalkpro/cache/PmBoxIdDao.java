/*
 * Maps NoteCache entities onto the PM_BOX_ID table for greenDAO, keyed by a text fid. The four
 * NoteCache fields are reused as columns: title holds the fid key, date the last-saved time,
 * author the inbox id and content the send-box id. bindValues writes them in that order, and both
 * readEntity forms read them back at the same column offsets, so the Properties ordinals, the
 * CREATE TABLE column order and the bind indexes must stay aligned.
 */
package com.syledor.tapatalkpro.cache;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

public class PmBoxIdDao extends AbstractDao<NoteCache, String> {

    public static final String TABLENAME = "PM_BOX_ID";

    /**
     * Ordinals 0 to 3 are the column positions used by the cursor offsets below; only fid is
     * flagged as the primary key.
     */
    public static class Properties {
        public final static Property fidProperty = new Property(0, String.class, "fid", true, "FID");
        public final static Property lastSavedTimeProperty = new Property(1, java.util.Date.class, "lastSavedTime", false, "LAST_SAVED_TIME");
        public final static Property inboxIdProperty = new Property(2, String.class, "inboxId", false, "INBOX_ID");
        public final static Property sendBoxIdProperty = new Property(3, String.class, "sendBoxId", false, "SEND_BOX_ID");
    }

    public PmBoxIdDao(DaoConfig config, CacheDaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, creating over an existing table does nothing instead of raising
        // an SQL error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Dates are stored as epoch milliseconds in an INTEGER column.
        db.execSQL("CREATE TABLE " + constraint + "\"PM_BOX_ID\" (" +
                "\"FID\" TEXT PRIMARY KEY NOT NULL ," + // 0: fid
                "\"LAST_SAVED_TIME\" INTEGER," + // 1: lastSavedTime
                "\"INBOX_ID\" TEXT," + // 2: inboxId
                "\"SEND_BOX_ID\" TEXT);"); // 3: sendBoxId
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PM_BOX_ID\"";
        db.execSQL(sql);
    }

    /**
     * Returns the row whose fid matches, or null when there is none: uniqueOrThrow throws on no
     * match, and the catch turns that, or any other failure, into null after printing the stack
     * trace.
     */
    public final NoteCache loadByFid(String fid) {
        NoteCache result;
        try {
            result = queryBuilder().where(PmBoxIdDao.Properties.fidProperty.eq(fid)).uniqueOrThrow();
        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        }
        return result;
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, NoteCache entity) {
        // Clearing first matters because the statement is reused; a null field is then left
        // unbound and written as NULL instead of keeping the previous entity's value.
        stmt.clearBindings();

        String fid = entity.getTitle();
        if (fid != null) {
            stmt.bindString(1, fid);
        }

        java.util.Date lastSavedTime = entity.getDate();
        if (lastSavedTime != null) {
            stmt.bindLong(2, lastSavedTime.getTime());
        }

        String inboxId = entity.getAuthor();
        if (inboxId != null) {
            stmt.bindString(3, inboxId);
        }

        String sendBoxId = entity.getContent();
        if (sendBoxId != null) {
            stmt.bindString(4, sendBoxId);
        }
    }

    @Override
    public String getKey(NoteCache entity) {
        // The key is the text fid held in title; a null entity yields a null key.
        return entity != null ? entity.getTitle() : null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

    @Override
    public NoteCache readEntity(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor, so offset + n matches
        // Property ordinal n; NULL columns become null fields, and a stored long is turned back
        // into a Date.
        NoteCache entity = new NoteCache(
                cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // fid
                cursor.isNull(offset + 1) ? null : new java.util.Date(cursor.getLong(offset + 1)), // lastSavedTime
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // inboxId
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3) // sendBoxId
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, NoteCache entity, int offset) {
        entity.setTitle(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setDate(cursor.isNull(offset + 1) ? null : new java.util.Date(cursor.getLong(offset + 1)));
        entity.setAuthor(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setContent(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    /**
     * The key is the text fid, not the SQLite row id, so the entity's existing title is returned
     * and rowId is ignored.
     */
    @Override
    protected String updateKeyAfterInsert(NoteCache entity, long rowId) {
        return entity.getTitle();
    }
}
