/*
 * Caches forum users per forum in a local SQLite table named info, keyed by forum id plus a stored
 * name, so names can be suggested and looked up without the network. Callers share one helper from
 * getInstance. The save methods open a writable database inside a transaction and
 * insert-or-replace rows. The read methods query by forum, optionally with a LIKE pattern, a row
 * limit or a list of excluded names, and turn each row into a UserBean through readUser. On
 * failure the readers return an empty list or a blank bean instead of throwing, and onCreate and
 * onUpgrade keep the schema at version 4.
 */
package com.syledor.tapatalkpro.cache;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.syledor.tapatalkpro.bean.UserBean;
import com.syledor.tapatalkpro.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A single instance is shared through getInstance; both constructors are private, so no other code
 * can create a second helper on the same file.
 */
public class AutoCompleteDbHelper extends SQLiteOpenHelper {
    private final static String tag = AutoCompleteDbHelper.class.getSimpleName();
    /**
     * Lazily created in getInstance and never reset, so every caller works against the same helper
     * and the same database file.
     */
    private static AutoCompleteDbHelper instance = null;

    /**
     * Opens auto_complete.db at schema version 4; a device holding an older version goes through
     * onUpgrade the first time a database is requested.
     */
    private AutoCompleteDbHelper(Context context) {
        this(context, "auto_complete.db", null, 4);
    }

    /**
     * The factory and version arguments are ignored: the superclass always gets a null cursor
     * factory and version 4, whatever is passed in.
     */
    private AutoCompleteDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, null, 4);
    }

    /**
     * Maps the cursor's current row to a new UserBean; the caller must already have positioned the
     * cursor on a row. The forum id comes from the argument, not the row, and columns are found by
     * name, so select * queries work whatever the column order.
     */
    private static UserBean readUser(String forumId, Cursor cursor) {
        UserBean user = new UserBean();
        String userName = cursor.getString(cursor
                .getColumnIndex("username"));
        String userId = cursor.getString(cursor
                .getColumnIndex("userid"));
        String displayName = cursor.getString(cursor
                .getColumnIndex("displayname"));
        String url = cursor.getString(cursor
                .getColumnIndex("icon_url"));
        String backupUrl = cursor.getString(cursor
                .getColumnIndex("second_icon_url"));
        int isTapa = cursor.getInt(cursor.getColumnIndex("tapa_user"));
        int isVip = cursor.getInt(cursor.getColumnIndex("vip"));
        // A non-numeric forum id is caught and ignored, leaving the bean's forum id unset while
        // the rest of the row is still copied.
        try {
            user.setFid(Integer.parseInt(forumId));
        } catch (Exception e) {
        }
        user.setForumUsername(userName);
        user.setForumUserDisplayName(displayName);
        // The same applies to the stored user id; the column default '0' parses to 0.
        try {
            user.setFuid(Integer.parseInt(userId));
        } catch (NumberFormatException e) {
        }
        user.setForumAvatarUrl(url);
        user.setForumBackUpAvatar(backupUrl);
        // tapa_user counts only when it is exactly 1, while vip counts for any non-zero value, so
        // a stored 2 gives isTapaUser false but isVip true.
        user.setIsTapaUser(isTapa == 1);
        user.setIsVip(isVip != 0);
        user.setIsSendInviteEmail(cursor.getInt(cursor.getColumnIndex("is_send_invite_email")));
        return user;
    }

    /**
     * Double-checked creation: the outer test skips the lock once the instance exists, and the
     * inner test stops two threads that both passed the outer test from each building a helper.
     * The helper is built from the application context, not the context the caller passed.
     */
    public static AutoCompleteDbHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (AutoCompleteDbHelper.class) {
                if (instance == null) {
                    instance = new AutoCompleteDbHelper(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * Runs a selection against info and maps only the first matching row. With no match, or on any
     * exception, it returns a blank UserBean and never null, so callers cannot tell "not found"
     * from "failed" by a null check.
     */
    private UserBean queryUser(String forumId, String selection,
                               String[] selectionArgs) {
        SQLiteDatabase myDb = null;
        Cursor myCursor = null;
        UserBean user = new UserBean();
        try {
            myDb = getReadableDatabase();
            myCursor = myDb.query("info", null,
                    selection, selectionArgs, null, null, null);

            if (myCursor.moveToFirst()) {
                user = readUser(forumId, myCursor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Both the database and the cursor are closed on every path, including when
            // getReadableDatabase threw and both are still null.
            try {
                if (myDb != null)
                    myDb.close();
                if (myCursor != null)
                    myCursor.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return user;
    }

    private static boolean isEmpty(String str) {
        return (str == null || str.trim().length() == 0);
    }

    /**
     * Looks up the cached row for a forum whose username and userid columns both match. Blank
     * names become " " and blank ids "0", the same values onCreate declares as column defaults, so
     * a row stored with those defaults can still be matched. saveUser stores the display name in
     * the username column when there is one, so callers must pass that stored name: for display
     * name "Bobby" and user name "bob", only userName "Bobby" matches.
     */
    public final UserBean findUser(String forumId, String userId, String userName) {

        userName = StringUtils.isEmpty((CharSequence) userName) ? " " : userName;
        userId = StringUtils.isEmpty((CharSequence) userId) ? "0" : userId;

        String selection = "forumid" + " = ?"
                + " and "
                + "username"
                + " = ? " + " and "
                + "userid" + " = ?";
        String[] selectionArgs = new String[]{forumId, userName, userId};

        UserBean userDB = queryUser(forumId, selection,
                selectionArgs);

        return userDB;
    }

    /**
     * Returns every cached user of the forum, sorted by name without regard to case ("alice",
     * "Bob", "carl"); the list is empty when the forum has no rows or the query fails. The
     * distinct flag removes nothing here, since forumid plus username is the primary key and every
     * row is already unique.
     */
    public final ArrayList<UserBean> getForumUsers(String forumId) {
        SQLiteDatabase myDb = null;
        Cursor myCursor = null;
        ArrayList<UserBean> userList = new ArrayList<>();
        try {
            myDb = this.getReadableDatabase();
            String selection = "forumid" + " = ?";
            String order = "username"
                    + " COLLATE NOCASE";
            String[] selectionArgs = {forumId};

            myCursor = myDb
                    .query(true, "info", null,
                            selection, selectionArgs, null, null, order,
                            null);

            // moveToFirst is needed because the first row is read outside the loop; moveToNext
            // then walks the remaining rows.
            if (myCursor.moveToFirst()) {
                userList.add(readUser(forumId, myCursor));
                while (myCursor.moveToNext()) {
                    userList.add(readUser(forumId, myCursor));
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (myCursor != null)
                    myCursor.close();
                if (myDb != null)
                    myDb.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return userList;
    }

    /**
     * Works like getForumUsers but hands the limit to SQLite as a LIMIT clause applied after the
     * case-insensitive sort, so a limit of 20 yields the first 20 names alphabetically. A negative
     * limit leaves SQLite without an upper bound, so every row comes back.
     */
    public final ArrayList<UserBean> getForumUsersLimit(String forumId, int limit) {

        SQLiteDatabase myDb = null;
        Cursor myCursor = null;
        ArrayList<UserBean> userList = new ArrayList<>();
        try {
            myDb = this.getReadableDatabase();
            String selection = "forumid" + " = ?";
            String order = "username"
                    + " COLLATE NOCASE";
            String[] selectionArgs = {forumId};
            // The query returns at most limit rows.
            String limitStr = String.valueOf(limit);

            myCursor = myDb
                    .query(true, "info", null,
                            selection, selectionArgs, null, null, order,
                            limitStr);

            if (myCursor.moveToFirst()) {
                userList.add(readUser(forumId, myCursor));
                while (myCursor.moveToNext()) {
                    userList.add(readUser(forumId, myCursor));
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (myCursor != null)
                    myCursor.close();
                if (myDb != null)
                    myDb.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return userList;
    }

    /**
     * Matches names with SQL LIKE, so the caller supplies the wildcards: "ab%" finds names
     * starting with ab, and SQLite's LIKE ignores case for ASCII letters. The pattern is a bound
     * argument, so quotes inside it cannot change the statement.
     */
    public final List<UserBean> searchUsers(String forumId, String userName) {
        SQLiteDatabase myDb = null;
        Cursor myCursor = null;
        ArrayList<UserBean> list = new ArrayList<>();

        String sql = "select * from "
                + "info"
                + " where "
                + "forumid"
                + " = ?"
                + " and "
                + "username"
                + " like ?"
                + " order by "
                + "username"
                + " COLLATE NOCASE ";

        myDb = getReadableDatabase();

        try {
            // String.valueOf turns a null forum id or pattern into the text "null" rather than
            // binding SQL NULL, so such a call searches for that literal text.
            myCursor = myDb.rawQuery(sql, new String[]{String.valueOf(forumId), String.valueOf(userName)});
            while (myCursor.moveToNext()) {
                UserBean user = readUser(forumId, myCursor);
                // Rows whose stored name and display name are both null or whitespace are left out
                // of the result.
                if (isEmpty(user.getForumUsername())
                        && isEmpty(user.getForumUserDisplayName())) {
                    continue;
                }
                list.add(user);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (myCursor != null) {
                    myCursor.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    /**
     * The query returns at most limit rows, with the same pattern and filtering rules as searchUsers.
     */
    public final List<UserBean> searchUsersLimit(String forumId, String userName, int limit) {
        SQLiteDatabase myDb = null;
        Cursor myCursor = null;
        ArrayList<UserBean> list = new ArrayList<>();

        String sql = "select * from "
                + "info"
                + " where "
                + "forumid"
                + " = ?"
                + " and "
                + "username"
                + " like ?"
                + " order by "
                + "username"
                + " COLLATE NOCASE "
                + " limit ?";

        myDb = getReadableDatabase();

        try {
            // Arguments must follow the placeholders in order: forum id, LIKE pattern, then the
            // limit, which goes in as the text of its number and has to convert to an integer for
            // the LIMIT clause.
            myCursor = myDb.rawQuery(sql, new String[]{String.valueOf(forumId), String.valueOf(userName), String.valueOf(limit)});
            while (myCursor.moveToNext()) {
                UserBean user = readUser(forumId, myCursor);
                if (isEmpty(user.getForumUsername())
                        && isEmpty(user.getForumUserDisplayName())) {
                    continue;
                }
                list.add(user);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (myCursor != null) {
                    myCursor.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    /**
     * Works like searchUsers but also leaves out rows whose stored name appears in excludes, with
     * one placeholder per entry. For excludes {"amy","bo"} the clause reads "username not in
     * (?,?)" and the arguments are the forum id, the pattern, "amy" and "bo". NOT IN compares
     * exactly and is case-sensitive, unlike the LIKE test.
     */
    public final List<UserBean> searchUsersExcluding(String forumId, String userName,
                                                     String[] excludes) {
        SQLiteDatabase myDb = null;
        Cursor myCursor = null;
        ArrayList<UserBean> list = new ArrayList<>();
        ArrayList<String> args = new ArrayList<>();

        StringBuilder builder = new StringBuilder();
        builder.append("select * from ");
        builder.append("info");
        builder.append(" where ");
        builder.append("forumid");
        builder.append(" = ?");
        args.add(String.valueOf(forumId));
        builder.append(" and ");
        builder.append("username");
        builder.append(" like ?");
        args.add(String.valueOf(userName));

        builder.append(" and " + "username"
                + " not in " + "(");
        for (String item : excludes) {
            builder.append("?,");
            args.add(String.valueOf(item));
        }
        // Drops the trailing comma left by the last "?,"; the length check keeps the "(" from
        // being cut when there are no entries.
        if (excludes.length > 0) {
            builder.setLength(builder.length() - 1);
        }
        builder.append(")");
        builder.append(" order by ");
        builder.append("username");
        builder.append(" COLLATE NOCASE ");

        myDb = getReadableDatabase();

        try {
            // toArray with a zero-length array lets the list allocate a String[] of the right
            // size, in the same order the placeholders were appended.
            myCursor = myDb.rawQuery(builder.toString(), args.toArray(new String[0]));

            while (myCursor.moveToNext()) {
                UserBean user = readUser(forumId, myCursor);
                if (isEmpty(user.getForumUsername())
                        && isEmpty(user.getForumUserDisplayName())) {
                    continue;
                }
                list.add(user);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (myCursor != null) {
                    myCursor.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    /**
     * Returns the forum's cached users minus the given stored names, sorted case-insensitively,
     * with no name pattern. The placeholder list is built as in searchUsersExcluding, so the
     * arguments are the forum id followed by each exclude in order.
     */
    public final List<UserBean> getUsersExcluding(String forumId, String[] excludes) {
        SQLiteDatabase myDb = null;
        Cursor myCursor = null;
        ArrayList<UserBean> list = new ArrayList<>();
        ArrayList<String> args = new ArrayList<>();

        StringBuilder builder = new StringBuilder();
        builder.append("select * from ");
        builder.append("info");
        builder.append(" where ");
        builder.append("forumid");
        builder.append(" = ?");
        args.add(String.valueOf(forumId));

        builder.append(" and " + "username"
                + " not in " + "(");
        for (String exclude : excludes) {
            builder.append("?,");
            args.add(String.valueOf(exclude));
        }
        if (excludes.length > 0) {
            builder.setLength(builder.length() - 1);
        }
        builder.append(")");
        builder.append(" order by ");
        builder.append("username");
        builder.append(" COLLATE NOCASE ");

        myDb = getReadableDatabase();

        try {
            myCursor = myDb.rawQuery(builder.toString(), args.toArray(new String[0]));

            // Blank-named rows are skipped here too, the same way as in the search methods.
            while (myCursor.moveToNext()) {
                UserBean user = readUser(forumId, myCursor);
                if (isEmpty(user.getForumUsername())
                        && isEmpty(user.getForumUserDisplayName())) {
                    continue;
                }
                list.add(user);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (myCursor != null) {
                    myCursor.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    /**
     * Inserts or replaces one user's row for the forum inside a transaction. A user with neither a
     * name nor a display name is not saved: the early return still runs finally, which ends the
     * transaction without marking it successful, so nothing is committed.
     */
    public final void saveUser(String forumId, UserBean user) {
        SQLiteDatabase myDb = null;
        try {
            myDb = getWritableDatabase();
            myDb.beginTransaction();
            String sql = "insert or replace into "
                    + "info"
                    + " ("
                    + "forumid"
                    + ","
                    + "username"
                    + ","
                    + "displayname"
                    + ","
                    + "userid"
                    + ","
                    + "icon_url"
                    + ","
                    + "second_icon_url" + ","
                    + "tapa_user"
                    + "," + "vip" + ","
                    + "tapa_avatar" + ","
                    + "tapa_username" + ","
                    + "is_send_invite_email"
                    + ") values (?,?,?,?,?,?,?,?,?,?,?)";

            if (isEmpty(user.getForumUsername())
                    && isEmpty(user.getForumUserDisplayName())) {
                return;
            }

            // The display name is stored in the key column when present, else the user name.
            String userName;
            if (isEmpty(user.getForumUserDisplayName())) {
                userName = user.getForumUsername();
            } else {
                userName = user.getForumUserDisplayName();
            }

            // Finds the row the replace is about to overwrite, using the same forum id and stored
            // name that make up the primary key.
            String selection = "select * from info where forumid = ? and username = ?";
            Cursor cursor = myDb.rawQuery(selection,
                    new String[]{String.valueOf(forumId), String.valueOf(userName)});

            // Keep the flags already stored for this user.
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    // Only tapa_user and vip are copied back from the stored row; the invite flag
                    // is written from the bean as given, whereas saveUsers also copies the stored
                    // invite flag.
                    int is_tapa = cursor.getInt(cursor.getColumnIndex("tapa_user"));
                    int is_vip = cursor.getInt(cursor.getColumnIndex("vip"));
                    user.setIsTapaUser(is_tapa == 1);
                    user.setIsVip(is_vip != 0);
                }
            }
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }

            // Values follow the column list: forum id, stored name, display name, user id as text,
            // the two avatar URLs, the two flags as 1 or 0, tapa avatar, tapa user name and the
            // invite flag. Because the forum id and stored name form the primary key, any earlier
            // row with the same pair is replaced as a whole.
            myDb.execSQL(sql, new Object[]{forumId, userName,
                    user.getForumUserDisplayName(), "" + user.getFuid(),
                    user.getForumAvatarUrl(),
                    user.getForumBackUpAvatar(), user.isTapaUser() ? 1 : 0,
                    user.isVip() ? 1 : 0, user.getTapaAvatarUrl(),
                    user.getTapaUsername(), user.getIsSendInviteEmail()});
            // Reached only when the write succeeded; endTransaction in finally then commits, and
            // without this call it would roll back.
            myDb.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                myDb.endTransaction();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (myDb != null) {
                try {
                    myDb.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Saves many users in one transaction, so all rows commit together, or none do if an exception
     * escapes the loop. A null or empty list returns before the database is opened. Each user
     * follows saveUser's rules: blank users are skipped, the display name wins for the key column,
     * and stored flags are reused.
     */
    public final void saveUsers(String forumId, List<UserBean> userList) {
        if (userList == null || userList.size() == 0) {
            return;
        }
        SQLiteDatabase myDb = null;
        try {
            myDb = getWritableDatabase();
            myDb.beginTransaction();
            // The statement is built once and reused for every user; its eleven placeholders match
            // the eleven values passed for each row.
            StringBuilder builder = new StringBuilder();
            builder.append("insert or replace into ");
            builder.append("info");
            builder.append(" (");
            builder.append("forumid");
            builder.append(",");
            builder.append("username");
            builder.append(",");
            builder.append("displayname");
            builder.append(",");
            builder.append("userid");
            builder.append(",");
            builder.append("icon_url");
            builder.append(",");
            builder.append("second_icon_url");
            builder.append(",");
            builder.append("tapa_user");
            builder.append(",");
            builder.append("vip");
            builder.append(",");
            builder.append("tapa_avatar");
            builder.append(",");
            builder.append("tapa_username");
            builder.append(",");
            builder.append("is_send_invite_email");
            builder.append(") values (?,?,?,?,?,?,?,?,?,?,?)");

            for (UserBean user : userList) {
                if (isEmpty(user.getForumUsername())
                        && isEmpty(user.getForumUserDisplayName())) {
                    continue;
                }
                // The display name is stored in the key column when present, else the user name.
                String userName;
                if (isEmpty(user.getForumUserDisplayName())) {
                    userName = user.getForumUsername();
                } else {
                    userName = user.getForumUserDisplayName();
                }

                String selection = "select * from info where forumid = ? and username = ?";
                Cursor cursor = myDb.rawQuery(selection,
                        new String[]{String.valueOf(forumId), String.valueOf(userName)});

                // Keep the flags already stored for this user.
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        int is_tapa = cursor.getInt(cursor.getColumnIndex("tapa_user"));
                        int is_vip = cursor.getInt(cursor.getColumnIndex("vip"));
                        // The stored invite flag also replaces the bean's value, so an existing
                        // row keeps its flag whatever the incoming list holds. The beans in the
                        // caller's list are changed in place by these setters.
                        int is_send_invite_email = cursor.getInt(cursor.getColumnIndex("is_send_invite_email"));
                        user.setIsTapaUser(is_tapa == 1);
                        user.setIsVip(is_vip != 0);
                        user.setIsSendInviteEmail(is_send_invite_email);
                    }
                }

                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }


                myDb.execSQL(builder.toString(), new Object[]{forumId, userName,
                        user.getForumUserDisplayName(), "" + user.getFuid(),
                        user.getForumAvatarUrl(),
                        user.getForumBackUpAvatar(), user.isTapaUser() ? 1 : 0,
                        user.isVip() ? 1 : 0, user.getTapaAvatarUrl(),
                        user.getTapaUsername(), user.getIsSendInviteEmail()});
            }
            // Set once after the loop, so a single failing user makes endTransaction roll back the
            // whole batch.
            myDb.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                myDb.endTransaction();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (myDb != null) {
                try {
                    myDb.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Creates the info table on a fresh database. The composite primary key on forumid and
     * username is what lets "insert or replace" overwrite a user's earlier row. username defaults
     * to ' ' and userid to '0', the values findUser substitutes for blank input.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        String createTable = "create table if not exists "
                + "info"
                + " ( "
                + "forumid"
                + " varchar not null, "
                + "username"
                + " nvarchar not null default (' '), "
                + "userid"
                + " varchar default ('0'), "
                + "displayname"
                + " nvarchar, "
                + "icon_url"
                + " varchar, "
                + "second_icon_url"
                + " varchar, "
                + "tapa_user"
                + " integer,"
                + "vip"
                + " integer,"
                + "tapa_username"
                + " varchar(255),"
                + "tapa_avatar"
                + " nvarchar,"
                + "is_send_invite_email"
                + " integer,"
                + "primary key(" + "forumid" + ","
                + "username" + ")" + ")";

        db.execSQL(createTable);
    }

    /**
     * Chooses steps by the target version, then by oldVersion, so each path adds exactly the
     * columns the target has and the source lacks. Nothing runs unless the target version is
     * higher than the old one.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (newVersion > oldVersion) {
            switch (newVersion) {
                case 2:
                    // Rows keyed by the blank default name are deleted before the new columns are
                    // added.
                    db.execSQL("delete from info where username =' '");
                    db.execSQL("alter table info add tapa_user integer default(0)");
                    db.execSQL("alter table info add vip integer default(0)");
                    break;
                case 3:
                    if (oldVersion == 1) {
                        db.execSQL("delete from info where username =' '");
                        db.execSQL("alter table info add tapa_user integer default(0)");
                        db.execSQL("alter table info add vip integer default(0)");
                        db.execSQL("alter table info add tapa_username varchar(255)");
                        db.execSQL("alter table info add tapa_avatar nvarchar");
                    } else {
                        db.execSQL("alter table info add tapa_username varchar(255)");
                        db.execSQL("alter table info add tapa_avatar nvarchar");
                    }
                    break;
                // This helper always opens at version 4, so this case handles real upgrades. From
                // 1 it deletes blank-name rows and adds all five later columns, from 2 it adds the
                // three newer ones, and from 3 it adds only is_send_invite_email.
                case 4:
                    if (oldVersion == 1) {
                        db.execSQL("delete from info where username =' '");
                        db.execSQL("alter table info add tapa_user integer default(0)");
                        db.execSQL("alter table info add vip integer default(0)");
                        db.execSQL("alter table info add tapa_username varchar(255)");
                        db.execSQL("alter table info add tapa_avatar nvarchar");
                        db.execSQL("alter table info add is_send_invite_email integer");
                    } else if (oldVersion == 2) {
                        db.execSQL("alter table info add tapa_username varchar(255)");
                        db.execSQL("alter table info add tapa_avatar nvarchar");
                        db.execSQL("alter table info add is_send_invite_email integer");
                    } else {
                        db.execSQL("alter table info add is_send_invite_email integer");
                    }
                    break;
                // Any other target drops the table and recreates it through onCreate, discarding
                // every cached user.
                default:
                    db.execSQL("drop table if exists "
                            + "info");
                    this.onCreate(db);
            }
        }
    }
}
