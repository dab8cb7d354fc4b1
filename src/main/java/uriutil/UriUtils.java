package uriutil;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.InputStream;
import java.util.Map;

import app.manager.ServiceLocator;
import app.resources.AppContext;
import app.storage.BackupFileSource;
import app.util.FileUtils;
import app.util.HashUtils;

/**
 * Query values of Uris and parameter maps with defaults, and local files for content Uris.
 */
public final class UriUtils {

    private UriUtils() {
    }

    /**
     * The query value, or the default when the Uri has no such key or can't carry a query.
     */
    public static String getQueryParameter(Uri uri, String key, String defaultValue) {
        if (uri == null || uri.isOpaque()) {
            return defaultValue;
        }
        String value = uri.getQueryParameter(key);
        return value == null ? defaultValue : value;
    }

    public static String getQueryString(Uri uri, String key, String defaultValue) {
        return getQueryParameter(uri, key, defaultValue);
    }

    public static String getString(Uri uri, String key, String defaultValue) {
        return getQueryParameter(uri, key, defaultValue);
    }

    public static long getQueryLong(Uri uri, String key, long defaultValue) {
        return toLong(getQueryParameter(uri, key, null), defaultValue);
    }

    public static long getLong(Uri uri, String key, long defaultValue) {
        return getQueryLong(uri, key, defaultValue);
    }

    public static String getString(Map<String, String> params, String key, String defaultValue) {
        String value = params == null ? null : params.get(key);
        return value == null ? defaultValue : value;
    }

    public static int getInt(Map<String, String> params, String key, int defaultValue) {
        return (int) toLong(getString(params, key, null), defaultValue);
    }

    public static long getLong(Map<String, String> params, String key, long defaultValue) {
        return toLong(getString(params, key, null), defaultValue);
    }

    private static long toLong(String value, long defaultValue) {
        if (value == null) {
            return defaultValue;
        }
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * Whether the content behind the Uri can be opened.
     */
    public static boolean exists(Context context, Uri uri) {
        if (uri == null) {
            return false;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme()) || uri.getScheme() == null) {
            String path = uri.getPath();
            return path != null && new File(path).isFile();
        }
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return in != null;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * A local file with the Uri's content: the file itself for a file Uri, else a copy in the
     * cache (one per Uri). Null when it can't be read.
     */
    public static File toFile(Uri uri) {
        if (uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
            String path = uri.getPath();
            File file = path == null ? null : new File(path);
            return file != null && file.isFile() ? file : null;
        }
        Context context = AppContext.getContext();
        File file = new File(ServiceLocator.get(BackupFileSource.class).getCacheDirectory(context, "uri"),
                HashUtils.md5(uri.toString()));
        if (file.isFile() && file.length() > 0) {
            return file;
        }
        return FileUtils.copyUri(context, file, uri) ? file : null;
    }

    /**
     * The file Uri of the local copy, as text; null when the content can't be read.
     */
    public static String resolve(Uri uri) {
        File file = toFile(uri);
        return file == null ? null : Uri.fromFile(file).toString();
    }

    public static String getPath(Uri uri) {
        return resolve(uri);
    }
}
