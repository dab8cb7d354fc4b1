/*
 * Turns text, a byte range or a file's content into an MD5 digest and writes it as lowercase hex.
 * Every digest comes from a fresh MessageDigest made by one helper and is formatted by toHex, so
 * each result is 32 characters.
 */
package app.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digests as 32 lowercase hex digits, used for cache keys, file names and upload checks.
 */
public final class HashUtils {

    private HashUtils() {
    }

    public static String md5(String text) {
        // Null is hashed as the empty string, so null and "" give the same digest.
        byte[] data = (text == null ? "" : text).getBytes(StandardCharsets.UTF_8);
        return md5(data, data.length);
    }

    public static String hash(String text) {
        return md5(text);
    }

    public static String digest(String text) {
        return md5(text);
    }

    /**
     * The digest of the first length bytes of the buffer.
     */
    public static String md5(byte[] bytes, int length) {
        MessageDigest digest = newDigest();
        // Only the first length bytes count; a length past the buffer's end makes update throw.
        digest.update(bytes, 0, length);
        return toHex(digest.digest());
    }

    /**
     * The digest of the file's content; null when it can't be read.
     */
    public static String fileMd5(File file) {
        if (file == null || !file.isFile()) {
            return null;
        }
        MessageDigest digest = newDigest();
        byte[] buffer = new byte[8192];
        // The file is read in 8192-byte chunks, so it never has to fit in memory whole; a read
        // error part way answers null rather than a digest of part of the file.
        try (InputStream in = new FileInputStream(file)) {
            int read;
            while ((read = in.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
        } catch (IOException e) {
            return null;
        }
        return toHex(digest.digest());
    }

    public static String toHex(byte[] bytes) {
        StringBuilder builder = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // High nibble first, each nibble as one lowercase digit; masking with 0xf drops the
            // sign bits that the shift brings in for negative bytes. For the byte 0x3c this
            // appends '3' then 'c'.
            builder.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return builder.toString();
    }

    private static MessageDigest newDigest() {
        try {
            return MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            // MD5 is a standard algorithm on the platform, so its absence is turned into an
            // unchecked exception rather than a checked one for every caller.
            throw new IllegalStateException(e);
        }
    }
}
