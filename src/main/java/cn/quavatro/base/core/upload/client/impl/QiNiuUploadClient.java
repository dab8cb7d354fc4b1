/*
 * Uploads a file as a multipart form post that carries an upload token from the params, with the
 * object key formed from folder plus name. Both upload paths build the same form. The synchronous
 * path checks the response itself, while the callback path wraps the caller's callback in
 * ClientCallback. Unlike the other clients, success here means HTTP 200, and it yields a result
 * holding the public url from host and key, the key and the local path.
 */
package cn.quavatro.base.core.upload.client.impl;

import android.text.TextUtils;

import cn.quavatro.base.core.upload.bean.HttpResponse;
import cn.quavatro.base.core.upload.bean.UploadResult;
import cn.quavatro.base.core.upload.client.UploadClient;
import cn.quavatro.base.core.upload.engine.RequestEngine;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/*
 * 七牛云上传实现类
 * */
public class QiNiuUploadClient extends UploadClient {


    public QiNiuUploadClient(RequestEngine engine, Map<String, String> params) throws Exception {
        super(engine, params);
    }

    @Override
    public UploadResult upload(File file, String name, String md5) throws Exception {
        String path = file.getAbsolutePath();
        String fileName = name;
        if (TextUtils.isEmpty(fileName)) {
            fileName = file.getName();
        }
        Map<String, String> forms = getForms(file, fileName, md5);
        // Posts to the url param with no headers; the mime type is derived from the path.
        HttpResponse response = getRequestEngine().execute(getParam("url"), path, fileName, RequestEngine.getMimeType(path), null, forms);

        if (response.getCode() == 200) {
            return new UploadResult(jointUrl(getParam("host"), forms.get("key")), forms.get("key"), file.getAbsolutePath());
        }
        throw new Exception("上传失败：" + response.getBody());
    }

    @Override
    public void upload(File file, String name, String md5, Callback callback) {
        String path = file.getAbsolutePath();
        String fileName = name;
        if (TextUtils.isEmpty(fileName)) {
            fileName = file.getName();
        }
        Map<String, String> forms = getForms(file, fileName, md5);
        // The public url and key are computed before the request, so ClientCallback can report
        // them once the response arrives.
        getRequestEngine().enqueue(getParam("url"), path, fileName, RequestEngine.getMimeType(path), null, forms, new ClientCallback(jointUrl(getParam("host"), forms.get("key")), forms.get("key"), file.getAbsolutePath(), callback));
    }

    @Override
    protected void checkParamsVaild(Map<String, String> params) throws Exception {
        if (null == params || params.size() < 1
                || TextUtils.isEmpty(params.get("url")) || TextUtils.isEmpty(params.get("host"))
                || TextUtils.isEmpty(params.get("token"))) {
            throw new Exception("七牛云参数不完整!");
        }
    }


    @Override
    protected Map<String, String> getForms(File file, String name, String md5) {
        Map<String, String> forms = new HashMap<String, String>();
        forms.put("key", getParam("folder") + name);
        forms.put("token", getParam("token"));
        return forms;
    }

    @Override
    protected Map<String, String> getHeaders(File file, String name, String md5) {
        return null;
    }

    /**
     * Adapts engine responses to the caller's Callback, treating only 200 as success and reporting
     * other codes as errors that carry the body.
     */
    static class ClientCallback implements RequestEngine.Callback {
        String url, key, path;
        Callback callback;

        public ClientCallback(String url, String key, String path, Callback callback) {
            this.callback = callback;
            this.url = url;
            this.key = key;
            this.path = path;
        }

        @Override
        public void onSuccess(HttpResponse response) {
            if (null == callback) return;
            if (response.getCode() == 200) {
                callback.onSuccess(new UploadResult(url, key, path));
                return;
            }
            callback.onError(new Exception("上传失败：" + response.getBody()));
        }

        @Override
        public void onError(Exception e) {
            if (null == callback) return;
            callback.onError(e);
        }
    }
}
