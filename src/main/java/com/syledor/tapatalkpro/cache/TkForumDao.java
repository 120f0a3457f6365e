/*
 * Maps TkForum beans to the TK_FORUM table through greenDAO, with one column per field plus the
 * DATA blob, which is stored and read back without being decoded here. bindValues skips null
 * fields so they stay NULL, and readEntity turns NULL columns back into nulls. When a bean has no
 * id, SQLite's AUTOINCREMENT picks one and updateKeyAfterInsert writes it back into the bean. A
 * bean inserted with its id already set keeps that id as the row key.
 */
package com.syledor.tapatalkpro.cache;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * The forums the user follows (TkForum), keyed by the forum id; Data holds the whole forum record.
 */
public class TkForumDao extends AbstractDao<TkForum, Long> {

    public static final String TABLENAME = "TK_FORUM";

    /**
     * Ordinals match the column order in createTable and the cursor offsets in readEntity.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Url = new Property(2, String.class, "url", false, "URL");
        public final static Property UserName = new Property(3, String.class, "userName", false, "USER_NAME");
        public final static Property SortOrder = new Property(4, Long.class, "sortOrder", false, "SORT_ORDER");
        public final static Property FollowTime = new Property(5, Long.class, "followTime", false, "FOLLOW_TIME");
        public final static Property Data = new Property(6, byte[].class, "data", false, "DATA");
    }

    public TkForumDao(DaoConfig config, CacheDaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"TK_FORUM\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"NAME\" TEXT ," + // 1: name
                "\"URL\" TEXT ," + // 2: url
                "\"USER_NAME\" TEXT ," + // 3: userName
                "\"SORT_ORDER\" INTEGER ," + // 4: sortOrder
                "\"FOLLOW_TIME\" INTEGER ," + // 5: followTime
                "\"DATA\" BLOB);"); // 6: data
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TK_FORUM\"");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, TkForum entity) {
        // Clearing first keeps a reused statement from carrying the previous row's values into
        // this row's null fields; parameter numbers are the Properties ordinals plus one.
        stmt.clearBindings();

        Long id = entity.getId();
        // With an id set, that value becomes _id: a plain greenDAO insert of an id already present
        // fails on the primary key, while insert-or-replace overwrites that row. With no id,
        // SQLite assigns one.
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }

        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(3, url);
        }

        String userName = entity.getUserName();
        if (userName != null) {
            stmt.bindString(4, userName);
        }

        Long sortOrder = entity.getSortOrder();
        if (sortOrder != null) {
            stmt.bindLong(5, sortOrder);
        }

        Long followTime = entity.getFollowTime();
        if (followTime != null) {
            stmt.bindLong(6, followTime);
        }

        byte[] data = entity.getData();
        if (data != null) {
            // The blob is bound as it is; a null data array leaves DATA NULL.
            stmt.bindBlob(7, data);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset + 0 is _id; offset lets the columns start later in a wider cursor row.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public TkForum readEntity(Cursor cursor, int offset) {
        // Delegates to the in-place reader so both read paths share one column mapping.
        TkForum entity = new TkForum();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, TkForum entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUrl(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setUserName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setSortOrder(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        entity.setFollowTime(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
        // A NULL DATA column reads back as a null array, not an empty one.
        entity.setData(cursor.isNull(offset + 6) ? null : cursor.getBlob(offset + 6));
    }

    @Override
    protected Long updateKeyAfterInsert(TkForum entity, long rowId) {
        // Writes the assigned id into the bean so a later update or delete of the same object
        // targets its row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(TkForum entity) {
        // Null for a null bean, or for one not yet inserted and given no explicit id.
        return entity != null ? entity.getId() : null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
