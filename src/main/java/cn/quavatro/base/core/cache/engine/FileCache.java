/*
 * CacheEngine store that keeps each entry as one file holding a Java-serialized CacheBean, in a
 * directory from StorageUtils under either the cache area or the files area. Each key maps to a
 * file named by its MD5 hash. Reads, writes and deletes of one key lock on an interned string
 * built from that key, so they are serialized per key across all FileCache instances in the
 * process. Expiry is checked when a file is read, and an expired file is deleted at that point.
 */
package cn.quavatro.base.core.cache.engine;

import android.content.Context;
import android.text.TextUtils;

import cn.quavatro.base.core.cache.CacheBean;
import cn.quavatro.base.core.cache.CacheEngine;
import cn.quavatro.base.core.log.ELog;
import cn.quavatro.base.utills.Md5;
import cn.quavatro.base.utills.StorageUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class FileCache extends CacheEngine {

    private File mCacheDir;

    /**
     * Defaults to a "common" directory under the cache area with a memory LRU of 10 entries.
     */
    public FileCache(Context context) {
        this(context,"common",10);
    }

    public FileCache(Context context, String dir, int lru_size) {
        this(context,dir,lru_size,true);
    }

    /**
     * cacheDir true selects StorageUtils.getCacheDirectory and false selects getFilesDirectory; a
     * null context throws at construction.
     */
    public FileCache(Context context, String dir, int lru_size, boolean cacheDir) {
        super(lru_size);
        if (context != null) {
            if(cacheDir){
                this.mCacheDir = StorageUtils.getCacheDirectory(context,dir);
            }else{
                this.mCacheDir = StorageUtils.getFilesDirectory(context,dir);
            }
        } else {
            throw new RuntimeException("Context 对象不能为空");
        }
    }

    protected CacheBean getObject(String key){
        if (TextUtils.isEmpty(key)) {
            return null;
        } else {
            // interned so that every access to the same key shares one lock
            String lock = ("file_cache_" + key).intern();
            synchronized(lock) {
                File file = this.getCacheFile(key);
                return this.getFileCache(file);
            }
        }
    }
    protected boolean setObject(String key, Serializable object, long expiry) {
        if (TextUtils.isEmpty(key)) {
            return false;
        } else {
            String lock = ("file_cache_" + key).intern();
            synchronized(lock) {
                File file = this.getCacheFile(key);
                if (file != null) {
                    if (!file.exists()) {
                        try {
                            file.createNewFile();
                        } catch (IOException e) {
                            return false;
                        }
                    }

                    FileOutputStream fos = null;
                    ObjectOutputStream oos = null;
                    try {
                        try {
                            fos = new FileOutputStream(file.toString());
                            oos = new ObjectOutputStream(fos);
                            // The relative expiry in seconds becomes an absolute epoch second, so
                            // 300 at second 1000 is stored as 1300, and 0 or a negative value is
                            // stored as 0. The write replaces any earlier content for the key.
                            oos.writeObject(new CacheBean(object,expiry > 0 ? (System.currentTimeMillis()/1000 + expiry) : 0));
                            return true;
                        } catch (IOException e) {
                            e.printStackTrace();
                            return false;
                        }
                    } finally {
                        try {
                            if (fos != null) {
                                fos.close();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        try {
                            if (oos != null) {
                                oos.close();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                    }
                } else {
                    return false;
                }
            }
        }
    }

    /**
     * A key with no file counts as deleted and returns true. False comes from an empty key, an
     * unusable directory or a failed File.delete.
     */
    protected boolean delObject(String key) {
        if (TextUtils.isEmpty(key)) {
            return false;
        } else {
            String lock = ("file_cache_" + key).intern();
            synchronized(lock) {
                File file = this.getCacheFile(key);
                if (file == null) {
                    return false;
                } else {
                    if (file.exists()) {
                        return file.delete();
                    }
                    return true;
                }
            }
        }
    }
    protected boolean cleanObject(boolean force) {
        if (this.mCacheDir == null) {
            return false;
        }
        // listFiles returns null if the directory is missing or unreadable, and then nothing is
        // removed and false is returned. These loops take no per-key lock.
        File[] files = this.mCacheDir.listFiles();
        if(files != null)
        {
            // Force removes every file without reading it, whether it has expired or not.
            if(force){
                for (File file : files) {
                    file.delete();
                }
            }else{
                // reading a file deletes it when it has expired
                for (File file : files) {
                    this.getFileCache(file);
                }
            }
        }
        return files != null;
    }




    /**
     * Returns null when the directory is missing and cannot be created, or when the path exists
     * but is not a directory. Hashing turns any key, including one with slashes, into a flat file
     * name inside this directory.
     */
    private File getCacheFile(String key) {
        File dir = this.mCacheDir;
        if (dir == null) {
            return null;
        } else if ((!dir.exists() || !this.mCacheDir.isDirectory()) && !this.mCacheDir.mkdirs()) {
            return null;
        } else {
            String cacheKey = Md5.md5(key);
            dir = new File(this.mCacheDir, cacheKey);
            return dir;
        }
    }

    /**
     * Returns null for a null path, a directory or a missing file. Exceptions, including a file
     * that holds something other than a CacheBean, are logged and give null without deleting the
     * file.
     */
    private CacheBean getFileCache(File file) {
        if (file != null && !file.isDirectory() && file.exists()) {
            CacheBean cacheObject = null;
            FileInputStream fis = null;
            ObjectInputStream ois = null;
            try {
                fis = new FileInputStream(file.toString());
                ois = new ObjectInputStream(fis);
                cacheObject = (CacheBean)ois.readObject();
                ELog.w("getFileCache:"+cacheObject);
                // An entry is kept here only while its expiry is strictly after the current
                // second, unlike the memory check, which still accepts the equal second. At expiry
                // 1300 and time 1300, this path deletes the file.
                if (cacheObject != null && (cacheObject.getExpiry() <= 0 || cacheObject.getExpiry() > System.currentTimeMillis()/1000)) {
                    return cacheObject;
                }
                file.delete();
                return null;
            } catch (FileNotFoundException e) {
                ELog.e("FileNotFoundException:" + e.getLocalizedMessage());
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                ELog.e("ClassNotFoundException:" + e.getLocalizedMessage());
                e.printStackTrace();
            } catch (Exception e) {
                ELog.e("Exception:" + e.getLocalizedMessage());
                e.printStackTrace();
            } finally {
                try {
                    if (fis != null) {
                        fis.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

                try {
                    if (ois != null) {
                        ois.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return cacheObject;
        } else {
            return null;
        }
    }
}
