/*
 * Uploads local files or remote URLs to a store service that identifies content by an MD5. Both
 * paths first post "exist" with the hash; code 0 means the store already holds it, and its data is
 * the id. Code 1 starts an upload: a local file is sent through putFile to the target the service
 * returns and then registered with "add_task", while a remote URL is registered with "add_task"
 * directly. Each success is an UploadResult whose url is storeUrl plus the returned id, and upload
 * turns any thrown exception into null.
 */
package net.zallario;

import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;

import app.api.ApiClient;

import app.resources.AppContext;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.HashUtils;
import uriutil.UriUtils;

public class StoreUploader {

    public final String storeUrl;
    public final OkHttpClient client;

    public StoreUploader() {
        storeUrl = "https://store.api.example/api/rest/v1/store/";
        client = ApiClient.getInstance().getClient();
    }

    /**
     * 上传资源到存储服务
     *
     * @param uploadUri 资源地址，本地或远程
     * @param bucket    存储空间，为空时使用common
     * @return 上传结果
     */
    public UploadResult upload(Uri uploadUri, String bucket) {
        if (uploadUri == null) return null;
        if (TextUtils.isEmpty(bucket))
            bucket = "common";
        try {
            // A URI without a scheme makes getScheme return null, which throws inside the try and
            // so also ends in null.
            if (uploadUri.getScheme().startsWith("http")) {
                return uploadRemote(uploadUri.toString(), bucket);
            } else {
                return uploadFile(UriUtils.toFile(uploadUri), bucket);
            }
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 上传本地文件
     *
     * @param file 本地文件路径
     * @return 上传结果
     */
    public final UploadResult uploadFile(File file, String bucket) throws IOException {
        // The MIME type comes from the content resolver and falls back to
        // application/octet-stream. It is used only as the content type of the file body in
        // putFile; the mime field sent to the service stays empty.
        String type = null;
        try {
            type = AppContext.get().getContentResolver()
                    .getType(Uri.fromFile(file));
        } catch (Exception e) {
        }
        if (TextUtils.isEmpty(type))
            type = "application/octet-stream";
        // Hashes the file's contents, unlike uploadRemote, which hashes the URL text.
        String md5 = HashUtils.fileMd5(file);
        HashMap param = new HashMap();
        param.put("bucket", bucket);
        param.put("mime", "");
        param.put("md5", md5);
        JSONObject obj = postApi("exist", param);
        if (obj != null &&
                obj.optInt("code", -1) == 0 && obj.has("data")) {
            //已经存在远程文件
            md5 = obj.optString("data");
            return new UploadResult(md5, storeUrl + md5);
        } else if (obj != null &&
                obj.optInt("code", -1) == 1
                && obj.has("data")) {
            // On code 1, the data object must carry url for the upload to go on; any other code,
            // or a missing url, ends in null.
            obj = obj.optJSONObject("data");
            if (obj != null && obj.has("url")) {
                String targetUrl = putFile(obj, file, type);
                if (targetUrl == null)
                    return null;
                //上传到远程文件
                param.clear();
                // The service is told the URL the file was put to, along with the same bucket and
                // content hash.
                param.put("uri", targetUrl);
                param.put("bucket", bucket);
                param.put("md5", md5);
                obj = postApi("add_task", param);
                if (obj != null &&
                        obj.optInt("code", -1) == 0 && obj.has("data")) {
                    md5 = obj.optString("data");
                    return new UploadResult(md5, storeUrl + md5);
                }
            }
        }
        return null;
    }

    /**
     * 上传远程文件
     *
     * @param fileUrl 远程文件地址
     * @return 上传结果
     */
    public final UploadResult uploadRemote(String fileUrl, String bucket) throws IOException {
        // Hashes the URL string itself, not the resource, so the same content at two URLs gets two
        // different hashes.
        String md5 = HashUtils.md5(fileUrl);
        HashMap param = new HashMap();
        param.put("bucket", bucket);
        param.put("mime", "");
        param.put("md5", md5);
        JSONObject obj = postApi("exist", param);
        if (obj != null &&
                obj.optInt("code", -1) == 0 && obj.has("data")) {
            //已经存在远程文件
            md5 = obj.optString("data");
            return new UploadResult(md5, storeUrl + md5);
        } else if (obj != null &&
                obj.optInt("code", -1) == 1) {
            //上传远程文件
            param.clear();
            // Unlike uploadFile, code 1 here needs no data object; the URL itself is registered.
            param.put("uri", fileUrl);
            param.put("bucket", bucket);
            param.put("md5", md5);
            obj = postApi("add_task", param);
            if (obj != null &&
                    obj.optInt("code", -1) == 0 && obj.has("data")) {
                md5 = obj.optString("data");
                return new UploadResult(md5, storeUrl + md5);
            }
        }
        return null;
    }

    /**
     * 上传文件
     *
     * @param uploadObj 上传文件参数
     * @param file      上传文件
     * @param type      文件类型
     * @return 上传地址
     * @throws IOException 上传错误
     */
    public final String putFile(JSONObject uploadObj, File file, String type)
            throws IOException {
        if (uploadObj == null || !uploadObj.has("url"))
            return null;
        RequestBody body = RequestBody.create(
                MediaType.parse(type), file);
        // The method defaults to PUT and the URL to empty; each entry of the headers object is
        // added as a request header.
        Request.Builder req = new Request.Builder()
                .url(uploadObj.optString("url", ""))
                .method(uploadObj.optString("method", "PUT"), body);
        JSONObject headers = uploadObj.optJSONObject("headers");
        if (headers != null) {
            Iterator<String> keys = headers.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                req.addHeader(key,
                        headers.optString(key, ""));
            }
        }
        Response response = client.newCall(req.build()).execute();
        int code = response.code();
        response.close();//关闭响应
        // Any status outside 200–299 counts as failure; on success, the upload URL is returned for
        // add_task.
        if (code < 200 || code >= 300)
            return null;
        return uploadObj.optString("url", "");
    }

    /**
     * 提交结果到服务
     *
     * @param name  服务名
     * @param param 提交的内容
     * @return 返回的结果数据结构
     * @throws IOException 提交错误
     */
    public final JSONObject postApi(String name, HashMap<String, String> param)
            throws IOException {
        RequestBody body = RequestBody.create(
                MediaType.parse("application/json"), new Gson().toJson(param));
        Request apiReq = new Request.Builder()
                .url(storeUrl + name)
                .post(body)
                .build();
        Response response = client.newCall(apiReq).execute();
        // Returns the parsed object on a 2xx status, and null when the status is not 2xx or the
        // body is not valid JSON.
        if (response.isSuccessful()) {
            try {
                return new JSONObject(response.body().string());
            } catch (JSONException e) {
                return null;
            }
        }
        response.close();
        return null;
    }

    /**
     * The store id, and the URL built from storeUrl plus that id.
     */
    public static class UploadResult {
        public final String id;
        public final String url;

        public UploadResult(String id, String url) {
            this.id = id;
            this.url = url;
        }
    }
}
