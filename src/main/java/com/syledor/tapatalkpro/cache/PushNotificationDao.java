/*
 * Maps PushNotification beans to the PUSH_NOTIFICATION table and adds two helpers on top of the
 * usual greenDAO mapping. bindValues and readEntity move the eight fields between an entity and a
 * statement or cursor in the column order of Properties, and updateKeyAfterInsert copies the
 * generated id onto the bean. init can be called before use so that the table exists even in a
 * database created without it, and queryByTypes returns the stored notifications filtered by type
 * and sorted on TIME.
 */
package com.syledor.tapatalkpro.cache;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * Push notifications received and not yet opened, so their system notifications can be cancelled.
 */
public class PushNotificationDao extends AbstractDao<PushNotification, Long> {

    public static final String TABLENAME = "PUSH_NOTIFICATION";

    /**
     * Ordinals match the column order in createTable and the cursor offsets in readEntity.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Forum_chat_id = new Property(1, String.class, "forum_chat_id", false, "FORUM_CHAT_ID");
        public final static Property Did = new Property(2, String.class, "did", false, "DID");
        public final static Property Pid = new Property(3, String.class, "pid", false, "PID");
        public final static Property Subfid = new Property(4, String.class, "subfid", false, "SUBFID");
        public final static Property Type = new Property(5, String.class, "type", false, "TYPE");
        public final static Property Title = new Property(6, String.class, "title", false, "TITLE");
        public final static Property Time = new Property(7, Long.class, "time", false, "TIME");
    }

    public PushNotificationDao(DaoConfig config, CacheDaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"PUSH_NOTIFICATION\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"FORUM_CHAT_ID\" TEXT ," + // 1: forum_chat_id
                "\"DID\" TEXT ," + // 2: did
                "\"PID\" TEXT ," + // 3: pid
                "\"SUBFID\" TEXT ," + // 4: subfid
                "\"TYPE\" TEXT ," + // 5: type
                "\"TITLE\" TEXT ," + // 6: title
                "\"TIME\" INTEGER);"); // 7: time
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PUSH_NOTIFICATION\"");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, PushNotification entity) {
        // Sets the eight parameters back to NULL, so a null field is stored as NULL and not as a
        // value left over from the previous entity.
        stmt.clearBindings();

        Long id = entity.getId();
        // Leaving id unbound lets SQLite generate it on insert; Forum_chat_id then goes to
        // parameter 2, its ordinal 1 plus one.
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String forum_chat_id = entity.getForum_chat_id();
        if (forum_chat_id != null) {
            stmt.bindString(2, forum_chat_id);
        }

        String did = entity.getDid();
        if (did != null) {
            stmt.bindString(3, did);
        }

        String pid = entity.getPid();
        if (pid != null) {
            stmt.bindString(4, pid);
        }

        String subfid = entity.getSubfid();
        if (subfid != null) {
            stmt.bindString(5, subfid);
        }

        String type = entity.getType();
        if (type != null) {
            stmt.bindString(6, type);
        }

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(7, title);
        }

        Long time = entity.getTime();
        if (time != null) {
            // The receive time is bound as a plain long, so rows sort numerically on TIME.
            stmt.bindLong(8, time);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public PushNotification readEntity(Cursor cursor, int offset) {
        PushNotification entity = new PushNotification();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, PushNotification entity, int offset) {
        // Offsets are offset plus the property ordinal, with TIME last at offset + 7; NULL columns
        // become null fields.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setForum_chat_id(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setDid(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setPid(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setSubfid(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setType(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setTitle(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setTime(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
    }

    @Override
    protected Long updateKeyAfterInsert(PushNotification entity, long rowId) {
        // Stores the generated id on the bean, which getKey and any later delete by getId depend
        // on.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(PushNotification entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

    /**
     * Makes sure the table exists (a database made before it was added has none).
     */
    public void init() {
        // Passes true, so the call does nothing when the table already exists; db is the database
        // this DAO was configured with.
        createTable(db, true);
    }

    /**
     * The stored notifications whose type is one of types, newest first.
     */
    public java.util.List<PushNotification> queryByTypes(java.util.List<String> types) {
        // Returns a new empty list for null or empty input instead of running a query with an
        // empty IN list.
        if (types == null || types.isEmpty()) {
            return new java.util.ArrayList<PushNotification>();
        }
        // Types are matched exactly with SQL IN, so a row whose TYPE is NULL never matches. In
        // this descending order, rows with a NULL TIME come after all others, and the result is
        // copied into a new ArrayList that the caller can change.
        return new java.util.ArrayList<PushNotification>(queryBuilder().where(Properties.Type.in(types)).orderDesc(Properties.Time).list());
    }

}
