/*
 * Queries MediaStore for images, videos or both that match a QueryConfig, and groups the rows into
 * buckets keyed by name. The synchronous queryAlbum builds a selection from type, duration, size
 * and MIME type and reads every matching row, newest first. It adds each item both to one
 * aggregate bucket and to the bucket for its folder. The callback overload runs that same query on
 * an AsyncTask worker thread and passes the map to Callback.onLoad on the main thread. The map
 * keeps insertion order, so the aggregate bucket comes first, then folders in the order their
 * newest item appears.
 */
package cn.quavatro.imagepicker.model;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;

import cn.quavatro.imagepicker.R;
import cn.quavatro.imagepicker.entity.BucketItemEntity;
import cn.quavatro.imagepicker.entity.MediaItemEntity;

import java.io.Serializable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Bucket数据结果查询类，可根据条件查询符合条件的图片数据
 */
public class AlbumModel {

    /**
     * Files collection of external storage, so images and videos come from one query and the
     * MEDIA_TYPE column tells them apart.
     */
    private static final Uri CONTENT_URI = MediaStore.Files.getContentUri("external");

    /**
     * Newest first; this order also decides each bucket's cover and the order of folders in the
     * result.
     */
    private static final String SORT_ORDER = MediaStore.MediaColumns.DATE_MODIFIED + " DESC";

    /**
     * Columns read into MediaItemEntity; DATA is used only below Android Q, where it holds a file
     * path.
     */
    private static final String[] PROJECTIONS = {MediaStore.MediaColumns._ID,
            MediaStore.MediaColumns.DISPLAY_NAME,
            MediaStore.MediaColumns.BUCKET_DISPLAY_NAME,
            MediaStore.MediaColumns.MIME_TYPE,
            MediaStore.MediaColumns.DATE_MODIFIED,
            MediaStore.MediaColumns.SIZE,
            MediaStore.MediaColumns.DURATION,
            MediaStore.MediaColumns.DATA,
            MediaStore.MediaColumns.WIDTH,
            MediaStore.MediaColumns.HEIGHT
    };

    /**
     * Asynchronous form: with a null callback it returns without querying; otherwise onLoad
     * receives the result on the main thread, which may be an empty map but is never null.
     */
    public void queryAlbum(final Context ctx, final QueryConfig query, final Callback callback) {
        if (callback == null) {
            return;
        }
        new AsyncTask<Void, Void, Map<String, BucketItemEntity>>() {

            @Override
            protected Map<String, BucketItemEntity> doInBackground(Void... params) {
                return queryAlbum(ctx, query);
            }

            @Override
            protected void onPostExecute(Map<String, BucketItemEntity> bucketItems) {
                if (callback != null) {
                    callback.onLoad(bucketItems);
                }
            }
        }.execute();
    }

    /**
     * 获取拥有指定条件的Album数据集合
     *
     * @param ctx   上下文
     * @param query 查询条件
     * @return 存储在Map映射关系中的Bucket信息
     */
    public Map<String, BucketItemEntity> queryAlbum(Context ctx, QueryConfig query) {
        Map<String, BucketItemEntity> buckets = new LinkedHashMap<String, BucketItemEntity>();
        BucketItemEntity imageBucket = null;
        // A missing context or config yields an empty map, not null, so callers can iterate
        // without checks.
        if (query == null || ctx == null) {
            return buckets;
        }
        StringBuffer whereBuffer = new StringBuffer();

        // Selection example: TYPE_VIDEO with maxDuration 15000 and maxSize 0 gives MEDIA_TYPE
        // equal to the video type AND DURATION<=15000; a zero or negative limit adds no clause.
        if (QueryConfig.TYPE_IMAGE == query.getType()) {
            whereBuffer.append(MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
        } else if (QueryConfig.TYPE_VIDEO == query.getType()) {
            whereBuffer.append(MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO);
            if (query.maxDuration > 0) {
                whereBuffer.append(" AND " + MediaStore.MediaColumns.DURATION + "<=" + query.maxDuration);
            }
        } else if (query.getType() == QueryConfig.TYPE_ALL) {
            // For TYPE_ALL the duration limit sits inside the video branch, so images pass
            // whatever their duration; the text reads ((MEDIA_TYPE=image OR (MEDIA_TYPE=video AND
            // DURATION<=n))).
            whereBuffer.append(
                    "((" + MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE
                            + " OR "
                            + "(" + MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO);
            if (query.maxDuration > 0) {
                whereBuffer.append(" AND " + MediaStore.MediaColumns.DURATION + "<=" + query.maxDuration);
            }
            whereBuffer.append(")))");
        }

        // SIZE is in bytes, so a maxSize of 5242880 keeps files up to 5 MB; this limit applies to
        // every type.
        if (query.maxSize > 0) {
            whereBuffer.append(" AND " + MediaStore.MediaColumns.SIZE + "<=" + query.maxSize);
        }
        //必须已存在有效的类型限定范围
        String[] selectionArgs = new String[]{};
        // The MIME type is passed as a bound argument rather than written into the SQL; without
        // one, the argument array stays empty to match the absence of placeholders.
        if (!TextUtils.isEmpty(query.mimeType)) {
            whereBuffer.append(" AND " + MediaStore.MediaColumns.MIME_TYPE + "==?");
            selectionArgs = new String[]{query.mimeType};
        }
        ContentResolver resolver = ctx.getContentResolver();
        // One query returns all matching rows without paging, so a large library is read in full
        // on the calling thread.
        Cursor cursor = resolver.query(CONTENT_URI, PROJECTIONS, whereBuffer.toString(), selectionArgs, SORT_ORDER);
        if (cursor == null) {
            return buckets;
        }
        // Labels for the aggregate bucket come from resources: the video label for TYPE_VIDEO, and
        // the image label otherwise, including for TYPE_ALL.
        String bucketNameOfImage = ctx.getResources().getString(R.string.image_picker_bucket_image);
        String bucketNameOfVideo = ctx.getResources().getString(R.string.image_picker_bucket_video);

        // An empty cursor skips the loop, so the map stays empty and no aggregate bucket is
        // created.
        if (cursor.moveToFirst()) {
            // Column indexes are looked up once and reused for every row.
            int idIndex = cursor.getColumnIndex(MediaStore.MediaColumns._ID);
            int dataIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
            int nameIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME);
            int bucketNameIndex = cursor.getColumnIndex(MediaStore.MediaColumns.BUCKET_DISPLAY_NAME);
            int dateIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DATE_MODIFIED);
            int mimeIndex = cursor.getColumnIndex(MediaStore.MediaColumns.MIME_TYPE);
            int sizeIndex = cursor.getColumnIndex(MediaStore.MediaColumns.SIZE);
            int durationIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DURATION);
            int widthIndex = cursor.getColumnIndex(MediaStore.MediaColumns.WIDTH);
            int heightIndex = cursor.getColumnIndex(MediaStore.MediaColumns.HEIGHT);
            do {
                long id = cursor.getLong(idIndex);
                String mimeType = cursor.getString(mimeIndex);
                String name = cursor.getString(bucketNameIndex);//当前分组的名称

                String path;
                // Below Android Q the file path from DATA is used; from Q on, a content URI is
                // built from the row id, e.g. image/jpeg with id 42 becomes the images collection
                // URI with 42 appended.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    path = cursor.getString(dataIndex);
                } else {
                    path = getUriString(mimeType, id);
                }
                // Rows without a folder name still get a bucket, grouped together under an empty
                // name.
                if (name == null) {
                    name = "";
                }
                MediaItemEntity media = new MediaItemEntity(cursor.getString(nameIndex),
                        path,
                        mimeType,
                        cursor.getInt(widthIndex),
                        cursor.getInt(heightIndex),
                        cursor.getLong(sizeIndex),
                        cursor.getLong(durationIndex),
                        cursor.getLong(dateIndex)
                );
                // The aggregate bucket is created on the first row, so its cover is the newest
                // item's path and it comes first in the map.
                if (imageBucket == null) {
                    imageBucket = new BucketItemEntity(
                            query.getType() == QueryConfig.TYPE_VIDEO ? bucketNameOfVideo : bucketNameOfImage,
                            path);
                    buckets.put(imageBucket.getName(), imageBucket);
                }
                imageBucket.addMedia(media);
                // Folder buckets are keyed by display name, so folders with the same name in
                // different places merge into one; each bucket's cover is the path of the item
                // that created it, which is its newest.
                BucketItemEntity bucket = buckets.get(name);
                if (bucket == null) {
                    bucket = new BucketItemEntity(name, path);
                    buckets.put(name, bucket);
                }
                bucket.addMedia(media);
            } while (cursor.moveToNext());
        }
        // The cursor is closed only after every row has been copied into entities; nothing reads
        // it afterwards.
        cursor.close();
        return buckets;
    }

    /**
     * Picks the collection by MIME substring, so video/mp4 maps to the video collection, while
     * null or other types fall back to the generic Files collection.
     */
    private String getUriString(String mimeType, long id) {
        Uri contentUri;
        if (mimeType == null) {
            contentUri = MediaStore.Files.getContentUri("external");
        } else if (mimeType.contains("image")) {
            contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        } else if (mimeType.contains("video")) {
            contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        } else {
            contentUri = MediaStore.Files.getContentUri("external");
        }
        Uri uri = contentUri.buildUpon().appendPath(String.valueOf(id)).build();
        return uri.toString();
    }

    /**
     * 执行查询图片集合的回调接口
     */
    public interface Callback {
        /**
         * Receives the map built by queryAlbum, keyed by bucket name in insertion order.
         */
        void onLoad(Map<String, BucketItemEntity> buckets);
    }

    /**
     * 图片查询限定条件，用于查询限定范围内的图片集合
     */
    public static class QueryConfig implements Serializable {
        /**
         * Compared with TYPE_ALL, TYPE_IMAGE and TYPE_VIDEO when the selection is built.
         */
        private int type;
        private String mimeType;//图片的mime type
        private long maxSize = 0;//图片文件大小不超过该数值
        private long maxDuration = 0;//视频时长不超过该数值

        /**
         * Leaves mimeType null and both limits at 0, so only the type filters the query.
         */
        public QueryConfig(int type) {
            this.type = type;
        }

        public QueryConfig(int type, String mimeType, long maxSize, long maxDuration) {
            this.type = type;
            this.mimeType = mimeType;
            this.maxSize = maxSize;
            this.maxDuration = maxDuration;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getMimeType() {
            return mimeType;
        }

        public void setMimeType(String mimeType) {
            this.mimeType = mimeType;
        }

        public long getMaxSize() {
            return maxSize;
        }

        public void setMaxSize(long maxSize) {
            this.maxSize = maxSize;
        }

        public long getMaxDuration() {
            return maxDuration;
        }

        public void setMaxDuration(long maxDuration) {
            this.maxDuration = maxDuration;
        }

        @Retention(RetentionPolicy.SOURCE)
        public @interface Type {
        }

        /**
         * Values compared with type in queryAlbum: TYPE_ALL mixes images and videos, and the other
         * two restrict the query to one media type.
         */
        public static final int TYPE_ALL = 0;
        public static final int TYPE_IMAGE = 1;
        public static final int TYPE_VIDEO = 2;
    }

}
