/*
 * Keeps one process-wide database file for a key-value cache and a parameter table. Both tables
 * store the result of Md5.md5 on the caller's key, so callers always pass raw keys. Cache rows
 * hold serialized data and an expiry in epoch seconds, where 0 means never. Expired rows are
 * removed either lazily on read or by cache_clear_invalid, which cache_set also calls at random.
 * Parameter rows hold plain strings with no expiry.
 */
package cn.quavatro.base.core.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import cn.quavatro.base.BaseApp;
import cn.quavatro.base.core.cache.CacheBean;
import cn.quavatro.base.utills.Md5;
import cn.quavatro.base.utills.SerializableUtil;

import java.io.Serializable;
import java.util.Map;

public class CoreDatabase extends BaseSQLiteHelper {

    public static final int DATABASE_VERSION = 0x01;

    private static CoreDatabase mInstance = null;

    public static synchronized CoreDatabase get() {
        // Built on the application context so the singleton does not hold an activity.
        if(mInstance == null) mInstance = new CoreDatabase(BaseApp.getApp().getApplicationContext(), "core.bat", DATABASE_VERSION);
        return mInstance;
    }

    public static void exit() {
        // Closing and dropping the instance makes the next get() build a new helper.
        if(mInstance != null) mInstance.close();
        mInstance = null;
    }

    private CoreDatabase(Context context, String name, int version) {
        super(context, name, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table if not exists cache(k varchar(32), data text, valid_at integer, primary key (k));");
        // The index on valid_at serves the range delete in cache_clear_invalid.
        db.execSQL("create index if not exists valid_at on cache(valid_at);");
        db.execSQL("create table if not exists param(k varchar(32), data text, primary key (k));");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) { }

    public boolean cache_clear(String k) {
        return getDatabase().delete("cache", "k='" + Md5.md5(k) + "'", null) > 0;
    }

    public int cache_clear_invalid() {
        // Only positive expiries older than now go, so at 1000 s a row with valid_at 999 is
        // deleted and one with 0 stays.
        return getDatabase().delete("cache", "valid_at>0 AND valid_at<" + System.currentTimeMillis()/1000, null);
    }

    /**
     * Stores data under the key; a non-positive lifetime in seconds never expires.
     */
    public boolean cache_set(String k, Serializable data, long second) {
        if (TextUtils.isEmpty(k)) return false;
        // Storing null deletes the key rather than writing an empty row.
        if(data == null) return cache_clear(k);
        boolean status = false;
        ContentValues values = new ContentValues();
        values.put("k", Md5.md5(k));
        values.put("data", SerializableUtil.getSerializationData(data));
        // With second 60 at 1000 s the expiry is 1060, and zero or negative gives 0, which never
        // expires.
        values.put("valid_at", second > 0 ? System.currentTimeMillis()/1000 + second : 0);
        // replace overwrites any row with the same hashed key and returns -1 only on error.
        status = getDatabase().replace("cache", null, values) >= 0;
        // occasionally purge expired entries
        if(((int)(Math.random()*10))%3 == 0) cache_clear_invalid();
        return status;
    }

    public CacheBean cache_bean_get(String k) {
        String sql = "select data,valid_at from cache where k='" + Md5.md5(k) + "' limit 1";
        Cursor cursor = getDatabase().rawQuery(sql, null);
        CacheBean cache = null;
        if(cursor == null) return null;
        cursor.moveToFirst();
        if(!cursor.isAfterLast()) {
            try {
                long valid_at = cursor.getLong(cursor.getColumnIndex("valid_at"));
                // An expired row is deleted when read, and null is returned.
                if(valid_at > 0 && valid_at < System.currentTimeMillis() / 1000) {
                    cache_clear(k);
                } else {
                    cache = new CacheBean(SerializableUtil.getDeserializeData(cursor.getBlob(cursor.getColumnIndex("data"))), valid_at);
                }
            } catch (Exception e) { }
        }
        if(cursor != null) cursor.close();
        return cache;
    }

    public <T extends Serializable> T cache_get(String k){
        CacheBean bean = cache_bean_get(k);
        // The cast is unchecked, so a wrong T only fails with ClassCastException where the caller
        // assigns the result.
        return bean==null ? null : (T)bean.getData();
    }

    public int param_update(Map<String, String> data) {
        // Returns -1 for a null map, and otherwise the number of rows written, skipping empty
        // keys.
        if(data == null) return -1;
        int count = 0;
        ContentValues values;
        for (Map.Entry<String, String> p : data.entrySet()) {
            if(TextUtils.isEmpty(p.getKey()))continue;
            values = new ContentValues();
            values.put("k", Md5.md5(p.getKey()));
            values.put("data", p.getValue());
            if (getDatabase().replace("param", null, values) >= 0) count ++;
        }
        return count;
    }

    public String param_get(String k, String def){
        String sql = "select data from param where k='" + Md5.md5(k) + "' limit 1";
        Cursor cursor = getDatabase().rawQuery(sql, null);
        if(cursor == null) return def;
        cursor.moveToFirst();
        // When no row matches or the read fails, the given default comes back unchanged.
        if(!cursor.isAfterLast()) {
            try {
                def = cursor.getString(cursor.getColumnIndex("data"));
            } catch (Exception e) { }
        }
        if(cursor != null) cursor.close();
        return def;
    }

}
