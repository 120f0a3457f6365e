/*
 * Ties the cache database to greenDAO. The constructor registers eleven DAO classes, whose configs
 * every session is built from. createAllTables and dropAllTables run each DAO's own DDL in the
 * same order, and OpenHelper calls them when the file is created or its schema version changes.
 * toBytes and fromBytes convert a value to and from Java serialization bytes and give null on
 * failure.
 */
package com.syledor.tapatalkpro.cache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * The greenDAO master of the cache database: registers every DAO of CacheDaoSession, creates and
 * drops their tables, and opens sessions over one database.
 */
public class CacheDaoMaster extends AbstractDaoMaster {

    /**
     * Raising this number makes OpenHelper.onUpgrade drop and recreate every table, so all cached
     * rows are lost.
     */
    public static final int SCHEMA_VERSION = 1;

    /**
     * Each registered class gets a config in daoConfigMap, which newSession passes on; a DAO added
     * here also needs lines in createAllTables and dropAllTables.
     */
    public CacheDaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(MessageDao.class);
        registerDaoClass(SubforumDao.class);
        registerDaoClass(SubscribeTopicDao.class);
        registerDaoClass(MessageStatusDao.class);
        registerDaoClass(PushNotificationDao.class);
        registerDaoClass(PmBoxIdDao.class);
        registerDaoClass(FollowingUserDao.class);
        registerDaoClass(TkForumDao.class);
        registerDaoClass(ForumAccountDao.class);
        registerDaoClass(TkForumAdDao.class);
        registerDaoClass(AnnouncementDao.class);
    }

    /**
     * ifNotExists adds IF NOT EXISTS, so running this on an existing database leaves the tables
     * already there and their rows untouched.
     */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        MessageDao.createTable(db, ifNotExists);
        SubforumDao.createTable(db, ifNotExists);
        SubscribeTopicDao.createTable(db, ifNotExists);
        MessageStatusDao.createTable(db, ifNotExists);
        PushNotificationDao.createTable(db, ifNotExists);
        PmBoxIdDao.createTable(db, ifNotExists);
        FollowingUserDao.createTable(db, ifNotExists);
        TkForumDao.createTable(db, ifNotExists);
        ForumAccountDao.createTable(db, ifNotExists);
        TkForumAdDao.createTable(db, ifNotExists);
        AnnouncementDao.createTable(db, ifNotExists);
    }

    /**
     * ifExists avoids an error for tables that were never created.
     */
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        MessageDao.dropTable(db, ifExists);
        SubforumDao.dropTable(db, ifExists);
        SubscribeTopicDao.dropTable(db, ifExists);
        MessageStatusDao.dropTable(db, ifExists);
        PushNotificationDao.dropTable(db, ifExists);
        PmBoxIdDao.dropTable(db, ifExists);
        FollowingUserDao.dropTable(db, ifExists);
        TkForumDao.dropTable(db, ifExists);
        ForumAccountDao.dropTable(db, ifExists);
        TkForumAdDao.dropTable(db, ifExists);
        AnnouncementDao.dropTable(db, ifExists);
    }

    @Override
    public CacheDaoSession newSession() {
        // The default session uses Session identity scope: within one session, loading the same
        // key returns the same entity object.
        return new CacheDaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    @Override
    public CacheDaoSession newSession(IdentityScopeType type) {
        return new CacheDaoSession(db, type, daoConfigMap);
    }

    /**
     * Opens the cache database file. The data is a cache, so a schema change drops and recreates
     * the tables.
     */
    public static class OpenHelper extends SQLiteOpenHelper {

        /**
         * name is the database file name, and passing SCHEMA_VERSION ties the helper's version
         * check to the constant above.
         */
        public OpenHelper(Context context, String name) {
            super(context, name, null, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            createAllTables(db, false);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // The old and new versions are not compared: any version change drops all tables with
            // IF EXISTS and rebuilds them empty.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    /**
     * Writes value with ObjectOutputStream; a value that can't be serialized, or any stream error,
     * is logged and gives null.
     */
    static byte[] toBytes(Object value) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(value);
            out.close();
            return bytes.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * null input gives null, and bytes that can't be read back, such as a truncated array or an
     * unknown class, also give null without logging.
     */
    static Object fromBytes(byte[] data) {
        if (data == null) {
            return null;
        }
        try {
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data));
            try {
                return in.readObject();
            } finally {
                // Closing in finally releases the stream even when readObject throws.
                in.close();
            }
        } catch (Exception e) {
            return null;
        }
    }
}
