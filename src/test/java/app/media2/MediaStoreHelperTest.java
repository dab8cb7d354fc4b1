/*
 * Tests MediaStoreHelper against FakeMedia, which is registered under the "media" authority
 * through Robolectric's ShadowContentResolver. FakeMedia answers Bundle queries with the cursor
 * the test prepared and records each Bundle, so the tests check both the entities the helper maps
 * and the SQL selection, sort, limit and group-by it sent. grant() gives READ_MEDIA_IMAGES;
 * without it the helper returns empty lists and never queries. The last test checks
 * SelectionBuilder's WHERE text and buildQueryArgs on their own.
 */
package app.media2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.provider.MediaStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import java.util.ArrayList;
import java.util.List;

import app.model.media.BucketEntity;
import app.model.media.Image;
import app.model.media.MediaEntity;
import app.model.media.Video;

@RunWith(RobolectricTestRunner.class)
public class MediaStoreHelperTest {

    /** Answers every query with the rows set on it and keeps the arguments it was asked with. */
    public static class FakeMedia extends ContentProvider {
        /**
         * One entry for each Bundle query, in call order, so get(0) is the first query the helper
         * made.
         */
        final List<Bundle> args = new ArrayList<>();
        /**
         * Null until a test sets it, and handed back as-is by every Bundle query.
         */
        MatrixCursor rows;

        @Override
        public Cursor query(Uri uri, String[] projection, Bundle queryArgs, CancellationSignal signal) {
            args.add(queryArgs);
            return rows;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    private FakeMedia media;

    @Before
    public void setUp() {
        media = new FakeMedia();
        ShadowContentResolver.registerProviderInternal("media", media);
    }

    private void grant() {
        // Tests that expect rows call this first; withoutPermissionNothingIsQueried leaves it out.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
    }

    @Test
    public void imagesAndVideosArePagedFromTheMediaStore() {
        grant();
        media.rows = new MatrixCursor(MediaStoreHelper.imageProjectionQ);
        // Values are positional in imageProjectionQ order. The audio row is left out of the
        // result, so three rows give two entities: an Image and then a Video.
        media.rows.addRow(new Object[]{5, 1, "a.jpg", 1, "相机", "image/jpeg", 100, 2048, 0, 640, 480});
        media.rows.addRow(new Object[]{6, 2, "a.mp3", 1, "相机", "audio/mpeg", 101, 10, 0, 0, 0});
        media.rows.addRow(new Object[]{7, 3, "b.mp4", 1, "相机", "video/mp4", 102, 4096, 3000, 1280, 720});
        String where = MediaStoreHelper.SelectionBuilder.imageSelection(null, 0);
        List<MediaEntity> list = new MediaStoreHelper().getImages(where, "_id DESC", 20, 40);

        assertEquals(2, list.size());
        Image image = (Image) list.get(0);
        assertEquals(5, image.getId());
        assertEquals("content://media/external/file/5", image.getUri());
        assertEquals(640, image.getWidth());
        assertEquals(3000, ((Video) list.get(1)).getDuration());
        Bundle args = media.args.get(0);
        assertEquals("media_type=1 AND _size>0", args.getString(ContentResolver.QUERY_ARG_SQL_SELECTION));
        assertEquals("_id DESC", args.getString(ContentResolver.QUERY_ARG_SQL_SORT_ORDER));
        // The limit and offset arguments 20 and 40 arrive as the text "20 offset 40".
        assertEquals("20 offset 40", args.getString(ContentResolver.QUERY_ARG_SQL_LIMIT));
    }

    @Test
    public void withoutPermissionNothingIsQueried() {
        assertTrue(new MediaStoreHelper().getImages(null, null, 20, 0).isEmpty());
        assertTrue(new MediaStoreHelper().getAlbumsByBucket(null).isEmpty());
        // Without the permission both calls return empty lists and FakeMedia records no query.
        assertTrue(media.args.isEmpty());
    }

    @Test
    public void rowsMergeIntoBucketsWithTheNewestAsThumb() {
        grant();
        media.rows = new MatrixCursor(MediaStoreHelper.albumProjection);
        // Rows with ids 9, 8 and 7 fall into buckets 1, 2 and 1. Bucket 1 counts 2 and takes its
        // first row, 9, as its thumb.
        media.rows.addRow(new Object[]{9, 1, "相机"});
        media.rows.addRow(new Object[]{8, 2, "截图"});
        media.rows.addRow(new Object[]{7, 1, "相机"});
        List<BucketEntity> buckets = new MediaStoreHelper().getAlbumsByBucket("media_type=1");
        assertEquals(2, buckets.size());
        assertEquals("相机", buckets.get(0).getName());
        assertEquals(2, buckets.get(0).getCount());
        assertEquals("content://media/external/file/9", buckets.get(0).getThumb());
        assertEquals(1, buckets.get(1).getCount());
        // Rows are merged in the helper, so no SQL group-by is sent.
        assertNull(media.args.get(0).getString(ContentResolver.QUERY_ARG_SQL_GROUP_BY));
    }

    @Test
    public void selectionAndQueryArgsFollowTheFilters() {
        // imageSelection appends a size cap and an exact mime match to the image type and non-zero
        // size terms.
        assertEquals("media_type=1 AND _size>0 AND _size<=1048576 AND mime_type=='image/png'",
                MediaStoreHelper.SelectionBuilder.imageSelection("image/png", 1048576));
        // Image comes before video whatever the order they were added in, and the duration cap
        // attaches only to the video term.
        assertEquals("(media_type=1 OR (media_type=3 AND duration<=60000)) AND _size>0",
                new MediaStoreHelper.SelectionBuilder()
                        .addMediaType(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO)
                        .addMediaType(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE)
                        .setMaxDuration(60000).build());
        // Removing the only media type leaves just the size term.
        assertEquals("_size>0", new MediaStoreHelper.SelectionBuilder().addMediaType(1).removeMediaType(1).build());
        MediaStoreHelper helper = new MediaStoreHelper();
        // These null arguments with limit 20 and offset 0 give no Bundle at all.
        assertNull(helper.buildQueryArgs(null, null, null, null, null, 20, 0));
        // A limit of 0 leaves out the limit key, while the group-by column is passed through.
        Bundle bundle = helper.buildQueryArgs(null, null, "_id", "bucket_id", null, 0, 10);
        assertEquals("bucket_id", bundle.getString(ContentResolver.QUERY_ARG_SQL_GROUP_BY));
        assertTrue(!bundle.containsKey(ContentResolver.QUERY_ARG_SQL_LIMIT));
    }
}
