/*
 * Keeps one SQLiteDatabase handle per helper and reopens it when absent or closed. close() closes
 * the handle and forgets it before the base helper closes.
 */
package cn.quavatro.base.core.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.quavatro.base.core.log.ELog;
import cn.quavatro.base.utills.ToastUtil;

public abstract class BaseSQLiteHelper extends SQLiteOpenHelper {

    private SQLiteDatabase mSQLiteDatabase = null;

    public BaseSQLiteHelper(Context context, String name, int version) {
        super(context, name, null, version);
    }

    public synchronized SQLiteDatabase getDatabase() {
        // A closed handle counts as missing, so a database closed elsewhere is reopened here.
        if(mSQLiteDatabase == null || !mSQLiteDatabase.isOpen()) {
            try{
                mSQLiteDatabase = getWritableDatabase();
            } catch (Exception e) {
                ELog.e(e.getMessage());
                // On failure it shows a toast saying storage is full and returns the old field,
                // which may be null or closed.
                ToastUtil.s("磁盘已满，无法正常读写数据！");
            }
        }
        return mSQLiteDatabase;
    }

    @Override
    public synchronized void close() {
        try { if (mSQLiteDatabase != null && mSQLiteDatabase.isOpen()) mSQLiteDatabase.close(); }
        catch (Exception ignored) { }
        finally { mSQLiteDatabase = null; }

        super.close();
    }

}
