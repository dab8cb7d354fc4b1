/*
 * Implements the upload engine with OkHttp. Both entry points check that the URL and file path are
 * present, build the same multipart POST in getRequest, and then either run the call on the
 * current thread or enqueue it. For asynchronous calls, RequestCallback turns OkHttp's response or
 * failure into an HttpResponse or an exception for the caller. Each engine holds one client and
 * reuses it for every call.
 */
package cn.quavatro.base.core.upload.engine.impl;

import android.text.TextUtils;

import cn.quavatro.base.core.upload.bean.HttpResponse;
import cn.quavatro.base.core.upload.engine.RequestEngine;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

//okhttp请求引擎
public class OkHttpEngine extends RequestEngine {

    private OkHttpClient mClient;

    public OkHttpEngine(){
        this(null);
    }
    public OkHttpEngine(OkHttpClient client){
        // A null client falls back to a new default OkHttpClient, so mClient is never null.
        mClient = client == null ? new OkHttpClient() : client;
    }
    @Override
    public void enqueue(
            String url, String filePath, String shareName, String mimeType,
            Map<String, String> headers, Map<String, String> params,
            final Callback callback
    ) {
        // A missing URL or path is reported through the callback instead of being thrown, and no
        // call is made; with a null callback the request is dropped without notice.
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(filePath)){
            if (null != callback) callback.onError(new Exception("参数不完整!"));
            return;
        }
        Call call = mClient.newCall(getRequest(
                url, filePath, shareName, mimeType,
                headers, params)
        );
        call.enqueue(new RequestCallback(callback));
    }

    @Override
    public HttpResponse execute(
            String url, String filePath, String shareName, String mimeType,
            Map<String, String> headers,
            Map<String, String> params
    ) throws Exception {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(filePath)){
            throw new Exception("参数不完整!");
        }
        Call call = mClient.newCall(getRequest(
                url, filePath, shareName, mimeType,
                headers, params)
        );
        // call.execute blocks the calling thread until the server answers, and an IOException from
        // it propagates to the caller.
        Response response = call.execute();
        // The whole body is read into a string, so the HttpResponse carries the status code and
        // text for any code, not only 2xx.
        return new HttpResponse(response.code(),response.body().string());
    }

    private Request getRequest(
            String url, String filePath, String shareName, String mimeType,
            Map<String, String> headers, Map<String, String> params
    ){
        // With no share name, the file's own name becomes the part's filename; for example
        // "/sdcard/a/pic.jpg" gives "pic.jpg".
        shareName = TextUtils.isEmpty(shareName) ? new File(filePath).getName() : shareName;
        // 表单参数
        MultipartBody.Builder builder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM);
        if (null != params && params.size() > 0){
            for (Map.Entry<String, String> item: params.entrySet()){
                // Form entries with an empty key are skipped, and values are passed as they are.
                if (TextUtils.isEmpty(item.getKey())){
                    continue;
                }
                builder.addFormDataPart(item.getKey(), item.getValue());
            }
        }
        File file = new File(filePath);
        // An empty mimeType gives a null media type, so the file part is sent without a
        // Content-Type.
        RequestBody body = RequestBody.create(TextUtils.isEmpty(mimeType) ? null : MediaType.parse(mimeType), file);
        // The file always goes in a part named "file", placed after all form fields.
        builder.addFormDataPart("file", shareName, body);
        Request.Builder requestBuilder = new Request.Builder()
                .url(url)
                .post(builder.build());
        // 请求头
        if (null != headers && headers.size() > 0){
            for(Map.Entry<String,String> item: headers.entrySet()){
                // Headers with an empty key or value are skipped, and addHeader appends rather
                // than replacing an existing header of the same name.
                if (TextUtils.isEmpty(item.getKey()) || TextUtils.isEmpty(item.getValue())){
                    continue;
                }
                requestBuilder.addHeader(item.getKey(), item.getValue());
            }
        }
        return requestBuilder.build();
    }

    public static class RequestCallback implements okhttp3.Callback{
        Callback callback = null;
        public RequestCallback(Callback callback){
            this.callback = callback;
        }
        @Override
        public void onFailure(Call call, IOException e) {
            if (null != callback){
                callback.onError(e);
            }
        }
        @Override
        public void onResponse(Call call, Response response) {
            try {
                if (null != callback){
                    // The body is read before the callback runs. A read failure goes to onError
                    // instead, and the response is closed in every case.
                    callback.onSuccess(new HttpResponse(response.code(), response.body().string()));
                }
            } catch (IOException e) {
                e.printStackTrace();
                if (null != callback) callback.onError(e);
            } finally {
                response.close();
            }
        }
    }
}
