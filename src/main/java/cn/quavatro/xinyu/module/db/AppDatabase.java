/*
 * Stores app data in one SQLite file, app.dat, reached through a lazily created shared instance.
 * The edit_history table holds serialized drawings keyed by a 32-character key, with owner uid,
 * width-to-height ratio and save time in seconds. The url_cache table maps the Md5 of a caller's
 * key to a url. exit() closes the database and drops the instance, so the next get() opens it
 * again.
 */
package cn.quavatro.xinyu.module.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.text.TextUtils;

import cn.quavatro.base.BaseApp;
import cn.quavatro.base.core.db.BaseSQLiteHelper;
import cn.quavatro.base.utills.Md5;
import cn.quavatro.base.utills.SerializableUtil;
import cn.quavatro.drawing.board.bean.Drawing;
import cn.quavatro.xinyu.module.bean.drawing.EditHistoryBean;

import java.util.ArrayList;
import java.util.List;

public class AppDatabase extends BaseSQLiteHelper {

    public final static int DATABASE_VERSION = 2;
    private static AppDatabase mInstance = null;

    public static synchronized AppDatabase get() {
        if (null == mInstance) {
            mInstance = new AppDatabase(BaseApp.getApp().getApplicationContext(), "app.dat", DATABASE_VERSION);
        }
        return mInstance;
    }

    public static void exit() {
        if (mInstance != null) mInstance.close();
        mInstance = null;
    }

    private AppDatabase(Context context, String dbName, int dbVersion) {
        super(context, dbName, dbVersion);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table if not exists edit_history(k varchar(32), uid integer, data text, scale real, update_at integer, primary key (k));");
        db.execSQL("create index if not exists update_at on edit_history(uid, update_at);");

        db.execSQL("create table if not exists url_cache(k varchar(32), url varchar(255), primary key (k));");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Every statement in onCreate uses "if not exists", so an upgrade keeps existing tables
        // and rows and only adds a missing table or index.
        onCreate(db);
    }

    public String get_cache_url(String key) {
        // The raw key is hashed here as in add_cache_url, so both callers pass the same unhashed
        // key.
        String sql = "select url from url_cache where k='" + Md5.md5(key) + "' limit 1";
        Cursor cursor = getDatabase().rawQuery(sql, null);
        if (cursor == null) return null;
        cursor.moveToFirst();
        // On an empty result moveToFirst leaves the cursor after the last row, which is how found
        // and not found are told apart.
        if (!cursor.isAfterLast()) {
            String url = cursor.getString(cursor.getColumnIndex("url"));
            cursor.close();
            return url;
        }
        if (cursor != null) cursor.close();
        return null;
    }

    public boolean add_cache_url(String key, String url) {
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(url)) return false;
        ContentValues values = new ContentValues();
        values.put("k", Md5.md5(key));
        values.put("url", url);
        // replace drops any row with the same k before inserting and returns the row id, or -1 on
        // failure, so only -1 gives false.
        return getDatabase().replace("url_cache", null, values) >= 0 ? true : false;
    }

    public boolean add_edit_history(final long uid, final String key, final Drawing drawing) {
        // Keys are stored as given, not hashed, and must be exactly 32 characters; a null drawing
        // deletes the saved copy instead.
        if (TextUtils.isEmpty(key) || key.length() != 32) return false;
        if (null == drawing) return remove_edit_history(key);
        ContentValues values = new ContentValues();
        values.put("k", key);
        values.put("uid", uid);
        // Width over height as a float: an 800 by 600 drawing gives about 1.333.
        values.put("scale", 1.0f * drawing.getWidth() / drawing.getHeight());
        values.put("data", SerializableUtil.getSerializationData(drawing));
        values.put("update_at", System.currentTimeMillis() / 1000);
        return getDatabase().replace("edit_history", null, values) >= 0 ? true : false;
    }

    public void remove_edit_historys(List<String> keys) {
        // The deletes run one by one on an AsyncTask, so this returns before any row is gone and
        // reports no result.
        new AsyncTask<String, Void, Void>() {
            @Override
            protected Void doInBackground(String... params) {
                for (String k : keys) {
                    remove_edit_history(k);
                }
                return null;
            }
        }.execute();
    }

    public boolean remove_edit_history(String key) {
        // True only when a row with this key existed and was deleted.
        return getDatabase().delete("edit_history", "k=?", new String[]{String.valueOf(key)}) > 0;
    }

    public Drawing get_edit_history(String key) {
        String sql = "select data from edit_history where k=? limit 1";
        Cursor cursor = getDatabase().rawQuery(sql, new String[]{String.valueOf(key)});
        if (cursor == null) return null;
        cursor.moveToFirst();
        Drawing drawing = null;
        if (!cursor.isAfterLast()) {
            // Any failure to read or deserialize the blob is swallowed, so the result is null, the
            // same as for a missing key.
            try {
                drawing = (Drawing) SerializableUtil.getDeserializeData(cursor.getBlob(cursor.getColumnIndex("data")));
            } catch (Exception e) {

            }
        }
        if (cursor != null) cursor.close();
        return drawing;
    }

    public List<EditHistoryBean> query_edit_history(long uid, int page, int pageSize) {
        List<EditHistoryBean> history = new ArrayList<>();
        // Rows come newest first by update_at, and page is zero-based: page 2 with pageSize 20
        // gives offset 40, the 41st to 60th newest rows.
        String sql = "select k,scale,update_at from edit_history WHERE uid=" + uid + " order by update_at desc limit " + pageSize + " offset " + page * pageSize;
        Cursor cursor = getDatabase().rawQuery(sql, null);
        if (cursor == null) return history;
        int keyIndex = cursor.getColumnIndex("k");
        int scaleIndex = cursor.getColumnIndex("scale");
        int up_time_index = cursor.getColumnIndex("update_at");
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            history.add(new EditHistoryBean(cursor.getString(keyIndex), cursor.getFloat(scaleIndex), cursor.getLong(up_time_index)));
            cursor.moveToNext();
        }
        if (cursor != null) cursor.close();
        return history;
    }

    public int transfer_edit_history(long uid) {
        ContentValues values = new ContentValues();
        values.put("uid", uid);
        // Moves every row stored with uid 0 to the given uid and returns how many rows changed.
        return getDatabase().update("edit_history", values, "uid=0", null);
    }


}
