/*
 * Backs up and restores files in a Baidu Pan folder under rootPath through its REST endpoints,
 * using the shared ApiClient HTTP client and the accessToken, which checkToken requires to be
 * non-empty at the start of every TaskManager call except getCapacity. createTask uploads in three
 * steps: a precreate call with one MD5 per 4 MiB block, one superfile2 upload per block, then a
 * create call that reuses the precreate form plus the upload id. listTasks pages through a
 * recursive listing of rootPath and returns items whose path holds the server fs_id. submitTasks
 * first swaps those fs_ids for download links through fillDownloadLinks, then downloads each file
 * to the cache and hands it to the listener.
 */
package app.storage.netdisk;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

import app.download.TaskItem;
import app.download.TaskManager;
import app.files.FileDownloader;
import app.api.ApiClient;
import app.util.HashUtils;
import log.Logger;

/**
 * 百度云盘
 *
 * */
public class BaiduPanStorage implements TaskManager {

    public final long capacity; // 总容量
    public final String rootPath; // 应用私有数据根目录
    public final String accessToken;

    /**
     * Normalizes rootPath so it always ends in '/': null or empty becomes "/", and "apps/x"
     * becomes "apps/x/", so later code can append names directly.
     */
    public BaiduPanStorage(long capacity, String accessToken, String rootPath){
        if(TextUtils.isEmpty(rootPath)) rootPath = "";
        if(!rootPath.endsWith("/")) rootPath += "/";
        this.capacity = capacity;
        this.rootPath = rootPath;
        this.accessToken = accessToken;
    }

    /**
     * 创建一个指定名称的当前数据备份任务
     *
     * @param file 本地的数据暂存文件
     * @param name 该文件的保存名称,如果是路径，需要包含目录前缀
     * @param version 该任务版本
     * */
    @Override
    public TaskItem createTask(File file, String name, long version, long size) throws Exception {
        checkToken();

        // Precondition: the staged file must exist; a missing name is replaced below by an MD5,
        // via HashUtils, of a random UUID plus the current time.
        if(file == null || !file.exists()) throw new Exception("无效的数据包文件!");
        if(TextUtils.isEmpty(name)){
            name = HashUtils.md5(UUID.randomUUID().toString()+"_"+System.currentTimeMillis());
        }

        // Example: root "/apps/x/" and name "poster/a.zip" give the remote path
        // "/apps/x/poster/a.zip".
        String path = rootPath + (rootPath.endsWith("/") ? "" : "/") + name;
        Request request;
        FileInputStream stream = null;
        List<String> blocks = new ArrayList<>();
        // Block size is 4096*1024 = 4,194,304 bytes (4 MiB); both passes reuse this buffer, so
        // block i hashed in the first pass matches partseq i in the upload pass.
        byte[] bytes = new byte[4096 * 1024];
        int cnt = 0, read = 0;

        // First pass: one MD5 per block read, in order, while cnt sums the bytes and becomes the
        // declared size; with full reads a 10 MiB file gives three hashes (4, 4 and 2 MiB) and cnt
        // 10485760.
        try{
            stream = new FileInputStream(file);
            while ((read = stream.read(bytes)) != -1) {
                cnt += read;
                blocks.add(HashUtils.md5(bytes, read));
            }
        } catch (Exception e) {
            // A read error empties the list so the check below fails instead of sending a partial
            // block list.
            blocks.clear();
            Logger.debug("put", e.getLocalizedMessage());
        } finally {
            try {
                stream.close();
            } catch (Exception e){}
        }

        // An empty file also ends here, because read returns -1 at once and no block is hashed.
        if(blocks.size() < 1){
            throw new Exception("文件Md5计算失败!");
        }

        // The form stays in body because the final create call resends it with uploadid appended.
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        body.addFormDataPart("path", path);
        body.addFormDataPart("size", String.valueOf(cnt));
        body.addFormDataPart("isdir", String.valueOf(0)); // 0-文件，1-目录
        body.addFormDataPart("block_list", new Gson().toJson(blocks));
        body.addFormDataPart("autoinit", String.valueOf(1));
        body.addFormDataPart("rtype", String.valueOf(3));
        // A positive version is sent as both local times; otherwise version becomes the current
        // Unix time in seconds, and that is the value the returned TaskItem carries.
        if(version > 0){
            body.addFormDataPart("local_ctime", String.valueOf(version));
            body.addFormDataPart("local_mtime", String.valueOf(version));
        }else{
            version = System.currentTimeMillis() / 1000;
        }
        String url = "https://pan.baidu.com/rest/2.0/xpan/file?method=precreate&access_token="+accessToken;
        request = new Request.Builder().url(url).post(body.build()).build();
        Response response = ApiClient.getInstance().getClient().newCall(request).execute();

        if(!response.isSuccessful()){
            throw new Exception("预上传失败:"+response.body().string());
        }

        String result = response.body().string();
        JSONObject object = new JSONObject(result);
        // An HTTP success can still carry a service error: errno must be exactly 0, and a missing
        // errno counts as -1 and fails.
        if(object.optInt("errno", -1) != 0){
            throw new Exception("预上传失败:"+result);
        }

        String uploadId = object.getString("uploadid");

        // Block upload URL with the path URL-encoded as UTF-8; partseq is left open and the block
        // index is appended per request.
        url = "https://d.pcs.baidu.com/rest/2.0/pcs/superfile2?method=upload&access_token="+accessToken+"&type=tmpfile&path="+URLEncoder.encode(path, "UTF-8")+"&uploadid="+uploadId+"&partseq=";

        // cnt now counts uploaded blocks and doubles as partseq, starting at 0.
        cnt = 0;

        try{
            stream = new FileInputStream(file);

            // Second pass reads the file again in the same 4 MiB blocks; each block goes as a
            // multipart part named byte.tmp.N to partseq N, and a failed reply throws into the
            // catch below.
            while ((read = stream.read(bytes)) != -1) {
                RequestBody fileBody = RequestBody.create(MediaType.parse("application/octet-stream"), bytes, 0, read);
                MultipartBody.Builder part = new MultipartBody.Builder().setType(MultipartBody.FORM);
                part.addFormDataPart("file", "byte.tmp." + cnt, fileBody);
                request = new Request.Builder().url(url + cnt).post(part.build()).build();
                response = ApiClient.getInstance().getClient().newCall(request).execute();

                if(!response.isSuccessful()){
                    throw new Exception("分片文件上传失败:"+response.body().string());
                }
                response.close();
                ++ cnt;
            }
        }catch(Exception e){
            Logger.debug("put", "upload", e.getLocalizedMessage());
            // Any failure resets cnt to 0 so the check below aborts before the create call.
            cnt = 0;
        }finally {
            try {
                stream.close();
            } catch (Exception e){}
        }

        if(cnt < 1){
            throw new Exception("文件分片上传失败!");
        }

        // The create call sends the same path, size, block_list and other fields as precreate, now
        // with the uploadid that ties it to the uploaded blocks.
        url = "https://pan.baidu.com/rest/2.0/xpan/file?method=create&access_token="+accessToken;
        body.addFormDataPart("uploadid", uploadId);
        request = new Request.Builder().url(url).post(body.build()).build();
        response = ApiClient.getInstance().getClient().newCall(request).execute();
        if(!response.isSuccessful()){
            throw new Exception("文件创建失败:"+response.body().string());
        }
        result = response.body().string();
        object = new JSONObject(result);
        if(object.optInt("errno", -1) != 0){
            throw new Exception("文件创建失败:"+result);
        }

        // The server fs_id is passed as the third argument; listTasks builds items the same way,
        // and fillDownloadLinks matches getPath() against fs_id values.
        return new TaskItem(name, version, object.optString("fs_id"));
    }

    /**
     * 删除指定名称的任务计划
     *
     * */
    @Override
    public int removeTasks(String... name) throws Exception {
        checkToken();
        int cnt = 0;
        Request request;
        Response response;

        // A null array sends nothing and returns 0.
        if(name != null){

            String path = rootPath + (rootPath.endsWith("/") ? "" : "/");

            StringBuilder fileList = new StringBuilder("[");

            // Builds a JSON array of quoted full paths, skipping empty names: root "/apps/x/" with
            // {"a.zip", "", "b/c.zip"} gives ["/apps/x/a.zip","/apps/x/b/c.zip"] and cnt 2, while
            // all three array slots are rewritten with the prefix.
            for(int i = 0, e = name.length; i < e; ++ i){
                if(!TextUtils.isEmpty(name[i])){
                    if(cnt > 0) fileList.append(",");
                    fileList.append("\""+path+name[i]+"\"");
                    ++ cnt;
                }
                // 将传入的名称改写为完整路径
                name[i] = path + name[i];
            }
            fileList.append("]");

            // All names go in a single delete request; only the HTTP status is checked, so the
            // returned count is the number of non-empty names sent.
            if(cnt > 0){
                String url = "https://pan.baidu.com/rest/2.0/xpan/file?method=filemanager&opera=delete&access_token="+accessToken;

                MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
                body.addFormDataPart("async", String.valueOf(2));
                body.addFormDataPart("ondup", "skip");
                body.addFormDataPart("filelist", fileList.toString());
                request = new Request.Builder().url(url).post(body.build()).build();
                response = ApiClient.getInstance().getClient().newCall(request).execute();
                if(!response.isSuccessful()){
                    throw new Exception("文件删除失败:"+response.body().string());
                }
                response.close();
            }
        }

        return cnt;
    }

    /**
     * 最大可用备份空间
     */
    @Override
    public long getCapacity() {
        return this.capacity;
    }

    @Override
    public List<TaskItem> listTasks() throws Exception {
        checkToken();

        Request request;
        Response response;
        JSONObject object;
        JSONArray array;
        JSONObject task;
        int start = 0;
        boolean next = true;
        String url;

        // The encoded root goes only into the query; the raw field this.rootPath is still used
        // below to strip the prefix from returned paths.
        String rootPath = URLEncoder.encode(this.rootPath, "UTF-8");

        TaskItem item;
        List<TaskItem> list = new ArrayList<>();

        // Fetches pages of up to 1000 entries, newest first and recursive; an HTTP failure, a
        // non-zero errno or a missing list stops paging and returns what was gathered so far
        // instead of throwing.
        while(next){
            next = false;
             url = "https://pan.baidu.com/rest/2.0/xpan/multimedia?method=listall&order=time&desc=1&access_token="+accessToken+"&limit=1000&recursion=1&showempty=0&path="+rootPath+"&start="+start;
            request = new Request.Builder().url(url).addHeader("User-Agent","pan.baidu.com").get().build();
            response = ApiClient.getInstance().getClient().newCall(request).execute();

            if(!response.isSuccessful()){
                response.close();
                break;
            }
            object = new JSONObject(response.body().string());
            if(object.optInt("errno", -1) != 0){
                break;
            }
            array = object.optJSONArray("list");
            if(array == null){
                break;
            }
            for(int i = 0, e = array.length(); i < e; ++ i){
                task = array.optJSONObject(i);
                // Directories and entries without fs_id are skipped; an entry with no isdir field
                // defaults to -1 and is kept.
                if(task != null && task.has("fs_id") && task.optInt("isdir", -1) != 1){
                    // The name is the server path with the leading rootPath removed: root
                    // "/apps/x/" and "/apps/x/poster/a.zip" give "poster/a.zip".
                    String path = task.optString("path", "");
                    // local_mtime becomes the item's version, 0 when absent.
                    item = new TaskItem(path.startsWith(this.rootPath) ? path.substring(this.rootPath.length()) : path, task.optLong("local_mtime"), task.optString("fs_id"));
                    list.add(item);
                }
            }

            // The reply's cursor, falling back to the current start, is the offset of the next
            // page.
            if(object.optInt("has_more", 0) != 0){
                start = object.optInt("cursor", start);
                next = true;
            }
        }

        return list;
    }

    @Override
    public int submitTasks(@NonNull List<TaskItem> tasks, @NonNull TaskListener listener) throws Exception{
        checkToken();

        // Returns 0 before any download when no task path could be matched to an fs_id and given a
        // link.
        if(fillDownloadLinks(tasks) < 1) return 0; // 填充文件dlink连接

        if(listener == null) return 0;

        int count = 0;
        int sep = -1;
        File file = null;
        String name = "";
        Map<String, String> headers = new HashMap<>();
        headers.put("User-Agent", "pan.baidu.com");
        // The fixed capacity is what onDownloaded receives as its size argument.
        long size = getCapacity();
        for(TaskItem item : tasks){
            // Only items whose path now starts with "http", meaning a dlink replaced the fs_id,
            // are fetched; the rest are skipped silently.
            if(item == null || item.getPath() == null || !item.getPath().startsWith("http")){
                continue;
            }

            // The listener key is the name's first segment: "poster/a.zip" gives "poster", while a
            // name with no '/' or with '/' at index 0 is used whole.
            sep = item.getName().indexOf('/');
            name = sep > 0 ? item.getName().substring(0, sep) : item.getName();
            listener.onStart(name);

            // The access token is appended to the dlink, and the file is fetched into the
            // downloader cache directory with the same User-Agent header as the metadata queries.
            file = ApiClient.getInstance().download(item.getPath()+"&access_token="+accessToken, FileDownloader.getCacheDir(), headers);
            if(file != null){
                try{
                    // count rises only when onDownloaded returns normally; if it throws, its
                    // message is passed to onComplete.
                    listener.onDownloaded(name, file, item.getName(), item.getUpdatedAt(), size);
                    ++ count;
                    listener.onFailed(name);
                }catch(Exception e){
                    Logger.debug(e.getLocalizedMessage());
                    listener.onComplete(name, e.getLocalizedMessage());
                }

                // The downloaded cache file is deleted once the listener has handled it, whatever
                // the outcome.
                file.delete();
            }else{
                listener.onComplete(name, "数据下载失败!");
            }
        }

        return count;
    }

    public void checkToken() throws Exception {
        if(TextUtils.isEmpty(this.accessToken)){
            throw new Exception("无效的Token");
        }
    }

    /**
     * 填充dlink属性值
     *
     * @param tasks 待填充的记录
     */
    public int fillDownloadLinks(List<TaskItem> tasks) throws Exception {
        // Each entry of items is one comma-separated batch of fs_ids for a single filemetas query.
        List<String> items = new ArrayList<>();
        StringBuilder builder = new StringBuilder();
        // With every path non-empty, 250 tasks split into batches of 100, 100 and 50 ids.
        int cnt = 0, size = tasks == null ? 0 : tasks.size();
        String path = null;
        int n = 0;

        for(int i = 0; i < size; ++ i){

            path = tasks.get(i).getPath();
            // Empty paths are skipped and do not count toward a batch.
            if(TextUtils.isEmpty(path)) continue;

            if(builder.length() > 0){
                builder.append(",");
            }
            builder = builder.append(path);

            // 控制在100条一条查询
            if(++ n % 100 == 0){
                items.add(builder.toString());
                builder = new StringBuilder();
            }
        }

        // Adds the last partial batch; with no usable paths items stays empty and no request is
        // made.
        if(builder.length() > 0){
            items.add(builder.toString());
        }

        Request request;
        Response response;
        JSONObject object;
        JSONArray array;
        JSONObject task;
        String result;

        // A non-success reply or non-zero errno throws and stops the remaining batches, while
        // links set by earlier batches stay on their tasks.
        for(String ids : items){
            request = new Request.Builder().url("https://pan.baidu.com/rest/2.0/xpan/multimedia?method=filemetas&dlink=1&access_token="+accessToken+"&fsids=["+ids+"]").addHeader("User-Agent","pan.baidu.com").get().build();
            response = ApiClient.getInstance().getClient().newCall(request).execute();

            if(!response.isSuccessful()){
                throw new Exception("数据信息查询失败:"+response.body().string());
            }
            result = response.body().string();
            object = new JSONObject(result);
            if(object.optInt("errno", -1) != 0){
                throw new Exception("数据信息查询失败:"+result);
            }

            array = object.optJSONArray("list");
            if(array == null || array.length() < 1) continue;
            // Each returned entry is compared with every task, so several tasks holding the same
            // fs_id all get the dlink and each is counted; once replaced, a path no longer equals
            // any fs_id.
            for(int i = 0, e = array.length(); i < e; ++ i){
                task = array.optJSONObject(i);
                for(TaskItem t : tasks){
                    if(t.getPath() != null && t.getPath().equals(task.optString("fs_id"))){
                        t.setPath(task.optString("dlink"));
                        ++ cnt;
                    }
                }
            }
        }

        // Returns the number of task paths replaced by a dlink, which submitTasks uses as its
        // go/no-go check.
        return cnt;
    }

}
