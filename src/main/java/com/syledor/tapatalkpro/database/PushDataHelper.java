/*
 * Reads and deletes the unseen pushes stored per forum in a local SQLite table. Each row keeps the
 * whole PushDataBean serialized in data, next to the fid, pid and type text columns that queries
 * match on. Null ids are turned into empty strings so they compare like the columns' defaults. A
 * row whose blob can't be read back as a PushDataBean is skipped instead of failing the whole
 * list.
 */
package com.syledor.tapatalkpro.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.syledor.tapatalkpro.bean.PushDataBean;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;

/**
 * The pushes received for each forum and not yet seen (database "push_data.db", table
 * push_data): fid, pid and type identify a push, data holds the whole PushDataBean.
 */
public class PushDataHelper extends SQLiteOpenHelper {

    static final String DB_NAME = "push_data.db";
    static final String TABLE = "push_data";

    public PushDataHelper(Context context) {
        super(context.getApplicationContext(), DB_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "fid TEXT NOT NULL DEFAULT '', pid TEXT NOT NULL DEFAULT '', type TEXT NOT NULL DEFAULT '', "
                + "time INTEGER, data BLOB)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops every stored push and recreates an empty table; nothing is
        // carried over.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    /**
     * The stored pushes of a forum, oldest first.
     */
    public ArrayList<PushDataBean> getPushDataList(String fid) {
        ArrayList<PushDataBean> list = new ArrayList<PushDataBean>();
        // Only the data column is read, since the bean holds all the fields; pushes with equal
        // time fall back to insertion order through _id.
        Cursor cursor = getReadableDatabase().query(TABLE, new String[]{"data"}, "fid = ?",
                new String[]{nonNull(fid)}, null, null, "time ASC, _id ASC");
        try {
            while (cursor.moveToNext()) {
                PushDataBean bean = read(cursor.getBlob(0));
                if (bean != null) {
                    list.add(bean);
                }
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /**
     * Deletes the stored rows of this push (same forum, post and type).
     */
    public void deletePushData(PushDataBean bean) {
        if (bean == null) {
            return;
        }
        getWritableDatabase().delete(TABLE, "fid = ? AND pid = ? AND type = ?",
                new String[]{nonNull(bean.getFid()), nonNull(bean.getPid()), nonNull(bean.getType())});
    }

    /**
     * Maps null to the empty string, matching the columns' DEFAULT '' so a bean without an id
     * finds rows stored without one; any other value compares by its String.valueOf text.
     */
    private static String nonNull(Object value) {
        return value == null ? "" : String.valueOf(value);
    }

    private static PushDataBean read(byte[] data) {
        if (data == null) {
            return null;
        }
        try {
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data));
            try {
                Object value = in.readObject();
                return value instanceof PushDataBean ? (PushDataBean) value : null;
            } finally {
                in.close();
            }
        } catch (Exception e) {
            // A blob that fails to deserialize, or holds another class, gives null, which
            // getPushDataList leaves out.
            return null;
        }
    }
}
