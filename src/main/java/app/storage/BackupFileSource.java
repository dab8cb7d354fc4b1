package app.storage;

import android.content.Context;

import java.io.File;

/**
 * Where the app keeps its files: a root on the app's external files storage (internal storage when
 * that is missing) with named directories below it, a cache area and a private data area. Every
 * directory getter creates the directory and returns null when it can't.
 */
public class BackupFileSource {

    public File getRoot(Context context) {
        File root = context.getExternalFilesDir(null);
        return root != null ? root : context.getFilesDir();
    }

    public File getDirectory(Context context) {
        return getRoot(context);
    }

    /**
     * The directory at root/names..., for example getDir(context, "poster", "data").
     */
    public File getDir(Context context, String... names) {
        return child(getRoot(context), names);
    }

    public File getDirectory(Context context, String... names) {
        return getDir(context, names);
    }

    public File getChild(Context context, String... names) {
        return getDir(context, names);
    }

    public File getSubDir(Context context, String... names) {
        return getDir(context, names);
    }

    public File resolveDir(Context context, String... names) {
        return getDir(context, names);
    }

    /**
     * A directory under the app's cache, which the system may clear.
     */
    public File getCacheDir(Context context, String... names) {
        File cache = context.getExternalCacheDir();
        return child(cache != null ? cache : context.getCacheDir(), names);
    }

    public File getCacheDirectory(Context context, String... names) {
        return getCacheDir(context, names);
    }

    /**
     * A directory under the app's private files, kept until the app is removed.
     */
    public File getDataDir(Context context, String... names) {
        return child(context.getFilesDir(), names);
    }

    public File getDataDirectory(Context context, String... names) {
        return getDataDir(context, names);
    }

    /**
     * The fixed output file of that name in the cache; each export to it replaces the last.
     */
    public File getOutputFile(Context context, String name) {
        File dir = getCacheDir(context, "output");
        return dir == null ? null : new File(dir, name);
    }

    public File child(File parent, String... names) {
        File dir = parent;
        for (String name : names) {
            dir = new File(dir, name);
        }
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return null;
        }
        return dir;
    }
}
