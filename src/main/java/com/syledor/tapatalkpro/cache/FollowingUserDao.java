/*
 * Maps followed users to the FOLLOWING_USER table through greenDAO. bindValues writes the
 * composite text key, the AUID, FID and FUID numbers and the bean serialized by
 * CacheDaoMaster.toBytes; readEntity rebuilds the bean from DATA alone with
 * CacheDaoMaster.fromBytes. Because getKey derives the key from the bean, beans with the same
 * three numbers share one row; auid 5, fid 12 and fuid 300 give the ID "5|12|300".
 */
package com.syledor.tapatalkpro.cache;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.syledor.tapatalkpro.bean.UserBean;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * The users the account follows. The key is "auid|fid|fuid"; AUID, FID and FUID are kept for
 * queries, DATA holds the whole serialized UserBean.
 */
public class FollowingUserDao extends AbstractDao<UserBean, String> {

    public static final String TABLENAME = "FOLLOWING_USER";

    /**
     * The ordinals are the column positions used as cursor offsets, with ID at 0 and DATA at 4.
     */
    public static class Properties {
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property Auid = new Property(1, Integer.class, "auid", false, "AUID");
        public final static Property Fid = new Property(2, Integer.class, "fid", false, "FID");
        public final static Property Fuid = new Property(3, Integer.class, "fuid", false, "FUID");
        public final static Property Data = new Property(4, byte[].class, "data", false, "DATA");
    }

    public FollowingUserDao(DaoConfig config, CacheDaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // ID is TEXT, not an autoincrement row id, so rows are found by the composite key.
        db.execSQL("CREATE TABLE " + constraint + "\"FOLLOWING_USER\" (" +
                "\"ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: id
                "\"AUID\" INTEGER ," + // 1: auid
                "\"FID\" INTEGER ," + // 2: fid
                "\"FUID\" INTEGER ," + // 3: fuid
                "\"DATA\" BLOB);"); // 4: data
    }

    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"FOLLOWING_USER\"");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, UserBean entity) {
        stmt.clearBindings();
        // Statement slots are one-based, so slot 1 holds column 0, the ID.
        stmt.bindString(1, getKey(entity));
        stmt.bindLong(2, entity.getAuid());
        stmt.bindLong(3, entity.getFid());
        stmt.bindLong(4, entity.getFuid());
        byte[] data = CacheDaoMaster.toBytes(entity);
        // When serialization gives null, the slot stays cleared and DATA is stored as NULL, and
        // that row reads back as a null entity.
        if (data != null) {
            stmt.bindBlob(5, data);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    public UserBean readEntity(Cursor cursor, int offset) {
        // Only the blob is read; the AUID, FID and FUID columns serve queries, and the bean
        // carries its own copies.
        if (cursor.isNull(offset + 4)) {
            return null;
        }
        Object value = CacheDaoMaster.fromBytes(cursor.getBlob(offset + 4));
        // A blob that does not deserialize to a UserBean yields null.
        return value instanceof UserBean ? (UserBean) value : null;
    }

    /**
     * A UserBean is rebuilt whole from its DATA column; it can't be filled in place.
     */
    @Override
    public void readEntity(Cursor cursor, UserBean entity, int offset) {
        throw new UnsupportedOperationException("following-user rows are read whole, not refreshed in place");
    }

    @Override
    protected String updateKeyAfterInsert(UserBean entity, long rowId) {
        // The SQLite row id is ignored; the key is the text ID computed from the bean.
        return getKey(entity);
    }

    @Override
    public String getKey(UserBean entity) {
        return entity == null ? null : entity.getAuid() + "|" + entity.getFid() + "|" + entity.getFuid();
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
