/*
 * Keeps one SQLite database for poster works and their recycle bin, a URL cache, card template
 * rows and a template data cache, and exposes reads and writes on them as methods of one helper.
 * Callers reach it through the lazily created shared instance. Works and recycle rows are keyed by
 * _id and owned by the current account uid, with 0 used when no account is logged in. Deleting a
 * work with recycle copies its row into poster_recycle under the same _id inside a transaction,
 * and restoring copies it back the same way. Batch operations run these per-id methods on an
 * RxJava io thread and report how many succeeded on the main thread, while several writes queue a
 * CacheUpdateTask on TaskExecutor that re-reads the affected row by id.
 */
package poster;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.annotations.NonNull;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import app.expiring.ExpiringValue;

import cn.quavatro.xinyu.module.bean.PosterBean;
import cn.quavatro.xinyu.module.bean.poster.PosterDataBean;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;

import app.account.AccountManager;

import app.resources.AppContext;

import database.BaseOpenHelper;

import log.Logger;


import manager.TaskExecutor;

import app.util.HashUtils;



/**
 * 海报数据库操作
 */
public class PosterDbHelper extends BaseOpenHelper {

    /**
     * Schema version passed to the open helper; onUpgrade applies each step whose threshold is
     * above the stored version, so raising this needs a matching block there.
     */
    public static final int DB_VERSION                         = 4;
    public static       PosterDbHelper instance                = null;

    /**
     * Closes the shared helper and clears the field, so the next getInstance call opens a fresh
     * one; when no instance exists only the field is cleared.
     */
    public static void release() {
        if (null != instance) {
            instance.close();
        }
        instance = null;
    }

    /**
     * Creates the helper on first use from the application context; synchronized so concurrent
     * first callers all get the same instance.
     */
    public static synchronized PosterDbHelper getInstance() {
        if (null == instance) {
            instance = new PosterDbHelper(AppContext.getContext(), "test.db", null, DB_VERSION);
        }
        return instance;
    }

    public PosterDbHelper(@Nullable Context context, @Nullable String name, @Nullable SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Fresh installs get the full version 4 schema directly, and IF NOT EXISTS lets a
        // statement run again without touching an existing table. poster_works autoincrements _id,
        // while poster_recycle takes _id from the copied works row, so a work keeps its id across
        // recycle and restore.
        db.execSQL("CREATE TABLE IF NOT EXISTS poster_works(_id INTEGER PRIMARY KEY AUTOINCREMENT, tid INTEGER DEFAULT 0, uid INTEGER DEFAULT 0, type INTEGER DEFAULT 0, upload INTEGER DEFAULT 0, ratio INTEGER DEFAULT 100, md5 VARCHAR(32), cover VARCHAR(255), data TEXT, update_at INTEGER);");
        db.execSQL("CREATE INDEX IF NOT EXISTS works_update_at ON poster_works(update_at);");
        db.execSQL("CREATE INDEX IF NOT EXISTS works_uid ON poster_works(uid,type,md5);");
        db.execSQL("CREATE INDEX IF NOT EXISTS works_upload ON poster_works(uid,upload);");
        db.execSQL("CREATE INDEX IF NOT EXISTS works_tid ON poster_works(tid);");

        // Columns follow the same order as poster_works because removeWork and restoreFromRecycle
        // copy rows with SELECT *, which maps columns by position.
        db.execSQL("CREATE TABLE IF NOT EXISTS poster_recycle(_id INTEGER, tid INTEGER DEFAULT 0, uid INTEGER DEFAULT 0, type INTEGER DEFAULT 0, upload INTEGER DEFAULT 0, ratio INTEGER DEFAULT 100, md5 VARCHAR(32), cover VARCHAR(255), data TEXT, update_at INTEGER, PRIMARY KEY (_id));");
        db.execSQL("CREATE INDEX IF NOT EXISTS recycle_update_at ON poster_recycle(update_at);");
        db.execSQL("CREATE INDEX IF NOT EXISTS recycle_uid ON poster_recycle(uid,type,md5);");

        // Keys are hashed by saveUrl and getUrl before use, and the primary key lets replace
        // overwrite an earlier URL stored for the same key.
        db.execSQL("create table if not exists url_cache(k varchar(32), url varchar(255), primary key (k));");

        db.execSQL("CREATE TABLE IF NOT EXISTS hearty_card_template(_id INTEGER, sid INTEGER DEFAULT 0, type VARCHAR(32), tid INTEGER DEFAULT 0, status INTEGER DEFAULT 0, ratio INTEGER DEFAULT 100, cover VARCHAR(255), update_at INTEGER, PRIMARY KEY (_id));");
        // The unique (sid,type,tid) index allows only one row per combination.
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS hearty_card_stt ON hearty_card_template(sid,type,tid);");
        db.execSQL("CREATE INDEX IF NOT EXISTS hearty_card_status ON hearty_card_template(status);");

        db.execSQL("CREATE TABLE IF NOT EXISTS poster_template_cache(_id INTEGER, type VARCHAR(32), tid INTEGER DEFAULT 0, md5 VARCHAR(32), data TEXT, update_at INTEGER, PRIMARY KEY (_id));");
        // The unique (tid,type) index is what makes replace in saveTemplate and saveTemplateCache
        // overwrite the existing entry for a template instead of adding a second one.
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS poster_template_cache_id ON poster_template_cache(tid,type);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Steps are cumulative: a version 1 database runs all three blocks and a version 3 one
        // runs only the last. Each ALTER pair is wrapped on its own, so a column that already
        // exists, which makes SQLite throw, is logged and the remaining steps still run.
        if (oldVersion < 2) {
            try {
                db.execSQL("ALTER TABLE poster_works ADD upload INTEGER DEFAULT 0");
                db.execSQL("ALTER TABLE poster_works ADD md5 VARCHAR(32)");
            } catch (Exception e) {
                e.printStackTrace();
                Logger.error(e.getLocalizedMessage());
            }
            try {
                db.execSQL("ALTER TABLE poster_recycle ADD upload INTEGER DEFAULT 0");
                db.execSQL("ALTER TABLE poster_recycle ADD md5 VARCHAR(32)");
            } catch (Exception e) {
                e.printStackTrace();
                Logger.error(e.getLocalizedMessage());
            }
            try {
                // Drops indexes kept under the older names uid and update_at; if they are absent
                // the error is logged and the renamed indexes below are still created.
                db.execSQL("DROP INDEX uid;");
                db.execSQL("DROP INDEX update_at;");
            } catch (Exception e) {
                e.printStackTrace();
                Logger.error(e.getLocalizedMessage());
            }
            // Same index definitions as onCreate, so upgraded and fresh databases end up with the
            // same indexes.
            db.execSQL("CREATE INDEX IF NOT EXISTS works_update_at ON poster_works(update_at);");
            db.execSQL("CREATE INDEX IF NOT EXISTS works_uid ON poster_works(uid,type,md5);");
            db.execSQL("CREATE INDEX IF NOT EXISTS works_upload ON poster_works(uid,upload);");
            db.execSQL("CREATE INDEX IF NOT EXISTS works_tid ON poster_works(tid);");
            db.execSQL("CREATE INDEX IF NOT EXISTS recycle_update_at ON poster_recycle(update_at);");
            db.execSQL("CREATE INDEX IF NOT EXISTS recycle_uid ON poster_recycle(uid,type,md5);");
        }

        // Adds the card template table, with the same definition and indexes as onCreate.
        if (oldVersion < 3) {
            db.execSQL("CREATE TABLE IF NOT EXISTS hearty_card_template(_id INTEGER, sid INTEGER DEFAULT 0, type VARCHAR(32), tid INTEGER DEFAULT 0, status INTEGER DEFAULT 0, ratio INTEGER DEFAULT 100, cover VARCHAR(255), update_at INTEGER, PRIMARY KEY (_id));");
            db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS hearty_card_stt ON hearty_card_template(sid,type,tid);");
            db.execSQL("CREATE INDEX IF NOT EXISTS hearty_card_status ON hearty_card_template(status);");
        }

        // Adds the template cache table and its unique (tid,type) index, matching onCreate.
        if (oldVersion < 4) {
            db.execSQL("CREATE TABLE IF NOT EXISTS poster_template_cache(_id INTEGER, type VARCHAR(32), tid INTEGER DEFAULT 0, md5 VARCHAR(32), data TEXT, update_at INTEGER, PRIMARY KEY (_id));");
            db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS poster_template_cache_id ON poster_template_cache(tid,type);");
        }
    }

    /**
     * Runnable queued after a write that reads the affected row again by id on the TaskExecutor
     * thread, from poster_recycle when inRecycle is set and from poster_works otherwise.
     */
    public static class CacheUpdateTask implements Runnable {

        /**
         * Label passed by the writes in this class ("insert" or "update"); run only checks that it
         * is non-empty, so a null or empty label makes the task do nothing.
         */
        public final String  operation;
        public final long    id;
        public final boolean inRecycle;

        public CacheUpdateTask(String operation, long id, boolean inRecycle) {
            this.operation = operation;
            this.id = id;
            this.inRecycle = inRecycle;
        }

        @Override
        public void run() {
            if (null != operation && !operation.isEmpty()) {
                if (inRecycle) {
                    PosterDbHelper.getInstance().getRecycleBean(id);
                } else {
                    PosterDbHelper.getInstance().getWorkBean(id);
                }
            }
        }

        /**
         * Wraps the arguments in a new task and hands it to the shared TaskExecutor, so the
         * calling write returns without waiting for the read.
         */
        public static void submit(String operation, long id, boolean inRecycle) {
            TaskExecutor.getInstance().execute(new CacheUpdateTask(operation, id, inRecycle));
        }
    }

    /**
     * Static entry points that each wrap an id array in an Observable and apply one BatchAction to
     * it.
     */
    public static class PosterBatchOps {

        /**
         * Observable.just emits the whole array once; subscribeOn moves the database work in map
         * onto the io scheduler and observeOn delivers the success count on the Android main
         * thread. With no ids the varargs array is empty and the count is 0. "drafts" deletes
         * works rows without copying them to the recycle bin.
         */
        public static Observable<Integer> removeDrafts(Long... ids) {
            return Observable.just(ids).subscribeOn(Schedulers.io()).map(new BatchAction("drafts")).observeOn(AndroidSchedulers.mainThread());
        }

        /**
         * "drafts_recover" sets each work's type to 1 through setTypeOne.
         */
        public static Observable<Integer> recoverDrafts(Long... ids) {
            return Observable.just(ids).subscribeOn(Schedulers.io()).map(new BatchAction("drafts_recover")).observeOn(AndroidSchedulers.mainThread());
        }

        /**
         * "recycle" permanently deletes rows from poster_recycle through deleteRecycled.
         */
        public static Observable<Integer> recycleWorks(Long... ids) {
            return Observable.just(ids).subscribeOn(Schedulers.io()).map(new BatchAction("recycle")).observeOn(AndroidSchedulers.mainThread());
        }

        /**
         * "recover" moves rows from poster_recycle back into poster_works.
         */
        public static Observable<Integer> recoverWorks(Long... ids) {
            return Observable.just(ids).subscribeOn(Schedulers.io()).map(new BatchAction("recover")).observeOn(AndroidSchedulers.mainThread());
        }

        /**
         * "works" copies each row into poster_recycle before deleting it from poster_works.
         */
        public static Observable<Integer> moveWorksToRecycle(Long... ids) {
            return Observable.just(ids).subscribeOn(Schedulers.io()).map(new BatchAction("works")).observeOn(AndroidSchedulers.mainThread());
        }

        /**
         * Maps an id array to the number of ids whose operation reported success; the action
         * string set by the factory methods above selects the operation.
         */
        public static class BatchAction implements Function<Long[], Integer> {

            public final String action;

            public BatchAction(String action) {
                this.action = action;
            }

            @Override
            public Integer apply(@NonNull Long[] ids) throws Exception {
                // A null or empty array yields 0 without touching the database.
                if (null == ids || ids.length < 1) {
                    return 0;
                }
                int count = 0;
                for (int i = 0; i < ids.length; i++) {
                    // Each clause compares the action first and && short-circuits, so only the
                    // operation matching action runs for an id; an unrecognised action runs
                    // nothing and counts nothing. For example, ids {3, 5, 9} with "works" where 5
                    // has no row: removeWork deletes nothing for 5 and returns false, so the
                    // result is 2.
                    if (("recycle".equals(action) && PosterDbHelper.getInstance().deleteRecycled(ids[i])) || ("works".equals(action) && PosterDbHelper.getInstance().removeWork(ids[i], true)) || ("drafts".equals(action) && PosterDbHelper.getInstance().removeWork(ids[i], false)) || ("drafts_recover".equals(action) && PosterDbHelper.getInstance().setTypeOne(ids[i])) || ("recover".equals(action) && PosterDbHelper.getInstance().restoreFromRecycle(ids[i]))) {
                        count++;
                    }
                }
                return count;
            }
        }

    }

    /**
     * 将作品类型设为1
     */
    public boolean setTypeOne(long id) {
        // Marks the work as type 1 and refreshes update_at in seconds, which also moves it to the
        // top of listWorks for that type; on success a cache task re-reads the row.
        if (id < 0) {
            return false;
        }
        ContentValues values = new ContentValues();
        values.put("type", 1);
        values.put("update_at", System.currentTimeMillis() / 1000);
        long affect = getWritableDatabase().update("poster_works", values, String.format("_id=%d", id), null);
        boolean success = affect >= 0;
        if (success) {
            CacheUpdateTask.submit("insert", id, false);
        }
        return success;
    }

    /**
     * 作品类型是否为1
     */
    public boolean isWorkTypeOne(long id) {
        // Ids below 1 and missing rows both leave type at 0, so they answer false.
        if (id < 1) {
            return false;
        }
        Cursor cursor = this.getReadableDatabase().query("poster_works", new String[]{"type"}, String.format("_id=%d", id), null, null, null, null);
        if (null == cursor) {
            return false;
        }
        cursor.moveToFirst();
        int type = 0;
        if (!cursor.isAfterLast()) {
            type = cursor.getInt(cursor.getColumnIndex("type"));
        }
        cursor.close();
        return type == 1;
    }

    /**
     * 给未分配uid的作品和回收站记录分配当前uid
     */
    public void assignUid() {
        // Claims rows saved while no account was logged in (uid 0) for the current account; when
        // the uid is 0 or below nothing changes.
        long uid = AccountManager.getInstance().getUid();
        if (uid > 0L) {
            getWritableDatabase().execSQL("UPDATE poster_works SET `uid`=" + uid + " WHERE `uid`=0");
            getWritableDatabase().execSQL("UPDATE poster_recycle SET `uid`=" + uid + " WHERE `uid`=0");
        }
    }

    /**
     * 根据_id获取作品
     */
    public PosterBean getWorkBean(long id) {
        // Looks up by _id (forWork true) and includes the data column (full true).
        return findWork(id, false, true);
    }

    /**
     * 获取作品的封面
     */
    public String getCover(long id, boolean inWork) {
        // inWork chooses poster_works or poster_recycle; the result is null for ids below 1, for a
        // missing row, or for a row with no cover.
        if (id < 1) {
            return null;
        }
        Cursor cursor = this.getReadableDatabase().query(inWork ? "poster_works" : "poster_recycle", new String[]{"cover"}, String.format("_id=%d", id), null, null, null, null);
        if (null == cursor) {
            return null;
        }
        cursor.moveToFirst();
        String cover = null;
        if (!cursor.isAfterLast()) {
            cover = cursor.getString(cursor.getColumnIndex("cover"));
        }
        cursor.close();
        return cover;
    }

    /**
     * Same lookup as getCover, reading the md5 column instead.
     */
    public String getMd5(long id, boolean inWork) {
        if (id < 1) {
            return null;
        }
        Cursor cursor = this.getReadableDatabase().query(inWork ? "poster_works" : "poster_recycle", new String[]{"md5"}, String.format("_id=%d", id), null, null, null, null);
        if (null == cursor) {
            return null;
        }
        cursor.moveToFirst();
        String md5 = null;
        if (!cursor.isAfterLast()) {
            md5 = cursor.getString(cursor.getColumnIndex("md5"));
        }
        cursor.close();
        return md5;
    }

    /**
     * 获取作品的数据
     */
    public String getWorkData(long id) {
        // Selects all columns but returns only data; null for ids below 1 or when no work has this
        // _id.
        if (id < 1) {
            return null;
        }
        Cursor cursor = this.getReadableDatabase().query("poster_works", null, String.format("_id=%d", id), null, null, null, null);
        if (null == cursor) {
            return null;
        }
        cursor.moveToFirst();
        String data = null;
        if (!cursor.isAfterLast()) {
            data = cursor.getString(cursor.getColumnIndex("data"));
        }
        cursor.close();
        return data;
    }

    /**
     * 存入保存草稿或作品
     */
    public long saveWork(long id, long templateId, float ratio, String cover, String data, String md5, boolean typeOne) {
        // An id below 1 means a new work, and insertWork returns the new or deduplicated id, or
        // -1. Otherwise the row is updated in place and the same id comes back, or -1 when
        // updateWork reports failure. typeOne becomes type 1, otherwise 0.
        if (id < 1) {
            return insertWork(typeOne ? 1 : 0, templateId, ratio, cover, data, md5);
        } else {
            return updateWork(id, typeOne ? 1 : 0, templateId, ratio, cover, data, md5) ? id : -1;
        }
    }

    private long insertWork(int type, long templateId, float ratio, String cover, String data, String md5) {
        // Rows created without a logged-in account get uid 0, which assignUid later rewrites.
        long uid = AccountManager.getInstance().getUid();
        if (uid < 1) {
            uid = 0;
        }
        // Deduplicates by md5 within the current uid and type: when such a work exists, updateWork
        // refreshes its uid, type and update_at, with every other argument at its ignore value,
        // and its id is returned instead of inserting. This check runs before the empty-data
        // check, so a duplicate md5 with empty data still returns the existing id.
        if (null != md5 && !md5.isEmpty()) {
            long old = findWorkIdByMd5(type, md5);
            if (old > 0) {
                updateWork(old, type, -1, -1, null, null, null);
                return old;
            }
        }
        // Without data no row is written and -1 is returned.
        if (TextUtils.isEmpty(data)) {
            return -1;
        }
        ContentValues values = new ContentValues();
        values.put("uid", uid);
        values.put("type", type);
        values.put("tid", templateId);
        values.put("md5", md5);
        values.put("upload", 0);

        // ratio is stored as a whole percentage and the cast drops the remainder: 0.75f becomes 75
        // and 1.777f becomes 177.
        values.put("ratio", (int) (ratio * 100));
        if (null != cover && !cover.isEmpty()) {
            values.put("cover", cover);
        }
        values.put("data", data);
        values.put("update_at", System.currentTimeMillis() / 1000);
        // An insert failure, whether insert returns -1 or throws, leaves id at -1 and no cache
        // task is queued.
        long id = -1;
        try {
            id = this.getWritableDatabase().insert("poster_works", null, values);
        } catch (Exception e) {
        }
        if (id > 0) {
            CacheUpdateTask.submit("insert", id, false);
        }
        return id;
    }

    private boolean updateWork(long id, int type, long templateId, float ratio, String cover, String data, String md5) {
        // The row's uid is always overwritten with the current account, or with 0 when none is
        // logged in.
        long uid = AccountManager.getInstance().getUid();
        if (uid < 1) {
            uid = 0;
        }
        ContentValues values = new ContentValues();
        values.put("uid", uid);
        // A negative type, a templateId of -1, a ratio of 0 or less, and an empty cover, md5 or
        // data each leave that column unchanged; this is how insertWork refreshes an existing row
        // by passing only a type.
        if (type >= 0) {
            values.put("type", type);
        }
        if (templateId > -1) {
            values.put("tid", templateId);
        }
        // New data resets the upload flag to 0, while calls without data keep the stored flag.
        if (!TextUtils.isEmpty(data)) {
            values.put("upload", 0);
        }
        if (!TextUtils.isEmpty(md5)) {
            values.put("md5", md5);
        }
        if (ratio > 0) {
            values.put("ratio", (int) (ratio * 100));
        }
        if (null != cover && !cover.isEmpty()) {
            values.put("cover", cover);
        }
        if (!TextUtils.isEmpty(data)) {
            values.put("data", data);
        }
        // update_at is always refreshed, in seconds since the epoch, so even a call with no other
        // changes moves the work to the top of listWorks.
        values.put("update_at", System.currentTimeMillis() / 1000);
        long affect = this.getWritableDatabase().update("poster_works", values, String.format("_id=%d", id), null);
        boolean success = affect >= 0;
        if (success) {
            CacheUpdateTask.submit("update", id, false);
        }
        return success;
    }

    /**
     * 作品列表
     */
    public ArrayList<PosterBean> listWorks(int type, String updateAt, int limit, int page) {
        // Only rows owned by the current uid (0 when logged out) and of the given type are listed,
        // newest update_at first.
        long uid = AccountManager.getInstance().getUid();
        if (uid < 1) {
            uid = 0;
        }
        ArrayList<PosterBean> list = new ArrayList<>();
        String where = "";
        String[] whereArgs = new String[]{String.valueOf(uid)};
        // A non-empty updateAt switches from offset paging to timestamp paging: rows strictly
        // older than that value are returned and page is forced to 0. Without it the offset is
        // page * limit, so limit 20 and page 2 skip the first 40 rows.
        if (!TextUtils.isEmpty(updateAt)) {
            where = " AND update_at < ?";
            whereArgs = new String[]{String.valueOf(uid), updateAt};
            page = 0;
        }
        // uid and updateAt are bound through whereArgs, while type, limit and offset are formatted
        // into the SQL text as integers.
        Cursor cursor = this.getReadableDatabase().rawQuery(String.format("SELECT _id,tid,ratio,cover,md5,data,update_at FROM poster_works WHERE uid=? AND type=%d %s ORDER BY update_at DESC LIMIT %d OFFSET %d", type, where, limit, page * limit), whereArgs);
        if (null == cursor) {
            return list;
        }
        // Column indexes are looked up once before the loop rather than for every row.
        int _idIndex = cursor.getColumnIndex("_id");
        int tidIndex = cursor.getColumnIndex("tid");
        int ratioIndex = cursor.getColumnIndex("ratio");
        int coverIndex = cursor.getColumnIndex("cover");
        int md5Index = cursor.getColumnIndex("md5");
        int dataIndex = cursor.getColumnIndex("data");
        int update_atIndex = cursor.getColumnIndex("update_at");
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            // Type 1 rows are labelled "udid" and all others "did", the same split findWork uses.
            PosterBean bean = new PosterBean(type == 1 ? "udid" : "did");
            bean.setId(cursor.getLong(_idIndex));
            bean.setParam(cursor.getLong(tidIndex));
            bean.setRatio(cursor.getInt(ratioIndex));
            bean.setCover(cursor.getString(coverIndex));
            bean.setMd5(cursor.getString(md5Index));
            bean.setUpdate_at(cursor.getLong(update_atIndex));
            bean.setData(cursor.getString(dataIndex));
            list.add(bean);
            cursor.moveToNext();
        }
        cursor.close();
        return list;
    }


    /**
     * 删除作品
     */
    public boolean removeWork(long id, boolean recycle) {
        // The bean is read before the delete because its md5 and cover are still needed for the
        // cover file check after the row is gone.
        PosterBean bean = getWorkBean(id);
        SQLiteDatabase database = this.getWritableDatabase();
        // The copy into poster_recycle and the delete from poster_works share one transaction;
        // unless the delete removes a row, setTransactionSuccessful is skipped and endTransaction
        // rolls the copy back too.
        database.beginTransaction();
        boolean success = false;
        try {
            try {
                if (recycle) {
                    // REPLACE keeps the work's _id in the recycle table and overwrites any earlier
                    // recycle row with that id.
                    database.execSQL("REPLACE INTO poster_recycle SELECT * FROM poster_works WHERE _id=" + id + ";");
                    try {
                        ContentValues values = new ContentValues();
                        // Stamping update_at with the recycle time orders listRecycle by when
                        // items were recycled and starts the deleteExpiredRecycle clock from that
                        // moment; if this update fails the copy keeps the work's old timestamp.
                        values.put("update_at", System.currentTimeMillis() / 1000);
                        database.update("poster_recycle", values, String.format("_id=%d", id), null);
                    } catch (Exception e) {
                    }
                }
                success = database.delete("poster_works", String.format("_id=%d", id), null) > 0;
            } catch (Exception e) {
                success = false;
            }
            if (success) {
                database.setTransactionSuccessful();
            }
            // Only a permanent delete (recycle false) removes the cover file, and only when the
            // cover is a local URI rather than an http address and no remaining row in either
            // table has the same md5; rows sharing the md5 are treated as still using the image.
            // URI.create and File(URI) throw on a malformed or non-file URI, and the outer catch
            // absorbs that.
            if (success && !recycle && null != bean && !TextUtils.isEmpty(bean.getMd5()) && !TextUtils.isEmpty(bean.getCover()) && !bean.getCover().startsWith("http") && !existsRow("poster_recycle", "md5=?", new String[]{bean.getMd5()}) && !existsRow("poster_works", "md5=?", new String[]{bean.getMd5()})) {
                File image = new File(URI.create(bean.getCover()));
                if (image.exists()) {
                    image.delete();
                }
            }
        } catch (Exception e) {
            // 封面清理失败不影响删除结果
        } finally {
            database.endTransaction();
        }
        // The cache task is queued with inRecycle true, so it reads this id from poster_recycle,
        // where the work now lives under the same _id.
        if (success) {
            CacheUpdateTask.submit("insert", id, true);
        }
        return success;
    }

    /**
     * 复制作品
     */
    public PosterBean duplicateWork(long id) {
        // Reads the source row in full; a missing row or empty data returns null without inserting
        // anything.
        if (id < 1) {
            return null;
        }
        PosterBean old = new PosterBean();
        String data = null;
        int type = 0;
        Cursor cursor = this.getReadableDatabase().query("poster_works", null, String.format("_id=%d", id), null, null, null, null);
        if (null == cursor) {
            return null;
        }
        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            data = cursor.getString(cursor.getColumnIndex("data"));
            type = cursor.getInt(cursor.getColumnIndex("type"));
            old.setParam(cursor.getLong(cursor.getColumnIndex("tid")));
            old.setRatio(cursor.getInt(cursor.getColumnIndex("ratio")));
            old.setCover(cursor.getString(cursor.getColumnIndex("cover")));
            old.setMd5(cursor.getString(cursor.getColumnIndex("md5")));
        }
        cursor.close();
        if (TextUtils.isEmpty(data)) {
            return null;
        }
        // The stored percentage is turned back into a fraction for insertWork, so 75 becomes
        // 0.75f. md5 is passed as null, which skips the md5 dedupe and leaves the copy without an
        // md5; the cover value is reused, so both rows point at the same image.
        long newId = insertWork(type, old.getParam(), old.getRatio() / 100.0f, old.getCover(), data, null);
        if (newId < 1) {
            return null;
        }
        // The returned bean carries the source's tid, ratio, cover and md5 with the new row's id;
        // its data is not set.
        old.setId(newId);
        return old;
    }

    /**
     * 回收站作品列表
     */
    public ArrayList<PosterBean> listRecycle(String updateAt, int limit, int page) {
        // Same paging rules as listWorks, but data is not selected and uid is formatted into the
        // SQL, so whereArgs stays null unless updateAt is given.
        long uid = AccountManager.getInstance().getUid();
        if (uid < 1) {
            uid = 0;
        }
        ArrayList<PosterBean> list = new ArrayList<>();
        String where = "";
        String[] whereArgs = null;
        if (!TextUtils.isEmpty(updateAt)) {
            where = " AND update_at < ?";
            whereArgs = new String[]{updateAt};
            page = 0;
        }
        Cursor cursor = this.getReadableDatabase().rawQuery(String.format("SELECT _id,tid,ratio,cover,md5,update_at FROM poster_recycle WHERE uid=%d %s ORDER BY update_at DESC LIMIT %d OFFSET %d", uid, where, limit, page * limit), whereArgs);
        if (null == cursor) {
            return list;
        }
        int _idIndex = cursor.getColumnIndex("_id");
        int tidIndex = cursor.getColumnIndex("tid");
        int ratioIndex = cursor.getColumnIndex("ratio");
        int coverIndex = cursor.getColumnIndex("cover");
        int md5Index = cursor.getColumnIndex("md5");
        int update_atIndex = cursor.getColumnIndex("update_at");
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            // Recycle rows are all labelled "rid", whatever their type.
            PosterBean bean = new PosterBean("rid");
            bean.setId(cursor.getLong(_idIndex));
            bean.setParam(cursor.getLong(tidIndex));
            bean.setRatio(cursor.getInt(ratioIndex));
            bean.setCover(cursor.getString(coverIndex));
            bean.setMd5(cursor.getString(md5Index));
            bean.setUpdate_at(cursor.getLong(update_atIndex));
            list.add(bean);
            cursor.moveToNext();
        }
        cursor.close();
        return list;
    }

    public PosterBean getRecycleBean(long rid) {
        // Returns the recycle row without its data, or null for ids below 1 or a missing row.
        if (rid < 1) {
            return null;
        }
        Cursor cursor = getReadableDatabase().query("poster_recycle", null, String.format("_id=%d", rid), null, null, null, null);
        if (null == cursor) {
            return null;
        }
        cursor.moveToFirst();
        PosterBean bean = null;
        if (!cursor.isAfterLast()) {
            bean = new PosterBean("rid");
            bean.setId(cursor.getLong(cursor.getColumnIndex("_id")));
            bean.setParam(cursor.getLong(cursor.getColumnIndex("tid")));
            bean.setRatio(cursor.getInt(cursor.getColumnIndex("ratio")));
            bean.setCover(cursor.getString(cursor.getColumnIndex("cover")));
            bean.setMd5(cursor.getString(cursor.getColumnIndex("md5")));
            bean.setUpdate_at(cursor.getLong(cursor.getColumnIndex("update_at")));
        }
        cursor.close();
        return bean;
    }

    /**
     * 从回收删除作品
     */
    public boolean deleteRecycled(long id) {
        // The row is read first so its md5 and cover are known after the delete; unlike
        // removeWork, this runs without a transaction.
        PosterBean old = getRecycleBean(id);
        int affect = getWritableDatabase().delete("poster_recycle", String.format("_id=%d", id), null);
        boolean success = affect > 0;
        // Same cover file rule as removeWork: a local cover, a non-empty md5 and no remaining row
        // with that md5 in either table.
        if (success && null != old && !TextUtils.isEmpty(old.getMd5()) && !TextUtils.isEmpty(old.getCover()) && !old.getCover().startsWith("http")
                && !existsRow("poster_recycle", "md5=?", new String[]{old.getMd5()}) && !existsRow("poster_works", "md5=?", new String[]{old.getMd5()})) {
            File image = new File(URI.create(old.getCover()));
            if (image.exists()) {
                image.delete();
            }
        }
        // The result depends only on the delete; whether the cover file was removed does not
        // change it.
        return affect > 0;
    }

    /**
     * 从回收还原作品
     */
    public boolean restoreFromRecycle(long id) {
        // Moves the row back under the same _id; the copy, the timestamp refresh and the delete
        // from poster_recycle all commit together, or all roll back when no recycle row was
        // deleted or a statement throws.
        SQLiteDatabase database = this.getWritableDatabase();
        database.beginTransaction();
        boolean success = false;
        try {
            // REPLACE overwrites any poster_works row that already holds this _id.
            database.execSQL("REPLACE INTO poster_works SELECT * FROM poster_recycle WHERE _id=" + id + ";");
            try {
                ContentValues values = new ContentValues();
                // A fresh update_at puts the restored work at the top of listWorks and, for type 0
                // rows, restarts the age checked by deleteExpiredWorks.
                values.put("update_at", System.currentTimeMillis() / 1000);
                database.update("poster_works", values, String.format("_id=%d", id), null);
            } catch (Exception e) {
            }
            success = database.delete("poster_recycle", String.format("_id=%d", id), null) > 0;
            if (success) {
                try {
                    database.setTransactionSuccessful();
                } catch (Exception e) {
                }
            }
        } catch (Exception e) {
            success = false;
        } finally {
            database.endTransaction();
        }
        if (success) {
            // The cache task reads the restored row from poster_works.
            CacheUpdateTask.submit("insert", id, false);
        }
        return success;
    }

    /**
     * 删除过期作品
     */
    public void deleteExpiredWorks(int days) {
        // days are converted to seconds to match update_at; days 30 gives a cutoff 2,592,000
        // seconds before now. Only type 0 rows expire, so type 1 works are kept however old they
        // are.
        long expireAt = System.currentTimeMillis() / 1000 - (days * 24 * 60 * 60);
        getWritableDatabase().delete("poster_works", "type=0 AND update_at<" + expireAt, null);
    }

    /**
     * 删除过期回收站作品
     */
    public void deleteExpiredRecycle(int days) {
        // Every recycle row older than the cutoff is removed whatever its type; cover files are
        // not touched here.
        long expireAt = System.currentTimeMillis() / 1000 - (days * 24 * 60 * 60);
        getWritableDatabase().delete("poster_recycle", "update_at<" + expireAt, null);
    }


    /**
     * 缓存地址
     */
    public boolean saveUrl(String k, String url) {
        // An empty key or URL is refused. The key is stored as HashUtils.md5(k), the same hashing
        // getUrl applies, and replace overwrites any URL already stored under that key.
        if (TextUtils.isEmpty(k) || TextUtils.isEmpty(url)) {
            return false;
        }
        ContentValues values = new ContentValues();
        values.put("k", HashUtils.md5(k));
        values.put("url", url);
        long id = this.getWritableDatabase().replace("url_cache", null, values);
        return id >= 0;
    }

    public String getUrl(String k) {
        // Returns the URL stored under the hashed key, or null when none is cached.
        String sql = "select url from url_cache where k='" + HashUtils.md5(k) + "' limit 1";
        Cursor cursor = this.getReadableDatabase().rawQuery(sql, null);
        if (null == cursor) {
            return null;
        }
        cursor.moveToFirst();
        String url = null;
        if (!cursor.isAfterLast()) {
            url = cursor.getString(cursor.getColumnIndex("url"));
        }
        cursor.close();
        return url;
    }

    /**
     * 获取本地模板
     */
    public PosterDataBean getTemplate(long tid, String type) {
        // A null or empty type is looked up as "tid", the default saveTemplate and
        // saveTemplateCache write, so a template saved without a type is found again. Returns null
        // for tid below 1 or a missing row.
        if (tid < 1) {
            return null;
        }
        String sql = "select * from poster_template_cache where tid=" + tid + " AND `type`=? limit 1";
        Cursor cursor = this.getReadableDatabase().rawQuery(sql, new String[]{null == type || type.isEmpty() ? "tid" : type});
        if (null == cursor) {
            return null;
        }
        cursor.moveToFirst();
        PosterDataBean row = null;
        if (!cursor.isAfterLast()) {
            row = new PosterDataBean(cursor.getLong(cursor.getColumnIndex("tid")), cursor.getString(cursor.getColumnIndex("type")), cursor.getString(cursor.getColumnIndex("md5")), cursor.getString(cursor.getColumnIndex("data")), cursor.getLong(cursor.getColumnIndex("update_at")));
        }
        cursor.close();
        return row;
    }

    /**
     * 保存本地模板
     */
    public boolean saveTemplate(PosterDataBean bean) {
        // Rows are keyed by the unique (tid,type) index, so replace overwrites the existing entry
        // for this template; a null md5 is stored as an empty string.
        if (null == bean || !bean.isValid()) {
            return false;
        }
        ContentValues values = new ContentValues();
        values.put("tid", bean.getId());
        values.put("type", null != bean.getType() && !bean.getType().isEmpty() ? bean.getType() : "tid");
        values.put("md5", null == bean.getMd5() ? "" : bean.getMd5());
        values.put("data", bean.getData());
        values.put("update_at", System.currentTimeMillis() / 1000);

        long id = this.getWritableDatabase().replace("poster_template_cache", null, values);
        return id >= 0;
    }

    /**
     * 随机获取可用的卡片模板
     */
    public PosterDataBean getRandomHeartyTemplate(long sid) {
        if (sid < 1) {
            return null;
        }
        // Picks one enabled (status 1) card template row for the sid at random and resolves its
        // tid and type through getTemplateBean; null when sid is below 1 or no row matches.
        Cursor cursor = this.getReadableDatabase().rawQuery(String.format("SELECT type,tid FROM hearty_card_template WHERE sid=%d AND status=1 ORDER BY RANDOM() LIMIT 1", sid), null);
        if (null == cursor) {
            return null;
        }
        cursor.moveToFirst();
        PosterDataBean bean = null;
        if (!cursor.isAfterLast()) {
            bean = getTemplateBean(cursor.getLong(cursor.getColumnIndex("tid")), cursor.getString(cursor.getColumnIndex("type")));
        }
        cursor.close();
        return bean;
    }

    /**
     * 获取本地或制作作品的模板
     */
    public PosterDataBean getTemplateBean(long id, String type) {
        // Each type reads from a different place: "tid" uses the template cache, "urid" looks up a
        // work whose tid column equals id, and "udid" or "did" look up a work by _id. Any other
        // type, and a missing "udid" or "did" work, returns null.
        if (id < 1 || TextUtils.isEmpty(type)) {
            return null;
        }
        PosterDataBean bean = null;
        if ("tid".equals(type)) {
            bean = PosterDbHelper.getInstance().getTemplate(id, type);
            if (null == bean) {
                // A placeholder with no data is returned when no cached template exists.
                bean = new PosterDataBean(id, type, null);
            }
        } else if ("urid".equals(type)) {
            // findWork with forWork false matches the tid column and full true includes data; the
            // work's data takes priority, and the template cache is consulted only when no work
            // matches.
            PosterBean workBean = PosterDbHelper.getInstance().findWork(id, true, false);
            if (null != workBean) {
                bean = new PosterDataBean(id, type, workBean.getMd5(), workBean.getData(), System.currentTimeMillis() / 1000);
            } else {
                bean = PosterDbHelper.getInstance().getTemplate(id, type);
            }
            if (null == bean) {
                bean = new PosterDataBean(id, type, null);
            }
        } else if ("udid".equals(type) || "did".equals(type)) {
            PosterBean workBean = PosterDbHelper.getInstance().findWork(id, true, true);
            if (null != workBean) {
                // Data and md5 come from the work row, stamped with the current time in seconds.
                bean = new PosterDataBean(id, type, workBean.getMd5(), workBean.getData(), System.currentTimeMillis() / 1000);
            }
        }
        return bean;
    }

    /**
     * 根据md5获取作品id
     */
    public long findWorkIdByMd5(int type, String md5) {
        // Searches only within the current uid and the given type and returns the first matching
        // _id, or -1; insertWork relies on this for its md5 dedupe.
        long uid = AccountManager.getInstance().getUid();
        if (uid < 1) {
            uid = 0;
        }
        Cursor cursor = this.getReadableDatabase().query("poster_works", new String[]{"_id"}, String.format("uid=%d AND type=%d AND md5=?", uid, type), new String[]{String.valueOf(md5)}, null, null, null);
        if (null == cursor) {
            return -1;
        }
        cursor.moveToFirst();
        long id = -1;
        if (!cursor.isAfterLast()) {
            id = cursor.getLong(cursor.getColumnIndex("_id"));
        }
        cursor.close();
        return id;
    }

    /**
     * 根据_id或tid获取作品
     */
    public PosterBean findWork(long id, boolean full, boolean forWork) {
        // forWork true matches _id and false matches tid; when several rows share a tid, only the
        // first row the query yields is used. full adds the data column.
        if (id < 1) {
            return null;
        }
        Cursor cursor = this.getReadableDatabase().query("poster_works", null, forWork ? String.format("_id=%d", id) : String.format("tid=%d", id), null, null, null, null);
        if (null == cursor) {
            return null;
        }
        cursor.moveToFirst();
        PosterBean bean = null;
        if (!cursor.isAfterLast()) {
            // Type 1 rows become "udid" beans and all others "did", the labels getTemplateBean
            // accepts for work lookups.
            bean = new PosterBean(cursor.getInt(cursor.getColumnIndex("type")) == 1 ? "udid" : "did");
            bean.setId(cursor.getLong(cursor.getColumnIndex("_id")));
            bean.setParam(cursor.getLong(cursor.getColumnIndex("tid")));
            bean.setRatio(cursor.getInt(cursor.getColumnIndex("ratio")));
            bean.setCover(cursor.getString(cursor.getColumnIndex("cover")));
            bean.setMd5(cursor.getString(cursor.getColumnIndex("md5")));
            bean.setUpdate_at(cursor.getLong(cursor.getColumnIndex("update_at")));
            if (full) {
                bean.setData(cursor.getString(cursor.getColumnIndex("data")));
            }
        }
        cursor.close();
        return bean;
    }

    /**
     * 查询表记录条数
     */
    public int countRows(String table, String where) {
        // where is raw SQL appended after WHERE, and an empty where counts the whole table;
        // COUNT(*) returns one row even for an empty table, giving 0.
        if (null == table || table.isEmpty()) {
            return 0;
        }
        Cursor cursor = this.getReadableDatabase().rawQuery("SELECT COUNT(*) FROM " + table + (TextUtils.isEmpty(where) ? "" : " WHERE " + where), null);
        if (null == cursor) {
            return 0;
        }
        int count = 0;
        if (cursor.moveToFirst() && !cursor.isAfterLast()) {
            count = cursor.getInt(0);
        }
        cursor.close();
        return count;
    }

    /**
     * True when at least one row of table matches the raw where clause.
     */
    public boolean existsRow(String table, String where) {
        return existsRow(table, where, null);
    }

    private boolean existsRow(String table, String where, String[] whereArgs) {
        // Selects all columns only to test whether a first row exists; whereArgs fill ?
        // placeholders, which removeWork and deleteRecycled use for the md5 check.
        Cursor cursor = this.getReadableDatabase().query(table, null, where, whereArgs, null, null, null);
        if (null == cursor) {
            return false;
        }
        cursor.moveToFirst();
        boolean exists = false;
        if (!cursor.isAfterLast()) {
            exists = true;
        }
        cursor.close();
        return exists;
    }

    public ExpiringValue<String> getTemplateCache(long tid, String type, String md5) {
        // A null or empty type maps to "tid", as in saveTemplateCache, and the row's data and
        // update_at are handed to ExpiringValue; a tid below 1 or a missing row returns null.
        if (tid < 1) {
            return null;
        }
        String sql = "SELECT * FROM poster_template_cache WHERE tid=" + tid + " AND `type`=? LIMIT 1";
        Cursor cursor = this.getReadableDatabase().rawQuery(sql, new String[]{null == type || type.isEmpty() ? "tid" : type});
        if (null == cursor) {
            return null;
        }
        cursor.moveToFirst();
        ExpiringValue<String> row = null;
        if (!cursor.isAfterLast()) {
            row = new ExpiringValue<>(cursor.getString(cursor.getColumnIndex("data")), cursor.getLong(cursor.getColumnIndex("update_at")));
            // The expiry is overridden only when the caller's md5 is non-empty and equals the
            // stored md5, so an empty md5 stored by a save without one never matches.
            if (!TextUtils.isEmpty(md5) && md5.equals(cursor.getString(cursor.getColumnIndex("md5")))) {
                //扭转时间，表示可使用
                row.setExpireAt(0);
            }
        }
        cursor.close();
        return row;
    }

    public boolean saveTemplateCache(String type, long tid, String md5, String data) {
        // Null data or a tid below 1 is refused; an empty string is still saved.
        if (null == data || tid < 1) {
            return false;
        }
        ContentValues values = new ContentValues();
        values.put("tid", tid);
        values.put("type", null != type && !type.isEmpty() ? type : "tid");
        values.put("md5", null == md5 ? "" : md5);
        values.put("data", data);
        values.put("update_at", System.currentTimeMillis() / 1000);

        // replace on the unique (tid,type) index overwrites the previous cache entry and sets
        // update_at to now.
        long id = this.getWritableDatabase().replace("poster_template_cache", null, values);
        return id >= 0;
    }

    public boolean deleteTemplateCache(long tid, String type) {
        if (tid < 1) {
            return false;
        }
        // The type defaults to "tid", so this targets the same row getTemplateCache reads; true
        // only when a row was removed.
        int affect = getWritableDatabase().delete("poster_template_cache", String.format("tid=%d AND `type`=?", tid), new String[]{null == type || type.isEmpty() ? "tid" : type});
        return affect > 0;
    }

    public boolean touchTemplateCache(long tid, String type) {
        if (tid < 1) {
            return false;
        }
        ContentValues values = new ContentValues();
        // Only update_at changes, giving the cached data a new timestamp without rewriting it.
        values.put("update_at", System.currentTimeMillis() / 1000);
        long affect = getWritableDatabase().update("poster_template_cache", values, String.format("tid=%d AND `type`=?", tid), new String[]{null == type || type.isEmpty() ? "tid" : type});
        return affect >= 0;
    }

}
