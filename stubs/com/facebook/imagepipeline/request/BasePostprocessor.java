// Stand-in for Fresco's com.facebook.imagepipeline.request.BasePostprocessor: edits a decoded bitmap.
package com.facebook.imagepipeline.request;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.facebook.cache.common.CacheKey;

public abstract class BasePostprocessor {

    public String getName() {
        return getClass().getSimpleName();
    }

    /**
     * Results are cached under this key; null means they are not cached.
     */
    public CacheKey getPostprocessorCacheKey() {
        return null;
    }

    /**
     * Copies the source into the destination (a fresh bitmap of the same size), then edits it in
     * place with {@link #process(Bitmap)}.
     */
    public void process(Bitmap destBitmap, Bitmap sourceBitmap) {
        new Canvas(destBitmap).drawBitmap(sourceBitmap, 0, 0, null);
        process(destBitmap);
    }

    public void process(Bitmap bitmap) {
    }
}
