package app.image;

import android.net.Uri;
import android.text.TextUtils;

import androidx.collection.LruCache;

import app.resolver.ResourceUrlResolver;
import app.toast.UrlConstants;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import service.ManagedService;

import java.io.File;
import java.io.IOException;

/**
 * Puts images where they can be read locally: a key (a resource id, a path on the resource
 * server or an http address) is downloaded once into the "image" cache and answered as the
 * file's uri. Local uris (file, content, android.resource) and absolute paths are answered as they
 * are.
 */
public class ImageRequest extends ManagedService<Uri> {

    public ImageRequest() {
        super("image");
    }

    public ImageRequest(String name) {
        super(name);
    }

    @Override
    public LruCache createCache() {
        return new LruCache<String, Uri>(200);
    }

    @Override
    public String buildUrl(String key, String param) {
        String url = new ResourceUrlResolver(UrlConstants.COMMON_HOST).resolve(key, null);
        return url != null && url.contains("://") ? url : null;
    }

    @Override
    public Uri decodeFile(File file) {
        return file != null && file.isFile() ? Uri.fromFile(file) : null;
    }

    public static Uri localUri(String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        if (key.startsWith("/")) {
            return Uri.fromFile(new File(key));
        }
        if (key.startsWith("file://") || key.startsWith("content://") || key.startsWith("android.resource://")) {
            return Uri.parse(key);
        }
        return null;
    }

    @Override
    public Uri loadSync(String key) throws IOException {
        Uri local = localUri(key);
        return local != null ? local : super.loadSync(key);
    }

    /**
     * The local uri of the key, downloading it first when needed; null when that fails. Blocks,
     * so it is for background threads.
     */
    public Uri getUri(String key) {
        try {
            return loadSync(key);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The local uri of the key when it is local or already downloaded, without any network
     * access; null otherwise.
     */
    public Uri resolve(String key) {
        Uri local = localUri(key);
        if (local != null || TextUtils.isEmpty(key)) {
            return local;
        }
        Uri cached = getCache().get(key);
        if (cached != null) {
            return cached;
        }
        File file = new File(getDirectory(), app.util.HashUtils.md5(key));
        return file.isFile() ? Uri.fromFile(file) : null;
    }

    /**
     * Like load, but delivered on the io thread, for callers that go on decoding there.
     */
    public Observable<Uri> observeUri(String key) {
        return Observable.fromCallable(() -> loadSync(key)).subscribeOn(Schedulers.io());
    }
}
