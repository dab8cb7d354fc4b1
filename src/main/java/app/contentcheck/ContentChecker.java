package app.contentcheck;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;
import java.util.UUID;

import app.api.ApiClient;
import app.image.ImageCompressor;
import app.manager.ServiceLocator;
import app.resources.AppContext;
import app.seccheck.QqContentChecker;
import app.storage.BackupFileSource;
import cn.quavatro.core.bean.ResultModel;
import io.reactivex.rxjava3.schedulers.Schedulers;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Asks a content security service whether a text or an image may be published. A checker is built
 * from the parameters (token, appid...) that the app's client parameter service hands out;
 * subclasses talk to one platform's service.
 */
public abstract class ContentChecker {

    /**
     * Told true when the content may be used, false when it was refused; on the main thread.
     */
    public interface Callback {
        void onChecked(Boolean safe);
    }

    public final Map<String, String> params;

    public ContentChecker(Map<String, String> params) throws Exception {
        validateParams(params);
        this.params = params;
    }

    /**
     * Throws when a parameter the platform needs is missing.
     */
    public abstract void validateParams(Map<String, String> params) throws Exception;

    /**
     * true when the text holds nothing forbidden.
     */
    public abstract boolean checkText(String text);

    /**
     * true when the image holds nothing forbidden.
     */
    public abstract boolean checkImage(Uri uri);

    public String getParam(String key) {
        return params.get(key);
    }

    /**
     * A copy of the image fitted to the box and at most maxBytes long, in the cache; null when the
     * image can't be read.
     */
    public File compressImage(Uri uri, int maxWidth, int maxHeight, long maxBytes) {
        File dir = ServiceLocator.get(BackupFileSource.class).getCacheDir(AppContext.get(), "check");
        if (dir == null) {
            return null;
        }
        File file = new File(dir, UUID.randomUUID().toString());
        return ServiceLocator.get(ImageCompressor.class).compress(uri, file, maxWidth, maxHeight, maxBytes) ? file : null;
    }

    public static Task create() {
        return new Task();
    }

    /**
     * One check of a text or an image (Base64 of the file's bytes).
     */
    public static class Task {
        public String text;
        public String image;

        public Task text(String text) {
            this.text = text;
            return this;
        }

        public Task image(String base64) {
            this.image = base64;
            return this;
        }

        /**
         * Loads the checker parameters from paramUrl and checks in the background. Content that
         * can't be checked (no parameters, no service) counts as allowed, as the checkers treat
         * an unreachable service.
         */
        public void check(final String paramUrl, final Callback callback) {
            final Handler main = new Handler(Looper.getMainLooper());
            Schedulers.io().scheduleDirect(() -> {
                boolean safe = run(paramUrl);
                if (callback != null) {
                    main.post(() -> callback.onChecked(safe));
                }
            });
        }

        public boolean run(String paramUrl) {
            ContentChecker checker;
            try {
                checker = new QqContentChecker(loadParams(paramUrl));
            } catch (Exception e) {
                return true;
            }
            boolean safe = TextUtils.isEmpty(text) || checker.checkText(text);
            if (safe && !TextUtils.isEmpty(image)) {
                File file = writeImage(image);
                if (file != null) {
                    safe = checker.checkImage(Uri.fromFile(file));
                    file.delete();
                }
            }
            return safe;
        }

        /**
         * The parameters that the client parameter service answers as a string map.
         */
        public static Map<String, String> loadParams(String paramUrl) throws Exception {
            Request request = new Request.Builder().url(paramUrl).build();
            try (Response response = ApiClient.getInstance().getClient().newCall(request).execute()) {
                if (!response.isSuccessful() || response.body() == null) {
                    throw new Exception("client param " + response.code());
                }
                ResultModel<Map<String, String>> result = new Gson().fromJson(response.body().string(),
                        new TypeToken<ResultModel<Map<String, String>>>() {
                        }.getType());
                if (result == null || result.getCode() != 0 || result.getData() == null) {
                    throw new Exception(result == null ? "client param" : result.getMsg());
                }
                return result.getData();
            }
        }

        public static File writeImage(String base64) {
            File dir = ServiceLocator.get(BackupFileSource.class).getCacheDir(AppContext.get(), "check");
            if (dir == null) {
                return null;
            }
            File file = new File(dir, UUID.randomUUID().toString());
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(Base64.decode(base64, Base64.NO_WRAP));
                return file;
            } catch (Exception e) {
                file.delete();
                return null;
            }
        }
    }
}
