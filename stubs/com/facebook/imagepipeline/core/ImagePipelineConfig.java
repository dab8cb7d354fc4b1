// Stand-in for Fresco's com.facebook.imagepipeline.core.ImagePipelineConfig.
package com.facebook.imagepipeline.core;

import android.content.Context;
import android.graphics.Bitmap;

import com.facebook.cache.disk.DiskCacheConfig;

import okhttp3.OkHttpClient;

public class ImagePipelineConfig {

    private final Context context;
    private final boolean downsampleEnabled;
    private final DiskCacheConfig mainDiskCacheConfig;
    private final Bitmap.Config bitmapsConfig;
    private final OkHttpClient okHttpClient;

    private ImagePipelineConfig(Builder builder) {
        this.context = builder.context;
        this.downsampleEnabled = builder.downsampleEnabled;
        this.mainDiskCacheConfig = builder.mainDiskCacheConfig != null
                ? builder.mainDiskCacheConfig : DiskCacheConfig.newBuilder(builder.context).build();
        this.bitmapsConfig = builder.bitmapsConfig;
        this.okHttpClient = builder.okHttpClient != null ? builder.okHttpClient : new OkHttpClient();
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public Context getContext() {
        return context;
    }

    /**
     * When off, resize options shrink only JPEG images.
     */
    public boolean isDownsampleEnabled() {
        return downsampleEnabled;
    }

    public DiskCacheConfig getMainDiskCacheConfig() {
        return mainDiskCacheConfig;
    }

    public Bitmap.Config getBitmapsConfig() {
        return bitmapsConfig;
    }

    public OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }

    public static class Builder {
        private final Context context;
        private boolean downsampleEnabled;
        private DiskCacheConfig mainDiskCacheConfig;
        private Bitmap.Config bitmapsConfig = Bitmap.Config.ARGB_8888;
        private OkHttpClient okHttpClient;

        private Builder(Context context) {
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }

        public Builder setDownsampleEnabled(boolean downsampleEnabled) {
            this.downsampleEnabled = downsampleEnabled;
            return this;
        }

        public Builder setMainDiskCacheConfig(DiskCacheConfig mainDiskCacheConfig) {
            this.mainDiskCacheConfig = mainDiskCacheConfig;
            return this;
        }

        public Builder setBitmapsConfig(Bitmap.Config bitmapsConfig) {
            this.bitmapsConfig = bitmapsConfig;
            return this;
        }

        /**
         * The client that downloads http(s) images.
         */
        public Builder setOkHttpClient(OkHttpClient okHttpClient) {
            // Fresco's own ImagePipelineConfig.Builder has no such setter; OkHttp is plugged into
            // Fresco through a network fetcher instead.
            this.okHttpClient = okHttpClient;
            return this;
        }

        public ImagePipelineConfig build() {
            return new ImagePipelineConfig(this);
        }
    }
}
