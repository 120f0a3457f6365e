/*
 * Maps Subforum beans to the SUBFORUM table through greenDAO. Writing stores a composite key from
 * getKey, three plain columns taken from the bean, and the bytes CacheDaoMaster.toBytes makes of
 * the whole bean. Reading ignores the plain columns and rebuilds the bean from DATA alone with
 * CacheDaoMaster.fromBytes. Because the key comes from the bean's own ids, an insert needs no
 * generated id, and a row can only be loaded whole, never refreshed into an existing object.
 */
package com.syledor.tapatalkpro.cache;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.syledor.tapatalkpro.bean.Subforum;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * The sub-forums of each forum. The key is "forumId|subforumId"; FORUM_ID, SUBFORUM_ID and NAME
 * are kept for queries, DATA holds the whole serialized Subforum.
 */
public class SubforumDao extends AbstractDao<Subforum, String> {

    public static final String TABLENAME = "SUBFORUM";

    /**
     * Ordinals are the 0-based column positions used by readKey and readEntity; bindValues uses
     * the same position plus one, since SQLite parameters start at 1.
     */
    public static class Properties {
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property ForumId = new Property(1, String.class, "forumId", false, "FORUM_ID");
        public final static Property SubforumId = new Property(2, String.class, "subforumId", false, "SUBFORUM_ID");
        public final static Property Name = new Property(3, String.class, "name", false, "NAME");
        public final static Property Data = new Property(4, byte[].class, "data", false, "DATA");
    }

    public SubforumDao(DaoConfig config, CacheDaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"SUBFORUM\" (" +
                "\"ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: id
                "\"FORUM_ID\" TEXT ," + // 1: forumId
                "\"SUBFORUM_ID\" TEXT ," + // 2: subforumId
                "\"NAME\" TEXT ," + // 3: name
                "\"DATA\" BLOB);"); // 4: data
    }

    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SUBFORUM\"");
    }

    /**
     * Joins the two ids with a bar, e.g. ("12", "7") gives "12|7"; string concatenation turns a
     * null id into the text "null", so ("12", null) gives "12|null".
     */
    static String keyOf(String forumId, String subforumId) {
        return forumId + "|" + subforumId;
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Subforum entity) {
        // Clearing first leaves every skipped parameter NULL instead of holding the value bound
        // for the previous row on a reused statement.
        stmt.clearBindings();
        // The key is always bound and taken from the bean's ids rather than a stored field, so
        // this parameter is never NULL, even when both ids are null.
        stmt.bindString(1, getKey(entity));
        if (entity.getTapatalkForumId() != null) {
            stmt.bindString(2, entity.getTapatalkForumId());
        }
        if (entity.getSubforumId() != null) {
            stmt.bindString(3, entity.getSubforumId());
        }
        if (entity.getName() != null) {
            stmt.bindString(4, entity.getName());
        }
        byte[] data = CacheDaoMaster.toBytes(entity);
        if (data != null) {
            stmt.bindBlob(5, data);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    public Subforum readEntity(Cursor cursor, int offset) {
        // A row without DATA, or whose bytes do not turn back into a Subforum, comes back as null,
        // so loads through this DAO can hold null entries.
        if (cursor.isNull(offset + 4)) {
            return null;
        }
        Object value = CacheDaoMaster.fromBytes(cursor.getBlob(offset + 4));
        return value instanceof Subforum ? (Subforum) value : null;
    }

    /**
     * A Subforum is rebuilt whole from its DATA column; it can't be filled in place.
     */
    @Override
    public void readEntity(Cursor cursor, Subforum entity, int offset) {
        throw new UnsupportedOperationException("sub-forum rows are read whole, not refreshed in place");
    }

    @Override
    protected String updateKeyAfterInsert(Subforum entity, long rowId) {
        // The row id SQLite assigned is ignored; the key is the same composite string that was
        // bound at insert.
        return getKey(entity);
    }

    @Override
    public String getKey(Subforum entity) {
        return entity == null ? null : keyOf(entity.getTapatalkForumId(), entity.getSubforumId());
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
