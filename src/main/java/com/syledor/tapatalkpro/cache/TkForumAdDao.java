/*
 * Maps TkForumAd beans to the TK_FORUM_AD table through greenDAO. bindValues writes each non-null
 * field into its column, and readEntity reads each column back, keeping NULL as null. When a bean
 * has no id, the _id key comes from SQLite's AUTOINCREMENT and updateKeyAfterInsert copies it back
 * into the bean. Nothing in the table stops two rows from holding the same forum and placement.
 */
package com.syledor.tapatalkpro.cache;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * Ad settings per forum and placement (TkForumAd).
 */
public class TkForumAdDao extends AbstractDao<TkForumAd, Long> {

    public static final String TABLENAME = "TK_FORUM_AD";

    /**
     * Ordinals match the column order in createTable and the cursor offsets in readEntity.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ForumId = new Property(1, Long.class, "forumId", false, "FORUM_ID");
        public final static Property Placement = new Property(2, String.class, "placement", false, "PLACEMENT");
        public final static Property Content = new Property(3, String.class, "content", false, "CONTENT");
        public final static Property UpdateTime = new Property(4, Long.class, "updateTime", false, "UPDATE_TIME");
    }

    public TkForumAdDao(DaoConfig config, CacheDaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"TK_FORUM_AD\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"FORUM_ID\" INTEGER ," + // 1: forumId
                "\"PLACEMENT\" TEXT ," + // 2: placement
                "\"CONTENT\" TEXT ," + // 3: content
                "\"UPDATE_TIME\" INTEGER);"); // 4: updateTime
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TK_FORUM_AD\"");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, TkForumAd entity) {
        // Clearing first leaves each null field's parameter NULL instead of the previous row's
        // value on a reused statement; parameter numbers are the Properties ordinals plus one.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id leaves _id NULL, so SQLite assigns the next AUTOINCREMENT value on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Long forumId = entity.getForumId();
        if (forumId != null) {
            stmt.bindLong(2, forumId);
        }

        String placement = entity.getPlacement();
        if (placement != null) {
            stmt.bindString(3, placement);
        }

        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(4, content);
        }

        Long updateTime = entity.getUpdateTime();
        if (updateTime != null) {
            stmt.bindLong(5, updateTime);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset + 0 is the _id column; offset lets the columns start later in a wider cursor row.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public TkForumAd readEntity(Cursor cursor, int offset) {
        // Delegates to the in-place reader so both read paths share one column mapping.
        TkForumAd entity = new TkForumAd();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, TkForumAd entity, int offset) {
        // Every column is checked for NULL before it is read, so a missing value stays null
        // instead of becoming 0 or a default string.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setForumId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setPlacement(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setContent(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setUpdateTime(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
    }

    @Override
    protected Long updateKeyAfterInsert(TkForumAd entity, long rowId) {
        // Stores the assigned id in the bean so a later update or delete of the same object
        // reaches its row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(TkForumAd entity) {
        // Null for a null bean or for one never inserted.
        return entity != null ? entity.getId() : null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
