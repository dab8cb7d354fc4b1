/*
 * Picks a directory for cache or app files and creates it if it is missing. External storage is
 * preferred when it is mounted, with internal locations used otherwise. Each method returns null
 * for a null context or when the chosen directory cannot be created.
 */
package cn.quavatro.base.utills;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import java.io.File;

public class StorageUtils {

    /**
     * 获取磁盘缓存目录。
     * 如果 dirName不为空，则在获取的目录下创建此目录
     * @param context
     * @param dirName
     * @return 如果获取的目录不存在, 同时创建此目录失败, 则返回空. 其他情况都将返回不为空.
     */
    public static File getCacheDirectory(Context context, String dirName) {
        if (context == null) {
            return null;
        }
        File dir = null;
        // The external cache is tried only while external storage is mounted, and a null from it
        // falls through to the internal cache.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            dir = context.getExternalCacheDir();
        }
        if (dir == null) {
            dir = context.getCacheDir();
        }
        if (dir != null && !TextUtils.isEmpty(dirName)) {
            File nDir = new File(dir, dirName);
            boolean ok = nDir.exists();
            if (!ok) {
                ok = nDir.mkdirs();
            }
            // If the subdirectory cannot be created, the parent cache directory is returned
            // instead, e.g. a dirName of "img" that fails mkdirs yields the cache root.
            if (ok) {
                dir = nDir;
            }
        }
        if (dir != null && !dir.exists()) {
            dir = (dir.mkdirs() ? dir : null);
        }
        return dir;
    }

    /**
     * 获取应用文件存储的目录,如果内存卡特权不足优先使用内部存储位置
     * @param dirName String nullable 可以制定存储在更级子目录，不传则使用应用默认目录
     * @return 如果获取的目录不存在, 同时创建此目录失败, 则返回空. 其他情况都将返回不为空.
     */
    public static File getFilesDirectory(Context context, @Nullable String dirName) {
        if (context == null) {
            return null;
        }
        File dir;
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // 使用内部存储空间
            if (TextUtils.isEmpty(dirName)) {
                // With no dirName and no mounted external storage, the internal cache directory is
                // used rather than a files directory.
                dir = context.getCacheDir();
            } else {
                // getFileStreamPath names an entry inside the app's private files directory, and
                // the code below creates it as a directory.
                dir = context.getFileStreamPath(dirName);
            }
        } else {
            if (TextUtils.isEmpty(dirName)) {
                dir = context.getExternalCacheDir();
            } else {
                // If getExternalFilesDir returns null, the external cache is tried next and then
                // the internal cache.
                dir = context.getExternalFilesDir(dirName);
            }
            if (dir == null) {
                dir = context.getExternalCacheDir();
            }
        }

        if (dir == null) {
            dir = context.getCacheDir();
        }

        // A failed mkdirs gives null rather than a directory that does not exist.
        if (dir != null && !dir.exists()) {
            dir = (dir.mkdirs() ? dir : null);
        }
        return dir;
    }
}
