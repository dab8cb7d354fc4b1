/*
 * Moves resource-space records between the local resource_spaces table and a single-file backup
 * format. writeBackupFile packs a row read by findSpaceJson into a PosterContainer JSON header
 * followed by the raw bytes of any attached asset. readBackupFile reverses this, copying the asset
 * under backupDir and pointing its URI at the local copy. upload, fetch and listSince build on
 * these to serve the StorageRouter backend for "spaces/" paths, and the JSON keys t, tid, m, rt, d
 * and ut mirror the columns type, tid, md5, rt, data and update_at.
 */
package app.backup2;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.Gson;

import app.account.AccountManager;
import app.resources.AppContext;
import app.files.FileDownloader;
import app.drawing2.Layer;
import app.function.DrawingToElementFunction;
import app.function.FontPreviewFunction;
import app.manager.ServiceLocator;
import app.mapper.ResultMapper;
import fenmeno.PosterContainer;
import component.ComponentRegistry;
import resource.ResourceFactory;
import app.storage.BackupFileSource;
import app.storage.netdisk.StorageRouter;
import app.download.TaskItem;
import template.json.LayoutParser;
import app.config2.UserDataHelper;
import app.util.FileUtils;
import app.util.HashUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SpaceBackup implements StorageRouter.Backend {

    /**
     * Root for restored assets, resolved once at construction; readBackupFile only accepts asset
     * paths that resolve inside it.
     */
    public final File backupDir;

    public SpaceBackup(){
        this.backupDir = ComponentRegistry.get(BackupFileSource.class).getDirectory(AppContext.get());
    }

    @Override
    public TaskItem upload(@NonNull File file, @NonNull String filePath, @NonNull long lastUpdate, long remoteId) throws Exception {
        JSONObject json = readBackupFile(file);
        long uid = AccountManager.getInstance().getUid();
        // Only a negative uid is folded to 0 here, so 0 stays 0.
        if(uid<0L)uid = 0L;
        ContentValues contentValues = new ContentValues();
        contentValues.put("uid", uid);
        contentValues.put("type", json.optInt("t"));
        contentValues.put("tid", json.optInt("tid"));
        contentValues.put("md5", json.optString("m"));
        contentValues.put("rt", json.optInt("rt"));
        contentValues.put("data", json.optString("d"));
        contentValues.put("update_at", json.optLong("ut"));
        // replace inserts the row or overwrites one that conflicts, and returns -1 on failure.
        long rows = UserDataHelper.getInstance().getWritableDatabase().replace("resource_spaces", null, contentValues);
        if(rows<1L)throw new Exception("备份写入失败！");
        // The row is looked up again by uid, type and the escaped md5, and that _id is what the
        // returned TaskItem carries.
        long localId = UserDataHelper.getInstance().queryId("resource_spaces", "uid="+uid+" AND type="+json.optInt("t")+" AND md5="+DatabaseUtils.sqlEscapeString(json.optString("m")));
        if(localId<1L)throw new Exception("备份写入失败！");
        return new TaskItem(filePath, lastUpdate, String.valueOf(localId), remoteId);
    }

    @Override
    public int delete(@NonNull String... filePaths) throws Exception {
        // No row is removed; zero is reported.
        return 0;
    }

    @Override
    public boolean supports(String filePath) {
        return filePath!=null && filePath.startsWith("spaces/");
    }

    @Override
    public StorageRouter.FileRef fetch(TaskItem task) throws Exception {
        // The path must hold the numeric row id; an empty string passes isDigitsOnly but then
        // makes Long.parseLong throw.
        if(!TextUtils.isDigitsOnly(task.getPath()))throw new Exception("无效的内容参数");
        long spaceId = Long.parseLong(task.getPath());
        // findSpaceJson may give null, which makes writeBackupFile throw, or an empty object when
        // no row matches, whose missing "d" then fails to parse as JSON.
        JSONObject space = findSpaceJson(spaceId);
        File file = writeBackupFile(space);
        // The id handed back comes from the row's _id column.
        return new StorageRouter.FileRef(file, space.optLong("id"));
    }

    @Override
    public List<TaskItem> listSince(long uid) throws Exception {
        List<TaskItem> results = new ArrayList<>();
        // Lists every space of the uid with no type filter, joining backup keys stored under
        // t='spaces'.
        String sql = "SELECT c._id,c.md5,c.update_at,b.k AS k,b.remote_id AS r FROM resource_spaces AS c LEFT JOIN backup_info AS b ON b.t='spaces' AND b.cid=c._id WHERE c.uid="+uid;
        Cursor cursor = UserDataHelper.getInstance().getReadableDatabase().rawQuery(sql, null);
        if(cursor == null)return results;
        int id = cursor.getColumnIndex("_id");
        int date = cursor.getColumnIndex("update_at");
        int md5 = cursor.getColumnIndex("md5");
        int k = cursor.getColumnIndex("k");
        int remoteId = cursor.getColumnIndex("r");
        cursor.moveToFirst();
        while (!cursor.isAfterLast()){
            String key = cursor.getString(k);
            long workId = cursor.getLong(id);
            boolean useLocalKey = TextUtils.isEmpty(key);
            // Without a stored key the path becomes "spaces/" plus the hash of "<id>_<md5>", with
            // remote id 0.
            String filePath = "spaces/"+ (useLocalKey ? HashUtils.hash(workId+"_"+cursor.getString(md5)) : key);
            TaskItem item = new TaskItem(filePath, cursor.getLong(date), String.valueOf(workId), useLocalKey?0L:cursor.getLong(remoteId));
            results.add(item);
            cursor.moveToNext();
        }
        cursor.close();
        return results;
    }

    //在本地数据库中查找匹配的数据对象
    public final JSONObject findSpaceJson(long spaceId){
        // Ids below 1 and any cursor error give null, while a missing row gives an empty object.
        if(spaceId < 1L)return null;
        Cursor cursor = UserDataHelper.getInstance().getReadableDatabase().rawQuery("SELECT * FROM resource_spaces WHERE `_id`="+spaceId+" LIMIT 1", null);
        if(cursor == null)return null;
        JSONObject res = null;
        try{
            res = new JSONObject();
            if(cursor.moveToFirst() && !cursor.isAfterLast()){
                res.putOpt("id", cursor.getLong(cursor.getColumnIndex("_id")));
                res.putOpt("t", cursor.getInt(cursor.getColumnIndex("type")));
                res.putOpt("tid", cursor.getInt(cursor.getColumnIndex("tid")));
                res.putOpt("m", cursor.getString(cursor.getColumnIndex("md5")));
                res.putOpt("rt", cursor.getInt(cursor.getColumnIndex("rt")));
                res.putOpt("d", cursor.getString(cursor.getColumnIndex("data")));
                res.putOpt("ut", cursor.getLong(cursor.getColumnIndex("update_at")));
            }
        }catch (Exception ignore){res = null;}
        cursor.close();
        return res;
    }

    //读取备份文件并解析数据，如果数据中有携带文件，则将文件写入备份目录，再重新修改数据内容
    public final JSONObject readBackupFile(File file) throws Exception{
        FileInputStream inputStream = null;
        JSONObject json = null;
        Exception error = null;
        try{
            inputStream = new FileInputStream(file);
            // The container consumes the JSON header from the stream, and whatever bytes remain in
            // the same stream are the asset copied below, so the header must be read first.
            PosterContainer container = new PosterContainer(inputStream);
            if(TextUtils.isEmpty(container.json)) throw new Exception("无效的数据文件!");
            json = new JSONObject(container.json);
            // The header needs a non-empty "m" and a "t" key, and "d" must itself be a JSON
            // string.
            if(TextUtils.isEmpty(json.optString("m")) || !json.has("t"))throw new Exception("数据解析失败!");
            JSONObject dataJson = new JSONObject(json.optString("d"));
            if(!TextUtils.isEmpty(dataJson.optString("u"))){
                // A "./" prefix is mapped onto backupDir, so "./spaces/6/abc" becomes
                // "<backupDir>/spaces/6/abc".
                File assetFile = new File(dataJson.optString("u").replace("./", backupDir.getAbsolutePath()+"/"));
                // Canonical paths resolve ".." segments, so a value like "./../x" lands outside
                // backupDir and is rejected.
                if(!isInsideBackupDir(assetFile))throw new Exception("无效的数据文件!");
                File root = assetFile.getParentFile();
                if(!root.exists())root.mkdirs();
                FileUtils.copyToFile(assetFile, inputStream, true);
                // The stored "u" now points at the local copy instead of the relative path.
                dataJson.put("u", Uri.fromFile(assetFile));
                int type = json.optInt("t", 0);
                // Type 5 also stores the asset URI in "k" and renders a preview for the name in
                // "n"; type 6 stores a thumbnail URI in "t" only when one was rendered.
                if(type == 5){
                    dataJson.put("k", Uri.fromFile(assetFile));
                    new FontPreviewFunction().renderFontPreview(dataJson.optString("n"), assetFile);
                }else if(type == 6){
                    File preview = createThumbnail(assetFile);
                    if(preview != null && preview.exists())dataJson.put("t", Uri.fromFile(preview));
                }
                json.put("d", dataJson.toString());
            }
        }catch (Exception e){json = null; error = e;}finally {
            FileUtils.closeInput(inputStream);
        }
        if(error != null)throw error;
        return json;
    }

    //将数据对象封装到备份文件，如果对象中有携带资源，则会将资源合并到备份文件内
    public final File writeBackupFile(JSONObject json) throws Exception{
        if(json == null)throw new Exception("无效的数据对象");
        JSONObject dataJson = new JSONObject(json.optString("d"));
        Uri assetUri = null;
        if (!TextUtils.isEmpty(dataJson.optString("u"))){
            assetUri = Uri.parse(dataJson.optString("u"));
            // The asset URI is swapped for the relative form readBackupFile expects, so t 6 and m
            // "abc" give "./spaces/6/abc".
            dataJson.put("u", "./spaces/"+json.optInt("t", 0)+"/"+json.optString("m") );
            json.put("d", dataJson.toString());
        }
        Exception error = null;
        File file = FileDownloader.newTempFile();
        InputStream inputStream = null;
        FileOutputStream outputStream = null;
        try{
            if(file.exists())file.delete();
            outputStream  = new FileOutputStream(file);
            // The header is written first and the asset bytes after it, matching the order
            // readBackupFile reads them in.
            new PosterContainer(json.toString()).writeTo(outputStream);
            if(assetUri != null){
                // The asset is opened through the ContentResolver, so the stored "u" can be a file
                // or content URI.
                inputStream = AppContext.get().getContentResolver().openInputStream(assetUri);
                FileUtils.copy(outputStream, inputStream);
            }
        }catch (Exception e){
            //写入失败时删除不完整的文件
            if(file.exists())file.delete();
            error = e;
        }finally {
            FileUtils.closeInput(inputStream);
            FileUtils.closeOutput(outputStream);
        }
        // By this point an incomplete file has already been deleted.
        if(error != null)throw error;
        return file;
    }

    private boolean isInsideBackupDir(File target) throws IOException {
        String base = backupDir.getCanonicalPath();
        // The trailing separator stops a sibling such as "/a/backup2/x" from matching base
        // "/a/backup" by prefix.
        if(!base.endsWith(File.separator))base = base + File.separator;
        return target.getCanonicalPath().startsWith(base);
    }

    public final File createThumbnail(File filepath){
        Gson gson = new Gson();
        Layer layer = null;
        try{
            JSONObject json = new JSONObject(FileUtils.readText(filepath));
            // The asset text is parsed as a page and turned into a Layer; any failure leaves layer
            // null, so no thumbnail is made.
            layer = new DrawingToElementFunction().apply(new ResultMapper().apply(ServiceLocator.get(LayoutParser.class).parsePage(json, gson)));
        }catch (Exception ignored){}
        if(layer == null)return null;
        // The thumbnail is written beside the asset, with "_thumb" appended to its path.
        File thumbnail = new File(filepath.getAbsolutePath()+"_thumb");
        return new ResourceFactory().renderToFile(layer, thumbnail, 256);
    }

}
