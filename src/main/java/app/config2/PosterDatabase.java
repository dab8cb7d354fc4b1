/*
 * Stores a user's poster works and drafts in one SQLite file, along with a recycle bin, a
 * template-config cache keyed by (tid, type), a hashed-key URL cache and a table of hearty-card
 * templates that is read at random. Callers reach the helper through the lazily created shared
 * instance. Works rows are scoped to the signed-in uid (0 when signed out), and most writes to
 * works post a CacheRefreshTask through NotificationHelper. Moving rows between poster_works and
 * poster_recycle copies whole rows with REPLACE ... SELECT *, so both tables must keep identical
 * column order. PosterBatchOps runs these row operations for many ids on the io scheduler and
 * hands the success count back on the Android main thread.
 */
package app.config2;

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

import cn.quavatro.xinyu.module.bean.PosterBean;
import cn.quavatro.xinyu.module.bean.poster.PosterDataBean;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;

import app.account.AccountManager;

import app.resources.AppContext;

import app.expiring.ExpiringValue;

import database.BaseDatabaseHelper;

import log.Logger;

import app.core.NotificationHelper;


import app.util.HashUtils;



public class PosterDatabase extends BaseDatabaseHelper {
    /**
     * Schema version passed to the helper. onUpgrade has one step for each older version below 4,
     * so raising this needs a new guarded step there and the same change in onCreate.
     */
    public static final int DB_VERSION = 4;
    /**
     * Shared helper, created by getInstance and cleared by closeInstance. Every method that calls
     * PosterDatabase.getInstance() works on this object, not necessarily on `this`.
     */
    public static PosterDatabase INSTANCE;

    public PosterDatabase(@Nullable Context context, @Nullable String name, @Nullable SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * Closes the shared helper and clears the reference, so the next getInstance call opens a
     * fresh helper on the same file.
     */
    public static void closeInstance() {
        if (INSTANCE != null) {
            INSTANCE.close();
        }
        INSTANCE = null;
    }

    /**
     * Synchronized lazy creation: the first call builds the helper from the application context
     * with the file name "common.bat" and DB_VERSION, and later calls return that same object.
     */
    public static synchronized PosterDatabase getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new PosterDatabase(AppContext.getContext(), "common.bat", null, DB_VERSION);
        }
        return INSTANCE;
    }

    /**
     * 更新模板缓存时间
     */
    public boolean touchTemplateCache(long id, String type) {
        // Template cache ids start at 1, so 0 and negative ids are rejected before any SQL runs.
        if (id < 1) {
            return false;
        }
        // An empty type falls back to "tid", the same default used by saveTemplateCache,
        // getTemplate and deleteTemplate, so all of them address the same (tid, type) row.
        if (type == null || type.isEmpty()) {
            type = "tid";
        }
        ContentValues values = new ContentValues();
        values.put("update_at", System.currentTimeMillis() / 1000L);
        // update returns the number of rows changed, so 0 still counts as success here. The result
        // only says no error occurred, not that a cached row existed.
        int result = getWritableDatabase().update("poster_template_cache", values, String.format("tid=%d AND `type`=?", id), new String[]{type});
        return result >= 0;
    }

    /**
     * 从作品、草稿加载模板数据
     * tid 类型查询 poster_template_cache 缓存，urid 先查作品再查缓存，udid 与 did 只查作品
     */
    public PosterDataBean getPosterData(long id, String type) {
        // An id below 1 or an empty type yields null. An unrecognised type also falls through
        // every branch and returns null.
        if (id < 1 || TextUtils.isEmpty(type)) {
            return null;
        }
        PosterDataBean posterData = null;
        // For "tid", only the template cache is consulted. A miss still yields a bean carrying the
        // id and type with null data, so callers get a non-null placeholder.
        if ("tid".equals(type)) {
            posterData = PosterDatabase.getInstance().getTemplate(id, type);
            if (posterData == null) {
                posterData = new PosterDataBean(id, type, null);
            }
        } else if ("urid".equals(type)) {
            // For "urid", findWork is called with byid=false, so the id is matched against the
            // works tid column rather than _id. A matching work wins, and its data is stamped with
            // the current time in seconds; otherwise the cache row stored under type "urid" is
            // used, and the last resort is a placeholder.
            PosterBean bean = PosterDatabase.getInstance().findWork(id, true, false);
            if (bean != null) {
                posterData = new PosterDataBean(id, type, bean.getMd5(), bean.getData(), System.currentTimeMillis() / 1000L);
            } else {
                posterData = PosterDatabase.getInstance().getTemplate(id, type);
            }
            if (posterData == null) {
                posterData = new PosterDataBean(id, type, null);
            }
        } else if ("udid".equals(type) || "did".equals(type)) {
            // For "udid" and "did", only the works table is searched, by _id with data loaded.
            // There is no cache fallback and no placeholder, so a missing work returns null.
            PosterBean bean = PosterDatabase.getInstance().findWork(id, true, true);
            if (bean != null) {
                posterData = new PosterDataBean(id, type, bean.getMd5(), bean.getData(), System.currentTimeMillis() / 1000L);
            }
        }
        return posterData;
    }

    /**
     * 获取数据
     */
    public String getWorkData(long id) {
        if (id < 1) {
            return null;
        }
        // The id is formatted into the selection as a number. A negative or zero id never reaches
        // this query because of the check above.
        Cursor cursor = getReadableDatabase().query("poster_works", null, String.format("_id=%d", id), null, null, null, null);
        if (cursor == null) {
            return null;
        }
        cursor.moveToFirst();
        // After moveToFirst on an empty result, isAfterLast is true, so a missing row gives null
        // instead of reading column data.
        String data = cursor.isAfterLast() ? null : cursor.getString(cursor.getColumnIndex("data"));
        cursor.close();
        return data;
    }

    /**
     * 从回收站删除
     */
    public boolean deleteFromRecycle(long id) {
        // The row is read before it is deleted, because its md5 and cover are needed afterwards
        // for the cover-file cleanup.
        PosterBean bean = getRecycleBean(id);
        int result = getWritableDatabase().delete("poster_recycle", String.format("_id=%d", id), null);
        if (result > 0) {
            // The cover file is removed only when it is a local path (not starting with "http")
            // and the row had an md5, because the file may be shared with other rows that carry
            // the same md5.
            if (bean != null && !TextUtils.isEmpty(bean.getMd5())
                    && !TextUtils.isEmpty(bean.getCover()) && !bean.getCover().startsWith("http")
            ) {
                String where = String.format("md5='%s'", bean.getMd5());
                // The file is kept while any row in either table still has this md5. Only the last
                // reference triggers deletion.
                if (!hasRows("poster_recycle", where)
                        && !hasRows("poster_works", where)
                ) {
                    // The stored cover must be a URI string, such as a file: URI, for URI.create
                    // and File to resolve it. The boolean returned by delete is not checked.
                    File file = new File(URI.create(bean.getCover()));
                    if (file.exists()) file.delete();
                }
            }
            // Success depends only on the row delete; the outcome of the cover cleanup does not
            // change the return value.
            return true;
        } else {
            return false;
        }
    }

    /**
     * 获取回收站生成对象
     */
    public PosterBean getRecycleBean(long id) {
        if (id < 1) {
            return null;
        }
        Cursor cursor = getReadableDatabase().query("poster_recycle", null, String.format("_id=%d", id), null, null, null, null);
        if (cursor == null) {
            return null;
        }
        cursor.moveToFirst();
        PosterBean bean = null;
        if (!cursor.isAfterLast()) {
            // Recycle rows are labelled "rid" whatever their stored type. The tid goes into param,
            // and the ratio stays an integer percentage such as 75.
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
     * 获取回收站作品
     */
    public ArrayList<PosterBean> getRecycleBeans(String after, int pageSize, int page) {
        // A signed-out user (uid below 1) is treated as uid 0, which matches rows saved while
        // signed out.
        long uid = AccountManager.getInstance().getUid();
        uid = uid < 1 ? 0 : uid;
        ArrayList<PosterBean> list = new ArrayList<>();
        // Two paging modes are supported. With `after` set, rows older than that update_at value
        // are returned and page is forced to 0, so the offset becomes 0. Without it, the offset is
        // pageSize*page: pageSize 20 and page 2 give OFFSET 40, which is rows 41 to 60 newest
        // first.
        String where = TextUtils.isEmpty(after) ? "" : " AND update_at < ?";
        if (!TextUtils.isEmpty(where)) page = 0;
        String sql = String.format("SELECT _id,tid,ratio,cover,md5,update_at FROM poster_recycle WHERE uid=%d %s ORDER BY update_at DESC LIMIT %d OFFSET %d", uid, where, pageSize, pageSize * page);
        // The cutoff value is bound as a query argument, and the argument array is omitted when no
        // placeholder was added.
        Cursor cursor = getReadableDatabase().rawQuery(sql, TextUtils.isEmpty(after) ? null : new String[]{after});
        if (cursor == null) {
            return list;
        }
        // Column positions are resolved once before the loop rather than for every row.
        final int idIndex = cursor.getColumnIndex("_id");
        final int pidIndex = cursor.getColumnIndex("tid");
        final int rateIndex = cursor.getColumnIndex("ratio");
        final int coverIndex = cursor.getColumnIndex("cover");
        final int md5Index = cursor.getColumnIndex("md5");
        final int updateIndex = cursor.getColumnIndex("update_at");
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            PosterBean bean = new PosterBean("rid");
            bean.setId(cursor.getLong(idIndex));
            bean.setParam(cursor.getLong(pidIndex));
            bean.setRatio(cursor.getInt(rateIndex));
            bean.setCover(cursor.getString(coverIndex));
            bean.setMd5(cursor.getString(md5Index));
            bean.setUpdate_at(cursor.getLong(updateIndex));
            list.add(bean);
            cursor.moveToNext();
        }
        cursor.close();
        return list;
    }

    /**
     * 插入新作品
     */
    public final long insertWork(int type, long tid, float ratio, String cover, String data, String md5) {
        // The owner uid is captured once and applied to the new row, with 0 used when nobody is
        // signed in.
        long uid = AccountManager.getInstance().getUid();
        uid = uid < 1 ? 0 : uid;
        // When an md5 is given and a row with the same uid, type and md5 already exists, that row
        // is reused. updateWork is called with -1 tid, -1 ratio and nulls, so only uid, type and
        // update_at change, and the existing id is returned even if `data` is empty.
        if (md5 != null && !md5.isEmpty()) {
            // 根据md5 查询记录
            long id = findWorkIdByMd5(type, md5);
            if (id > 0) {
                updateWork(id, type, -1, -1f, null, null, null);
                return id;
            }
        }

        // Empty data is rejected only after the md5 check, so a duplicate can still return an id
        // while a fresh insert needs content.
        if (TextUtils.isEmpty(data)) {
            return -1;
        }

        ContentValues values = new ContentValues();
        values.put("uid", uid);
        values.put("type", type);
        values.put("tid", tid);
        values.put("md5", md5);
        values.put("upload", 0);
        // The ratio is stored as a truncated integer percentage: 0.75 becomes 75 and 0.333 becomes
        // 33. Readers divide by 100 to get the float back.
        values.put("ratio", (int) (ratio * 100));
        // Without a cover the column is left unset, and its schema has no default, so it stays
        // NULL.
        if (cover != null && !cover.isEmpty()) {
            values.put("cover", cover);
        }
        values.put("data", data);
        values.put("update_at", System.currentTimeMillis() / 1000);

        long newId = -1;
        try {
            // insert returns -1 on failure, and any thrown exception is swallowed, so the caller
            // sees -1 either way.
            newId = getWritableDatabase().insert("poster_works", null, values);
        } catch (Exception e) {
        }

        // The refresh task is posted only for a real row id, as "insert" with inRecycle false.
        if (newId > 0) {
            CacheRefreshTask.publish("insert", newId, false);
        }
        return newId;
    }

    /**
     * 从回收站中恢复，并刷新 update_at
     */
    public boolean restoreFromRecycle(long id) {
        boolean result = false;
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            // The whole recycle row, including its _id, is copied back into poster_works. REPLACE
            // overwrites any works row that already holds that _id. SELECT * maps columns by
            // position, so both tables need the same column order.
            db.execSQL("REPLACE INTO poster_works SELECT * FROM poster_recycle WHERE _id=" + id + ";");
            try {
                ContentValues values = new ContentValues();
                values.put("update_at", System.currentTimeMillis() / 1000L);
                // Restored items get the current time in seconds so they sort first in the
                // update_at DESC listings. A failure here is ignored and does not abort the
                // restore.
                db.update("poster_works", values, String.format("_id=%d", id), null);
            } catch (Exception e) {
            }
            // The transaction is committed only if a recycle row was actually deleted. If the id
            // is absent from the recycle bin, endTransaction rolls back and false is returned.
            result = db.delete("poster_recycle", String.format("_id=%d", id), null) > 0;

            if (result) {
                try {
                    db.setTransactionSuccessful();
                } catch (Exception e) {
                }
            }
        } catch (Exception e) {
            // Any SQL error during the copy or delete rolls the whole transaction back through the
            // finally block.
            result = false;
        } finally {
            db.endTransaction();
        }

        if (result) {
            // Notification happens after the transaction ends, and only on success.
            CacheRefreshTask.publish("insert", id, false);
        }
        return result;
    }

    /**
     * 查询作品类型是否为 1
     */
    public boolean isTypeOneWork(long id) {
        boolean result = false;
        if (id < 1) {
            return result;
        }
        Cursor cursor = getReadableDatabase()
                .query(
                        "poster_works",
                        new String[]{"type"},
                        String.format("_id=%d", id),
                        null,
                        null,
                        null,
                        null
                );
        if (cursor == null) {
            return false;
        }
        cursor.moveToFirst();
        // A missing row leaves type at 0, so an unknown id reports false rather than failing.
        int type = 0;
        if (!cursor.isAfterLast()) {
            type = cursor.getInt(cursor.getColumnIndex("type"));
        }
        cursor.close();

        return type == 1;
    }

    /**
     * 匹配无用户id的数据
     */
    public void assignUidToOrphans() {
        long uid = AccountManager.getInstance().getUid();
        // Rows are reassigned only when someone is signed in. Every row in both tables that still
        // has uid 0 is then given the current uid, so it shows up in that user's uid-filtered
        // listings.
        if (uid > 0) {
            getWritableDatabase().execSQL("UPDATE poster_works SET `uid`=" + uid + " WHERE `uid`=0");
            getWritableDatabase().execSQL("UPDATE poster_recycle SET `uid`=" + uid + " WHERE `uid`=0");
        }
    }

    /**
     * 复制作品
     */
    public PosterBean duplicateWork(long id) {
        if (id < 1) {
            return null;
        }

        // The bean is created without a label, unlike the beans built by findWork and
        // getRecycleBean.
        PosterBean bean = new PosterBean();

        String data = null;
        Cursor cursor = getReadableDatabase().query("poster_works", null, String.format("_id=%d", id), null, null, null, null);
        if (cursor == null) {
            return null;
        }
        cursor.moveToFirst();
        int type = 0;
        if (!cursor.isAfterLast()) {
            data = cursor.getString(cursor.getColumnIndex("data"));
            type = cursor.getInt(cursor.getColumnIndex("type"));
            bean.setParam(cursor.getLong(cursor.getColumnIndex("tid")));
            bean.setRatio(cursor.getInt(cursor.getColumnIndex("ratio")));
            bean.setCover(cursor.getString(cursor.getColumnIndex("cover")));
            bean.setMd5(cursor.getString(cursor.getColumnIndex("md5")));
        }
        cursor.close();

        // Both a missing row and a row with empty data lead to null, and no copy is inserted.
        if (TextUtils.isEmpty(data)) {
            return null;
        }

        // The stored integer percentage is divided by 100 and insertWork multiplies it back, so 75
        // becomes 0.75 and is stored again as 75. Passing a null md5 skips the md5 reuse in
        // insertWork, so a separate row is always created, and the copy has no md5 of its own.
        id = insertWork(type, bean.getParam(), bean.getRatio() / 100f, bean.getCover(), data, null);
        if (id < 1) {
            return null;
        }
        // The returned bean carries the new row's id together with the source row's tid, ratio,
        // cover and md5.
        bean.setId(id);
        return bean;
    }

    /**
     * 删除作品
     *
     * @param copy true 表示移动到回收站，否则直接删除
     */
    public boolean moveToRecycle(long id, boolean copy) {
        boolean result = false;
        // The row is fetched before the transaction, without data, because only its md5 and cover
        // are needed for the cleanup after a direct delete.
        PosterBean bean = getWorkById(id);
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            if (copy) {
                // With copy=true the row, including its _id, is placed in the recycle bin first,
                // replacing any recycle row with the same _id. Its update_at is then set to now,
                // which is the value deleteOldRecycle later ages from.
                db.execSQL("REPLACE INTO poster_recycle SELECT * FROM poster_works WHERE _id=" + id + ";");
                try {
                    ContentValues values = new ContentValues();
                    values.put("update_at", System.currentTimeMillis() / 1000L);
                    db.update("poster_recycle", values, String.format("_id=%d", id), null);
                } catch (Exception e) {
                }
            }
            // The works row is removed in both modes. The transaction is committed only when that
            // delete hit a row, so a copy made for a missing id is rolled back.
            result = db.delete("poster_works", String.format("_id=%d", id), null) > 0;

            if (result) {
                try {
                    db.setTransactionSuccessful();
                } catch (Exception e) {
                }
            }
        } catch (Exception e) {
            result = false;
        } finally {
            db.endTransaction();
        }

        if (result) {

            try {
                // Cover files are considered only for a direct delete (copy=false); a recycled row
                // keeps its cover. The same rules apply as in deleteFromRecycle: a local path, an
                // md5 present, and no remaining row in either table with that md5.
                if (!copy && bean != null && !TextUtils.isEmpty(bean.getMd5())
                        && !TextUtils.isEmpty(bean.getCover()) && !bean.getCover().startsWith("http")
                ) {
                    String where = String.format("md5='%s'", bean.getMd5());
                    if (!hasRows("poster_recycle", where)
                            && !hasRows("poster_works", where)
                    ) {
                        File file = new File(URI.create(bean.getCover()));
                        if (file.exists()) file.delete();
                    }
                }
            } catch (Exception e) {
                // 封面清理失败不影响删除结果
            }

            // Posted after both delete modes with inRecycle true, so the refresh task reads from
            // the recycle table.
            CacheRefreshTask.publish("insert", id, true);
        }
        return result;
    }

    /**
     * 通过ID查找
     */
    public PosterBean getWorkById(long id) {
        // Looks the row up by _id and skips the data column, so the returned bean has no data.
        return findWork(id, false, true);
    }

    /**
     * 获取 md5
     */
    public String getMd5(long id, boolean inWork) {
        if (id < 1) {
            return null;
        }
        // inWork chooses the table: poster_works when true, poster_recycle when false.
        Cursor cursor = getReadableDatabase().query(inWork ? "poster_works" : "poster_recycle", new String[]{"md5"}, String.format("_id=%d", id), null, null, null, null);
        if (cursor == null) {
            return null;
        }
        cursor.moveToFirst();
        String result = null;
        if (!cursor.isAfterLast()) {
            result = cursor.getString(cursor.getColumnIndex("md5"));
        }
        cursor.close();
        return result;
    }

    /**
     * 获取草稿与作品
     */
    public ArrayList<PosterBean> getWorksByType(int type, String after, int pageSize, int page) {
        long uid = AccountManager.getInstance().getUid();
        uid = uid < 1 ? 0 : uid;
        ArrayList<PosterBean> list = new ArrayList<>();
        // Uses the same two paging modes as getRecycleBeans: an `after` cutoff forces offset 0,
        // and otherwise the offset is pageSize*page.
        String where = TextUtils.isEmpty(after) ? "" : " AND update_at < ?";
        if (!TextUtils.isEmpty(where)) page = 0;
        String sql = String.format("SELECT _id,tid,ratio,cover,md5,data,update_at FROM poster_works WHERE uid=? AND type=%d %s ORDER BY update_at DESC LIMIT %d OFFSET %d", type, where, pageSize, pageSize * page);
        // uid is bound as a string argument, and the optional cutoff follows it in the order the
        // placeholders appear.
        Cursor cursor = getReadableDatabase().rawQuery(sql, TextUtils.isEmpty(after) ? new String[]{String.valueOf(uid)} : new String[]{String.valueOf(uid), after});
        if (cursor == null) {
            return list;
        }
        final int idIndex = cursor.getColumnIndex("_id");
        final int pidIndex = cursor.getColumnIndex("tid");
        final int rateIndex = cursor.getColumnIndex("ratio");
        final int coverIndex = cursor.getColumnIndex("cover");
        final int md5Index = cursor.getColumnIndex("md5");
        final int dataIndex = cursor.getColumnIndex("data");
        final int updateIndex = cursor.getColumnIndex("update_at");
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            // The label follows the requested type: 1 gives "udid" and anything else gives "did",
            // the same mapping findWork uses.
            PosterBean bean = new PosterBean(type == 1 ? "udid" : "did");
            bean.setId(cursor.getLong(idIndex));
            bean.setParam(cursor.getLong(pidIndex));
            bean.setRatio(cursor.getInt(rateIndex));
            bean.setCover(cursor.getString(coverIndex));
            bean.setMd5(cursor.getString(md5Index));
            bean.setUpdate_at(cursor.getLong(updateIndex));
            bean.setData(cursor.getString(dataIndex));
            list.add(bean);
            cursor.moveToNext();
        }
        cursor.close();
        return list;
    }


    /**
     * 保存一个作品，id 小于 1 时新增
     */
    public long saveWork(long id, long tid, float ratio, String cover, String data, String md5, boolean type) {
        // An id below 1 means a new row, going through insertWork and its md5 reuse. The boolean
        // flag is stored as type 1 when true and 0 when false.
        if (id < 1) {
            return insertWork(type ? 1 : 0, tid, ratio, cover, data, md5);
        } else if (updateWork(id, type ? 1 : 0, tid, ratio, cover, data, md5)) {
            return id;
        } else {
            return -1L;
        }
    }

    /**
     * 获取封面
     */
    public String getCover(long id, boolean inWork) {
        if (id < 1) {
            return null;
        }
        // inWork chooses the table the same way as in getMd5.
        Cursor cursor = getReadableDatabase().query(inWork ? "poster_works" : "poster_recycle", new String[]{"cover"}, String.format("_id=%d", id), null, null, null, null);
        if (cursor == null) {
            return null;
        }
        cursor.moveToFirst();
        String result = null;
        if (!cursor.isAfterLast()) {
            result = cursor.getString(cursor.getColumnIndex("cover"));
        }
        cursor.close();
        return result;
    }

    /**
     * 更新作品
     */
    public final boolean updateWork(long id, int type, long tid, float ratio, String cover, String data, String md5) {

        // Every update rewrites uid to the current user, or 0 when signed out, so saving also
        // changes the row's owner.
        long uid = AccountManager.getInstance().getUid();
        uid = uid < 1 ? 0 : uid;

        boolean result = true;
        ContentValues values = new ContentValues();
        values.put("uid", uid);
        // Sentinels leave columns untouched: a negative type, a tid of -1 or lower, a ratio of 0
        // or below, and an empty md5, cover or data. insertWork depends on this when it passes -1
        // and nulls.
        if (type >= 0) values.put("type", type);
        if (tid > -1) {
            values.put("tid", tid);
        }
        if (!TextUtils.isEmpty(data)) {
            // New data resets the upload flag to 0, while an update without data leaves the flag
            // as it was.
            values.put("upload", 0);
        }
        if (!TextUtils.isEmpty(md5)) {
            values.put("md5", md5);
        }
        if (ratio > 0) {
            values.put("ratio", (int) (ratio * 100));
        }
        if (cover != null && !cover.isEmpty()) {
            values.put("cover", cover);
        }
        if (!TextUtils.isEmpty(data)) {
            values.put("data", data);
        }
        // update_at is always set to now in seconds, so even a pure touch moves the row to the top
        // of the listings.
        values.put("update_at", System.currentTimeMillis() / 1000);
        int ret = getWritableDatabase().update("poster_works", values, String.format("_id=%d", id), null);
        // A count of 0 also passes this check, so an update of a missing id still returns true and
        // still posts a refresh.
        result = ret >= 0;
        if (result) {
            CacheRefreshTask.publish("update", id, false);
        }
        return result;
    }

    /**
     * 缓存模板数据
     */
    public boolean saveTemplateBean(PosterDataBean data) {
        // Null beans and beans that fail isValid are rejected before anything is written.
        if (data == null || !data.isValid()) {
            return false;
        }
        ContentValues values = new ContentValues();
        values.put("tid", data.getId());
        // An empty or null type falls back to "tid", and a null md5 is stored as an empty string.
        values.put("type", data.getType() == null || data.getType().isEmpty() ? "tid" : data.getType());
        values.put("md5", data.getMd5() == null ? "" : data.getMd5());
        values.put("data", data.getData());
        values.put("update_at", System.currentTimeMillis() / 1000L);
        // The unique index on (tid, type) makes replace delete any existing row for that pair and
        // insert a new one. replace returns -1 on error.
        long newId = getWritableDatabase().replace("poster_template_cache", null, values);
        return newId >= 0;
    }

    /**
     * 保存 url
     */
    public boolean saveUrl(String key, String value) {
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
            return false;
        }
        ContentValues values = new ContentValues();
        // The key is stored only in its HashUtils.hash form. getUrl hashes its argument the same
        // way, so both ends compare hashes.
        values.put("k", HashUtils.hash(key));
        values.put("url", value);
        // k is the primary key, so saving the same key again overwrites the stored url.
        long newId = getWritableDatabase().replace("url_cache", null, values);
        return newId >= 0;
    }

    /**
     * 保存模板配置
     *
     * @param type   模板类型
     * @param id     模板 id
     * @param md5    模板 md5
     * @param config 模板配置数据
     */
    public boolean saveTemplateCache(String type, long id, String md5, String config) {
        // A null config is rejected but an empty string is accepted. Ids below 1 are rejected.
        if (config == null || id < 1) {
            return false;
        }
        if (type == null || type.isEmpty()) {
            type = "tid";
        }
        ContentValues values = new ContentValues();
        values.put("tid", id);
        values.put("type", type);
        values.put("md5", md5 == null ? "" : md5);
        values.put("data", config);
        values.put("update_at", System.currentTimeMillis() / 1000L);
        // Overwrites through the same (tid, type) unique index as saveTemplateBean, with update_at
        // set to now in seconds.
        long newId = getWritableDatabase().replace("poster_template_cache", null, values);
        return newId >= 0;
    }

    /**
     * 删除模板缓存
     */
    public boolean deleteTemplate(long id, String type) {
        if (id < 1) {
            return false;
        }
        if (type == null || type.isEmpty()) {
            type = "tid";
        }
        // Unlike touchTemplateCache, success here requires that a row was actually removed.
        int result = getWritableDatabase().delete("poster_template_cache", String.format("tid=%d AND `type`=?", id), new String[]{type});
        return result > 0;
    }

    /**
     * 删除超过指定天数未更新的草稿
     */
    public void deleteOldWorks(int day) {
        // Only type 0 rows older than the cutoff are removed. The cutoff is now minus day*86400
        // seconds, so day 30 removes rows older than 2,592,000 seconds. Type 1 rows are never aged
        // out here.
        getWritableDatabase().delete("poster_works", "type=0 AND update_at<" + (System.currentTimeMillis() / 1000L - day * 86400), null);
    }


    /**
     * 删除回收站中超过指定天数的记录
     */
    public void deleteOldRecycle(int day) {
        // Recycle rows of every type are aged out, counted from the update_at value set when they
        // were recycled.
        getWritableDatabase().delete("poster_recycle", "update_at<" + (System.currentTimeMillis() / 1000L - day * 86400), null);
    }

    /**
     * 统计表中符合条件的记录数
     */
    public int count(String table, String where) {
        // A missing table name yields 0. The table name and the where clause are concatenated into
        // the SQL as given.
        if (table == null || table.isEmpty()) {
            return 0;
        }
        // An empty where counts every row in the table.
        String sql = "SELECT COUNT(*) FROM " + table + (TextUtils.isEmpty(where) ? "" : " WHERE " + where);
        Cursor cursor = getReadableDatabase().rawQuery(sql, null);
        if (cursor == null) {
            return 0;
        }
        int count = 0;
        if (cursor.moveToFirst() && !cursor.isAfterLast()) {
            count = cursor.getInt(0);
        }
        cursor.close();
        return count;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // 作品配置
        String sql = "CREATE TABLE IF NOT EXISTS poster_works(" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "tid INTEGER DEFAULT 0, " +
                "uid INTEGER DEFAULT 0, " +
                "type INTEGER DEFAULT 0, " +
                "upload INTEGER DEFAULT 0, " +
                "ratio INTEGER DEFAULT 100, " +
                "md5 VARCHAR(32), " +
                "cover VARCHAR(255), " +
                "data TEXT, " +
                "update_at INTEGER" +
                ");";
        // _id uses AUTOINCREMENT, so ids of deleted works are never handed out again. A restored
        // row keeps its old _id because the copy supplies it explicitly.
        db.execSQL(sql);
        db.execSQL("CREATE INDEX IF NOT EXISTS works_update_at ON poster_works(update_at);");
        db.execSQL("CREATE INDEX IF NOT EXISTS works_uid ON poster_works(uid,type,md5);");
        db.execSQL("CREATE INDEX IF NOT EXISTS works_upload ON poster_works(uid,upload);");
        // The (uid, type, md5) index serves findWorkIdByMd5, and update_at serves the DESC paging
        // queries.
        db.execSQL("CREATE INDEX IF NOT EXISTS works_tid ON poster_works(tid);");

        // 回收站
        sql = "CREATE TABLE IF NOT EXISTS poster_recycle(" +
                "_id INTEGER, " +
                "tid INTEGER DEFAULT 0, " +
                "uid INTEGER DEFAULT 0, " +
                "type INTEGER DEFAULT 0, " +
                "upload INTEGER DEFAULT 0, " +
                "ratio INTEGER DEFAULT 100, " +
                "md5 VARCHAR(32), " +
                "cover VARCHAR(255), " +
                "data TEXT, " +
                "update_at INTEGER, " +
                "PRIMARY KEY (_id)" +
                ");";
        // _id is a plain INTEGER PRIMARY KEY with no autoincrement, because it always receives the
        // _id copied from poster_works. The columns mirror poster_works in the same order, which
        // the SELECT * copies depend on.
        db.execSQL(sql);
        db.execSQL("CREATE INDEX IF NOT EXISTS recycle_update_at ON poster_recycle(update_at);");
        db.execSQL("CREATE INDEX IF NOT EXISTS recycle_uid ON poster_recycle(uid,type,md5);");

        // 缓存记录
        sql = "create table if not exists url_cache(" +
                "k varchar(32), " +
                "url varchar(255), " +
                "primary key (k)" +
                ");";
        // k is the primary key, which is what lets replace overwrite an entry in saveUrl.
        db.execSQL(sql);

        // 心意卡
        sql = "CREATE TABLE IF NOT EXISTS hearty_card_template(" +
                "_id INTEGER, " +
                "sid INTEGER DEFAULT 0, " + // 分组 id
                "type VARCHAR(32), " +  // 卡片类型
                "tid INTEGER DEFAULT 0, " +
                "status INTEGER DEFAULT 0, " +
                "ratio INTEGER DEFAULT 100, " +
                "cover VARCHAR(255), " +
                "update_at INTEGER, " +
                "PRIMARY KEY (_id)" +
                ");";
        db.execSQL(sql);
        // The unique (sid, type, tid) index stops the same template from being listed twice in one
        // group. The status index serves the status=1 filter in getRandomHeartyTemplate.
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS hearty_card_stt ON hearty_card_template(sid,type,tid);");
        db.execSQL("CREATE INDEX IF NOT EXISTS hearty_card_status ON hearty_card_template(status);");


        // 数据模板缓存
        sql = "CREATE TABLE IF NOT EXISTS poster_template_cache(" +
                "_id INTEGER, " +
                "type VARCHAR(32), " +
                "tid INTEGER DEFAULT 0, " +
                "md5 VARCHAR(32), " +
                "data TEXT, " +
                "update_at INTEGER, " +
                "PRIMARY KEY (_id)" +
                ");";
        db.execSQL(sql);
        // This unique (tid, type) index is what makes replace() overwrite a cached template
        // instead of adding another row.
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS poster_template_cache_id ON poster_template_cache(tid,type);");

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Each step is guarded by oldVersion alone, so an upgrade from version 1 runs all three
        // steps in order. Failed ALTERs, for example on a column that already exists, are logged
        // and the upgrade carries on.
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
                // Both index drops share one try block, so if the first fails the second is
                // skipped.
                db.execSQL("DROP INDEX uid;");
                db.execSQL("DROP INDEX update_at;");
            } catch (Exception e) {
                e.printStackTrace();
                Logger.error(e.getLocalizedMessage());
            }

            // IF NOT EXISTS makes these statements harmless when the indexes already exist.
            db.execSQL("CREATE INDEX IF NOT EXISTS works_update_at ON poster_works(update_at);");
            db.execSQL("CREATE INDEX IF NOT EXISTS works_uid ON poster_works(uid,type,md5);");
            db.execSQL("CREATE INDEX IF NOT EXISTS works_upload ON poster_works(uid,upload);");
            db.execSQL("CREATE INDEX IF NOT EXISTS works_tid ON poster_works(tid);");
            db.execSQL("CREATE INDEX IF NOT EXISTS recycle_update_at ON poster_recycle(update_at);");
            db.execSQL("CREATE INDEX IF NOT EXISTS recycle_uid ON poster_recycle(uid,type,md5);");
        }

        // 心意卡
        if (oldVersion < 3) {
            // This definition must stay identical to the one in onCreate, so fresh installs and
            // upgraded installs end up with the same schema.
            String sql = "CREATE TABLE IF NOT EXISTS hearty_card_template(" +
                    "_id INTEGER, " +
                    "sid INTEGER DEFAULT 0, " + // 分组 id
                    "type VARCHAR(32), " +  // 卡片类型
                    "tid INTEGER DEFAULT 0, " +
                    "status INTEGER DEFAULT 0, " +
                    "ratio INTEGER DEFAULT 100, " +
                    "cover VARCHAR(255), " +
                    "update_at INTEGER, " +
                    "PRIMARY KEY (_id)" +
                    ");";
            db.execSQL(sql);
            db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS hearty_card_stt ON hearty_card_template(sid,type,tid);");
            db.execSQL("CREATE INDEX IF NOT EXISTS hearty_card_status ON hearty_card_template(status);");
        }

        if (oldVersion < 4) {
            // 数据模板缓存
            String sql = "CREATE TABLE IF NOT EXISTS poster_template_cache(" +
                    "_id INTEGER, " +
                    "type VARCHAR(32), " +
                    "tid INTEGER DEFAULT 0, " +
                    "md5 VARCHAR(32), " +
                    "data TEXT, " +
                    "update_at INTEGER, " +
                    "PRIMARY KEY (_id)" +
                    ");";
            // The same definition as in onCreate; the unique (tid, type) index is required by the
            // replace-based cache writes.
            db.execSQL(sql);
            db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS poster_template_cache_id ON poster_template_cache(tid,type);");
        }
    }

    /**
     * 将作品类型设为 1
     */
    public boolean setWorkTypeOne(long id) {
        // Only negative ids are rejected, so id 0 reaches the update and simply matches nothing.
        // Like updateWork, a count of 0 still reports true.
        if (id < 0) {
            return false;
        }
        ContentValues values = new ContentValues();
        values.put("type", 1);
        values.put("update_at", System.currentTimeMillis() / 1000);
        boolean result = getWritableDatabase().update("poster_works", values, String.format("_id=%d", id), null) >= 0;
        if (result) {
            // Posts an "insert" refresh for the row, not an "update".
            CacheRefreshTask.publish("insert", id, false);
        }
        return result;
    }

    /**
     * The where string is used exactly as given, and a null where matches any row in the table.
     */
    public boolean hasRows(String table, String where) {
        Cursor cursor = getReadableDatabase().query(table, null, where, null, null, null, null);
        if (cursor == null) {
            return false;
        }
        // moveToFirst returns false on an empty cursor, so the result is true only when at least
        // one row exists.
        boolean hasData = cursor.moveToFirst();
        hasData = hasData && !cursor.isAfterLast();
        cursor.close();
        return hasData;
    }

    /**
     * 获取模板数据
     *
     * @return null 表示没有缓存
     */
    public PosterDataBean getTemplate(long id, String type) {
        if (id < 1) {
            return null;
        }
        if (type == null || type.isEmpty()) {
            type = "tid";
        }
        // The id is inlined as a number and the type is bound. The unique (tid, type) index allows
        // at most one row anyway.
        String sql = "select * from poster_template_cache where tid=" + id + " AND `type`=? limit 1";
        Cursor cursor = getReadableDatabase().rawQuery(sql, new String[]{type});

        if (cursor == null) {
            return null;
        }
        cursor.moveToFirst();
        PosterDataBean data = null;
        if (!cursor.isAfterLast()) {
            // Unlike getTemplateCache, no md5 comparison happens here, and the stored update_at is
            // passed through as the bean's time.
            data = new PosterDataBean(
                    cursor.getLong(cursor.getColumnIndex("tid")),
                    cursor.getString(cursor.getColumnIndex("type")),
                    cursor.getString(cursor.getColumnIndex("md5")),
                    cursor.getString(cursor.getColumnIndex("data")),
                    cursor.getLong(cursor.getColumnIndex("update_at"))
            );
        }
        cursor.close();
        return data;
    }

    /**
     * 查找作品
     *
     * @param withData 是否读取 data
     * @param byid     true 按 _id 查找，否则按 tid 查找
     */
    public PosterBean findWork(long id, boolean withData, boolean byid) {
        if (id < 1) {
            return null;
        }
        // byid selects the key column. When searching by tid, several works can share that tid,
        // and because there is no ORDER BY, the first row SQLite returns is the one used.
        Cursor cursor = getReadableDatabase().query("poster_works", null, byid ? String.format("_id=%d", id) : String.format("tid=%d", id), null, null, null, null);
        if (cursor == null) {
            return null;
        }
        cursor.moveToFirst();
        PosterBean bean = null;
        if (!cursor.isAfterLast()) {
            // The label comes from the stored type: 1 gives "udid" and anything else gives "did".
            bean = new PosterBean(cursor.getInt(cursor.getColumnIndex("type")) == 1 ? "udid" : "did");
            bean.setId(cursor.getLong(cursor.getColumnIndex("_id")));
            bean.setParam(cursor.getLong(cursor.getColumnIndex("tid")));
            bean.setRatio(cursor.getInt(cursor.getColumnIndex("ratio")));
            bean.setCover(cursor.getString(cursor.getColumnIndex("cover")));
            bean.setMd5(cursor.getString(cursor.getColumnIndex("md5")));
            bean.setUpdate_at(cursor.getLong(cursor.getColumnIndex("update_at")));
            // The data column can be large, so it is read only when the caller asks for it.
            if (withData) {
                bean.setData(cursor.getString(cursor.getColumnIndex("data")));
            }
        }
        cursor.close();
        return bean;
    }

    /**
     * 获取 url
     */
    public String getUrl(String key) {
        // The lookup key goes through the same hash as saveUrl, and the hash is inlined as a
        // quoted literal.
        String sql = "select url from url_cache where k='" + HashUtils.hash(key) + "' limit 1";
        Cursor cursor = getReadableDatabase().rawQuery(sql, null);
        if (cursor == null) {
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
     * 按 md5 查询当前用户的一条作品 id
     */
    public long findWorkIdByMd5(int type, String md5) {
        // The match is limited to the current uid (0 when signed out) and the given type, so
        // identical md5 values held by other users or other types are not found.
        long uid = AccountManager.getInstance().getUid();
        uid = uid < 1 ? 0 : uid;
        Cursor cursor = getReadableDatabase().query(
                "poster_works",
                new String[]{"_id"},
                String.format("uid=%d AND type=%d AND md5=?", uid, type),
                new String[]{String.valueOf(md5)},
                null,
                null,
                null
        );
        if (cursor == null) {
            return -1;
        }
        cursor.moveToFirst();
        // -1 means no match. insertWork treats any id above 0 as an existing row.
        long id = -1L;
        if (!cursor.isAfterLast()) {
            id = cursor.getLong(cursor.getColumnIndex("_id"));
        }
        cursor.close();
        return id;
    }

    /**
     * 获取缓存的模板数据
     */
    public ExpiringValue<String> getTemplateCache(long id, String type, String md5) {
        if (id < 1) {
            return null;
        }
        if (type == null || type.isEmpty()) {
            type = "tid";
        }
        String sql = "SELECT * FROM poster_template_cache WHERE tid=" + id + " AND `type`=? LIMIT 1";
        Cursor cursor = getReadableDatabase().rawQuery(sql, new String[]{type});
        if (cursor == null) {
            return null;
        }
        cursor.moveToFirst();
        ExpiringValue<String> data = null;
        if (!cursor.isAfterLast()) {
            // The value is wrapped together with the row's update_at. How expiry is derived from
            // that is left to ExpiringValue.
            data = new ExpiringValue<>(
                    cursor.getString(cursor.getColumnIndex("data")),
                    cursor.getLong(cursor.getColumnIndex("update_at"))
            );
            // Only a non-empty md5 that equals the stored one triggers the override. An empty
            // stored md5, as written for null input, never matches a non-empty caller md5.
            if (!TextUtils.isEmpty(md5) && md5.equals(cursor.getString(cursor.getColumnIndex("md5")))) {
                // md5 相同时过期时间置 0
                data.setExpireAt(0L);
            }
        }
        cursor.close();
        return data;
    }

    /**
     * 获取随机一条心意卡模板配置
     */
    public PosterDataBean getRandomHeartyTemplate(long sid) {
        if (sid < 1) {
            return null;
        }
        // Only enabled rows (status=1) of the group are considered. RANDOM() with LIMIT 1 picks
        // one at random, and an empty group gives null.
        Cursor cursor = getReadableDatabase()
                .rawQuery(
                        String.format(
                                "SELECT type,tid FROM hearty_card_template WHERE sid=%d AND status=1 ORDER BY RANDOM() LIMIT 1",
                                sid
                        ),
                        null
                );
        if (cursor == null) {
            return null;
        }
        cursor.moveToFirst();
        PosterDataBean data = null;
        if (!cursor.isAfterLast()) {
            // The row's tid and type go to getPosterData, so a type other than tid, urid, udid or
            // did resolves to null. The cursor stays open until that lookup has finished.
            data = getPosterData(
                    cursor.getLong(cursor.getColumnIndex("tid")),
                    cursor.getString(cursor.getColumnIndex("type"))
            );
        }
        cursor.close();
        return data;
    }

    /**
     * Notification task posted after writes to works or the recycle bin. key names the kind of
     * change, id names the row, and inRecycle chooses which table run reads from.
     */
    public static class CacheRefreshTask implements Runnable {

        public final long id;
        public final String key;
        public final boolean inRecycle;

        public CacheRefreshTask(String key, long id, boolean inRecycle) {
            this.key = key;
            this.id = id;
            this.inRecycle = inRecycle;
        }

        /**
         * Builds the task and hands it to NotificationHelper. When and on which thread it runs is
         * decided there.
         */
        public static void publish(String key, long id, boolean inRecycle) {
            NotificationHelper.getInstance().post(new CacheRefreshTask(key, id, inRecycle));
        }

        @Override
        public void run() {
            // A task without a key does nothing.
            if (this.key == null || this.key.isEmpty()) {
                return;
            }
            // Re-reads the row from the recycle table or from works, through the shared instance.
            // The bean that is read is not kept by this task.
            if (this.inRecycle) {
                PosterDatabase.getInstance().getRecycleBean(this.id);
            } else {
                PosterDatabase.getInstance().getWorkById(this.id);
            }
        }

    }

    /**
     * Each factory wraps the ids array as a single emission, runs the matching BatchAction on an
     * io thread, and emits the success count on the Android main thread.
     */
    public static class PosterBatchOps {
        /**
         * Draft delete: each id goes to moveToRecycle with copy=false, so the row and possibly its
         * cover file are removed outright.
         */
        public static Observable<Integer> deleteDrafts(Long... ids) {
            return Observable.just(ids)
                    .subscribeOn(Schedulers.io())
                    .map(new BatchAction("drafts"))
                    .observeOn(AndroidSchedulers.mainThread());
        }

        /**
         * Draft recover: each id is set to type 1 through setWorkTypeOne, which also refreshes its
         * update_at.
         */
        public static Observable<Integer> recoverDrafts(Long... ids) {
            return Observable.just(ids)
                    .subscribeOn(Schedulers.io())
                    .map(new BatchAction("drafts_recover"))
                    .observeOn(AndroidSchedulers.mainThread());
        }

        /**
         * Permanent removal of recycle rows through deleteFromRecycle, including the shared-cover
         * cleanup.
         */
        public static Observable<Integer> deleteRecycled(Long... ids) {
            return Observable.just(ids)
                    .subscribeOn(Schedulers.io())
                    .map(new BatchAction("recycle"))
                    .observeOn(AndroidSchedulers.mainThread());
        }

        /**
         * Moves recycle rows back into works through restoreFromRecycle, one transaction per id.
         */
        public static Observable<Integer> restoreRecycled(Long... ids) {
            return Observable.just(ids)
                    .subscribeOn(Schedulers.io())
                    .map(new BatchAction("recover"))
                    .observeOn(AndroidSchedulers.mainThread());
        }

        /**
         * Moves works into the recycle bin through moveToRecycle with copy=true, which keeps their
         * cover files.
         */
        public static Observable<Integer> moveWorksToRecycle(Long... ids) {
            return Observable.just(ids)
                    .subscribeOn(Schedulers.io())
                    .map(new BatchAction("works"))
                    .observeOn(AndroidSchedulers.mainThread());
        }

        /**
         * Maps one action name onto one PosterDatabase call. The name is fixed at construction and
         * checked again for every id.
         */
        public static class BatchAction implements Function<Long[], Integer> {

            public final String action;

            public BatchAction(String action) {
                this.action = action;
            }

            @Override
            public Integer apply(@NonNull Long[] ids) throws Exception {
                int count = 0;
                // A null or empty array yields a count of 0 without touching the database.
                if (ids == null || ids.length <= 0) {
                    return count;
                }
                for (int i = 0; i < ids.length; i++) {
                    // Short-circuit evaluation means only the call paired with the matching action
                    // name runs for each id. An unknown action runs nothing and ends with 0. Each
                    // id is handled independently, so one failure does not stop the rest.
                    if ("recycle".equals(this.action) && PosterDatabase.getInstance().deleteFromRecycle(ids[i])
                            || "works".equals(this.action) && PosterDatabase.getInstance().moveToRecycle(ids[i], true)
                            || "drafts".equals(this.action) && PosterDatabase.getInstance().moveToRecycle(ids[i], false)
                            || "drafts_recover".equals(this.action) && PosterDatabase.getInstance().setWorkTypeOne(ids[i])
                            || "recover".equals(this.action) && PosterDatabase.getInstance().restoreFromRecycle(ids[i])
                    ) {
                        count++;
                    }
                }
                // The result is the number of ids whose call returned true, not the number of ids
                // passed in.
                return count;
            }
        }
    }
}
