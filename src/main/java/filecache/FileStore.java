package filecache;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import app.resources.AppContext;
import app.util.HashUtils;

/**
 * Serializable values kept as files in one directory, one file a key, each with its expiry time.
 * Without a directory the store uses "page_cache" in the app's cache directory.
 */
public class FileStore {

    public final File directory;

    public FileStore(File directory) {
        this.directory = directory != null ? directory : new File(AppContext.getContext().getCacheDir(), "page_cache");
    }

    /**
     * Bytes taken by every file under the directory.
     */
    public long size() {
        return sizeOf(directory);
    }

    private static long sizeOf(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += sizeOf(child);
            }
        }
        return size;
    }

    public File fileOf(String key) {
        return new File(directory, HashUtils.md5(key));
    }

    /**
     * Keeps the value until expireAt (milliseconds since the epoch; 0 keeps it for good).
     */
    public boolean write(String key, Serializable value, long expireAt) {
        if (!directory.exists() && !directory.mkdirs()) {
            return false;
        }
        File file = fileOf(key);
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeLong(expireAt);
            out.writeObject(value);
            return true;
        } catch (IOException e) {
            file.delete();
            return false;
        }
    }

    /**
     * The value kept for the key; null when there is none, it expired or can't be read.
     */
    @SuppressWarnings("unchecked")
    public <T extends Serializable> T read(String key) {
        File file = fileOf(key);
        if (!file.isFile()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            long expireAt = in.readLong();
            if (expireAt > 0 && expireAt < System.currentTimeMillis()) {
                file.delete();
                return null;
            }
            return (T) in.readObject();
        } catch (IOException | ClassNotFoundException | ClassCastException e) {
            file.delete();
            return null;
        }
    }

    public boolean delete(String key) {
        return fileOf(key).delete();
    }

    public void clear() {
        File[] files = directory.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }
}
