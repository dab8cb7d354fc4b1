// Stand-in for Fresco's com.facebook.imagepipeline.request.ImageRequest: what to load and how to decode it.
package com.facebook.imagepipeline.request;

import android.net.Uri;

import com.facebook.cache.common.CacheKey;
import com.facebook.imagepipeline.common.ImageDecodeOptions;
import com.facebook.imagepipeline.common.ResizeOptions;

public class ImageRequest {

    private final Uri sourceUri;
    private final ResizeOptions resizeOptions;
    private final ImageDecodeOptions imageDecodeOptions;
    private final BasePostprocessor postprocessor;

    ImageRequest(ImageRequestBuilder builder) {
        this.sourceUri = builder.sourceUri;
        this.resizeOptions = builder.resizeOptions;
        this.imageDecodeOptions = builder.imageDecodeOptions;
        this.postprocessor = builder.postprocessor;
    }

    public Uri getSourceUri() {
        return sourceUri;
    }

    public ResizeOptions getResizeOptions() {
        return resizeOptions;
    }

    public ImageDecodeOptions getImageDecodeOptions() {
        return imageDecodeOptions;
    }

    public BasePostprocessor getPostprocessor() {
        return postprocessor;
    }

    /**
     * The memory cache key of the decoded result, or null when a postprocessor gives no key (its
     * results are then not cached).
     */
    public String getCacheKey() {
        String postprocessorKey = "";
        if (postprocessor != null) {
            CacheKey key = postprocessor.getPostprocessorCacheKey();
            if (key == null) {
                return null;
            }
            postprocessorKey = postprocessor.getName() + ":" + key.getUriString();
        }
        return sourceUri + "|" + resizeOptions + "|"
                + (imageDecodeOptions == null ? null : imageDecodeOptions.bitmapConfig) + "|" + postprocessorKey;
    }
}
