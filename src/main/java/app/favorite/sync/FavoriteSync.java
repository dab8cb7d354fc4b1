/*
 * Runs a two-way sync of the signed-in user's favorite folders and poster template favorites with
 * the server. apply reads the last sync time and gathers local rows changed since then, plus
 * queued removals from favorites_remove_data. It posts them through ElementApi.syncFavorites, and
 * on a code-0 reply writes the returned folders and templates into the local tables. Only after
 * that does it clear the removal queue and store the server's sync_at, so a failed call leaves
 * both untouched and the same changes are sent again next time. startSync runs all of this on the
 * RxJava IO scheduler.
 */
package app.favorite.sync;

import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import app.config2.UserDataHelper;

import cn.quavatro.core.bean.ResultModel;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.api.ApiClient;

import app.api.ElementApi;


import app.account.AccountManager;


import net.zallario.ParamBuilder;


public class FavoriteSync implements Function<String, Boolean> {
    /**
     * Reply body of the sync call; Gson fills each field from the JSON key named in its
     * SerializedName annotation.
     */
    public class SyncResponse implements Serializable {
        @SerializedName("folder")
        public List<FolderItem> folder;
        @SerializedName("template")
        public List<TemplateItem> template;
        /**
         * Server time that apply stores as the next sync time, but only when the call succeeds.
         */
        @SerializedName("sync_at")
        public long sync_at;
    }

    /**
     * Shared id and fid pair inherited by TemplateItem; saveTemplates skips any entry whose id is
     * below 1.
     */
    public class FavoriteRef implements Serializable {
        @SerializedName("id")
        public long id;

        @SerializedName("fid")
        public long fid;
    }

    /**
     * Folder as sent by the server; saveFolders drops entries with an empty name or an id below 1,
     * and stores time as both create_at and update_at.
     */
    public class FolderItem implements Serializable {
        @SerializedName("id")
        public long id;

        @SerializedName("t")
        public int type;

        @SerializedName("n")
        public String name;


        @SerializedName("s")
        public int status;

        @SerializedName("at")
        public long time;
    }

    /**
     * In this reply type the key "f" maps to free, while the upload built by queryTemplates uses
     * "f" for the fid column.
     */
    public class TemplateItem extends FavoriteRef {
        @SerializedName("c")
        public String cover;

        @SerializedName("m")
        public String md5;

        @SerializedName("r")
        public int ratio;

        @SerializedName("f")
        public int free;

        @SerializedName("v")
        public int vip;

        @SerializedName("at")
        public long time;
    }

    /**
     * Emits the single value "sync" on an IO thread and maps it through a new FavoriteSync.
     * Subscribers get true, or false when nobody is logged in, or onError when apply throws; the
     * emitted string itself is never read.
     */
    public static Observable<Boolean> startSync() {
        return Observable.just("sync")
                .subscribeOn(Schedulers.io())
                .map(new FavoriteSync());
    }

    /**
     * Builds the "add" payload. A key is present only when its list is non-empty, so with no
     * changes since syncAt the result is an empty map.
     */
    public final Map collectChanges(long uid, long syncAt) {
        Map<String, Object> data = new HashMap<>();
        List<Map<String, Object>> items = queryFolders(uid, syncAt);
        if (items.size() > 0) {
            data.put("folder", items);
        }
        items = queryTemplates(uid, syncAt);
        if (items.size() > 0) {
            data.put("template", items);
        }
        return data;
    }

    /**
     * Groups queued removal ids by their k column, e.g. rows (a,1), (a,2), (b,5) give {a:[1,2],
     * b:[5]}; rows with a null or empty k are dropped.
     */
    public final Map collectRemovedKeys(long uid) {
        //待删除数据
        Map<String, List<Long>> remove = new HashMap<>();
        SQLiteDatabase db = UserDataHelper.getInstance().getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT k,cid FROM favorites_remove_data WHERE uid=" + uid, null);
        //没有查询到数据，直接返回
        if (null == cursor) {
            return remove;
        }
        //获取索引值
        final int index_k = cursor.getColumnIndex("k");
        final int index_cid = cursor.getColumnIndex("cid");
        // On an empty result moveToFirst fails and isAfterLast is true, so the loop body never
        // runs and an empty map comes back.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            String k = cursor.getString(index_k);
            if (!TextUtils.isEmpty(k)) {
                List<Long> items = remove.get(k);
                if (items == null) {
                    items = new ArrayList<>();
                    remove.put(k, items);
                }
                items.add(cursor.getLong(index_cid));
            }
            cursor.moveToNext();
        }
        cursor.close();
        return remove;
    }

    /**
     * Returns folders with type above 0 whose update_at is later than syncAt, each as a map using
     * the short keys t, n and s that FolderItem also uses.
     */
    public final List<Map<String, Object>> queryFolders(long uid, long syncAt) {
        List<Map<String, Object>> items = new ArrayList<>();
        SQLiteDatabase db = UserDataHelper.getInstance().getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT `_id`,`name`,`status`,`type` FROM favorites_folder WHERE `uid`=? AND `type`>0 AND `update_at`>?;", new String[]{String.valueOf(uid), String.valueOf(syncAt)});
        //没有查询到数据，直接返回
        if (null == cursor) {
            return items;
        }
        //获取索引值
        final int index_id = cursor.getColumnIndex("_id");
        final int index_name = cursor.getColumnIndex("name");
        final int index_status = cursor.getColumnIndex("status");
        final int index_type = cursor.getColumnIndex("type");
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Map<String, Object> data = new HashMap<>();
            data.put("id", cursor.getLong(index_id));
            data.put("t", cursor.getInt(index_type));
            data.put("n", cursor.getString(index_name));
            data.put("s", cursor.getInt(index_status));
            items.add(data);
            cursor.moveToNext();
        }
        cursor.close();
        return items;
    }

    /**
     * Returns template favorites changed after syncAt as maps holding id and f, where f carries
     * the fid column.
     */
    public final List<Map<String, Object>> queryTemplates(long uid, long syncAt) {
        List<Map<String, Object>> items = new ArrayList<>();
        SQLiteDatabase db = UserDataHelper.getInstance().getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT `id`,`fid` FROM poster_template_favorites WHERE `uid`=? AND `update_at`>?;", new String[]{String.valueOf(uid), String.valueOf(syncAt)});
        //没有查询到数据，直接返回
        if (null == cursor) {
            return items;
        }
        //获取索引值
        final int index_id = cursor.getColumnIndex("id");
        final int index_fid = cursor.getColumnIndex("fid");
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Map<String, Object> data = new HashMap<>();
            data.put("id", cursor.getLong(index_id));
            data.put("f", cursor.getLong(index_fid));
            items.add(data);
            cursor.moveToNext();
        }
        cursor.close();
        return items;
    }

    /**
     * Writes the server folders inside one BEGIN/COMMIT block so the rows land together; replace
     * overwrites any existing row that conflicts on a key.
     */
    public final void saveFolders(long uid, List<FolderItem> folders) {
        if (null == folders || folders.size() < 1) {
            return;
        }
        final SQLiteDatabase db = UserDataHelper.getInstance().getWritableDatabase();
        db.execSQL("BEGIN");
        for (FolderItem item : folders) {
            if (TextUtils.isEmpty(item.name) || item.id < 1) {
                continue;
            }
            ContentValues values = new ContentValues();
            values.put("_id", item.id);
            values.put("uid", uid);
            values.put("type", item.type);
            values.put("name", item.name);
            // Any nonzero status is normalised to 1, e.g. a server status of 3 is stored as 1.
            values.put("status", item.status == 0 ? 0 : 1);
            values.put("create_at", item.time);
            values.put("update_at", item.time);
            db.replace("favorites_folder", null, values);
        }
        db.execSQL("COMMIT");
    }

    /**
     * Follows the same pattern as saveFolders for templates. A null cover or md5 is stored as an
     * empty string, and update_at takes the server time.
     */
    public final void saveTemplates(long uid, List<TemplateItem> templates) {
        if (null == templates || templates.size() < 1) {
            return;
        }
        final SQLiteDatabase db = UserDataHelper.getInstance().getWritableDatabase();
        db.execSQL("BEGIN");
        for (TemplateItem item : templates) {
            if (item.id < 1) {
                continue;
            }
            ContentValues values = new ContentValues();
            values.put("uid", uid);
            values.put("fid", item.fid);
            values.put("id", item.id);
            values.put("cover", null != item.cover ? item.cover : "");
            values.put("md5", null != item.md5 ? item.md5 : "");
            values.put("ratio", item.ratio);
            values.put("vip", item.vip);
            values.put("free", item.free);
            values.put("update_at", item.time);
            db.replace("poster_template_favorites", null, values);
        }
        db.execSQL("COMMIT");
    }

    /**
     * Runs one sync round synchronously. It returns false without a network call when the user id
     * is below 1 and true after a successful round; otherwise it throws with the server message or
     * a fixed fallback text.
     */
    @Override
    public Boolean apply(String s) throws Exception {
        long uid = AccountManager.getInstance().getUserId();
        // 用户未登录，取消同步
        if (uid < 1) {
            return false;
        }

        //获取同步时间
        long syncAt = UserDataHelper.getInstance().getSyncTime(uid);

        //待删除数据
        Map remove = collectRemovedKeys(uid);

        //待更新数据
        ParamBuilder param = ParamBuilder.of("sync_at", syncAt);
        // The request carries sync_at, remove (lists of ids keyed by k) and add (the changed
        // folders and templates).
        param.put("remove", remove);
        param.put("add", collectChanges(uid, syncAt));

        //提交同步数据
        ResultModel<SyncResponse> data = ApiClient.create(ElementApi.class).syncFavorites(param.getParams()).execute().body();
        // Success needs a non-null body, code 0 and non-null data; anything else takes the
        // throwing branch, which leaves the removal queue and the sync time as they were.
        if (null != data && data.getCode() == 0 && null != data.getData()) {
            //接口处理成功
            SyncResponse dataResponse = data.getData();
            saveFolders(uid, dataResponse.folder);
            saveTemplates(uid, dataResponse.template);
            //处理完成后删除已提交数据
            if (remove.size() > 0) {
                UserDataHelper.getInstance().getWritableDatabase().delete("favorites_remove_data", "uid=" + uid, null);
            }
            //更新最后同步时间
            UserDataHelper.getInstance().saveSyncTime(uid, data.getData().sync_at);
        } else {
            //接口处理失败
            throw new Exception(null == data || TextUtils.isEmpty(data.getMsg()) ? "网络请求异常！" : data.getMsg());
        }
        return true;
    }
}
