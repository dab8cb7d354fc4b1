// Stand-in for Fresco's com.facebook.imagepipeline.core.ImagePipelineFactory: holds the pipeline and its disk cache.
package com.facebook.imagepipeline.core;

import com.facebook.cache.disk.FileCache;

public class ImagePipelineFactory {

    private static ImagePipelineFactory instance;

    private final FileCache mainFileCache;
    private final ImagePipeline imagePipeline;

    private ImagePipelineFactory(ImagePipelineConfig config) {
        this.mainFileCache = new FileCache(config.getMainDiskCacheConfig());
        this.imagePipeline = new ImagePipeline(config, mainFileCache);
    }

    public static synchronized ImagePipelineFactory getInstance() {
        if (instance == null) {
            throw new NullPointerException("ImagePipelineFactory was not initialized!");
        }
        return instance;
    }

    public static synchronized boolean hasBeenInitialized() {
        return instance != null;
    }

    public static synchronized void initialize(ImagePipelineConfig config) {
        if (instance != null) {
            // Re-initializing here shuts down the old pipeline's worker pool; Fresco only logs a
            // warning and replaces the instance.
            instance.imagePipeline.shutdown();
        }
        instance = new ImagePipelineFactory(config);
    }

    public FileCache getMainFileCache() {
        return mainFileCache;
    }

    public ImagePipeline getImagePipeline() {
        return imagePipeline;
    }
}
