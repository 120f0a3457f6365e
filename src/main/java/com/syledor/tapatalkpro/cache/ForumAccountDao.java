/*
 * Maps ForumAccount to the FORUM_ACCOUNT table through greenDAO. createTable lays out the columns
 * in the order of Properties; bindValues fills an insert or update statement from the getters;
 * readEntity copies a cursor row back through the setters at the same offsets. The _id column
 * autoincrements, so an account inserted with a null id gets one from SQLite, and
 * updateKeyAfterInsert writes that row id back onto the entity so getKey returns it.
 */
package com.syledor.tapatalkpro.cache;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * The user's account on each forum (ForumAccount).
 */
public class ForumAccountDao extends AbstractDao<ForumAccount, Long> {

    public static final String TABLENAME = "FORUM_ACCOUNT";

    /**
     * Ordinals match the column order in createTable and the cursor offsets in readEntity.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ForumId = new Property(1, Long.class, "forumId", false, "FORUM_ID");
        public final static Property UserId = new Property(2, String.class, "userId", false, "USER_ID");
        public final static Property UserName = new Property(3, String.class, "userName", false, "USER_NAME");
        public final static Property DisplayName = new Property(4, String.class, "displayName", false, "DISPLAY_NAME");
        public final static Property AvatarUrl = new Property(5, String.class, "avatarUrl", false, "AVATAR_URL");
    }

    public ForumAccountDao(DaoConfig config, CacheDaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists, the statement does nothing when the table is already there.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"FORUM_ACCOUNT\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"FORUM_ID\" INTEGER ," + // 1: forumId
                "\"USER_ID\" TEXT ," + // 2: userId
                "\"USER_NAME\" TEXT ," + // 3: userName
                "\"DISPLAY_NAME\" TEXT ," + // 4: displayName
                "\"AVATAR_URL\" TEXT);"); // 5: avatarUrl
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"FORUM_ACCOUNT\"");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, ForumAccount entity) {
        stmt.clearBindings();

        // A null field leaves its slot unbound after clearBindings, so SQLite stores NULL; a null
        // id lets AUTOINCREMENT pick the next row id.
        Long id = entity.getId();
        if (id != null) {
            // Slots are one-based: slot 1 is the _id column, read at offset 0 in readEntity.
            stmt.bindLong(1, id);
        }

        Long forumId = entity.getForumId();
        if (forumId != null) {
            stmt.bindLong(2, forumId);
        }

        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(3, userId);
        }

        String userName = entity.getUserName();
        if (userName != null) {
            stmt.bindString(4, userName);
        }

        String displayName = entity.getDisplayName();
        if (displayName != null) {
            stmt.bindString(5, displayName);
        }

        String avatarUrl = entity.getAvatarUrl();
        if (avatarUrl != null) {
            stmt.bindString(6, avatarUrl);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public ForumAccount readEntity(Cursor cursor, int offset) {
        // Builds a fresh account and fills it with the same column reads as the in-place overload.
        ForumAccount entity = new ForumAccount();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, ForumAccount entity, int offset) {
        // Each column is read at offset plus its Properties ordinal, and a NULL column becomes a
        // null field, not 0 or an empty string.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setForumId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setUserId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setUserName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setDisplayName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setAvatarUrl(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
    }

    @Override
    protected Long updateKeyAfterInsert(ForumAccount entity, long rowId) {
        // The new row id becomes the entity's id, so getKey returns it from now on.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(ForumAccount entity) {
        // A null entity, or one not yet inserted, has no key.
        return entity != null ? entity.getId() : null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
