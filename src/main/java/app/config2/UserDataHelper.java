/*
 * Keeps a user's local SQLite store in one shared helper: favorite folders and template favorites,
 * cached templates, saved works with their temporary, saved and recycle-bin states, resource
 * history and resource spaces, a URL cache, subject templates, backup mappings and removal
 * records. Most queries filter by getUid(), which maps a negative account uid to 0, so data
 * written while that uid is negative stays under uid 0 until migrateUid reassigns it. Writes to
 * works and favorites record a per-key time in the shared lastUpdateByType map, and nextTimestamp
 * keeps each work's update_at strictly increasing. When the account is logged in, saves go through
 * notifySync and deletions enqueue id events, both finding remote paths in backup_info through
 * findBackupPath.
 */
package app.config2;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.SparseArray;

import androidx.annotation.Nullable;

import cn.quavatro.base.bean.common.BaseBean;
import cn.quavatro.xinyu.module.bean.PosterSource;
import cn.quavatro.xinyu.module.bean.app.PosterBean;
import cn.quavatro.xinyu.module.bean.app.PosterWorksBean;
import cn.quavatro.xinyu.module.bean.favorite.FavorBucketBean;
import cn.quavatro.xinyu.module.bean.resource.ResourceBean;
import cn.quavatro.xinyu.module.bean.resource.impl.ResourceFontBean;
import cn.quavatro.xinyu.module.bean.resource.impl.ResourceImageBean;
import cn.quavatro.xinyu.module.bean.resource.impl.ResourceLayerBean;
import cn.quavatro.xinyu.module.bean.resource.impl.ResourceMaskingBean;
import cn.quavatro.xinyu.module.bean.resource.impl.ResourceSVGBean;
import cn.quavatro.xinyu.module.bean.resource.impl.ResourceTextureBean;
import cn.quavatro.xinyu.module.bean.user.UserDetailBean;

import com.google.gson.Gson;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import app.account.AccountManager;
import app.backup.SyncQueueManager;
import app.backup.event.SyncItemEvent;
import app.backup.event.SyncItemIdEvent;
import app.download.TaskItem;
import app.poster.mapper.PosterBeanTypeMapper;
import app.resources.AppContext;
import database.BaseDatabaseHelper;
import app.drawing.design.Design;
import membership.MemberManager;
import fenmeno.PosterArchive;
import app.util.Resolver;
import app.manager.ServiceLocator;
import app.util.HashUtils;

/**
 * Stores its data in the file _common.dat, opened through getInstance; onCreate builds the tables
 * and onUpgrade adds the later ones.
 */
public class UserDataHelper extends BaseDatabaseHelper {

    /**
     * Schema version handed to the helper; onUpgrade has steps for old versions below 2 and below
     * 3, so raising this number needs a matching step there.
     */
    public static final int DB_VERSION = 3;

    /**
     * Shared helper, created lazily by getInstance and cleared by release; BatchAction and
     * maintain reach the database through it.
     */
    public static UserDataHelper instance;
    /**
     * Passes everything to BaseDatabaseHelper; getInstance calls it with the application context,
     * the file name _common.dat, no cursor factory and DB_VERSION.
     */
    public UserDataHelper(@Nullable Context context, @Nullable String name, @Nullable SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * Synchronized, so threads calling it at the same moment get the same helper; after release
     * the next call opens a new one.
     */
    public static synchronized UserDataHelper getInstance() {
        if(instance == null){
            instance = new UserDataHelper(AppContext.getContext(), "_common.dat", null, DB_VERSION);
        }
        return instance;
    }

    /**
     * Closes the current helper and drops the reference, so a later getInstance call reopens the
     * database with empty in-memory stamps.
     */
    public static void release(){
        if(instance != null){
            instance.close();
        }
        instance = null;
    }

    /**
     * Last change time in seconds per key: the work methods stamp types 0, 1 and -1, and folder
     * and template favorite changes stamp key -11. getLastUpdate reads it with 0 as default, and
     * it lives only in memory, so each new instance starts empty.
     */
    public final SparseArray<Long> lastUpdateByType = new SparseArray<>();
    /**
     * Highest update_at handed out so far by nextTimestamp; kept in memory only, so a new instance
     * starts again from 0.
     */
    public long lastUpdateStamp = 0;

    /**
     * 获取或者新增一个收藏夹或分组
     * @param type
     * @param name
     * @param status
     * @return
     */
    public long getOrCreateFolder(int type, String name, boolean status) {
        // A null or empty name returns -1 without touching the database.
        if (TextUtils.isEmpty(name)) {
            return -1;
        }
        long id = -1;
        long uid = getUid();
        // Looks for an existing folder by uid, type and name; favorites_folder has no unique index
        // on these columns, so this lookup is what keeps one row per name.
        Cursor c = getReadableDatabase().rawQuery(
                "SELECT _id FROM favorites_folder WHERE `uid`=? AND `type`=? AND name=?",
                new String[]{String.valueOf(uid), String.valueOf(type), name});
        if (c != null) {
            if (c.moveToFirst() && !c.isAfterLast()) {
                id = c.getLong(0);
            }
            c.close();
        }
        // No match leaves id at -1 and inserts a new row; insert returns -1 on failure, and that
        // value goes back to the caller unchanged.
        if (id < 1) {
            long ts = System.currentTimeMillis() / 1000;
            ContentValues values = new ContentValues();
            values.put("uid", uid);
            values.put("type", type);
            values.put("name", name);
            values.put("status", status ? 1 : 0);
            values.put("create_at", ts);
            values.put("update_at", ts);
            id = getWritableDatabase().insert("favorites_folder", null, values);
            if (id > 0) {
                // Every folder and template favorite change stamps key -11 with the same seconds
                // value, so getLastUpdate(-11) moves after it.
                putLastUpdate(-11, ts);
            }
        }
        return id;
    }

    /**
     * 删除收藏夹或分组
     *
     * @param id
     * @return
     */
    public boolean deleteFolder(long id) {
        // Deletes by _id alone, without a uid filter; template favorites that point at this folder
        // through fid are left in place, and the removal is recorded under key folder for
        // logged-in users.
        boolean result = getWritableDatabase().delete("favorites_folder", "_id=" + id,
                null) > 0;
        if (result) {
            putLastUpdate(-11, System.currentTimeMillis() / 1000);
            recordRemoval("folder", id);
        }
        return result;
    }

    /**
     * 获取收藏夹或分组列表
     *
     * @param type
     */
    public ArrayList<FavorBucketBean> getFolders(int type) {
        ArrayList<FavorBucketBean> result = new ArrayList<>();
        long uid = getUid();
        // A type above 0 lists that kind only; 0 or below lists every kind above 0, which keeps
        // the type -1 sync_at row written by saveSyncTime out of the list.
        String typeSql = type > 0 ? "`type`=" + type : "`type`>0";
        Cursor c = getReadableDatabase().rawQuery(
                "SELECT `_id`,`name`,`status`,`type` FROM favorites_folder WHERE `uid`=? AND " + typeSql + " ORDER BY `_id` DESC;",
                new String[]{String.valueOf(uid)});
        if (c == null) {
            return result;
        }
        int id_index = c.getColumnIndex("_id");
        int name_index = c.getColumnIndex("name");
        int status_index = c.getColumnIndex("status");
        int type_index = c.getColumnIndex("type");
        // Newest folders come first by _id; an empty result leaves the cursor after last, so the
        // loop body never runs and the list stays empty.
        c.moveToFirst();
        while (!c.isAfterLast()) {
            FavorBucketBean item = new FavorBucketBean(c.getLong(id_index),
                    c.getString(name_index),
                    c.getInt(status_index),
                    c.getInt(type_index));
            result.add(item);
            c.moveToNext();
        }
        c.close();
        return result;
    }

    /**
     * 修改收藏夹或分组信息
     *
     * @param id
     * @param name
     * @param status
     * @return
     */
    public boolean updateFolder(long id, String name, boolean status) {
        // Only a non-empty name overwrites the stored one, while status and update_at are always
        // written.
        long ts = System.currentTimeMillis() / 1000;
        ContentValues values = new ContentValues();
        if (!TextUtils.isEmpty(name)) {
            values.put("name", name);
        }
        values.put("status", status ? 1 : 0);
        values.put("update_at", ts);
        // Matches by _id only; false when no row has that id.
        boolean result = getWritableDatabase().update("favorites_folder", values, "_id=" + id,
                null) > 0;
        if (result) {
            putLastUpdate(-11, ts);
        }
        return result;
    }

    /**
     * 收藏夹或分组中保存模板数据
     *
     * @param folderId
     * @param template
     * @return
     */
    public boolean saveTemplateFavorite(int folderId, PosterBean template) {
        // Templates that are null or lack a positive id are refused with false.
        if (template == null || template.getId() < 1) {
            return false;
        }
        long uid = getUid();
        long ts = System.currentTimeMillis() / 1000;
        ContentValues values = new ContentValues();
        values.put("uid", uid);
        values.put("fid", folderId);
        values.put("id", template.getId());
        values.put("cover", template.getCover() == null ? "" : template.getCover());
        values.put("md5", template.getMd5() == null ? "" : template.getMd5());
        values.put("ratio", template.getRatio());
        values.put("vip", template.isVip() ? 1 : 0);
        values.put("free", template.isFree() ? 1 : 0);
        values.put("update_at", ts);
        // poster_template_favorites has a unique index on (uid,id), so REPLACE swaps out any
        // earlier row for this template: saving it into another folder moves it there rather than
        // adding a second entry. replace returns -1 on error, hence the >= 0 test.
        boolean result = getWritableDatabase().replace("poster_template_favorites", null, values) >= 0;
        if (result) {
            putLastUpdate(-11, ts);
        }
        return result;
    }

    /**
     * 指定模板是否已经被收藏
     *
     * @param id
     * @return
     */
    public boolean isTemplateFavorite(long id) {
        if (id < 1) {
            return false;
        }
        long uid = getUid();
        // True when queryId finds a row for the current uid and this template id; queryId returns
        // -1 when there is none.
        return queryId("poster_template_favorites",
                "uid=" + uid + " AND id=" + id) > 0;
    }

    /**
     * 获取收藏的模板列表
     *
     * @param size
     * @param after
     * @param folderId
     */
    public ArrayList<PosterBean> getTemplateFavorites(int folderId, String after, int size,
                                                      int page) {
        long uid = getUid();
        ArrayList<PosterBean> result = new ArrayList<>();
        // after is an update_at value in seconds as text; when given, rows strictly older than it
        // are paged from the start, so page is forced to 0 and only size limits the result.
        String filter = TextUtils.isEmpty(after) ? "" : " AND update_at < ?";
        String[] args = TextUtils.isEmpty(after) ? null : new String[]{after};
        if (!TextUtils.isEmpty(filter)) {
            page = 0;
        }
        String sql = "SELECT _id,id,ratio,cover,md5,update_at,vip,free" +
                " FROM poster_template_favorites WHERE uid=" + uid;
        // A negative folderId lists favorites from every folder of the current uid.
        if (folderId >= 0) {
            sql += " AND fid=" + folderId;
        }
        sql += filter;
        // Example: size 20, page 2 and no after gives LIMIT 20 OFFSET 40; with after set the same
        // call gives LIMIT 20 OFFSET 0.
        sql += " ORDER BY update_at DESC" +
                " LIMIT " + size + " OFFSET " + (size * page);
        Cursor c = getReadableDatabase().rawQuery(sql, args);
        if (c == null) {
            return result;
        }
        int id_index = c.getColumnIndex("id");
        int ratio_index = c.getColumnIndex("ratio");
        int cover_index = c.getColumnIndex("cover");
        int md5_index = c.getColumnIndex("md5");
        int update_at_index = c.getColumnIndex("update_at");
        int vip_index = c.getColumnIndex("vip");
        int free_index = c.getColumnIndex("free");
        // Only the summary columns are read; template data is kept in poster_template_cache and
        // fetched through getTemplate.
        c.moveToFirst();
        while (!c.isAfterLast()) {
            PosterBean bean = new PosterBean();
            bean.setId(c.getLong(id_index));
            bean.setRatio(c.getInt(ratio_index));
            bean.setCover(c.getString(cover_index));
            bean.setMd5(c.getString(md5_index));
            bean.setUpdate_at(c.getLong(update_at_index));
            bean.setVip(c.getInt(vip_index) == 1);
            bean.setFree(c.getInt(free_index) == 1);
            result.add(bean);
            c.moveToNext();
        }
        c.close();
        return result;
    }

    /**
     * 从收藏中删除模板
     *
     * @param id
     * @return
     */
    public boolean deleteTemplateFavorite(long id) {
        if (id < 1) {
            return false;
        }
        long uid = getUid();
        boolean result = getWritableDatabase().delete("poster_template_favorites",
                "uid=" + uid + " AND id=" + id, null) > 0;
        if (result) {
            putLastUpdate(-11, System.currentTimeMillis() / 1000);
            recordRemoval("template", id);
        }
        return result;
    }

    /**
     * 模板保存进缓存表中
     *
     * @param type
     * @param id
     * @param ratio
     * @param cover
     * @param md5
     * @param data
     * @return
     */
    public boolean saveTemplate(String type, long id, int ratio, String cover, String md5,
                                String data, boolean vip, boolean free) {
        // Null or empty data, or an id below 1, stores nothing and returns false.
        if (data == null || data.isEmpty() || id < 1) {
            return false;
        }
        // A null or empty type falls back to tid; getTemplate and deleteTemplate apply the same
        // default, so the three methods agree on the key.
        String templateType = type == null || type.isEmpty() ? "tid" : type;
        ContentValues values = new ContentValues();
        values.put("type", templateType);
        values.put("id", id);
        // Negative ratios are stored as 0.
        values.put("ratio", ratio < 0 ? 0 : ratio);
        values.put("cover", cover == null ? "" : cover);
        values.put("md5", md5 == null ? "" : md5);
        values.put("data", data);
        values.put("vip", vip ? 1 : 0);
        values.put("free", free ? 1 : 0);
        values.put("update_at", System.currentTimeMillis() / 1000);
        // The unique index on (type,id) makes this overwrite any cached copy of the same template,
        // refreshing update_at.
        return getWritableDatabase().replace("poster_template_cache", null,
                values) >= 0;
    }

    /**
     * 获取缓存的模板数据
     *
     * @param type
     * @param id
     * @return
     */
    public PosterBean getTemplate(String type, long id) {
        if (id < 1) {
            return null;
        }
        PosterBean result = null;
        String templateType = type == null || type.isEmpty() ? "tid" : type;
        Cursor c = getReadableDatabase().rawQuery(
                "SELECT * FROM poster_template_cache WHERE `type`=? AND id=" + id + " LIMIT 1",
                new String[]{templateType});
        if (c == null) {
            return null;
        }
        // Returns null when the template is not cached; otherwise the bean carries the full data
        // JSON, unlike the lists from getTemplateFavorites.
        if (c.moveToFirst() && !c.isAfterLast()) {
            result = new PosterBean();
            result.setId(id);
            result.setRatio(c.getInt(c.getColumnIndex("ratio")));
            result.setCover(c.getString(c.getColumnIndex("cover")));
            result.setMd5(c.getString(c.getColumnIndex("md5")));
            result.setData(c.getString(c.getColumnIndex("data")));
            result.setVip(c.getInt(c.getColumnIndex("vip")) == 1);
            result.setFree(c.getInt(c.getColumnIndex("free")) == 1);
            result.setUpdate_at(c.getLong(c.getColumnIndex("update_at")));
        }
        c.close();
        return result;
    }

    /**
     * 从缓存中删除模板数据
     *
     * @param type
     * @param id
     */
    public boolean deleteTemplate(String type, long id) {
        if (id < 1) {
            return false;
        }
        String templateType = type == null || type.isEmpty() ? "tid" : type;
        // True only when a cached row was actually removed.
        return getWritableDatabase().delete("poster_template_cache", "`type`=? AND id=" + id,
                new String[]{templateType}) > 0;
    }

    /**
     * 保存临时数据或草稿
     *
     * @param type
     * @param cover
     * @param md5
     * @param design
     * @param vip
     * @param free
     * @param tid
     * @return
     */
    public final long savePosterWork(int type, String cover, String md5, Design design,
                                boolean vip, boolean free, long tid) {
        // Deduplication step: a non-empty md5 that matches an existing work of this uid and type
        // reuses that row instead of inserting.
        long uid = getUid();
        long id = -1;
        if (!TextUtils.isEmpty(md5)) {
            id = queryId("poster_works",
                    "`uid`=" + uid + " AND `type`=" + type + " AND `md5`=?",
                    new String[]{md5});
            if (id > 0) {
                // updateWork receives null cover, md5 and design, so the stored content is kept
                // and mainly update_at (and tid when positive) change, even if a new design was
                // supplied here.
                updateWork(id, type, null, null, null, tid);
                return id;
            }
        }
        // Without a valid design nothing is inserted and -1 comes back, because a non-empty md5
        // with no match also leaves id at -1 from queryId.
        if (design == null || !design.isValid()) {
            return id;
        }
        long ts = System.currentTimeMillis() / 1000;
        ContentValues values = new ContentValues();
        values.put("uid", uid);
        values.put("type", type);
        values.put("cover", cover == null ? "" : cover);
        values.put("md5", md5 == null ? "" : md5);
        // Ratio is width over height times 100 in integer arithmetic: a 1080 by 1920 design gives
        // 108000 / 1920 = 56.
        values.put("ratio", (design.getMeasureWidth() * 100) / design.getMeasureHeight());
        // The whole design is serialized to JSON with a new Gson rather than the ServiceLocator
        // one used for resources.
        values.put("data", new Gson().toJson(design));
        values.put("w", design.getMeasureWidth());
        values.put("h", design.getMeasureHeight());
        values.put("vip", vip ? 1 : 0);
        values.put("free", free ? 1 : 0);
        // A template id of 0 or below is stored as 0, which the schema uses for no template.
        values.put("tid", tid > 0 ? tid : 0);
        values.put("create_at", ts);
        // nextTimestamp makes update_at strictly greater than any earlier value from this
        // instance, so works saved within the same second still sort in save order.
        long lastStamp = nextTimestamp(ts);
        values.put("update_at", lastStamp);
        long result = getWritableDatabase().insert("poster_works", null, values);
        if (result > 0) {
            lastUpdateByType.put(type, lastStamp);
            // Only types above 0 (saved works are type 1 in the schema) are sent to sync;
            // temporary (0) and recycled (-1) works stay local.
            if (type > 0) {
                notifySync("design", result, md5, lastStamp);
            }
        }
        return result;
    }

    /**
     * 修改已保存的数据
     *
     * @param id
     * @param cover
     * @param md5
     * @param design
     * @param tid
     * @return
     */
    public final boolean updateWork(long id, int type, String cover, String md5, Design design, long tid) {
        long uid = getUid();
        long ts = System.currentTimeMillis() / 1000;
        ContentValues values = new ContentValues();
        // uid is rewritten to the current account on every update, so a work edited after login
        // moves to that account.
        values.put("uid", uid);
        // A negative type leaves the stored type unchanged, so callers can pass -1 to update
        // content only.
        if (type > -1) {
            values.put("type", type);
        }
        // Null or empty cover and md5 leave the stored values in place.
        if (cover != null && !cover.isEmpty()) {
            values.put("cover", cover);
        }
        if (!TextUtils.isEmpty(md5)) {
            values.put("md5", md5);
        }
        // Design data, ratio and size are rewritten only for a valid design; ratio follows the
        // same integer formula as savePosterWork.
        if (design != null && design.isValid()) {
            values.put("ratio", (design.getMeasureWidth() * 100) / design.getMeasureHeight());
            values.put("data", new Gson().toJson(design));
            values.put("w", design.getMeasureWidth());
            values.put("h", design.getMeasureHeight());
        }
        if (tid > 0) {
            values.put("tid", tid);
        }
        long lastStamp = nextTimestamp(ts);
        values.put("update_at", lastStamp);
        boolean result = false;
        // Any exception from the update leaves result false, which saveWorkAuto turns into -1.
        try {
            result = getWritableDatabase().update("poster_works", values,
                    String.format("_id=%d", id),
                    null) > 0;
        } catch (Exception e) {

        }
        if (result) {
            // The stamp is recorded under the type argument as given, even when it was negative
            // and so not written to the row.
            lastUpdateByType.put(type, lastStamp);
            if (type > 0) {
                notifySync("design", id, md5, lastStamp);
            }
        }
        return result;
    }

    /**
     * 修改已保存数据的类型
     *
     * @param id
     * @param type
     * @return
     */
    public final boolean updateWorkType(long id, int type) {
        long ts = System.currentTimeMillis() / 1000;
        ContentValues values = new ContentValues();
        boolean result = false;
        // Takes a fresh increasing stamp before the update, whether or not the update then
        // succeeds.
        long lastStamp = nextTimestamp(ts);
        values.put("type", type);
        values.put("update_at", lastStamp);
        try {
            // result is true whenever the update does not throw, including when no row has that
            // _id, since the count is compared with >= 0.
            result = getWritableDatabase().update("poster_works", values,
                    String.format("_id=%d", id),
                    null) >= 0;
        } catch (Exception e) {

        }
        // Moving a work into a positive type queues it for sync with no md5, so when no backup
        // path is recorded notifySync builds one from a random UUID.
        if (result && type > 0) {
            notifySync("design", id, null, lastStamp);
        }
        return result;
    }

    /**
     * 保存数据，id小于1时新增，否则修改
     *
     * @param cover
     * @param md5
     * @param design
     * @param vip
     * @param free
     * @param tid
     */
    public long saveWorkAuto(long id, int type, String cover, String md5, Design design,
                                boolean vip, boolean free, long tid) {
        // An id below 1 means a new work; otherwise the existing row is updated and its id
        // returned, or -1 when the update changed nothing or threw.
        if (id < 1) {
            return savePosterWork(type, cover, md5, design, vip, free, tid);
        } else {
            return updateWork(id, type, cover, md5, design, tid) ? id : -1;
        }
    }

    /**
     * 添加作品到草稿箱
     * @param id
     * @return
     */
    public boolean saveDraft(long id){
        if(id < 0){
            return false;
        }
        // Marks the work as saved (type 1) through updateWorkType, which also queues it for sync
        // when logged in.
        boolean result = updateWorkType(id, 1);
        if(result){
            long stamp = System.currentTimeMillis()/1000;
            // Stamps keys 1 and 0 so both the saved and the temporary lists see a change.
            lastUpdateByType.put(1, stamp);
            lastUpdateByType.put(0, stamp);
        }
        return result;
    }

    /**
     * 从回收站中恢复
     * @param id
     * @return
     */
    public boolean recoverWork(long id){
        if(id < 0){
            return false;
        }
        // Restoring sets type 1, then stamps keys 1 and -1, the saved list and the recycle bin.
        boolean result = updateWorkType(id, 1);
        if(result){
            long stamp = System.currentTimeMillis()/1000;
            lastUpdateByType.put(1, stamp);
            lastUpdateByType.put(-1, stamp);
        }
        return result;
    }

    /**
     * 删除一个已保存的数据，onlyTmp为true时移入回收站，否则永久删除
     *
     * @param id
     * @param onlyTmp
     * @return
     */
    public boolean deleteWork(long id, boolean onlyTmp) {
        boolean result = false;
        PosterBean work = null;
        if (onlyTmp) {
            // Recycle path: type -1 does not trigger notifySync, so when logged in the work's
            // recorded backup path, if any, is queued as an id event instead.
            result = updateWorkType(id, -1);
            if (result) {
                lastUpdateByType.put(1, System.currentTimeMillis() / 1000);
                if (AccountManager.getInstance().isLoggedIn()) {
                    String path = findBackupPath("design", id);
                    if (!TextUtils.isEmpty(path)) {
                        SyncQueueManager.enqueue(new SyncItemIdEvent(path));
                    }
                }
            }
        } else {
            // The permanent path reads the row first, without data, so its cover and md5 are still
            // known after the delete.
            work = getWork(id, false);
            result = getWritableDatabase().delete("poster_works", "_id=" + id,
                    null) > 0;
            if (result && work != null) {
                // Only a cover with a file URI and a non-empty md5 is considered for removal from
                // disk.
                if (!TextUtils.isEmpty(work.getMd5())
                        && !TextUtils.isEmpty(work.getCover())
                        && work.getCover().startsWith("file")) {
                    // Searches every row of any uid and type for the same md5; the cover file is
                    // deleted only when no other work still uses it, as a copy made by
                    // duplicateWork points at the same cover.
                    long sharedId = queryId("poster_works",
                            "md5=?", new String[]{work.getMd5()});
                    if (sharedId < 0) {
                        File file = new File(URI.create(work.getCover()));
                        if (file.exists()) {
                            file.delete();
                        }
                    }
                }
            }
        }
        // The recycle key -1 is stamped on the recycle path whether or not the update succeeded.
        if (onlyTmp) {
            lastUpdateByType.put(-1, System.currentTimeMillis() / 1000);
        }
        return result;
    }

    /**
     * 复制已有的作品
     * @param id
     * @return
     */
    public PosterWorksBean duplicateWork(long id) {
        // Loads the source together with its data; null when the id is below 1 or has no row.
        PosterWorksBean work = getWork(id, true);
        if (work == null) {
            return null;
        }
        long ts = System.currentTimeMillis() / 1000;
        ContentValues values = new ContentValues();
        values.put("uid", getUid());
        values.put("type", work.getType());
        values.put("cover", work.getCover());
        values.put("md5", work.getMd5());
        values.put("ratio", work.getRatio());
        values.put("data", work.getData());
        values.put("w", work.getW());
        values.put("h", work.getH());
        values.put("vip", work.isVip() ? 1 : 0);
        values.put("free", work.isFree() ? 1 : 0);
        // tid takes the source's template id (getWork fills the bean's id from tid), so the copy
        // keeps the same template link.
        values.put("tid", work.getId());
        values.put("create_at", ts);
        long lastStamp = nextTimestamp(ts);
        values.put("update_at", lastStamp);
        long result = getWritableDatabase().insert("poster_works", null, values);
        // On failure returns null; on success the same bean is returned with works_id set to the
        // new row, and sync is notified whatever the type.
        if (result < 0) {
            work = null;
        } else {
            lastUpdateByType.put(work.getType(), lastStamp);
            work.setWorks_id(result);
            notifySync("design", result, null, lastStamp);
        }
        return work;
    }

    /**
     * 获取最后更新时间
     *
     * @param type
     * @return
     */
    public long getLastUpdate(int type) {
        // Returns 0 when the key has never been stamped in this instance.
        return lastUpdateByType.get(type, 0L);
    }

    /**
     * 获取已保存的数据
     *
     * @param type
     * @param after
     * @param size
     * @param page
     * @return
     */
    public ArrayList<PosterWorksBean> getWorks(int type, String after, int size, int page) {
        long uid = getUid();
        ArrayList<PosterWorksBean> result = new ArrayList<>();
        // Same keyset paging as getTemplateFavorites: a non-empty after forces page 0 and rows
        // older than it are read.
        String filter = TextUtils.isEmpty(after) ? "" : " AND update_at < ?";
        String[] args = TextUtils.isEmpty(after) ? null : new String[]{after};
        if (!TextUtils.isEmpty(filter)) {
            page = 0;
        }
        String sql = "SELECT _id,tid,ratio,w,h,cover,md5,update_at,upload_at,vip,free" +
                " FROM poster_works WHERE uid=" + uid;
        // Lists one type only, such as 1 saved, 0 temporary or -1 recycle bin per the schema
        // comment.
        sql += " AND type=" + type;
        sql += filter;
        sql += " ORDER BY update_at DESC" +
                " LIMIT " + size + " OFFSET " + (size * page);
        Cursor c = getReadableDatabase().rawQuery(sql, args);
        if (c == null) {
            return result;
        }
        int id_index = c.getColumnIndex("_id");
        int tid_index = c.getColumnIndex("tid");
        int ratio_index = c.getColumnIndex("ratio");
        int cover_index = c.getColumnIndex("cover");
        int md5_index = c.getColumnIndex("md5");
        int w_index = c.getColumnIndex("w");
        int h_index = c.getColumnIndex("h");
        int update_at_index = c.getColumnIndex("update_at");
        int upload_at_index = c.getColumnIndex("upload_at");
        int vip_index = c.getColumnIndex("vip");
        int free_index = c.getColumnIndex("free");
        c.moveToFirst();
        while (!c.isAfterLast()) {
            // The constructor takes the type and the local _id, while setId holds the template id
            // from tid; data is not read here, so getWork with readData supplies the design.
            PosterWorksBean bean = new PosterWorksBean(type, c.getLong(id_index));
            bean.setId(c.getLong(tid_index));
            bean.setRatio(c.getInt(ratio_index));
            bean.setW(c.getInt(w_index));
            bean.setH(c.getInt(h_index));
            bean.setCover(c.getString(cover_index));
            bean.setMd5(c.getString(md5_index));
            bean.setUpdate_at(c.getLong(update_at_index));
            bean.setUpload_at(c.getLong(upload_at_index));
            bean.setVip(c.getInt(vip_index) == 1);
            bean.setFree(c.getInt(free_index) == 1);
            result.add(bean);
            c.moveToNext();
        }
        c.close();
        return result;
    }

    /**
     * 是否收藏了文案
     *
     * @param uid
     * @param cid
     * @return
     */
    public boolean isWenanFavor(long uid, long cid) {
        // Any row for the pair counts as a favorite; uid and cid are formatted as integers into
        // the selection.
        Cursor c = getReadableDatabase().query("wenan_favor", null, String.format("uid=%d AND cid=%d", uid, cid), null, null, null, null);
        boolean result = false;
        if (c != null) {
            if (c.getCount() > 0) {
                result = true;
            }
            c.close();
        }
        return result;
    }

    /**
     * 保存文案收藏
     *
     * @param uid
     * @param cid
     */
    public boolean saveWenanFavor(long uid, long cid) {
        ContentValues values = new ContentValues();
        values.put("uid", uid);
        values.put("cid", cid);
        values.put("update_at", System.currentTimeMillis() / 1000);
        // The unique index on (uid,cid) makes a repeated save refresh update_at instead of adding
        // a row.
        long id = getWritableDatabase().replace("wenan_favor", null, values);
        return id >= 0;
    }

    /**
     * 删除文案收藏
     *
     * @param uid
     * @param cid
     */
    public boolean removeWenanFavor(long uid, long cid) {
        return getWritableDatabase().delete("wenan_favor", String.format("uid=%d AND cid=%d", uid, cid), null) > 0;
    }

    /**
     * 获取已保存的数据
     *
     * @param id
     * @return
     */
    public PosterArchive.Poster getWorkInfo(long id) {
        if (id < 1) {
            return null;
        }
        PosterArchive.Poster result = null;
        // Looks up by local _id regardless of uid or type; null when the id is below 1 or missing.
        Cursor c = getReadableDatabase().rawQuery(
                "SELECT * FROM poster_works WHERE `_id`=" + id + " LIMIT 1",
                null);
        if (c == null) {
            return null;
        }
        if (c.moveToFirst() && !c.isAfterLast()) {
            // upload_at is turned into a decimal string and the last constructor argument is left
            // null.
            result = new PosterArchive.Poster(
                    c.getLong(c.getColumnIndex("tid")),
                    c.getString(c.getColumnIndex("cover")),
                    c.getString(c.getColumnIndex("md5")),
                    c.getString(c.getColumnIndex("data")),
                    c.getLong(c.getColumnIndex("upload_at")) + "",
                    c.getInt(c.getColumnIndex("vip")) == 1,
                    c.getInt(c.getColumnIndex("free")) == 1,
                    null);
        }
        c.close();
        return result;
    }

    /**
     * 获取已保存的数据信息
     *
     * @param id
     * @return
     */
    public PosterWorksBean getWork(long id, boolean readData) {
        // Reads by _id with no uid filter; readData decides whether the stored design JSON is
        // copied into the bean.
        if (id < 1) {
            return null;
        }
        PosterWorksBean result = null;
        Cursor c = getReadableDatabase().rawQuery(
                "SELECT * FROM poster_works WHERE `_id`=" + id + " LIMIT 1",
                null);
        if (c == null) {
            return null;
        }
        if (c.moveToFirst() && !c.isAfterLast()) {
            result = new PosterWorksBean(c.getInt(c.getColumnIndex("type")),
                    c.getLong(c.getColumnIndex("_id")));
            result.setId(c.getLong(c.getColumnIndex("tid")));
            result.setRatio(c.getInt(c.getColumnIndex("ratio")));
            result.setW(c.getInt(c.getColumnIndex("w")));
            result.setH(c.getInt(c.getColumnIndex("h")));
            result.setCover(c.getString(c.getColumnIndex("cover")));
            result.setMd5(c.getString(c.getColumnIndex("md5")));
            result.setUpdate_at(c.getLong(c.getColumnIndex("update_at")));
            result.setUpload_at(c.getLong(c.getColumnIndex("upload_at")));
            result.setVip(c.getInt(c.getColumnIndex("vip")) == 1);
            result.setFree(c.getInt(c.getColumnIndex("free")) == 1);
            if (readData) {
                result.setData(c.getString(c.getColumnIndex("data")));
            }
        }
        c.close();
        return result;
    }

    /**
     * 获取最后同步时间
     *
     * @param uid
     * @return
     */
    public long getSyncTime(long uid) {
        // The sync time lives in favorites_folder as a row with type -1 and name sync_at, its
        // update_at holding the time; 0 when absent or when uid is below 1.
        if (uid < 1) {
            return 0;
        }
        long time = 0;
        Cursor c = getReadableDatabase().rawQuery(
                "SELECT update_at FROM favorites_folder WHERE uid=" + uid + " AND `type`=-1 AND name='sync_at' LIMIT 1",
                null);
        if (c == null) {
            return 0;
        }
        if (c.moveToFirst() && !c.isAfterLast()) {
            time = c.getLong(0);
        }
        c.close();
        return time;
    }

    /**
     * 更新/写入最后同步时间
     *
     * @param uid
     * @param time
     * @return
     */
    public boolean saveSyncTime(long uid, long time) {
        if (uid < 1) {
            return false;
        }
        boolean result;
        // Finds the existing sync_at row so each uid keeps one: the first save inserts it, later
        // saves only rewrite update_at.
        long existingId = queryId("favorites_folder", "uid=" + uid + " AND `type`=-1 AND name='sync_at'");
        ContentValues values = new ContentValues();
        values.put("update_at", time);
        if (existingId < 1) {
            values.put("uid", uid);
            values.put("type", -1);
            values.put("name", "sync_at");
            values.put("status", 0);
            values.put("create_at", time);
            long id = getWritableDatabase().insert("favorites_folder", null,
                    values);
            result = id > 0;
        } else {
            result = getWritableDatabase().update("favorites_folder", values,
                    "_id=" + existingId, null) > 0;
        }
        return result;
    }

    /**
     * 获取已无对应作品的备份文件
     *
     * @return
     */
    public String[] getOrphanBackups(){
        List<String> result = new ArrayList<>();
        // The LEFT JOIN keeps design backups whose cid matches no work of positive type, so
        // backups of recycled, temporary or deleted works are listed; each entry has the t/k form
        // that findBackupPath returns.
        Cursor c = getReadableDatabase().rawQuery("SELECT b.t,b.k FROM backup_info AS b LEFT JOIN poster_works AS p ON p._id=b.cid AND p.type>0 WHERE b.t='design' AND p._id IS NULL", null);
        if (c == null) {
            return new String[0];
        }
        int k_index = c.getColumnIndex("k");
        int t_index = c.getColumnIndex("t");
        c.moveToFirst();
        while (!c.isAfterLast()) {
            result.add(c.getString(t_index) + '/' + c.getString(k_index));
            c.moveToNext();
        }
        c.close();
        return result.toArray(new String[result.size()]);
    }

    /**
     * 批量操作，异步完成
     *
     * @param action
     * @param idList
     * @return
     */
    public Observable<Integer> batchOperate(String action, Long[] idList) {
        // The batch runs on the io scheduler and the count is delivered on the Android main
        // thread; nothing runs until the caller subscribes.
        return Observable.just(idList)
                .subscribeOn(Schedulers.io())
                .map(new BatchAction(action))
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 批量操作
     */
    public static class BatchAction implements Function<Long[], Integer> {

        /**
         * One of delete, recycle, recycle_recover or drafts_save; any other value changes nothing.
         */
        public final String action;

        public BatchAction(String action) {
            this.action = action;
        }

        @Override
        public Integer apply(Long[] ids) throws Exception {
            if ("delete".equals(action)) {
                for (long id : ids) {
                    UserDataHelper.getInstance().deleteWork(id, false);
                }
            } else if ("recycle".equals(action)) {
                for (long id : ids) {
                    UserDataHelper.getInstance().deleteWork(id, true);
                }
            } else if ("recycle_recover".equals(action)) {
                for (long id : ids) {
                    UserDataHelper.getInstance().recoverWork(id);
                }
            } else if ("drafts_save".equals(action)) {
                for (long id : ids) {
                    UserDataHelper.getInstance().saveDraft(id);
                }
            }
            return ids == null ? 0 : ids.length;
        }

    }

    /**
     * 迁移未登录时的数据并清理过期作品
     */
    public void maintain() {
        // Migration runs first so cleanExpired, which filters by the current uid, also covers
        // works just moved from uid 0.
        getInstance().migrateUid();
        getInstance().cleanExpired();
    }

    /**
     * 生成递增的更新时间戳
     *
     * @param timestamp
     * @return
     */
    public final long nextTimestamp(long timestamp) {
        // Example: lastUpdateStamp 1000 and timestamp 1000 gives 1001, a second call with 1000
        // gives 1002, and a call with 1500 gives 1500; values are seconds, so rapid saves can run
        // ahead of the clock.
        timestamp = lastUpdateStamp >= timestamp ? (1 + lastUpdateStamp) : timestamp;
        lastUpdateStamp = timestamp;
        return timestamp;
    }

    /**
     * 获取当前应该使用的uid
     *
     * @return
     */
    public final long getUid() {
        // Negative account uids map to 0, the owner id that migrateUid later moves to a real
        // account.
        long uid = AccountManager.getInstance().getUid();
        return uid < 0 ? 0 : uid;
    }

    /**
     * 记录更新时间
     *
     * @param type
     * @param timestamp
     */
    public void putLastUpdate(int type, long timestamp) {
        lastUpdateByType.put(type, timestamp);
    }

    /**
     * 转换uid到新的uid帐户里
     */
    public void migrateUid(){
        // Runs only for a positive account uid: every uid 0 row in these five tables becomes the
        // account's, and the two favorite tables also get a new update_at.
        long uid = AccountManager.getInstance().getUid();
        if (uid > 0) {
            long ts = System.currentTimeMillis() / 1000;
            getWritableDatabase().execSQL("UPDATE resource_history SET `uid`=" + uid + " WHERE `uid`=0");
            getWritableDatabase().execSQL("UPDATE resource_spaces SET `uid`=" + uid + " WHERE `uid`=0");
            getWritableDatabase().execSQL(
                    "UPDATE favorites_folder SET `uid`=" + uid + ",update_at=" + ts + " WHERE `uid`=0");
            getWritableDatabase().execSQL("UPDATE poster_works SET `uid`=" + uid + " WHERE `uid`=0");
            getWritableDatabase().execSQL(
                    "UPDATE poster_template_favorites SET `uid`=" + uid + ",update_at=" + ts + " WHERE `uid`=0");
        }
    }

    /**
     * 压缩数据库文件
     */
    public void vacuum() {
        // VACUUM rewrites the whole database file and cannot run inside a transaction.
        getWritableDatabase().execSQL("VACUUM");
    }

    /**
     * 删除过期的临时作品和回收站作品，会员保留180天，否则30天
     */
    public void cleanExpired() {
        long uid = AccountManager.getInstance().getUid();
        UserDetailBean user = MemberManager.getInstance().getUserDetail();
        long ts = System.currentTimeMillis() / 1000;
        // Keep windows are seconds: 15552000 is 180 days and 2592000 is 30 days. The long window
        // applies when uid is not negative and the member detail is missing or marks a member.
        long keep = uid >= 0 && (user == null || user.isMember()) ? 15552000 : 2592000;
        // Only temporary (0) and recycled (-1) works of the current uid are removed; example: with
        // ts 5000000 and the 30-day window, rows with update_at below 2408000 are deleted.
        getWritableDatabase().delete("poster_works",
                "`uid`=" + (uid < 0 ? 0 : uid) + " AND type IN(0,-1) AND update_at<" + (ts - keep), null);
    }

    /**
     * 记录已删除的数据
     *
     * @param key
     * @param id
     */
    public void recordRemoval(String key, long id) {
        long uid = AccountManager.getInstance().getUid();
        // Logged-out users and ids below 1 leave no record; the (uid,k,cid) primary key collapses
        // repeats. Callers here use keys folder and template.
        if (uid > 0 && id > 0) {
            ContentValues values = new ContentValues();
            values.put("uid", uid);
            values.put("k", key);
            values.put("cid", id);
            getWritableDatabase().replace("favorites_remove_data", null, values);
        }
    }

    /**
     * 获取一个随机的主题模板
     *
     * @return
     */
    @Nullable
    public PosterSource getRandomSubject(long sid) {
        if (sid < 1) {
            return null;
        }
        PosterSource result = null;
        // ORDER BY RANDOM() LIMIT 1 picks one enabled (status 1) template of the subject at
        // random; null when sid is below 1 or nothing matches.
        Cursor c = getReadableDatabase().rawQuery(
                String.format("SELECT type,tid FROM feed_subject_template WHERE sid=%d AND status=1 ORDER BY RANDOM() LIMIT 1",
                        sid),
                null);
        if (c == null) {
            return null;
        }
        c.moveToFirst();
        if (c.moveToFirst() && !c.isAfterLast()) {
            result = new PosterSource(
                    c.getString(c.getColumnIndex("type")),
                    c.getLong(c.getColumnIndex("tid"))
            );
        }
        c.close();
        // A row with an empty type and an id below 1 is treated as no result.
        return result != null && TextUtils.isEmpty(result.getType()) && result.getId() < 1 ?
                null : result;
    }

    /**
     * 获取url地址的缓存
     *
     * @param key
     * @return
     */
    @Nullable
    public String findUrl(String key) {
        String sql = "select url from url_cache where k=? limit 1";
        String url = null;
        // Keys are hashed with HashUtils.md5 before lookup, the same as saveUrlCache, so both must
        // receive the same raw key.
        Cursor c = getReadableDatabase().rawQuery(sql, new String[]{HashUtils.md5(key)});
        if (c == null) {
            return null;
        }
        c.moveToFirst();
        if (!c.isAfterLast()) {
            url = c.getString(c.getColumnIndex("url"));
        }
        c.close();
        return url;
    }

    /**
     * 添加url地址的缓存
     *
     * @param key
     * @param url
     * @return
     */
    public boolean saveUrlCache(String key, String url) {
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(url)) {
            return false;
        }
        ContentValues values = new ContentValues();
        values.put("k", HashUtils.md5(key));
        values.put("url", url);
        // k is the primary key, so saving the same key again replaces the earlier URL.
        return getWritableDatabase().replace("url_cache", null, values) >= 0;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String sql = null;

        //设计资源的使用历史记录表
        sql = "CREATE TABLE IF NOT EXISTS resource_history(";
        sql += "_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,";//本地记录索引
        sql += "uid INTEGER NOT NULL DEFAULT 0,";//用户的id
        sql += "type INTEGER NOT NULL DEFAULT 0,";//资源的类型
        sql += "md5 VARCHAR(32) NOT NULL,";//资源的唯一标识
        sql += "rt INTEGER NOT NULL DEFAULT 0,";//rt资源的类型信息，不同的rt对应到不同的反序列化类型
        sql += "data TEXT,";//资源的详细数据，序列化的json
        sql += "update_at INTEGER NOT NULL DEFAULT 0";//数据的更新时间
        sql += ");";
        db.execSQL(sql);
        // This unique index on (uid,type,md5) is what lets saveResourceHistory use REPLACE to move
        // a reused resource up instead of adding a duplicate.
        sql = "CREATE UNIQUE INDEX IF NOT EXISTS resource_history_idx ON resource_history(uid,type,md5);";
        db.execSQL(sql);
        sql = "CREATE INDEX IF NOT EXISTS resource_history_update_at ON resource_history(update_at DESC);";
        db.execSQL(sql);

        //设计资源的素材空间和关联的模板
        sql = "CREATE TABLE IF NOT EXISTS resource_spaces(";
        sql += "_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,";//本地记录索引
        sql += "uid INTEGER NOT NULL DEFAULT 0,";//用户的id
        sql += "type INTEGER NOT NULL DEFAULT 0,";//资源的类型
        sql += "md5 VARCHAR(32) NOT NULL,";//资源的唯一标识
        sql += "tid INTEGER NOT NULL DEFAULT 0,";//关联的模板素材
        sql += "rt INTEGER NOT NULL DEFAULT 0,";//rt资源的类型信息，不同的rt对应到不同的反序列化类型
        sql += "data TEXT,";//资源的详细数据，序列化的json
        sql += "update_at INTEGER NOT NULL DEFAULT 0";//数据的更新时间
        sql += ");";
        db.execSQL(sql);
        // The same unique key lets saveResourceSpace overwrite an entry and deleteResourceSpace
        // find it by md5.
        sql = "CREATE UNIQUE INDEX IF NOT EXISTS resource_spaces_idx ON resource_spaces(uid,type,md5);";
        db.execSQL(sql);
        sql = "CREATE INDEX IF NOT EXISTS resource_spaces_update_at ON resource_spaces(update_at DESC);";
        db.execSQL(sql);

        //收藏夹或分组的表信息
        sql = "CREATE TABLE IF NOT EXISTS favorites_folder(";
        sql += "_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,";
        sql += "uid INTEGER NOT NULL DEFAULT 0,";//用户的id
        sql += "type INTEGER NOT NULL DEFAULT 0, ";//收藏组的数据类型
        sql += "name VARCHAR(32) NOT NULL, ";
        sql += "status INTEGER NOT NULL DEFAULT 0,";//分组状态
        sql += "create_at INTEGER NOT NULL DEFAULT 0,";
        sql += "update_at INTEGER NOT NULL DEFAULT 0";//更新时间
        sql += ");";
        db.execSQL(sql);
        // Not unique, so getOrCreateFolder has to search before it inserts.
        sql = "CREATE INDEX IF NOT EXISTS favorites_folder_idx ON favorites_folder(uid,type);";
        db.execSQL(sql);
        sql = "CREATE INDEX IF NOT EXISTS favorites_folder_update_at ON favorites_folder(update_at DESC);";
        db.execSQL(sql);

        //已存的作品数据表
        sql = "CREATE TABLE IF NOT EXISTS poster_works(";
        sql += "_id INTEGER PRIMARY KEY AUTOINCREMENT, ";
        sql += "uid INTEGER NOT NULL DEFAULT 0, ";
        sql += "type INTEGER NOT NULL DEFAULT 0, ";//0临时数据，1已保存，-1回收站
        sql += "ratio INTEGER NOT NULL DEFAULT 100, ";
        sql += "w INTEGER NOT NULL DEFAULT 0, ";
        sql += "h INTEGER NOT NULL DEFAULT 0, ";
        sql += "md5 VARCHAR(32), ";
        sql += "cover VARCHAR(255), ";
        sql += "data TEXT, ";
        sql += "vip INTEGER NOT NULL DEFAULT 0, ";
        sql += "free INTEGER NOT NULL DEFAULT 0, ";
        sql += "tid INTEGER NOT NULL DEFAULT 0,";//使用到的模板，无为0
        sql += "upload_at INTEGER NOT NULL DEFAULT 0,";
        sql += "create_at INTEGER NOT NULL DEFAULT 0,";
        sql += "update_at INTEGER NOT NULL DEFAULT 0";
        sql += ");";
        db.execSQL(sql);
        // No unique constraint covers md5 here; savePosterWork deduplicates by querying, and
        // deleteWork's shared-cover check uses the md5 index.
        sql = "CREATE INDEX IF NOT EXISTS poster_works_idx ON poster_works(uid,type,md5);";
        db.execSQL(sql);
        sql = "CREATE INDEX IF NOT EXISTS poster_works_update_at ON poster_works(update_at DESC);";
        db.execSQL(sql);
        sql = "CREATE INDEX IF NOT EXISTS poster_works_md5 ON poster_works(md5);";
        db.execSQL(sql);

        //模板缓存表
        sql = "CREATE TABLE IF NOT EXISTS poster_template_cache(";
        sql += "_id INTEGER PRIMARY KEY AUTOINCREMENT, ";
        sql += "type VARCHAR(32), ";
        sql += "id INTEGER NOT NULL DEFAULT 0,";//资源的服务器id编号
        sql += "ratio INTEGER NOT NULL DEFAULT 100,";//宽高比
        sql += "cover VARCHAR(255), ";
        sql += "md5 VARCHAR(32), ";
        sql += "data TEXT,";//模板的详细数据
        sql += "vip INTEGER NOT NULL DEFAULT 0, ";
        sql += "free INTEGER NOT NULL DEFAULT 0, ";
        sql += "update_at INTEGER NOT NULL DEFAULT 0";//数据的更新时间
        sql += ");";
        db.execSQL(sql);
        // Unique (type,id) makes saveTemplate a replace of the cached copy.
        sql = "CREATE UNIQUE INDEX IF NOT EXISTS poster_template_cache_idx ON poster_template_cache(type,id);";
        db.execSQL(sql);

        //链接缓存表
        sql = "create table if not exists url_cache(" +
                "k varchar(32), " +
                "url varchar(255), " +
                "primary key (k)" +
                ");";
        db.execSQL(sql);

        //主题模板表
        sql = "CREATE TABLE IF NOT EXISTS feed_subject_template(" +
                "_id INTEGER, " +
                "sid INTEGER DEFAULT 0, " +
                "type VARCHAR(32), " +
                "tid INTEGER DEFAULT 0, " +
                "status INTEGER DEFAULT 0, " +
                "ratio INTEGER DEFAULT 100, " +
                "cover VARCHAR(255), " +
                "update_at INTEGER, " +
                "PRIMARY KEY (_id)" +
                ");";
        db.execSQL(sql);
        sql = "CREATE UNIQUE INDEX IF NOT EXISTS feed_subject_template_stt ON feed_subject_template(sid,type,tid);";
        db.execSQL(sql);
        sql = "CREATE INDEX IF NOT EXISTS feed_subject_template_status ON feed_subject_template(status);";
        db.execSQL(sql);

        //收藏夹中的模板
        sql = "CREATE TABLE IF NOT EXISTS poster_template_favorites(";
        sql += "_id INTEGER PRIMARY KEY AUTOINCREMENT, ";
        sql += "uid INTEGER NOT NULL DEFAULT 0, ";//用户的id
        sql += "fid INTEGER NOT NULL DEFAULT 0, ";//收藏夹或者分组的id
        sql += "id INTEGER NOT NULL DEFAULT 0,";//资源的服务器id编号
        sql += "ratio INTEGER NOT NULL DEFAULT 100,";//宽高比
        sql += "cover VARCHAR(255), ";
        sql += "md5 VARCHAR(32), ";
        sql += "vip INTEGER NOT NULL DEFAULT 0, ";
        sql += "free INTEGER NOT NULL DEFAULT 0, ";
        sql += "update_at INTEGER NOT NULL DEFAULT 0";//数据的更新时间
        sql += ");";
        db.execSQL(sql);
        // Unique (uid,id) keeps each template in at most one folder per user.
        sql = "CREATE UNIQUE INDEX IF NOT EXISTS poster_template_favorites_idx ON poster_template_favorites(uid,id);";
        db.execSQL(sql);
        sql = "CREATE INDEX IF NOT EXISTS poster_template_favorites_fid ON poster_template_favorites(uid,fid);";
        db.execSQL(sql);
        sql = "CREATE INDEX IF NOT EXISTS poster_template_favorites_update_at ON poster_template_favorites(update_at DESC);";
        db.execSQL(sql);

        //备份信息
        sql = "CREATE TABLE IF NOT EXISTS backup_info(" +
                "t VARCHAR(32) NOT NULL, " +
                "cid INTEGER NOT NULL, " +
                "k VARCHAR(32) NOT NULL DEFAULT '', " +
                "update_at INTEGER NOT NULL DEFAULT 0, " +
                "remote_id INTEGER NOT NULL DEFAULT 0, " +
                "PRIMARY KEY (t,cid)" +
                ");";
        db.execSQL(sql);
        sql = "CREATE INDEX IF NOT EXISTS backup_info_idx ON backup_info(t,k);";
        db.execSQL(sql);

        //记录已删除的收藏数据
        sql = "CREATE TABLE IF NOT EXISTS favorites_remove_data(uid INTEGER, k VARCHAR(32), cid INTEGER, PRIMARY KEY (uid,k,cid));";
        db.execSQL(sql);

        //文案的收藏
        sql = "create table if not exists wenan_favor(" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "uid integer, cid integer," +
                "update_at integer NOT NULL" +
                ");";
        db.execSQL(sql);
        sql = "CREATE UNIQUE INDEX IF NOT EXISTS wenan_favor_idx ON wenan_favor(uid,cid);";
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        String sql = null;
        // Every statement uses IF NOT EXISTS, so a version 1 database can run both steps and
        // repeat the version 2 statements in the version 3 step without error.
        if (oldVersion < 2) {
            sql = "CREATE TABLE IF NOT EXISTS backup_info(" +
                    "t VARCHAR(32) NOT NULL, " +
                    "cid INTEGER NOT NULL, " +
                    "k VARCHAR(32) NOT NULL DEFAULT '', " +
                    "update_at INTEGER NOT NULL DEFAULT 0, " +
                    "remote_id INTEGER NOT NULL DEFAULT 0, " +
                    "PRIMARY KEY (t,cid)" +
                    ");";
            db.execSQL(sql);
            sql = "CREATE INDEX IF NOT EXISTS backup_info_idx ON backup_info(t,k);";
            db.execSQL(sql);
            sql = "CREATE INDEX IF NOT EXISTS favorites_folder_update_at ON favorites_folder(update_at DESC);";
            db.execSQL(sql);
            sql = "CREATE TABLE IF NOT EXISTS favorites_remove_data(uid INTEGER, k VARCHAR(32), cid INTEGER, PRIMARY KEY (uid,k,cid));";
            db.execSQL(sql);
        }
        // The version 3 step repeats the version 2 statements and adds wenan_favor, so a database
        // at version 2 also gets any missing backup or removal tables.
        if (oldVersion < 3) {
            sql = "CREATE TABLE IF NOT EXISTS backup_info(" +
                    "t VARCHAR(32) NOT NULL, " +
                    "cid INTEGER NOT NULL, " +
                    "k VARCHAR(32) NOT NULL DEFAULT '', " +
                    "update_at INTEGER NOT NULL DEFAULT 0, " +
                    "remote_id INTEGER NOT NULL DEFAULT 0, " +
                    "PRIMARY KEY (t,cid)" +
                    ");";
            db.execSQL(sql);
            sql = "CREATE INDEX IF NOT EXISTS backup_info_idx ON backup_info(t,k);";
            db.execSQL(sql);
            sql = "CREATE INDEX IF NOT EXISTS favorites_folder_update_at ON favorites_folder(update_at DESC);";
            db.execSQL(sql);
            sql = "CREATE TABLE IF NOT EXISTS favorites_remove_data(uid INTEGER, k VARCHAR(32), cid INTEGER, PRIMARY KEY (uid,k,cid));";
            db.execSQL(sql);

            sql = "create table if not exists wenan_favor(" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "uid integer, cid integer," +
                    "update_at integer NOT NULL" +
                    ");";
            db.execSQL(sql);
            sql = "CREATE UNIQUE INDEX IF NOT EXISTS wenan_favor_idx ON wenan_favor(uid,cid);";
            db.execSQL(sql);
        }
    }

    /**
     * 统计指定表在指定条件下的数据条数
     *
     * @param table
     * @param selection
     * @return
     */
    public int countRows(String table, String selection) {
        // A null or empty table returns 0; selection is placed into the SQL as written, with no
        // bound arguments.
        if (table == null || table.isEmpty()) {
            return 0;
        }
        Cursor c = getReadableDatabase().rawQuery(
                "SELECT COUNT(*) FROM " + table + (TextUtils.isEmpty(selection) ? "" : " WHERE " + selection),
                null);
        if (c == null) {
            return 0;
        }
        int result = 0;
        if (c.moveToFirst() && !c.isAfterLast()) {
            result = c.getInt(0);
        }
        c.close();
        return result;
    }

    /**
     * 使用表中的主键_id查询
     *
     * @param table
     * @param selection
     * @return
     */
    public long queryId(String table, String selection) {
        // Same as the three-argument form with no bound arguments; returns -1 when nothing
        // matches.
        return queryId(table, selection, null);
    }

    /**
     * Returns the first matching _id, or -1 for an empty table name, a null cursor or no match;
     * callers test > 0 or < 0 against that.
     */
    private long queryId(String table, String selection, String[] selectionArgs) {
        if (table == null || table.isEmpty()) {
            return -1;
        }
        Cursor c = getReadableDatabase().rawQuery(
                "SELECT _id FROM " + table + (TextUtils.isEmpty(selection) ? "" : " WHERE " + selection) + " LIMIT 1",
                selectionArgs);
        if (c == null) {
            return -1;
        }
        long result = -1;
        if (c.moveToFirst() && !c.isAfterLast()) {
            result = c.getLong(0);
        }
        c.close();
        return result;
    }

    /**
     * 获取资源对应的rt类型编号
     *
     * @param item
     * @return
     */
    public final int getResourceType(ResourceBean item) {
        // Checks run in order and the first match wins; -1 when the bean is none of these kinds.
        // The stored rt is read back by parseResource through PosterBeanTypeMapper.
        int result = -1;
        if (item instanceof ResourceFontBean) {
            result = 70;
        } else if (item instanceof ResourceImageBean) {
            result = 71;
        } else if (item instanceof ResourceSVGBean) {
            result = 72;
        } else if (item instanceof ResourceMaskingBean) {
            result = 73;
        } else if (item instanceof ResourceTextureBean) {
            result = 74;
        } else if (item instanceof ResourceLayerBean) {
            result = 75;
        }
        return result;
    }

    /**
     * Maps resource keys to the type column: layer and element share 6, and unknown or null keys
     * map to 0.
     */
    public int getResourceTypeId(String type) {
        int tid = 0;
        if ("background".equals(type)) {
            tid = 1;
        } else if ("sticker".equals(type)) {
            tid = 2;
        } else if ("masking".equals(type)) {
            tid = 3;
        } else if ("texture".equals(type)) {
            tid = 4;
        } else if ("font".equals(type)) {
            tid = 5;
        } else if ("layer".equals(type) || "element".equals(type)) {
            tid = 6;
        } else {
            tid = 0;
        }
        return tid;
    }

    //region 资源历史记录与空间记录

    /**
     * 获取设计数据的最大存储数量，vip和非vip不同等
     *
     * @return
     */
    public int getMaxHistory() {
        // trimHistory uses this as the number of newest rows kept per uid and type.
        return MemberManager.getInstance().isMember() ? 100 : 10;
    }

    /**
     * 记录历史
     *
     * @param key        id类型
     * @param detailBean
     * @return
     */
    public boolean saveResourceHistory(String key, ResourceBean detailBean) {
        // A resource without a URI cannot be keyed, because its md5 is the hash of that URI.
        if (detailBean == null || TextUtils.isEmpty(detailBean.getResourceUri())) {
            return false;
        }
        long uid = AccountManager.getInstance().getUid();
        int type = getResourceTypeId(key);
        ContentValues values = new ContentValues();
        values.put("uid", uid < 0 ? 0 : uid);
        values.put("type", type);
        values.put("md5", HashUtils.md5(detailBean.getResourceUri()));
        values.put("rt", getResourceType(detailBean));
        values.put("data", ServiceLocator.get(Gson.class).toJson(detailBean));
        values.put("update_at", System.currentTimeMillis() / 1000);
        // REPLACE on the (uid,type,md5) index moves a reused resource to the top with a new
        // update_at; the trim then runs for the same uid, which trimHistory clamps to 0 when
        // negative.
        Long id = getWritableDatabase().replace("resource_history", null, values);
        boolean result = id >= 0;
        if (result) {
            trimHistory(type, uid);
        }
        return result;
    }

    /**
     * 获取曾经下载/使用过的设计资源
     *
     * @param key
     * @param pageSize
     * @param pageNum
     * @return
     */
    public ArrayList<ResourceBean> getResourceHistory(String key, int pageSize, int pageNum) {
        ArrayList<ResourceBean> result = new ArrayList<>();
        long uid = AccountManager.getInstance().getUid();
        int type = getResourceTypeId(key);
        // Paging by offset: pageSize 20 and pageNum 1 read rows 21 to 40, newest first.
        Cursor c = getReadableDatabase().rawQuery(
                "SELECT `data`,`rt` FROM resource_history WHERE `uid`=" + (uid < 0 ? 0 : uid)
                        + " AND `type`=" + type
                        + " ORDER BY `update_at` DESC LIMIT " + pageSize
                        + " OFFSET " + (pageNum * pageSize)
                        + ";",
                null);
        if (c == null) {
            return result;
        }
        int data_index = c.getColumnIndex("data");
        int rt_index = c.getColumnIndex("rt");
        Resolver<Integer, Class<? extends BaseBean>> resolver = ServiceLocator.get(PosterBeanTypeMapper.class);
        Gson gson = ServiceLocator.get(Gson.class);
        c.moveToFirst();
        while (!c.isAfterLast()) {
            // Rows whose rt has no class or whose JSON fails to parse are skipped, so a page can
            // hold fewer than pageSize items.
            ResourceBean item = parseResource(c.getInt(rt_index), c.getString(data_index), resolver, gson);
            if (item != null) {
                result.add(item);
            }
            c.moveToNext();
        }
        c.close();
        return result;
    }

    /**
     * 删除超出保留数量的历史记录
     *
     * @param uid
     * @param type
     */
    public final void trimHistory(int type, long uid) {
        // Example: a non-member keeps 10, so rows ranked 11 to 110 by update_at are deleted; a
        // member keeps 100.
        getWritableDatabase().execSQL(
                "DELETE FROM resource_history WHERE _id IN(SELECT _id FROM resource_history" +
                        " WHERE `uid`=" + (uid < 0 ? 0 : uid) + " AND `type`=" + type +
                        " ORDER BY `update_at` DESC" +
                        " LIMIT 100 OFFSET " + (getMaxHistory()) +
                        ");"
        );
    }

    /**
     * 获取已存在的资源数量
     *
     * @param key
     * @return
     */
    public int countResourceSpaces(String key) {
        long uid = AccountManager.getInstance().getUid();
        int type = getResourceTypeId(key);
        // Counts stored spaces for the current uid, with negative uids counted under 0, and the
        // key's type id.
        return countRows("resource_spaces", "`uid`=" + (uid < 0 ? 0 : uid) + " AND `type`=" + type);
    }

    /**
     * 保存资源到空间
     *
     * @param key
     * @param detailBean
     * @param paintId
     * @return
     */
    public boolean saveResourceSpace(String key, ResourceBean detailBean, int paintId) {
        if (detailBean == null || TextUtils.isEmpty(detailBean.getResourceUri())) {
            return false;
        }
        long uid = AccountManager.getInstance().getUid();
        int type = getResourceTypeId(key);
        long ts = System.currentTimeMillis() / 1000;
        // Prefers the bean's own md5 and falls back to the hash of its URI; deleteResourceSpace
        // applies the same rule, so both find the same row.
        String md5 = TextUtils.isEmpty(detailBean.getMd5()) ? HashUtils.md5(detailBean.getResourceUri()) :
                detailBean.getMd5();
        ContentValues values = new ContentValues();
        values.put("uid", uid < 0 ? 0 : uid);
        values.put("type", type);
        values.put("tid", paintId);
        values.put("md5", md5);
        values.put("rt", getResourceType(detailBean));
        values.put("data", ServiceLocator.get(Gson.class).toJson(detailBean));
        values.put("update_at", ts);
        // REPLACE on the unique (uid,type,md5) index overwrites an earlier entry, possibly under a
        // new _id, so the row id is looked up again before notifying sync.
        boolean result = getWritableDatabase().replace("resource_spaces", null, values) >= 0;
        // Sync only runs for a positive uid; spaces saved under uid 0 stay local.
        if (result && uid > 0) {
            long id = queryId("resource_spaces",
                    String.format("`uid`=%d AND `type`=%d AND `md5`=?", uid, type), new String[]{md5});
            if (id > 0) {
                notifySync("spaces", id, md5, ts);
            }
        }
        return result;
    }

    /**
     * 获取空间中已保存的资源
     *
     * @param key
     * @param paintId
     * @param pageSize
     * @param pageNum
     * @return
     */
    public ArrayList<ResourceBean> getResourceSpaces(String key, int paintId, int pageSize, int pageNum) {
        ArrayList<ResourceBean> result = new ArrayList<>();
        long uid = AccountManager.getInstance().getUid();
        int type = getResourceTypeId(key);
        Cursor c = getReadableDatabase().rawQuery(
                "SELECT `data`,`rt`,`md5` FROM resource_spaces WHERE `uid`=" + (uid < 0 ? 0 : uid)
                        + " AND `type`=" + type
                        + (paintId > 0 ? " AND tid=" + paintId : "")
                        + " ORDER BY `update_at` DESC LIMIT " + pageSize
                        + " OFFSET " + (pageNum * pageSize)
                        + ";",
                null);
        if (c == null) {
            return result;
        }
        int data_index = c.getColumnIndex("data");
        int rt_index = c.getColumnIndex("rt");
        int md5_index = c.getColumnIndex("md5");
        Resolver<Integer, Class<? extends BaseBean>> resolver = ServiceLocator.get(PosterBeanTypeMapper.class);
        Gson gson = ServiceLocator.get(Gson.class);
        c.moveToFirst();
        while (!c.isAfterLast()) {
            ResourceBean item = parseResource(c.getInt(rt_index), c.getString(data_index), resolver, gson);
            if (item != null) {
                // The md5 column replaces whatever md5 the JSON held, so deleteResourceSpace can
                // locate the row later.
                item.setMd5(c.getString(md5_index));
                result.add(item);
            }
            c.moveToNext();
        }
        c.close();
        return result;
    }

    /**
     * 删除已保存的资源
     *
     * @param key
     * @param detailBean
     * @return
     */
    public boolean deleteResourceSpace(String key, ResourceBean detailBean) {
        if (detailBean == null || TextUtils.isEmpty(detailBean.getResourceUri())) {
            return false;
        }
        long uid = AccountManager.getInstance().getUid();
        int type = getResourceTypeId(key);
        String md5 = TextUtils.isEmpty(detailBean.getMd5()) ? HashUtils.md5(detailBean.getResourceUri()) :
                detailBean.getMd5();
        long id = queryId("resource_spaces",
                String.format("`uid`=%d AND `type`=%d AND `md5`=?", uid < 0 ? 0 : uid, type), new String[]{md5});
        // A resource that is not stored counts as deleted and returns true.
        if (id < 1) {
            return true;
        }
        boolean result = getWritableDatabase().delete("resource_spaces", "_id=" + id,
                null) > 0;
        // For a positive uid, a recorded backup path is queued as an id event once the row is
        // gone.
        if (result && uid > 0) {
            String path = findBackupPath("spaces", id);
            if (!TextUtils.isEmpty(path)) {
                SyncQueueManager.enqueue(new SyncItemIdEvent(path));
            }
        }
        return result;
    }

    /**
     * 获取备份文件地址
     *
     * @param type
     * @return
     */
    public final String findBackupPath(String type, long cid) {
        // Returns type/k for the backup_info row of this type and content id, or null when there
        // is none.
        Cursor c = getReadableDatabase().rawQuery("SELECT k FROM backup_info WHERE t=? AND cid=" + cid + " LIMIT 1", new String[]{type});
        if (c == null) {
            return null;
        }
        String path = null;
        if (c.moveToFirst() && !c.isAfterLast()) {
            path = type + "/" + c.getString(0);
        }
        c.close();
        return path;
    }

    /**
     * 保存备份信息
     *
     * @param type 保存类型
     * @param cid  内容id
     * @param key  备份路径key
     * @return
     */
    public boolean saveBackupInfo(String type, long cid, String key, long remoteId) {
        ContentValues values = new ContentValues();
        values.put("t", type);
        values.put("cid", cid);
        values.put("k", key);
        values.put("remote_id", remoteId);
        values.put("update_at", System.currentTimeMillis() / 1000);
        // (t,cid) is the primary key, so a later save replaces the earlier key and remote id.
        return getWritableDatabase().replace("backup_info", null, values) > 0;
    }

    /**
     * 通知添加/修改任务
     *
     * @param type
     * @param id
     * @param md5
     * @param ts
     */
    public void notifySync(String type, long id, String md5, long ts) {
        // Does nothing when logged out or for ids below 1.
        if (AccountManager.getInstance().isLoggedIn() && id > 0) {
            String path = findBackupPath(type, id);
            if (TextUtils.isEmpty(path)) {
                // Without a recorded backup, the path becomes type/ plus the md5 of id_md5, or of
                // id_ and a random UUID when md5 is empty, so such items get a new path on each
                // call until saveBackupInfo records one.
                path = type + "/" + HashUtils.md5(id + "_" +
                        (TextUtils.isEmpty(md5) ? UUID.randomUUID().toString() : md5));
            }
            // A ts below 1 falls back to the current time in seconds; the id is passed as text.
            SyncQueueManager.enqueue(
                    new SyncItemEvent(new TaskItem(path, ts < 1 ? System.currentTimeMillis() / 1000 : ts, String.valueOf(id))));
        }
    }

    /**
     * 解析json为具体对象
     * @param rt
     * @param data
     * @param resolver
     * @param gson
     * @return
     */
    public final ResourceBean parseResource(int rt, String data, Resolver<Integer, Class<? extends BaseBean>> resolver, Gson gson){
        if (TextUtils.isEmpty(data)) {
            return null;
        }
        // The resolver maps rt to a bean class; a null resolver or Gson is fetched from
        // ServiceLocator, so list methods can fetch both once for all rows.
        Class<? extends BaseBean> clazz = (resolver != null ? resolver
                : ServiceLocator.get(PosterBeanTypeMapper.class)).get(rt);
        if(clazz == null){
            return null;
        }
        gson = gson != null ? gson : ServiceLocator.get(Gson.class);
        ResourceBean item = null;
        // A parse failure leaves item null, so the caller skips it instead of receiving an
        // exception.
        try {
            item = (ResourceBean) gson.fromJson(data, clazz);
        } catch (Exception e) {

        }
        return item;
    }

    //endregion

}
