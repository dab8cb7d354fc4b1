/*
 * Reads the device MediaStore files table to build album (bucket) lists and image/video entries,
 * picking projections, thumbnail URIs and query forms by Android API level. Every read goes
 * through query, which returns null without a context or read permission, and each caller then
 * returns an empty list or leaves the bucket unchanged. Album listing groups rows by bucket ID,
 * either in SQL or in memory, and fills thumbnails from the newest row. SelectionBuilder produces
 * WHERE strings of the kind getImages and getAlbums take as their where argument.
 */
package app.media2;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.resources.AppContext;

import app.model.media.BucketEntity;
import app.model.media.Image;
import app.model.media.MediaEntity;
import app.model.media.Video;

import cn.quavatro.core.module.permissions.PermissionRequester;

public class MediaStoreHelper {

    // Android Q以下参数
    public static final String[] albumProjectionLegacy = new String[]{
            MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.BUCKET_ID, MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME, MediaStore.MediaColumns.DATA
    };
    // Android Q及以上参数
    public static final String[] albumProjection = new String[]{
            MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.BUCKET_ID, MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME
    };
    /**
     * Below Q the DATA column is included so getImages can turn the on-disk path into a file URI.
     * The Q projection has no DATA, so paths there are content URIs built from _ID.
     */
    public static final String[] imageProjectionLegacy = new String[]{
            MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.MEDIA_TYPE, MediaStore.Files.FileColumns.DISPLAY_NAME,
            MediaStore.Files.FileColumns.BUCKET_ID, MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME, MediaStore.Files.FileColumns.MIME_TYPE,
            MediaStore.Files.FileColumns.DATE_MODIFIED, MediaStore.Files.FileColumns.SIZE, MediaStore.Files.FileColumns.DURATION,
            MediaStore.Files.FileColumns.DATA, MediaStore.Files.FileColumns.WIDTH, MediaStore.Files.FileColumns.HEIGHT
    };
    public static final String[] imageProjectionQ = new String[]{
            MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.MEDIA_TYPE, MediaStore.Files.FileColumns.DISPLAY_NAME,
            MediaStore.Files.FileColumns.BUCKET_ID, MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME, MediaStore.Files.FileColumns.MIME_TYPE,
            MediaStore.Files.FileColumns.DATE_MODIFIED, MediaStore.Files.FileColumns.SIZE, MediaStore.Files.FileColumns.DURATION,
            MediaStore.Images.Media.WIDTH, MediaStore.Images.Media.HEIGHT
    };
    /**
     * Every query in this class reads this "external" files table, and content URIs for thumbnails
     * and Q-and-later paths are built by appending a row _ID to it.
     */
    public static final Uri filesUri = MediaStore.Files.getContentUri("external");

    /**
     * The path is parsed as a URI and opened read-only. The result is true only when a descriptor
     * comes back; any exception means false. The descriptor is closed in finally so the probe does
     * not leak it.
     */
    public static boolean canOpen(String path) {
        if (TextUtils.isEmpty(path)) return false;
        boolean valid = false;
        Context context = AppContext.getContext();
        ParcelFileDescriptor fd = null;
        try {
            fd = context.getContentResolver().openFileDescriptor(Uri.parse(path), "r");
            valid = fd != null;
        } catch (Exception e) {
            // unreadable uri counts as not openable
        } finally {
            if (fd != null) try {
                fd.close();
            } catch (IOException e) {
                // ignored
            }
        }
        return valid;
    }

    /**
     * Rows are sorted by _ID DESC and grouped by BUCKET_ID, so the first row seen for a bucket is
     * its newest. How the group clause takes effect depends on the API level inside query.
     */
    public ArrayList<BucketEntity> getAlbums(String where) {
        Context context = AppContext.getContext();
        ArrayList<BucketEntity> list = new ArrayList<>();
        Cursor cursor = query(context,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? albumProjection : albumProjectionLegacy,
                where, MediaStore.Files.FileColumns._ID + " DESC",
                MediaStore.Files.FileColumns.BUCKET_ID, null,
                0, 0
        );
        // A null cursor means no context or no permission, so the caller gets an empty list.
        if (cursor == null) return list;
        if (cursor.moveToFirst()) {
            int indexId = cursor.getColumnIndex(MediaStore.Files.FileColumns._ID);
            // Is -1 on Q and later because albumProjection has no DATA column; the check before
            // reading it guards that case.
            int indexCF = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
            int indexCI = cursor.getColumnIndex(MediaStore.Files.FileColumns.BUCKET_ID);
            int indexCN = cursor.getColumnIndex(MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME);
            do {
                BucketEntity item = new BucketEntity("media", cursor.getInt(indexCI), cursor.getString(indexCN));
                // On exactly Q, query drops the group clause, so every matching row comes back.
                // Rows are merged in memory with list.indexOf, which relies on BucketEntity
                // equality. Each row adds one to its bucket's count, and the thumb comes from the
                // first, highest-ID row.
                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
                    int index = list.indexOf(item);
                    if (index >= 0) {
                        item = list.get(index);
                    } else {
                        item.setThumb(
                                filesUri.buildUpon().appendPath(String.valueOf(cursor.getInt(indexId))).toString()
                        );
                        list.add(item);
                    }
                    item.setCount(item.getCount() + 1);
                } else {
                    // Here each row is already one bucket. Q and later need a content URI, while
                    // earlier levels use the DATA path as a file URI or null when it is empty.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        item.setThumb(
                                filesUri.buildUpon().appendPath(String.valueOf(cursor.getInt(indexId))).toString()
                        );
                    } else {
                        String file = indexCF >= 0 ? cursor.getString(indexCF) : null;
                        item.setThumb(TextUtils.isEmpty(file) ? null : Uri.fromFile(new File(file)).toString());
                    }
                    // Grouped rows carry no count, so each bucket costs one extra query.
                    item.setCount(countBucket(context, where, item));
                    list.add(item);
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        // Off Q, thumbnails are replaced by setAlbumThumb, which skips zero-size files. The loop
        // stops at the first exception.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.Q) {
            try {
                for (int i = 0; i < list.size(); i++) {
                    setAlbumThumb(list.get(i));
                }
            } catch (Exception e) {
                // keep the thumbs found so far
            }
        }
        return list;
    }

    /**
     * The caller's where is wrapped in parentheses before the bucket test is ANDed on, so OR terms
     * keep their meaning. For example, "media_type=1 OR media_type=3" with bucket 42 becomes
     * "(media_type=1 OR media_type=3) AND bucket_id=42". The count is the number of returned rows.
     */
    private int countBucket(Context context, String where, BucketEntity bucket) {
        String bucketWhere = MediaStore.Files.FileColumns.BUCKET_ID + "=" + bucket.getId();
        Cursor cursor = query(context, new String[]{MediaStore.Files.FileColumns._ID},
                TextUtils.isEmpty(where) ? bucketWhere : "(" + where + ") AND " + bucketWhere,
                null, null, null, 0, 0);
        if (cursor == null) return 0;
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * Unlike getAlbums, no group clause is sent on any level. Buckets are always merged in memory,
     * counted one per row, and given a content-URI thumb from their highest _ID.
     */
    public ArrayList<BucketEntity> getAlbumsByBucket(String where) {
        Context context = AppContext.getContext();
        ArrayList<BucketEntity> list = new ArrayList<>();

        Cursor cursor = query(context, albumProjection,
                where, MediaStore.Files.FileColumns._ID + " DESC",
                null, null,
                0, 0
        );
        if (cursor == null) return list;
        if (cursor.moveToFirst()) {
            int indexId = cursor.getColumnIndex(MediaStore.Files.FileColumns._ID);
            cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
            int indexCI = cursor.getColumnIndex(MediaStore.Files.FileColumns.BUCKET_ID);
            int indexCN = cursor.getColumnIndex(MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME);
            do {
                BucketEntity item = new BucketEntity("media", cursor.getInt(indexCI), cursor.getString(indexCN));
                int index = list.indexOf(item);
                if (index >= 0) {
                    item = list.get(index);
                } else {
                    item.setThumb(
                            filesUri.buildUpon().appendPath(String.valueOf(cursor.getInt(indexId))).toString()
                    );
                    list.add(item);
                }
                item.setCount(item.getCount() + 1);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return list;
    }

    /**
     * Maps SQL pieces onto ContentResolver query-argument keys, adding only the non-null ones.
     * Null comes back when every string argument is null.
     */
    public Bundle buildQueryArgs(String selection, String[] selectionArgs, String sortOrder, String groupBy, String having, int limit, int offset) {
        if (selection == null && selectionArgs == null && sortOrder == null && groupBy == null && having == null)
            return null;
        Bundle bundle = new Bundle();
        if (selection != null) {
            bundle.putString(ContentResolver.QUERY_ARG_SQL_SELECTION, selection);
        }
        if (selectionArgs != null) {
            bundle.putStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS, selectionArgs);
        }
        if (sortOrder != null) {
            bundle.putString(ContentResolver.QUERY_ARG_SQL_SORT_ORDER, sortOrder);
        }
        if (groupBy != null) {
            bundle.putString(ContentResolver.QUERY_ARG_SQL_GROUP_BY, groupBy);
        }
        if (having != null) {
            bundle.putString(ContentResolver.QUERY_ARG_SQL_HAVING, having);
        }
        // The provider appends this value after LIMIT, so limit 20 and offset 40 give "LIMIT 20
        // offset 40". The offset is applied only when limit is positive.
        if (limit > 0) {
            bundle.putString(ContentResolver.QUERY_ARG_SQL_LIMIT, limit + " offset " + offset);
        }
        return bundle;
    }

    /**
     * Sets the bucket thumbnail to its newest file with a nonzero size, fetched with limit 1. When
     * no row matches, or the DATA path is empty below Q, the existing thumb is left as it was.
     */
    public final void setAlbumThumb(BucketEntity bucket) {
        if (bucket == null) return;
        final Context context = AppContext.getContext();
        final String[] projection = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? new String[]{
                MediaStore.Files.FileColumns._ID
        } : new String[]{
                MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.DATA
        };
        final String where = MediaStore.Files.FileColumns.BUCKET_ID + "=" + bucket.getId() + " AND "
                + MediaStore.Files.FileColumns.SIZE + ">0";
        final String sortOrder = MediaStore.Files.FileColumns._ID + " DESC";
        Cursor cursor = query(context, projection, where, sortOrder, null, null, 1, 0);
        if (cursor == null) return;
        if (cursor.moveToFirst()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                int indexId = cursor.getColumnIndex(MediaStore.Files.FileColumns._ID);
                bucket.setThumb(
                        filesUri.buildUpon().appendPath(String.valueOf(cursor.getInt(indexId))).toString()
                );
            } else {
                String file = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA));
                if (!TextUtils.isEmpty(file)) {
                    bucket.setThumb(Uri.fromFile(new File(file)).toString());
                }
            }
        }
        cursor.close();
    }

    /**
     * Converts each row into an Image or Video by MEDIA_TYPE. Rows of any other type leave item
     * null and are skipped, so the list can be shorter than the cursor. limit and offset pass
     * straight to query.
     */
    public ArrayList<MediaEntity> getImages(String where, String sortOrder, int limit, int offset) {
        Context context = AppContext.getContext();

        ArrayList<MediaEntity> list = new ArrayList<>();
        Cursor cursor = query(context,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? imageProjectionQ : imageProjectionLegacy,
                where, sortOrder, null, null, limit, offset
        );
        if (cursor == null) return list;
        if (cursor.moveToFirst()) {
            int indexId = cursor.getColumnIndex(MediaStore.Files.FileColumns._ID);
            int indexN = cursor.getColumnIndex(MediaStore.Files.FileColumns.DISPLAY_NAME);
            int indexAT = cursor.getColumnIndex(MediaStore.Files.FileColumns.DATE_MODIFIED);
            int indexMT = cursor.getColumnIndex(MediaStore.Files.FileColumns.MEDIA_TYPE);
            int indexMIME = cursor.getColumnIndex(MediaStore.Files.FileColumns.MIME_TYPE);
            int indexSIZE = cursor.getColumnIndex(MediaStore.Files.FileColumns.SIZE);
            int indexDURATION = cursor.getColumnIndex(MediaStore.Files.FileColumns.DURATION);
            int indexWIDTH = cursor.getColumnIndex(MediaStore.Files.FileColumns.WIDTH);
            int indexHEIGHT = cursor.getColumnIndex(MediaStore.Files.FileColumns.HEIGHT);
            int indexDATA = cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA);
            do {
                long id = cursor.getLong(indexId);
                int type = cursor.getInt(indexMT);
                String mime = cursor.getString(indexMIME);
                MediaEntity item = null;
                String path = null;
                // Q and later expose no usable file path, so the item path is a content URI built
                // from the row _ID. Earlier levels turn DATA into a file URI, or null when it is
                // empty.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    path = filesUri.buildUpon().appendPath(String.valueOf(id)).build().toString();
                } else {
                    String file = indexDATA >= 0 ? cursor.getString(indexDATA) : null;
                    path = TextUtils.isEmpty(file) ? null : Uri.fromFile(new File(file)).toString();
                }
                if (type == MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE) {
                    item = new Image(
                            id,
                            cursor.getString(indexN),
                            path,
                            mime,
                            cursor.getLong(indexSIZE),
                            cursor.getLong(indexAT),
                            cursor.getInt(indexWIDTH),
                            cursor.getInt(indexHEIGHT)
                    );
                } else if (type == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {
                    item = new Video(
                            id,
                            cursor.getString(indexN),
                            path,
                            mime,
                            cursor.getLong(indexSIZE),
                            cursor.getLong(indexAT),
                            cursor.getInt(indexWIDTH),
                            cursor.getInt(indexHEIGHT),
                            cursor.getLong(indexDURATION)
                    );
                }
                if (item != null) {
                    list.add(item);
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        return list;
    }

    /**
     * Returns a cursor the caller must close. TIRAMISU and later check READ_MEDIA_IMAGES, and
     * earlier levels check READ_EXTERNAL_STORAGE. A missing grant gives null rather than an
     * exception.
     */
    public Cursor query(Context context, String[] projection, String selection, String sort, String group, String having, int limit, int offset) {
        if (context == null) return null;
        if (!(
                PermissionRequester.isGranted(
                        context, Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ?
                                Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE
                )
        )) return null;

        // From R the arguments travel in a Bundle. A null bundle from buildQueryArgs means an
        // unfiltered, unsorted query.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Bundle bundle = buildQueryArgs(selection, null, sort, group, having, limit, offset);
            return context.getContentResolver().query(
                    filesUri, projection,
                    bundle, null
            );
        } else {
            // Before R there are no query args, so GROUP BY / HAVING are smuggled into the selection clause
            if ((group != null && Build.VERSION.SDK_INT != Build.VERSION_CODES.Q)) {
                // An empty selection is replaced by "0=0" so the injected group-by text still has
                // a condition before it.
                selection = TextUtils.isEmpty(selection) ? "0=0" : selection;
                // The text closes and reopens parentheses, relying on the provider wrapping the
                // selection in them. For example, "media_type=1" grouped by "bucket_id" becomes
                // WHERE (media_type=1) group by (bucket_id). On exactly Q this branch is skipped,
                // which is why getAlbums merges rows itself.
                selection = TextUtils.isEmpty(having) ? selection + ") group by (" + group
                        : selection + ") group by " + group + " having (" + having;
            }
            // Before R the limit rides on the sort order. For example, "_id DESC" with limit 1 and
            // offset 0 becomes "_id DESC limit 1 offset 0".
            return context.getContentResolver().query(
                    filesUri, projection, selection, null,
                    limit > 0 ? sort + " limit " + limit + " offset " + offset : sort
            );
        }

    }

    /**
     * Fields are public and can be set directly or through the chained setters. A zero maxSize or
     * maxDuration means no upper bound.
     */
    public static class SelectionBuilder {
        public List<Integer> mediaTypes;
        public String mimeType;
        public long maxSize = 0;
        public long maxDuration = 0;

        public SelectionBuilder() {
        }

        public SelectionBuilder addMediaType(int type) {
            if (mediaTypes == null) mediaTypes = new ArrayList<>();
            mediaTypes.add(type);
            return this;
        }

        /**
         * The media_type literals 1 and 3 match MEDIA_TYPE_IMAGE and MEDIA_TYPE_VIDEO. With both
         * types, maxDuration 15000 and nothing else set, the result is "(media_type=1 OR
         * (media_type=3 AND duration<=15000)) AND _size>0". The duration limit applies to videos
         * only. Types other than these two add no clause.
         */
        public String build() {
            StringBuffer where = new StringBuffer();

            if (mediaTypes != null && mediaTypes.size() > 0) {
                boolean hasVideo = mediaTypes.indexOf(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) >= 0;
                boolean hasImage = mediaTypes.indexOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE) >= 0;
                if (hasVideo && hasImage) {
                    where.append("(media_type=1 OR (media_type=3");
                    if (maxDuration > 0) {
                        where.append(" AND duration<=" + maxDuration);
                    }
                    where.append("))");
                } else if (hasImage) {
                    where.append("media_type=1");
                } else if (hasVideo) {
                    where.append("media_type=3");
                    if (maxDuration > 0) {
                        where.append(" AND duration<=" + maxDuration);
                    }
                }
            }

            // The _size>0 term is always added, so zero-byte entries never match. After it, where
            // is never empty, so the later length checks always add " AND ".
            if (where.length() > 0) {
                where.append(" AND ");
            }
            where.append(MediaStore.Files.FileColumns.SIZE + ">0");

            if (maxSize > 0) {
                if (where.length() > 0) {
                    where.append(" AND ");
                }
                where.append(MediaStore.Files.FileColumns.SIZE + "<=" + maxSize);
            }

            if (!TextUtils.isEmpty(mimeType)) {
                if (where.length() > 0) {
                    where.append(" AND ");
                }
                where.append(MediaStore.Files.FileColumns.MIME_TYPE + "=='" + mimeType + "'");
            }

            return where.toString();
        }

        /**
         * Takes Integer so List.remove(Object) removes by value. An int argument would select
         * remove(int) and delete by index.
         */
        public SelectionBuilder removeMediaType(Integer type) {
            if (mediaTypes != null) mediaTypes.remove(type);
            return this;
        }

        public SelectionBuilder setMaxDuration(long duration) {
            maxDuration = duration;
            return this;
        }

        public SelectionBuilder setMaxSize(long size) {
            maxSize = size;
            return this;
        }

        public SelectionBuilder setMimeType(String mime) {
            mimeType = mime;
            return this;
        }

        /**
         * For example, ("image/jpeg", 0) gives "media_type=1 AND _size>0 AND
         * mime_type=='image/jpeg'". A null or empty type adds no MIME clause.
         */
        public static String imageSelection(String type, long size) {
            SelectionBuilder builder = new SelectionBuilder()
                    .addMediaType(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE)
                    .setMimeType(type)
                    .setMaxSize(size);
            return builder.build();
        }

        /**
         * Same as imageSelection but for videos. A positive duration adds "duration<=" plus that
         * value right after media_type=3.
         */
        public static String videoSelection(String type, long size, long duration) {
            SelectionBuilder builder = new SelectionBuilder()
                    .addMediaType(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO)
                    .setMimeType(type)
                    .setMaxSize(size)
                    .setMaxDuration(duration);
            return builder.build();
        }

    }
}
