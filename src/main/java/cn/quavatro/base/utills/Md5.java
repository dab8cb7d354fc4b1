package cn.quavatro.base.utills;

import java.io.File;

import app.util.HashUtils;

/**
 * MD5 digests as lowercase hex, for cache keys, file names and request signatures.
 */
public class Md5 {

    public static String md5(String text) {
        return HashUtils.md5(text);
    }

    /**
     * The digest of the file's content; null when it can't be read.
     */
    public static String getFileMD5(File file) {
        return HashUtils.fileMd5(file);
    }

    public static String bytesToHexString(byte[] bytes) {
        return HashUtils.toHex(bytes);
    }
}
