package app.files;

import android.net.Uri;

import java.io.File;
import java.util.UUID;

import app.api.ApiClient;
import app.manager.ServiceLocator;
import app.resources.AppContext;
import app.storage.BackupFileSource;
import app.util.FileUtils;

/**
 * Brings the content behind a Uri into a local file: http(s) addresses are downloaded, content and
 * file Uris are copied. Also hands out the cache directory and fresh cache files for such copies.
 * Every method answers null when the file can't be had.
 */
public final class FileDownloader {

    private FileDownloader() {
    }

    /**
     * The "download" directory in the app's cache.
     */
    public static File getCacheDir() {
        return ServiceLocator.get(BackupFileSource.class).getCacheDir(AppContext.get(), "download");
    }

    /**
     * A new, not yet existing file in the cache directory.
     */
    public static File newTempFile() {
        File dir = getCacheDir();
        return dir == null ? null : new File(dir, UUID.randomUUID().toString());
    }

    public static File getCacheFile() {
        return newTempFile();
    }

    /**
     * Copies the content behind a content or file Uri into file.
     */
    public static File copy(Uri uri, File file) {
        if (uri == null || file == null) {
            return null;
        }
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        return FileUtils.copyUri(AppContext.get(), file, uri) ? file : null;
    }

    /**
     * Writes what the Uri points at into file: downloaded when it is an http(s) address, copied
     * otherwise.
     */
    public static File download(Uri uri, File file) {
        if (uri == null || file == null) {
            return null;
        }
        String scheme = uri.getScheme();
        if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
            return ApiClient.getInstance().download(uri.toString(), file);
        }
        return copy(uri, file);
    }

    /**
     * The local file of the Uri: a file Uri's own file, anything else written to target (a new
     * cache file when target is null).
     */
    public static File toFile(Uri uri, File target) {
        if (uri == null) {
            return null;
        }
        if ("file".equalsIgnoreCase(uri.getScheme()) && uri.getPath() != null) {
            File file = new File(uri.getPath());
            return file.exists() ? file : null;
        }
        return download(uri, target != null ? target : newTempFile());
    }
}
