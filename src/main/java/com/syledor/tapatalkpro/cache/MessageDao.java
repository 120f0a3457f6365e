/*
 * Maps ConversationCache entities to the MESSAGE table for greenDAO. createTable and dropTable
 * manage the schema, bindValues writes one entity's 35 fields into an insert or update statement,
 * and the two readEntity methods turn a cursor row back into an entity. The same column order runs
 * through Properties, the CREATE TABLE text, the 1-based bind indexes and the 0-based cursor
 * offsets, so adding or moving a column means changing all four together. Row ids come from
 * SQLite: an entity inserted with a null rowId gets a new id, which updateKeyAfterInsert writes
 * back onto the entity.
 */
package com.syledor.tapatalkpro.cache;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * Stores conversations and PM rows (ConversationCache), one row per message, keyed by an auto row id.
 */
public class MessageDao extends AbstractDao<ConversationCache, Long> {

    /**
     * Must equal the table name quoted in createTable and dropTable, because those statements
     * spell the name out instead of using this constant.
     */
    public static final String TABLENAME = "MESSAGE";

    /**
     * Ordinals match the column order in createTable and the cursor offsets in readEntity.
     */
    public static class Properties {
        /**
         * The only primary-key property (its fourth argument is true); its column _id is the one
         * that readKey, getKey and updateKeyAfterInsert deal with.
         */
        public final static Property RowId = new Property(0, Long.class, "rowId", true, "_id");
        public final static Property Title = new Property(1, String.class, "title", false, "TITLE");
        public final static Property ThreadId = new Property(2, String.class, "threadId", false, "THREAD_ID");
        public final static Property ForumId = new Property(3, String.class, "forumId", false, "FORUM_ID");
        public final static Property PostId = new Property(4, String.class, "postId", false, "POST_ID");
        public final static Property Type = new Property(5, Integer.class, "type", false, "TYPE");
        public final static Property Subject = new Property(6, String.class, "subject", false, "SUBJECT");
        public final static Property Summary = new Property(7, String.class, "summary", false, "SUMMARY");
        public final static Property Count = new Property(8, Integer.class, "count", false, "COUNT");
        /**
         * Declared as java.util.Date but kept in an INTEGER column as epoch milliseconds, via
         * getTime in bindValues and new Date(long) in readEntity.
         */
        public final static Property Date = new Property(9, java.util.Date.class, "date", false, "DATE");
        public final static Property LegacyValue = new Property(10, String.class, "legacyValue", false, "LEGACY_VALUE");
        public final static Property Username = new Property(11, String.class, "username", false, "USERNAME");
        public final static Property DisplayName = new Property(12, String.class, "displayName", false, "DISPLAY_NAME");
        public final static Property UserId = new Property(13, String.class, "userId", false, "USER_ID");
        public final static Property AvatarUrl = new Property(14, String.class, "avatarUrl", false, "AVATAR_URL");
        public final static Property ReplyCount = new Property(15, Integer.class, "replyCount", false, "REPLY_COUNT");
        public final static Property ViewCount = new Property(16, Integer.class, "viewCount", false, "VIEW_COUNT");
        public final static Property UserKey = new Property(17, String.class, "userKey", false, "USER_KEY");
        public final static Property Position = new Property(18, Integer.class, "position", false, "POSITION");
        /**
         * Boolean properties such as this one are stored as INTEGER 1 or 0, or as NULL when unset,
         * so each can hold three states: true, false and null.
         */
        public final static Property Flag = new Property(19, Boolean.class, "flag", false, "FLAG");
        public final static Property UserBlob = new Property(20, byte[].class, "userBlob", false, "USER_BLOB");
        public final static Property Pinned = new Property(21, Boolean.class, "pinned", false, "PINNED");
        public final static Property Locked = new Property(22, Boolean.class, "locked", false, "LOCKED");
        public final static Property Hidden = new Property(23, Boolean.class, "hidden", false, "HIDDEN");
        public final static Property Starred = new Property(24, Boolean.class, "starred", false, "STARRED");
        public final static Property Muted = new Property(25, Boolean.class, "muted", false, "MUTED");
        public final static Property Attachment = new Property(26, String.class, "attachment", false, "ATTACHMENT");
        public final static Property PreviewText = new Property(27, String.class, "previewText", false, "PREVIEW_TEXT");
        public final static Property LinkUrl = new Property(28, String.class, "linkUrl", false, "LINK_URL");
        public final static Property Archived = new Property(29, Boolean.class, "archived", false, "ARCHIVED");
        public final static Property Synced = new Property(30, Boolean.class, "synced", false, "SYNCED");
        public final static Property SortOrder = new Property(31, Integer.class, "sortOrder", false, "SORT_ORDER");
        public final static Property TagBlob = new Property(32, byte[].class, "tagBlob", false, "TAG_BLOB");
        public final static Property ExtraBlob = new Property(33, byte[].class, "extraBlob", false, "EXTRA_BLOB");
        public final static Property DataBlob = new Property(34, byte[].class, "dataBlob", false, "DATA_BLOB");
    }

    public MessageDao(DaoConfig config, CacheDaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS and does nothing
        // on a database that already has the table; with false, creating it a second time fails
        // with an SQL error.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // AUTOINCREMENT on _id makes SQLite hand out ids that are never reused, even after rows
        // are deleted; the other 34 columns have no NOT NULL constraint, so any of them may be
        // NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"MESSAGE\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: rowId
                "\"TITLE\" TEXT ," + // 1: title
                "\"THREAD_ID\" TEXT ," + // 2: threadId
                "\"FORUM_ID\" TEXT ," + // 3: forumId
                "\"POST_ID\" TEXT ," + // 4: postId
                "\"TYPE\" INTEGER ," + // 5: type
                "\"SUBJECT\" TEXT ," + // 6: subject
                "\"SUMMARY\" TEXT ," + // 7: summary
                "\"COUNT\" INTEGER ," + // 8: count
                "\"DATE\" INTEGER ," + // 9: date
                "\"LEGACY_VALUE\" TEXT ," + // 10: legacyValue
                "\"USERNAME\" TEXT ," + // 11: username
                "\"DISPLAY_NAME\" TEXT ," + // 12: displayName
                "\"USER_ID\" TEXT ," + // 13: userId
                "\"AVATAR_URL\" TEXT ," + // 14: avatarUrl
                "\"REPLY_COUNT\" INTEGER ," + // 15: replyCount
                "\"VIEW_COUNT\" INTEGER ," + // 16: viewCount
                "\"USER_KEY\" TEXT ," + // 17: userKey
                "\"POSITION\" INTEGER ," + // 18: position
                "\"FLAG\" INTEGER ," + // 19: flag
                "\"USER_BLOB\" BLOB ," + // 20: userBlob
                "\"PINNED\" INTEGER ," + // 21: pinned
                "\"LOCKED\" INTEGER ," + // 22: locked
                "\"HIDDEN\" INTEGER ," + // 23: hidden
                "\"STARRED\" INTEGER ," + // 24: starred
                "\"MUTED\" INTEGER ," + // 25: muted
                "\"ATTACHMENT\" TEXT ," + // 26: attachment
                "\"PREVIEW_TEXT\" TEXT ," + // 27: previewText
                "\"LINK_URL\" TEXT ," + // 28: linkUrl
                "\"ARCHIVED\" INTEGER ," + // 29: archived
                "\"SYNCED\" INTEGER ," + // 30: synced
                "\"SORT_ORDER\" INTEGER ," + // 31: sortOrder
                "\"TAG_BLOB\" BLOB ," + // 32: tagBlob
                "\"EXTRA_BLOB\" BLOB ," + // 33: extraBlob
                "\"DATA_BLOB\" BLOB);"); // 34: dataBlob
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there throws; either way every stored
        // row is lost.
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MESSAGE\"");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, ConversationCache entity) {
        // Sets every parameter back to NULL first, since the statement can be reused for several
        // entities: a field that is null on this entity is then left unbound and stored as NULL,
        // not as the previous entity's value.
        stmt.clearBindings();

        Long rowId = entity.getRowId();
        // A null rowId leaves parameter 1 as NULL, so on insert SQLite assigns the next id; a
        // rowId that is set is written as given.
        if (rowId != null) {
            stmt.bindLong(1, rowId);
        }

        String title = entity.getTitle();
        if (title != null) {
            // Bind indexes are the property ordinal plus one, because SQLiteStatement counts
            // parameters from 1: Title has ordinal 1 and goes to parameter 2.
            stmt.bindString(2, title);
        }

        String threadId = entity.getThreadId();
        if (threadId != null) {
            stmt.bindString(3, threadId);
        }

        String forumId = entity.getForumId();
        if (forumId != null) {
            stmt.bindString(4, forumId);
        }

        String postId = entity.getPostId();
        if (postId != null) {
            stmt.bindString(5, postId);
        }

        Integer type = entity.getType();
        if (type != null) {
            // The Integer is unboxed and widened to long; every int fits in a long, so nothing is
            // lost here or in the other Integer fields.
            stmt.bindLong(6, (long) type);
        }

        String subject = entity.getSubject();
        if (subject != null) {
            stmt.bindString(7, subject);
        }

        String summary = entity.getSummary();
        if (summary != null) {
            stmt.bindString(8, summary);
        }

        Integer count = entity.getCount();
        if (count != null) {
            stmt.bindLong(9, (long) count);
        }

        java.util.Date date = entity.getDate();
        if (date != null) {
            // Stored as milliseconds since the epoch; for example, new Date(0) is written as 0 and
            // read back by readEntity as the same instant.
            stmt.bindLong(10, date.getTime());
        }

        String legacyValue = entity.getLegacyValue();
        if (legacyValue != null) {
            stmt.bindString(11, legacyValue);
        }

        String username = entity.getUsername();
        if (username != null) {
            stmt.bindString(12, username);
        }

        String displayName = entity.getDisplayName();
        if (displayName != null) {
            stmt.bindString(13, displayName);
        }

        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(14, userId);
        }

        String avatarUrl = entity.getAvatarUrl();
        if (avatarUrl != null) {
            stmt.bindString(15, avatarUrl);
        }

        Integer replyCount = entity.getReplyCount();
        if (replyCount != null) {
            stmt.bindLong(16, (long) replyCount);
        }

        Integer viewCount = entity.getViewCount();
        if (viewCount != null) {
            stmt.bindLong(17, (long) viewCount);
        }

        String userKey = entity.getUserKey();
        if (userKey != null) {
            stmt.bindString(18, userKey);
        }

        Integer position = entity.getPosition();
        if (position != null) {
            stmt.bindLong(19, (long) position);
        }

        Boolean flag = entity.getFlag();
        if (flag != null) {
            // true is written as 1 and false as 0; readEntity treats any nonzero value as true.
            stmt.bindLong(20, flag ? 1L : 0L);
        }

        byte[] userBlob = entity.getUserBlob();
        if (userBlob != null) {
            // The byte array is bound as a BLOB unchanged; an empty array is not null, so it is
            // stored as an empty BLOB rather than as NULL.
            stmt.bindBlob(21, userBlob);
        }

        Boolean pinned = entity.getPinned();
        if (pinned != null) {
            stmt.bindLong(22, pinned ? 1L : 0L);
        }

        Boolean locked = entity.getLocked();
        if (locked != null) {
            stmt.bindLong(23, locked ? 1L : 0L);
        }

        Boolean hidden = entity.getHidden();
        if (hidden != null) {
            stmt.bindLong(24, hidden ? 1L : 0L);
        }

        Boolean starred = entity.getStarred();
        if (starred != null) {
            stmt.bindLong(25, starred ? 1L : 0L);
        }

        Boolean muted = entity.getMuted();
        if (muted != null) {
            stmt.bindLong(26, muted ? 1L : 0L);
        }

        String attachment = entity.getAttachment();
        if (attachment != null) {
            stmt.bindString(27, attachment);
        }

        String previewText = entity.getPreviewText();
        if (previewText != null) {
            stmt.bindString(28, previewText);
        }

        String linkUrl = entity.getLinkUrl();
        if (linkUrl != null) {
            stmt.bindString(29, linkUrl);
        }

        Boolean archived = entity.getArchived();
        if (archived != null) {
            stmt.bindLong(30, archived ? 1L : 0L);
        }

        Boolean synced = entity.getSynced();
        if (synced != null) {
            stmt.bindLong(31, synced ? 1L : 0L);
        }

        Integer sortOrder = entity.getSortOrder();
        if (sortOrder != null) {
            stmt.bindLong(32, (long) sortOrder);
        }

        byte[] tagBlob = entity.getTagBlob();
        if (tagBlob != null) {
            stmt.bindBlob(33, tagBlob);
        }

        byte[] extraBlob = entity.getExtraBlob();
        if (extraBlob != null) {
            stmt.bindBlob(34, extraBlob);
        }

        byte[] dataBlob = entity.getDataBlob();
        if (dataBlob != null) {
            // The last parameter, 35, matches DataBlob's ordinal 34 and the final column in
            // createTable.
            stmt.bindBlob(35, dataBlob);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this table's _id sits in the cursor row; a NULL there yields a null key
        // instead of a number.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public ConversationCache readEntity(Cursor cursor, int offset) {
        // Creates an empty entity and fills it through the three-argument readEntity, so both read
        // paths share one column mapping.
        ConversationCache entity = new ConversationCache();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, ConversationCache entity, int offset) {
        // Cursor offsets are offset plus the property ordinal, 0-based, whereas bindValues uses
        // ordinal plus one; each column is checked with isNull first, so a NULL comes back as null
        // and not as 0, false or another default.
        entity.setRowId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTitle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setThreadId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setForumId(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setPostId(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setType(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setSubject(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setSummary(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setCount(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
        // Rebuilds the Date from the stored milliseconds, the reverse of getTime in bindValues.
        entity.setDate(cursor.isNull(offset + 9) ? null : new java.util.Date(cursor.getLong(offset + 9)));
        entity.setLegacyValue(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setUsername(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setDisplayName(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setUserId(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setAvatarUrl(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setReplyCount(cursor.isNull(offset + 15) ? null : cursor.getInt(offset + 15));
        entity.setViewCount(cursor.isNull(offset + 16) ? null : cursor.getInt(offset + 16));
        entity.setUserKey(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setPosition(cursor.isNull(offset + 18) ? null : cursor.getInt(offset + 18));
        // Reads the INTEGER as a short and compares it with 0, so 1 gives true, 0 gives false and
        // NULL gives null.
        entity.setFlag(cursor.isNull(offset + 19) ? null : cursor.getShort(offset + 19) != 0);
        entity.setUserBlob(cursor.isNull(offset + 20) ? null : cursor.getBlob(offset + 20));
        entity.setPinned(cursor.isNull(offset + 21) ? null : cursor.getShort(offset + 21) != 0);
        entity.setLocked(cursor.isNull(offset + 22) ? null : cursor.getShort(offset + 22) != 0);
        entity.setHidden(cursor.isNull(offset + 23) ? null : cursor.getShort(offset + 23) != 0);
        entity.setStarred(cursor.isNull(offset + 24) ? null : cursor.getShort(offset + 24) != 0);
        entity.setMuted(cursor.isNull(offset + 25) ? null : cursor.getShort(offset + 25) != 0);
        entity.setAttachment(cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26));
        entity.setPreviewText(cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27));
        entity.setLinkUrl(cursor.isNull(offset + 28) ? null : cursor.getString(offset + 28));
        entity.setArchived(cursor.isNull(offset + 29) ? null : cursor.getShort(offset + 29) != 0);
        entity.setSynced(cursor.isNull(offset + 30) ? null : cursor.getShort(offset + 30) != 0);
        entity.setSortOrder(cursor.isNull(offset + 31) ? null : cursor.getInt(offset + 31));
        entity.setTagBlob(cursor.isNull(offset + 32) ? null : cursor.getBlob(offset + 32));
        entity.setExtraBlob(cursor.isNull(offset + 33) ? null : cursor.getBlob(offset + 33));
        entity.setDataBlob(cursor.isNull(offset + 34) ? null : cursor.getBlob(offset + 34));
    }

    @Override
    protected Long updateKeyAfterInsert(ConversationCache entity, long rowId) {
        // Called by AbstractDao after an insert with the id SQLite assigned; setting it on the
        // entity lets later updates and deletes by key find the row.
        entity.setRowId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(ConversationCache entity) {
        // Returns null both for a null entity and for one that was never inserted, since its rowId
        // is still null.
        return entity != null ? entity.getRowId() : null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        // Tells AbstractDao that ConversationCache instances can be changed after loading, which
        // the setters used by readEntity(cursor, entity, offset) allow.
        return true;
    }
}
