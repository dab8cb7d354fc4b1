/*
 * Moves poster designs between an imported archive file and the local poster_works table, behind
 * the StorageRouter backend contract. upload imports a file through PosterArchive, inserts a row
 * and returns a TaskItem carrying the new row id as its path. fetch turns that numeric id back
 * into an exported temp file, and listSince enumerates a user's works with their backup keys.
 * supports claims paths under "design/", and both upload and delete stamp the last-update time
 * under key 1.
 */
package app.backup2;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.account.AccountManager;
import app.files.FileDownloader;
import app.manager.ServiceLocator;
import fenmeno.PosterArchive;
import app.storage.netdisk.StorageRouter;
import app.download.TaskItem;
import app.config2.UserDataHelper;
import app.util.HashUtils;

public class PosterWorkBackup implements StorageRouter.Backend{

    @Override
    public TaskItem upload(@NonNull File file, @NonNull String filePath, @NonNull long lastUpdate, long remoteId) throws Exception {
        PosterArchive.Poster poster = ServiceLocator.get(PosterArchive.class).importPoster(file);
        long uid = AccountManager.getInstance().getUid();
        ContentValues contentValues = new ContentValues();
        // A uid below 1, such as 0 or -1, is stored as 0.
        contentValues.put("uid", uid<1?0L:uid);
        contentValues.put("type", 1);
        contentValues.put("cover", poster.getThumbnail());
        contentValues.put("md5", poster.getMediaType());
        contentValues.put("ratio", (Integer) poster.getExtras().get("ratio"));
        contentValues.put("data", poster.getDesignJson());
        contentValues.put("w", (Integer) poster.getExtras().get("w"));
        contentValues.put("h", (Integer) poster.getExtras().get("h"));
        contentValues.put("vip", poster.isVerified()?1:0);
        contentValues.put("free", poster.isFlagged()?1:0);
        contentValues.put("tid", poster.getTemplateId());
        // Only an all-digit page name becomes upload_at, so "123" stores 123, while "abc" or an
        // empty name leaves the column unset.
        if(!TextUtils.isEmpty(poster.getPageName()) && TextUtils.isDigitsOnly(poster.getPageName())){
            contentValues.put("upload_at", Long.valueOf(poster.getPageName()));
        }
        contentValues.put("create_at", lastUpdate);
        contentValues.put("update_at", lastUpdate);
        // insert returns -1 on failure, so any id below 1 counts as a failed write.
        long localId = UserDataHelper.getInstance().getWritableDatabase().insert("poster_works", null, contentValues);
        if(localId<1L)throw new Exception("备份写入失败！");
        UserDataHelper.getInstance().putLastUpdate(1, System.currentTimeMillis()/1000);
        return new TaskItem(filePath, lastUpdate, String.valueOf(localId), remoteId);
    }

    @Override
    public int delete(@NonNull String... filePaths) throws Exception {
        // No row is removed here; only the last-update time is stamped and zero is reported.
        UserDataHelper.getInstance().putLastUpdate(1, System.currentTimeMillis()/1000);
        return 0;
    }

    @Override
    public boolean supports(String filePath) {
        // "design/ab12" is accepted, while "spaces/ab12" and null are not.
        return filePath!=null && filePath.startsWith("design/");
    }

    @Override
    public StorageRouter.FileRef fetch(TaskItem task) throws Exception {
        // The task path must be the local row id as text; an empty path passes isDigitsOnly and
        // then fails in Long.parseLong.
        if(!TextUtils.isDigitsOnly(task.getPath()))throw new Exception("无效的内容参数");
        long workId = Long.parseLong(task.getPath());
        File file = ServiceLocator.get(PosterArchive.class).exportPoster(UserDataHelper.getInstance().getWorkInfo(workId), FileDownloader.newTempFile());
        return new StorageRouter.FileRef(file, workId);
    }

    @Override
    public List<TaskItem> listSince(long uid) throws Exception {
        List<TaskItem> results = new ArrayList<>();
        // The LEFT JOIN keeps works that have no backup_info row, leaving k null for them; only
        // rows with type above 0 are listed.
        String sql = "SELECT c._id,c.md5,c.update_at,b.k AS k,b.remote_id AS r FROM poster_works AS c LEFT JOIN backup_info AS b ON b.t='design' AND b.cid=c._id WHERE c.uid="+uid+" AND c.type>0";
        Cursor cursor = UserDataHelper.getInstance().getReadableDatabase().rawQuery(sql, null);
        if(cursor == null)return results;
        int id = cursor.getColumnIndex("_id");
        int date = cursor.getColumnIndex("update_at");
        int md5 = cursor.getColumnIndex("md5");
        int k = cursor.getColumnIndex("k");
        int remoteId = cursor.getColumnIndex("r");
        // On an empty result moveToFirst leaves the cursor after the last row, so the loop body
        // never runs.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()){
            String key = cursor.getString(k);
            long workId = cursor.getLong(id);
            boolean useLocalKey = TextUtils.isEmpty(key);
            // Without a stored key the path is derived from the row: work 42 with md5 "abc"
            // becomes "design/" plus the hash of "42_abc", and its remote id is reported as 0.
            String filePath = "design/"+ (useLocalKey ? HashUtils.hash(workId+"_"+cursor.getString(md5)) : key);
            TaskItem item = new TaskItem(filePath, cursor.getLong(date), String.valueOf(workId), useLocalKey?0L:cursor.getLong(remoteId));
            results.add(item);
            cursor.moveToNext();
        }
        cursor.close();
        return results;
    }
}
