/*
 * Stores history records in a local SQLite table, one row per saved result, tagged with the
 * current account uid. saveRecord writes the thumb, a percent ratio and the parts and uris lists
 * as JSON. queryRecords pages through the same uid's rows newest first and turns the JSON back
 * into lists, while deleteRecord removes one row by id.
 */
package slicer;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import app.resources.AppContext;

import app.account.AccountManager;

import db.DbHelper;

import slicerbean.SlicerRecord;

// 保存历史记录
public class SlicerRecordDb extends DbHelper {
    /**
     * Version passed to the helper; onUpgrade does nothing, so raising it changes no schema.
     */
    public final static int DB_VERSION = 1;

    public SlicerRecordDb() {
        super(AppContext.getContext(), "plugin_slicer.dat", null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // ratio is stored as an integer percent and update_at in epoch seconds.
        String records = "CREATE TABLE IF NOT EXISTS records(_id INTEGER PRIMARY KEY AUTOINCREMENT, uid INTEGER DEFAULT 0, ratio INTEGER DEFAULT 100, thumb VARCHAR(255), parts TEXT, uris TEXT, update_at INTEGER);";
        db.execSQL(records);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        //do nothing
    }

    // 记录历史记录内容
    public boolean saveRecord(float ratio, String thumb, List<String> parts, List<String> uris) {
        // Rejects an empty thumb, a missing list, or lists of different lengths; parts and uris
        // are paired by index.
        if (TextUtils.isEmpty(thumb) || parts == null || uris == null || parts.size() != uris.size()) {
            return false;
        }
        Gson gson = new Gson();
        ContentValues values = new ContentValues();
        values.put("uid", getCurrentUid());
        // The ratio becomes a truncated percent: 1.25 gives 125 and 0.999 gives 99.
        values.put("ratio", (int)(ratio * 100));
        values.put("thumb", thumb);
        values.put("parts", gson.toJson(parts));
        values.put("uris", gson.toJson(uris));
        values.put("update_at", System.currentTimeMillis() / 1000);
        long id = this.getWritableDatabase().insert("records", null, values);
        // insert returns -1 on failure, so only a real row id counts as saved.
        return  id >= 0;
    }

    public boolean deleteRecord(long id) {
        // True only when a row with that id was removed.
        return this.getWritableDatabase().delete("records", "_id=" + id, null) > 0;
    }

    public final long getCurrentUid() {
        long uid = AccountManager.getInstance().getUid();
        // Any uid below 1 becomes 0, so records saved while logged out share uid 0.
        return uid < 1 ? 0 : uid;
    }

    // 查询历史记录列表
    public ArrayList<SlicerRecord> queryRecords(int size, int page) {
        long uid = getCurrentUid();
        ArrayList<SlicerRecord> records = new ArrayList<>();
        String query = "SELECT * FROM records WHERE uid=%d ORDER BY _id DESC LIMIT %d OFFSET %d";
        // page counts from 0: size 20 with page 2 gives OFFSET 40, which starts at the 41st newest
        // row.
        String sql = String.format(query, uid, size, (size * page));
        Cursor cursor = this.getReadableDatabase().rawQuery(sql,null);
        if (cursor == null) {
            return records;
        }
        int id = cursor.getColumnIndex("_id");
        int ratio = cursor.getColumnIndex("ratio");
        int thumb = cursor.getColumnIndex("thumb");
        int parts = cursor.getColumnIndex("parts");
        int uris = cursor.getColumnIndex("uris");
        Gson gson = new Gson();
        Type type = new TypeToken<ArrayList<String>>(){}.getType();
        SlicerRecord record;
        // On an empty result, moveToFirst leaves the cursor after the last row, so the loop is
        // skipped and an empty list is returned.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            record = new SlicerRecord();
            record.setId(cursor.getLong(id));
            // The ratio comes back as the stored percent and is not divided back.
            record.setRatio(cursor.getInt(ratio));
            record.setThumb(cursor.getString(thumb));
            record.setParts(gson.fromJson(cursor.getString(parts), type));
            record.setUris(gson.fromJson(cursor.getString(uris), type));
            records.add(record);
            cursor.moveToNext();
        }
        cursor.close();
        return records;
    }
}
