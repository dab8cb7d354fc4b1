package app.media;

import android.net.Uri;

import androidx.collection.LruCache;

import app.image.ImageRequest;

/**
 * Puts media (videos, animations) where they can be read locally, the way ImageRequest does for
 * images, in the "media" cache.
 */
public class MediaRequest extends ImageRequest {

    public MediaRequest() {
        super("media");
    }

    @Override
    public LruCache createCache() {
        return new LruCache<String, Uri>(50);
    }
}
