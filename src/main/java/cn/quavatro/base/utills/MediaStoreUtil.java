/*
 * Registers an image or video file with the Android media store and returns its content Uri.
 * insertImage and insertVideo check their arguments and pass the matching external collection to
 * getContentUri. They then broadcast the result so other components can refresh. getContentUri
 * first looks for a row whose DATA path matches the file and, failing that, inserts one. Before
 * Android 10 the new row records the path, while from Android 10 it records the display name and
 * the file's bytes are streamed into the entry.
 */
package cn.quavatro.base.utills;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;

public class MediaStoreUtil {

    /**
     * Returns the row already in the media store whose DATA column equals the file path, or else
     * inserts a row and copies the file's bytes into it. Returns null if the insert fails, or, from
     * Android 10, if the copy fails.
     */
    public static Uri getContentUri(Context context, File imageFile, Uri storageUri, String mimeType) {
        String imagePath = imageFile.getAbsolutePath();

        // 判断当前的图片是否已经存在媒体数据库中
        Uri contentUri = null;
        // Only the _ID column is read, with the absolute path matched against DATA, and the first
        // matching row is used if there are several.
        Cursor cursor = context.getContentResolver().query(storageUri, new String[]{MediaStore.Images.Media._ID},
                MediaStore.Images.Media.DATA + "=? ", new String[] { imagePath }, null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // The row id is appended to the collection Uri, e.g. id 42 becomes storageUri
                // followed by /42.
                int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                contentUri = Uri.withAppendedPath(storageUri,  "" + id);
            }
            cursor.close();
        }


        // 如果是未存 在媒体数据库中，开始存储
        if (contentUri == null) {
            final ContentResolver resolver = context.getContentResolver();
            final ContentValues values = new ContentValues();
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                values.put(MediaStore.MediaColumns.DATA, imagePath);
            } else {
                // From Android 10 the media store refuses DATA and keeps its own copy, written below.
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, imageFile.getName());
            }
            // A null or empty mimeType leaves MIME_TYPE out of the inserted values.
            if (!TextUtils.isEmpty(mimeType)) {
                values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
            }

            // From Android 10, if the copy below fails, the new row is removed and null is
            // returned. Before that the row points at the file itself, so it is kept.
            contentUri = resolver.insert(storageUri, values);
            // A null from insert skips the copy and is returned as it is.
            if (contentUri != null) {
                BufferedInputStream inputStream = null;
                OutputStream outStream = null;
                try {
                    inputStream = new BufferedInputStream(new FileInputStream(imageFile));
                    // A null output stream skips the copy without an error, so the row is kept
                    // even though nothing was written.
                    outStream = resolver.openOutputStream(contentUri, "rw");
                    if (outStream != null) {
                        // Copies in chunks of 1024 * 4 = 4096 bytes.
                        byte[] buffer = new byte[1024 * 4];
                        int len;
                        // Flush happens only after at least one chunk was written, so an empty
                        // file writes and flushes nothing.
                        boolean flush = false;
                        while ((len = inputStream.read(buffer)) != -1) {
                            outStream.write(buffer, 0, len);
                            flush = true;
                        }
                        if (flush) {
                            outStream.flush();
                        }
                    }
                } catch (Exception e) {
                    // Any exception from opening either stream or from the copy ends up here, and
                    // it is only printed.
                    e.printStackTrace();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        resolver.delete(contentUri, null, null);
                        contentUri = null;
                    }
                } finally {
                    // Each stream is closed in its own try, so a failure closing one still lets
                    // the other be closed.
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (outStream != null) {
                        try {
                            outStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        return contentUri;
    }

    public static Uri insertImage(Context context, File imageFile, String mimeType) {
        // A null context or file returns null before any query or broadcast.
        if (context == null || imageFile == null) {
            return null;
        }
        // mediastore中不存在，将文件加入数据库
        Uri uri = getContentUri(context, imageFile, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, mimeType);

        //兼容一些地方无法刷新
        Intent mediaIntent = new Intent("com.android.camera.NEW_PICTURE", uri);
        // The broadcast is sent even when uri is null.
        context.sendBroadcast(mediaIntent);

        return uri;
    }


    public static Uri insertVideo(Context context, File videoFile, String mimeType) {
        if (context == null || videoFile == null) {
            return null;
        }
        // mediastore中不存在，将文件加入数据库
        Uri uri = getContentUri(context, videoFile, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, mimeType);

        //兼容一些地方无法刷新
        Intent mediaIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
        // Unlike insertImage, videos use the media scanner scan action, which is also sent when
        // uri is null.
        context.sendBroadcast(mediaIntent);

        return uri;
    }
}
