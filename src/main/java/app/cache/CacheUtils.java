package app.cache;

import java.io.File;

/**
 * Measures and empties cache directories.
 */
public class CacheUtils {

    /**
     * Bytes taken by the files under the directory; 0 for null or a missing one.
     */
    public long getDirSize(File dir) {
        if (dir == null || !dir.exists()) {
            return 0;
        }
        if (dir.isFile()) {
            return dir.length();
        }
        long size = 0;
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getDirSize(child);
            }
        }
        return size;
    }

    /**
     * Deletes everything inside the directory, keeping the directory itself.
     */
    public void clearDir(File dir) {
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                clearDir(child);
            }
            child.delete();
        }
    }
}
