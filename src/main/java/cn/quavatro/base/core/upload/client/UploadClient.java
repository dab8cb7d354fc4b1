/*
 * Base class for provider upload clients. It holds a request engine and the provider's string
 * params and validates the params in the constructor. It offers synchronous and callback uploads
 * by path, which delegate to the abstract File-based methods. Subclasses read params through
 * getParam and build the form fields and headers for each file.
 */
package cn.quavatro.base.core.upload.client;

import android.text.TextUtils;

import cn.quavatro.base.core.upload.bean.UploadResult;
import cn.quavatro.base.core.upload.engine.RequestEngine;
import cn.quavatro.base.core.upload.engine.impl.OkHttpEngine;

import java.io.File;
import java.util.Map;

public abstract class UploadClient {
    private RequestEngine mRequestEngine;
    private Map<String, String> mParams;

    /**
     * The base constructor calls checkParamsVaild after the fields are set. Subclass overrides
     * therefore run before subclass field initializers and should rely only on the params
     * argument.
     */
    public UploadClient(RequestEngine engine, Map<String, String> params) throws Exception {
        mRequestEngine = engine;
        mParams = params;
        // 参数不完整时抛出异常
        checkParamsVaild(params);
    }

    public UploadResult upload(String path, String name, String md5) throws Exception {
        return upload(new File(path), name, md5);
    }

    public void upload(String path, String name, String md5, Callback callback) {
        upload(new File(path), name, md5, callback);
    }

    public String getParam(String key) {
        return getParam(key, "");
    }

    /**
     * Returns defValue when the key is empty, params are null or empty, or the key has no entry.
     * An entry holding an empty string is returned as is.
     */
    public String getParam(String key, String defValue) {
        String def = defValue;
        if (TextUtils.isEmpty(key) || null == mParams || mParams.size() < 1) return def;
        String value = mParams.get(key);
        if (null != value) def = value;
        return def;
    }

    public abstract UploadResult upload(File file, String name, String md5) throws Exception;

    public abstract void upload(File file, String name, String md5, Callback callback);

    protected abstract void checkParamsVaild(Map<String, String> params) throws Exception;

    protected abstract Map<String, String> getForms(File file, String name, String md5);

    protected abstract Map<String, String> getHeaders(File file, String name, String md5);

    /**
     * Creates a default OkHttpEngine lazily when none was supplied and keeps it for later calls.
     */
    protected RequestEngine getRequestEngine() {
        if (null == mRequestEngine) mRequestEngine = new OkHttpEngine();
        return mRequestEngine;
    }

    /**
     * Joins host and key with one slash at the seam, so host a.com and key /x.jpg give
     * a.com/x.jpg. A null host becomes / and a null key becomes empty. Only one leading slash of
     * key is removed.
     */
    public static String jointUrl(String host, String key) {
        String url = host;
        if (null == url) url = "/";
        if (!url.endsWith("/")) url += "/";
        if (null == key) key = "";
        if (key.startsWith("/")) key = key.replaceFirst("/", "");
        return url + key;
    }


    public interface Callback {
        /*
         * 上传成功执行，http code 不符时将执行 onError
         * */
        void onSuccess(UploadResult result);

        /*
         * 请求异常
         * */
        void onError(Exception e);
    }

}
