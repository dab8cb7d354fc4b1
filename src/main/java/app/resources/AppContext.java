package app.resources;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Process-wide application context and the resource lookups that go through it. AppLauncher sets
 * it in startCallbacks; it stays for the life of the process.
 */
public final class AppContext {

    public static Context context;

    public static void init(Context context) {
        AppContext.context = context.getApplicationContext();
    }

    /**
     * Called when the launcher resets core state (initSdk). The pages that are open go on running
     * after it, and the application context lives as long as the process, so it is kept.
     */
    public static void exit() {
    }

    /**
     * The application context, or null before init.
     */
    public static Context get() {
        return context;
    }

    public static Context getContext() {
        return context;
    }

    public static String getString(int resId) {
        return context.getString(resId);
    }

    public static String getString(int resId, Object... formatArgs) {
        return context.getString(resId, formatArgs);
    }

    public static int getColor(int resId) {
        return context.getColor(resId);
    }

    public static float getDimension(int resId) {
        return context.getResources().getDimension(resId);
    }

    public static int[] getIntArray(int resId) {
        return context.getResources().getIntArray(resId);
    }

    public static String[] getStringArray(int resId) {
        return context.getResources().getStringArray(resId);
    }

    /**
     * Must match the FileProvider authority declared in the manifest.
     */
    public static String getFileProvider() {
        return context.getPackageName() + ".fileprovider";
    }

    /**
     * A content Uri for the file through the app's FileProvider.
     */
    public static Uri getUriForFile(File file) {
        return FileProvider.getUriForFile(context, getFileProvider(), file);
    }

    /**
     * Like getUriForFile, but null for a missing file or a directory.
     */
    public static Uri getFileUri(File file) {
        if (file == null || !file.isFile()) {
            return null;
        }
        return getUriForFile(file);
    }

    /**
     * A file Uri that the named app is granted to read, for handing the file to a share target.
     */
    public static Uri getShareUri(File file, String packageName) {
        Uri uri = getFileUri(file);
        if (uri != null) {
            context.grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        return uri;
    }

    /**
     * The file's bytes as Base64 without line breaks, or null when it can't be read.
     */
    public static String encodeFile(File file) {
        try (InputStream in = new FileInputStream(file)) {
            byte[] data = new byte[(int) file.length()];
            int offset = 0;
            int read;
            while (offset < data.length && (read = in.read(data, offset, data.length - offset)) > 0) {
                offset += read;
            }
            return Base64.encodeToString(data, 0, offset, Base64.NO_WRAP);
        } catch (IOException e) {
            return null;
        }
    }
}
