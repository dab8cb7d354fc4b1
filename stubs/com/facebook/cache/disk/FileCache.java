// Stand-in for Fresco's com.facebook.cache.disk.FileCache: downloaded images kept as files, oldest dropped first.
package com.facebook.cache.disk;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Fresco's FileCache is an interface keyed by CacheKey that returns BinaryResource objects; this
 * class takes string keys and raw bytes, and trims old files by last-modified time on each insert.
 */
public class FileCache {

    private final DiskCacheConfig config;

    public FileCache(DiskCacheConfig config) {
        this.config = config;
    }

    /**
     * The cached file for the key, or null when there is none.
     */
    public synchronized File getResource(String key) {
        File file = fileFor(key);
        if (!file.exists()) {
            return null;
        }
        file.setLastModified(System.currentTimeMillis());
        return file;
    }

    public synchronized void insert(String key, byte[] data) throws IOException {
        File dir = config.getDirectory();
        dir.mkdirs();
        File temp = new File(dir, fileFor(key).getName() + ".tmp");
        try (FileOutputStream out = new FileOutputStream(temp)) {
            out.write(data);
        }
        temp.renameTo(fileFor(key));
        trim(config.getMaxCacheSize(dir.getUsableSpace()));
    }

    public synchronized void remove(String key) {
        fileFor(key).delete();
    }

    public synchronized long getSize() {
        long size = 0;
        for (File file : files()) {
            size += file.length();
        }
        return size;
    }

    public synchronized void clearAll() {
        for (File file : files()) {
            file.delete();
        }
    }

    private void trim(long maxSize) {
        File[] files = files();
        Arrays.sort(files, Comparator.comparingLong(File::lastModified));
        long size = getSize();
        for (int i = 0; i < files.length && size > maxSize; i++) {
            size -= files[i].length();
            files[i].delete();
        }
    }

    private File[] files() {
        File[] files = config.getDirectory().listFiles();
        return files == null ? new File[0] : files;
    }

    private File fileFor(String key) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(key.getBytes(StandardCharsets.UTF_8));
            StringBuilder name = new StringBuilder();
            for (byte b : digest) {
                name.append(String.format("%02x", b));
            }
            return new File(config.getDirectory(), name + ".cnt");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
