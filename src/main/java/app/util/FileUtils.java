package app.util;

import android.content.Context;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Reading, writing and copying files and content Uris.
 */
public final class FileUtils {

    private FileUtils() {
    }

    public static void copy(OutputStream out, InputStream in) throws IOException {
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        out.flush();
    }

    /**
     * Writes the rest of the stream into the file, closing the stream afterwards when closeInput
     * is true (a zip stream that goes on to its next entry stays open).
     */
    public static void writeFile(File file, InputStream in, boolean closeInput) throws IOException {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            copy(out, in);
        } finally {
            if (closeInput) {
                closeInput(in);
            }
        }
    }

    public static void copyToFile(File file, InputStream in, boolean closeInput) throws IOException {
        writeFile(file, in, closeInput);
    }

    /**
     * Copies the content behind the Uri into the file; false when it can't be read or written,
     * and no partial file is left then.
     */
    public static boolean copyUri(Context context, File file, Uri uri) {
        InputStream in = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            if (in == null) {
                return false;
            }
            writeFile(file, in, true);
            return true;
        } catch (IOException | RuntimeException e) {
            closeInput(in);
            if (file.exists()) {
                file.delete();
            }
            return false;
        }
    }

    public static boolean copy(Context context, File file, Uri uri) {
        return copyUri(context, file, uri);
    }

    public static boolean copyFromUri(Context context, File file, Uri uri) {
        return copyUri(context, file, uri);
    }

    public static boolean writeUriToFile(Context context, File file, Uri uri) {
        return copyUri(context, file, uri);
    }

    /**
     * The whole stream as UTF-8 text.
     */
    public static String readText(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        copy(out, in);
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /**
     * The file as UTF-8 text; null when it can't be read.
     */
    public static String readText(File file) {
        try (InputStream in = new FileInputStream(file)) {
            return readText(in);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * The content behind the Uri as UTF-8 text; null when it can't be read.
     */
    public static String readText(Context context, Uri uri) {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return in == null ? null : readText(in);
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    public static String readUri(Context context, Uri uri) {
        return readText(context, uri);
    }

    /**
     * Writes the text as UTF-8; the file, or null when it can't be written.
     */
    public static File writeText(File file, String text) {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
            return file;
        } catch (IOException e) {
            return null;
        }
    }

    public static void closeInput(InputStream in) {
        closeQuietly(in);
    }

    public static void closeOutput(OutputStream out) {
        closeQuietly(out);
    }

    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
