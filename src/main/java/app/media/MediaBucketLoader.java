/*
 * Rx function that maps a media type to its list of album buckets, headed by an entry for all
 * images. It looks up the newest media item for the type and reuses the cached bucket list while
 * the id stored beside it still matches. Otherwise it queries MediaStoreHelper, sorts by id,
 * prepends the all-images entry and writes the list and the id back to the application page cache.
 */
package app.media;

import cn.quavatro.core.BaseApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.model.media.BucketEntity;
import app.model.media.MediaEntity;

import app.media2.MediaStoreHelper;
import app.storage.CacheHelper;

import io.reactivex.rxjava3.annotations.NonNull;

import io.reactivex.rxjava3.functions.Function;

public class MediaBucketLoader implements Function<String, List<BucketEntity>> {

    public final MediaStoreHelper mediaStore;
    public MediaBucketLoader() {
        mediaStore = new MediaStoreHelper();
    }

    /**
     * Orders buckets by ascending id, using the difference of the two ids cast to int.
     */
    public static int compareById(BucketEntity o1, BucketEntity o2) {
        return (int) (o1.getId() - o2.getId());
    }

    @Override
    public List<BucketEntity> apply(@NonNull String type) throws Exception {
        ArrayList<BucketEntity> buckets = new ArrayList<>();

        String tag = "buckets_" + type;
        MediaEntity latest = findLatestBucket(type);

        // When the type has no media, an empty list is returned and nothing is cached.
        if (latest == null) {
            return buckets;
        }

        // The cached bucket list is only reused while the newest media id is unchanged
        Long lastBucketId = (Long) CacheHelper.getOrDefault(BaseApplication.getInstance().getPageCache(), "base_" + tag, 0L);
        if (lastBucketId == latest.getId()) {
            // A failed read, such as a stored value of another type, is swallowed. buckets then
            // stays as it was or becomes null, and both lead to a fresh query below.
            try {
                buckets = (ArrayList<BucketEntity>) BaseApplication.getInstance().getPageCache().get(tag);
            } catch (Exception e) {}
        }

        if (buckets == null || buckets.size() < 1) {
            buckets = mediaStore.getAlbumsByBucket(type);
            Collections.sort(buckets, (o1, o2) -> compareById(o1, o2));
            // The all-images entry always sits at index 0, with id 0 and the newest item's preview
            // as its cover. It is added after sorting so the sort does not move it.
            buckets.add(0, new BucketEntity("media", 0L, "所有图片", latest.getPreviewUri(), 0));
            if (buckets.size() > 0) {
                // The list is stored under the tag, and the newest id is stored under "base_" plus
                // the tag. Together they let the next call tell whether the cached list is still
                // current.
                BaseApplication.getInstance().getPageCache().put(tag, buckets, 0L);
                BaseApplication.getInstance().getPageCache().put("base_" + tag, latest.getId(), 0L);
            }
        }

        return buckets;
    }

    /**
     * Queries images ordered by descending _id and takes the first result, so this is the newest
     * item. Returns null when the query yields nothing.
     */
    public final MediaEntity findLatestBucket(String type) {
        ArrayList<MediaEntity> medias = mediaStore.getImages(type, "_id DESC", 1, 0);
        if (medias == null || medias.size() < 1) {
            return null;
        }
        return medias.get(0);
    }

}
