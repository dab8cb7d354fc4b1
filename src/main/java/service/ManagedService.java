package service;

import android.net.Uri;

import androidx.collection.LruCache;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InterruptedIOException;

import app.api.ApiClient;
import app.manager.ServiceLocator;
import app.resources.AppContext;
import app.storage.BackupFileSource;
import app.util.HashUtils;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

/**
 * Loads remote resources by key through two cache levels: decoded items in memory, downloaded
 * files in a cache directory named after the service. Subclasses say how a key becomes a URL,
 * how the file is fetched and how it is decoded. Kept by ServiceRegistry, which calls release.
 */
public abstract class ManagedService<T> {

    public final String name;
    public LruCache<String, T> cache;

    public ManagedService(String name) {
        this.name = name;
    }

    /**
     * The memory cache of decoded items.
     */
    public abstract LruCache createCache();

    /**
     * The URL of the key; param picks among the sources a subclass knows. Null when there is none.
     */
    public abstract String buildUrl(String key, String param);

    /**
     * The item held by the file; null when it can't be decoded.
     */
    public abstract T decodeFile(File file);

    @SuppressWarnings("unchecked")
    public final synchronized LruCache<String, T> getCache() {
        if (cache == null) {
            cache = createCache();
        }
        return cache;
    }

    public File getDirectory() {
        return ServiceLocator.get(BackupFileSource.class).getCacheDirectory(AppContext.getContext(), name);
    }

    /**
     * Loads the item of the key off the main thread and delivers it on the main thread.
     */
    public Observable<T> load(String key) {
        return Observable.fromCallable(() -> loadSync(key))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * The item from memory, else from the cached file, else from a fresh download.
     */
    public T loadSync(String key) throws IOException {
        T data = getCache().get(key);
        if (data != null) {
            return data;
        }
        File file = new File(getDirectory(), HashUtils.md5(key));
        if (!file.isFile()) {
            file = fetchFile(key, null, file);
            if (file == null) {
                throw new FileNotFoundException(key);
            }
        }
        data = decodeFile(file);
        if (data == null) {
            throw new IOException("Cannot decode " + key);
        }
        getCache().put(key, data);
        return data;
    }

    /**
     * Puts the resource into the file: a key without a scheme goes through buildUrl with the
     * param, a local file Uri is used in place. Null when nothing arrives.
     */
    public File fetchFile(String url, String param, File file) throws InterruptedIOException {
        String target = url;
        if (!url.contains("://")) {
            target = buildUrl(url, param);
            if (target == null) {
                return null;
            }
        } else if (url.startsWith("file://")) {
            String path = Uri.parse(url).getPath();
            File local = path == null ? null : new File(path);
            return local != null && local.isFile() ? local : null;
        }
        File result = ApiClient.getInstance().download(target, file);
        if (Thread.currentThread().isInterrupted()) {
            throw new InterruptedIOException(target);
        }
        return result;
    }

    /**
     * Drops the decoded items.
     */
    public synchronized void release() {
        if (cache != null) {
            cache.evictAll();
            cache = null;
        }
    }
}
