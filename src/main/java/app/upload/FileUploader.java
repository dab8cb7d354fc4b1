package app.upload;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;

import app.api.ApiClient;
import app.toast.UrlConstants;
import cn.quavatro.core.bean.ResultModel;
import cn.quavatro.core.bean.core.StoreDataResult;
import io.reactivex.rxjava3.schedulers.Schedulers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Puts files into the server's common storage under a namespace ("app") and a path inside it
 * ("avatar", "thumb/cover"...). Local files are sent as multipart bodies, remote addresses are
 * handed to the server to fetch. Each call answers the stored file's id and url, or throws.
 */
public class FileUploader {

    /**
     * Told the stored file, or null when the upload failed; called on a background thread.
     */
    public interface Callback {
        void onResult(StoreDataResult result);
    }

    public final String namespace;
    public final String apiBase;

    /**
     * apiBase null or empty means the common API base.
     */
    public FileUploader(String namespace, String apiBase) {
        this.namespace = namespace;
        this.apiBase = TextUtils.isEmpty(apiBase) ? UrlConstants.COMMON_API_BASE : (apiBase.endsWith("/") ? apiBase : apiBase + "/");
    }

    public static FileUploader get(String namespace) {
        return new FileUploader(namespace, null);
    }

    public static FileUploader obtain(String namespace, String apiBase) {
        return new FileUploader(namespace, apiBase);
    }

    public static FileUploader create(String namespace, String apiBase) {
        return new FileUploader(namespace, apiBase);
    }

    /**
     * Uploads file in the background and hands the result to callback.
     */
    public static void upload(final File file, String namespace, final String path, final String mime, final Callback callback) {
        final FileUploader uploader = get(namespace);
        Schedulers.io().scheduleDirect(() -> {
            StoreDataResult result = null;
            try {
                result = uploader.upload(file, null, path, mime);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (callback != null) {
                callback.onResult(result);
            }
        });
    }

    /**
     * name null means the file's own name; mime null means the type read off the file's extension.
     */
    public StoreDataResult upload(File file, String name, String path, String mime) throws IOException {
        return send(file, name, path, mime, false);
    }

    /**
     * png asks the server to keep the image as PNG rather than re-encode it.
     */
    public StoreDataResult uploadFile(File file, String name, String path, boolean png) throws IOException {
        return send(file, name, path, null, png);
    }

    public StoreDataResult upload(File file, String name, String path, boolean png) throws IOException {
        return uploadFile(file, name, path, png);
    }

    /**
     * The server fetches url and stores it like an uploaded file.
     */
    public StoreDataResult uploadRemote(String url, String name, String path, boolean png) throws IOException {
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("url", url)
                .addFormDataPart("path", path == null ? "" : path)
                .addFormDataPart("png", png ? "1" : "0");
        if (!TextUtils.isEmpty(name)) {
            body.addFormDataPart("name", name);
        }
        return post("remote", body.build());
    }

    public StoreDataResult send(File file, String name, String path, String mime, boolean png) throws IOException {
        if (file == null || !file.isFile()) {
            throw new IOException("file not found");
        }
        if (TextUtils.isEmpty(name)) {
            name = file.getName();
        }
        if (TextUtils.isEmpty(mime)) {
            String extension = MimeTypeMap.getFileExtensionFromUrl(name);
            mime = extension == null ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        if (TextUtils.isEmpty(mime)) {
            mime = "application/octet-stream";
        }
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("path", path == null ? "" : path)
                .addFormDataPart("png", png ? "1" : "0")
                .addFormDataPart("file", name, RequestBody.create(MediaType.parse(mime), file))
                .build();
        return post("upload", body);
    }

    /**
     * Posts to common/storage/{action}/{namespace}; a non-zero code is thrown with the server's text.
     */
    public StoreDataResult post(String action, RequestBody body) throws IOException {
        Request request = new Request.Builder()
                .url(apiBase + "common/storage/" + action + "/" + namespace)
                .post(body)
                .build();
        try (Response response = ApiClient.getInstance().getClient().newCall(request).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                throw new IOException("upload failed: " + response.code());
            }
            ResultModel<StoreDataResult> result = new Gson().fromJson(response.body().string(),
                    new TypeToken<ResultModel<StoreDataResult>>() {
                    }.getType());
            if (result == null || result.getCode() != 0 || result.getData() == null) {
                throw new IOException(result == null ? "upload failed" : String.valueOf(result.getMsg()));
            }
            return result.getData();
        }
    }
}
