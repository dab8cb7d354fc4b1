// Stand-in for Fresco's com.facebook.cache.disk.DiskCacheConfig: where and how large the disk cache is.
package com.facebook.cache.disk;

import android.content.Context;

import java.io.File;

public class DiskCacheConfig {

    private final File baseDirectoryPath;
    private final long maxCacheSize;
    private final long maxCacheSizeOnLowDiskSpace;
    private final long maxCacheSizeOnVeryLowDiskSpace;
    private final int version;

    private DiskCacheConfig(Builder builder) {
        this.baseDirectoryPath = builder.baseDirectoryPath;
        this.maxCacheSize = builder.maxCacheSize;
        this.maxCacheSizeOnLowDiskSpace = builder.maxCacheSizeOnLowDiskSpace;
        this.maxCacheSizeOnVeryLowDiskSpace = builder.maxCacheSizeOnVeryLowDiskSpace;
        this.version = builder.version;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    /**
     * The cache's own folder, kept apart per version.
     */
    public File getDirectory() {
        return new File(new File(baseDirectoryPath, "image_cache"), "v" + version);
    }

    /**
     * The size limit for the free space left on the cache's disk.
     */
    public long getMaxCacheSize(long usableSpace) {
        // Fresco's config has no such method. With the default 40, 10 and 2 MB, 5 MB free gives 2
        // MB and 20 MB free gives 10 MB.
        if (usableSpace < maxCacheSizeOnLowDiskSpace) {
            return maxCacheSizeOnVeryLowDiskSpace;
        }
        if (usableSpace < maxCacheSize) {
            return maxCacheSizeOnLowDiskSpace;
        }
        return maxCacheSize;
    }

    public static class Builder {
        private final Context context;
        private File baseDirectoryPath;
        private long maxCacheSize = 40L * 1024 * 1024;
        private long maxCacheSizeOnLowDiskSpace = 10L * 1024 * 1024;
        private long maxCacheSizeOnVeryLowDiskSpace = 2L * 1024 * 1024;
        private int version = 1;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setBaseDirectoryPath(File baseDirectoryPath) {
            this.baseDirectoryPath = baseDirectoryPath;
            return this;
        }

        public Builder setMaxCacheSize(long maxCacheSize) {
            this.maxCacheSize = maxCacheSize;
            return this;
        }

        public Builder setMaxCacheSizeOnLowDiskSpace(long maxCacheSize) {
            this.maxCacheSizeOnLowDiskSpace = maxCacheSize;
            return this;
        }

        public Builder setMaxCacheSizeOnVeryLowDiskSpace(long maxCacheSize) {
            this.maxCacheSizeOnVeryLowDiskSpace = maxCacheSize;
            return this;
        }

        public Builder setVersion(int version) {
            this.version = version;
            return this;
        }

        public DiskCacheConfig build() {
            // With no context and no base path this throws NullPointerException, where Fresco
            // fails a state check instead.
            if (baseDirectoryPath == null) {
                baseDirectoryPath = context.getApplicationContext().getCacheDir();
            }
            return new DiskCacheConfig(this);
        }
    }
}
