package app.storage;

import java.io.File;

/**
 * Measures how many bytes files take on disk.
 */
public class FileSize {

    /**
     * The length of a file, or the total of everything under a directory; 0 for null or a missing
     * file.
     */
    public long sizeOf(File file) {
        if (file == null || !file.exists()) {
            return 0L;
        }
        if (!file.isDirectory()) {
            return file.length();
        }
        long size = 0L;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += sizeOf(child);
            }
        }
        return size;
    }
}
