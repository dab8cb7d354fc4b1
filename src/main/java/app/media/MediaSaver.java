/*
 * Every save overload ends in saveMedia, which fills in a missing name, MIME type and folder and
 * then picks a copy route by Android version. From Android 10 the file goes through insert into
 * the MediaStore collection for its type; earlier releases use copyToPublic, which writes under
 * the external storage root and asks the media scanner to index the copy. insert falls back to
 * copyToPublic whenever the MediaStore insert or its copy fails. The source is deleted only after
 * some route returns a uri.
 */
package app.media;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies finished files into the shared storage where the gallery and file apps see them. type 0
 * is a plain download, 1 an image, 2 a video; dir is a path relative to the storage root, such as
 * "Pictures/AppName". Answers the new item's uri, or null when the copy failed.
 */
public class MediaSaver {

    public Uri save(Context context, int type, File file, String dir) {
        return saveMedia(context, type, file, dir, null, null, false);
    }

    /**
     * With deleteSource the file is removed once it has been copied.
     */
    public Uri save(Context context, int type, File file, String dir, boolean deleteSource) {
        return saveMedia(context, type, file, dir, null, null, deleteSource);
    }

    public Uri saveImage(Context context, int type, File file, String dir) {
        return saveMedia(context, type, file, dir, null, null, false);
    }

    public Uri saveImage(Context context, int type, File file, String dir, boolean deleteSource) {
        return saveMedia(context, type, file, dir, null, null, deleteSource);
    }

    public Uri saveFile(Context context, int type, File file, String dir) {
        return saveMedia(context, type, file, dir, null, null, false);
    }

    /**
     * name and mimeType default to the file's name and the type its extension tells.
     */
    public Uri saveMedia(Context context, int type, File file, String dir, String name, String mimeType, boolean deleteSource) {
        // A missing file or a directory yields null before any default is worked out.
        if (context == null || file == null || !file.isFile()) {
            return null;
        }
        if (TextUtils.isEmpty(name)) {
            name = file.getName();
        }
        if (TextUtils.isEmpty(mimeType)) {
            // For "photo.PNG" the extension "PNG" is lowercased to "png" and maps to "image/png";
            // an empty or unknown extension leaves null, so the fallback by type applies.
            String ext = MimeTypeMap.getFileExtensionFromUrl(name);
            mimeType = ext == null ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase());
            if (mimeType == null) {
                mimeType = type == 1 ? "image/jpeg" : type == 2 ? "video/mp4" : "application/octet-stream";
            }
        }
        if (TextUtils.isEmpty(dir)) {
            // Type 1 goes to Pictures, type 2 to Movies and any other type to Download, matching
            // the collections insert picks.
            dir = type == 1 ? Environment.DIRECTORY_PICTURES : type == 2 ? Environment.DIRECTORY_MOVIES : Environment.DIRECTORY_DOWNLOADS;
        }
        // RELATIVE_PATH and IS_PENDING, which insert relies on, exist only from Android 10 (Q).
        Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                ? insert(context, type, file, dir, name, mimeType)
                : copyToPublic(context, file, dir, name, mimeType);
        // When every route failed the source is kept; the result of the delete is not checked.
        if (uri != null && deleteSource) {
            file.delete();
        }
        return uri;
    }

    public Uri insert(Context context, int type, File file, String dir, String name, String mimeType) {
        ContentResolver resolver = context.getContentResolver();
        // Any type other than 1 or 2 lands in the Downloads collection.
        Uri collection = type == 1 ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                : type == 2 ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                : MediaStore.Downloads.EXTERNAL_CONTENT_URI;
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, dir);
        // A pending item stays hidden from other apps until its bytes are written; the update
        // further down clears the flag.
        values.put(MediaStore.MediaColumns.IS_PENDING, 1);
        Uri uri = null;
        try {
            uri = resolver.insert(collection, values);
            if (uri == null) {
                // A null insert means no row was created, so nothing needs removing before the
                // plain copy.
                return copyToPublic(context, file, dir, name, mimeType);
            }
            try (OutputStream out = resolver.openOutputStream(uri); InputStream in = new FileInputStream(file)) {
                copy(in, out);
            }
            values.clear();
            values.put(MediaStore.MediaColumns.IS_PENDING, 0);
            resolver.update(uri, values, null, null);
            return uri;
        } catch (Exception e) {
            // The half-written row is removed so no empty entry stays visible; a failure while
            // deleting it is ignored and the plain copy still runs.
            if (uri != null) {
                try {
                    resolver.delete(uri, null, null);
                } catch (Exception ignored) {
                }
            }
            return copyToPublic(context, file, dir, name, mimeType);
        }
    }

    /**
     * Before scoped storage: a plain copy under the storage root, then a media scan.
     */
    public Uri copyToPublic(Context context, File file, String dir, String name, String mimeType) {
        File folder = new File(Environment.getExternalStorageDirectory(), dir);
        // An existing folder is used as is; a folder that can't be made gives null.
        if (!folder.exists() && !folder.mkdirs()) {
            return null;
        }
        File target = new File(folder, name);
        try (InputStream in = new FileInputStream(file); OutputStream out = new FileOutputStream(target)) {
            copy(in, out);
        } catch (Exception e) {
            // The partial target is removed so a truncated file is not left behind.
            target.delete();
            return null;
        }
        // The scan runs in the background with no callback, so the file uri is returned before
        // indexing ends.
        MediaScannerConnection.scanFile(context, new String[]{target.getAbsolutePath()}, new String[]{mimeType}, null);
        return Uri.fromFile(target);
    }

    public static void copy(InputStream in, OutputStream out) throws java.io.IOException {
        byte[] buffer = new byte[8192];
        int read;
        // Only the bytes read in each pass are written, so the last short chunk is copied exactly;
        // -1 marks the end of the stream.
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        out.flush();
    }
}
