// Stand-in for Fresco's com.facebook.imagepipeline.core.ImagePipeline: fetches, decodes, postprocesses and caches images.
package com.facebook.imagepipeline.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import com.facebook.cache.disk.FileCache;
import com.facebook.common.util.UriUtil;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.BasePostprocessor;
import com.facebook.imagepipeline.request.ImageRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Request;
import okhttp3.Response;

public class ImagePipeline {

    /**
     * Receives the result of a fetch on the main thread.
     */
    public interface Callback {
        void onSuccess(Bitmap bitmap);

        void onFailure(Throwable throwable);
    }

    /**
     * One submitted fetch; a cancelled one delivers nothing.
     */
    public class Fetch implements Runnable {
        private final ImageRequest request;
        private final Callback callback;
        private volatile boolean cancelled;

        Fetch(ImageRequest request, Callback callback) {
            this.request = request;
            this.callback = callback;
        }

        public void cancel() {
            cancelled = true;
            synchronized (ImagePipeline.this) {
                pausedFetches.remove(this);
            }
        }

        @Override
        public void run() {
            if (cancelled) {
                return;
            }
            try {
                Bitmap bitmap = load(request);
                mainHandler.post(() -> {
                    if (!cancelled) {
                        callback.onSuccess(bitmap);
                    }
                });
            } catch (Throwable throwable) {
                mainHandler.post(() -> {
                    if (!cancelled) {
                        callback.onFailure(throwable);
                    }
                });
            }
        }
    }

    private final ImagePipelineConfig config;
    private final FileCache mainFileCache;
    private final LruCache<String, Bitmap> memoryCache;
    private final ExecutorService executor = Executors.newFixedThreadPool(4);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Fetch> pausedFetches = new ArrayList<>();
    private boolean paused;

    ImagePipeline(ImagePipelineConfig config, FileCache mainFileCache) {
        this.config = config;
        this.mainFileCache = mainFileCache;
        this.memoryCache = new LruCache<String, Bitmap>((int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE)) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount();
            }
        };
    }

    /**
     * Delivers a memory-cached image at once; otherwise loads it on a worker thread, or holds the
     * fetch while the pipeline is paused.
     */
    public Fetch fetchDecodedImage(ImageRequest request, Callback callback) {
        // Fresco's fetchDecodedImage takes a caller context and returns a DataSource that callers
        // subscribe to and close; this stub instead takes a callback and returns a Fetch to
        // cancel. A memory-cache hit here calls the callback at once, on the calling thread.
        Fetch fetch = new Fetch(request, callback);
        String key = request.getCacheKey();
        Bitmap cached = key == null ? null : memoryCache.get(key);
        if (cached != null) {
            callback.onSuccess(cached);
            return fetch;
        }
        synchronized (this) {
            if (paused) {
                pausedFetches.add(fetch);
                return fetch;
            }
        }
        // Each fetch loads on its own, even when an identical one is already running; Fresco
        // shares one load among identical requests in flight.
        executor.execute(fetch);
        return fetch;
    }

    public synchronized void pause() {
        paused = true;
    }

    public synchronized void resume() {
        paused = false;
        for (Fetch fetch : pausedFetches) {
            executor.execute(fetch);
        }
        pausedFetches.clear();
    }

    public synchronized boolean isPaused() {
        return paused;
    }

    public void clearMemoryCaches() {
        memoryCache.evictAll();
    }

    public void clearDiskCaches() {
        mainFileCache.clearAll();
    }

    public void clearCaches() {
        clearMemoryCaches();
        clearDiskCaches();
    }

    /**
     * Drops every decoded version of the uri from memory and its download from disk.
     */
    public void evictFromCache(Uri uri) {
        String prefix = uri + "|";
        for (String key : memoryCache.snapshot().keySet()) {
            if (key.startsWith(prefix)) {
                memoryCache.remove(key);
            }
        }
        mainFileCache.remove(uri.toString());
    }

    void shutdown() {
        executor.shutdown();
    }

    private Bitmap load(ImageRequest request) throws IOException {
        Uri uri = request.getSourceUri();
        Bitmap.Config bitmapConfig = request.getImageDecodeOptions() != null && request.getImageDecodeOptions().bitmapConfig != null
                ? request.getImageDecodeOptions().bitmapConfig : config.getBitmapsConfig();
        Bitmap bitmap;
        if (UriUtil.LOCAL_RESOURCE_SCHEME.equals(uri.getScheme())) {
            bitmap = decodeResource(Integer.parseInt(uri.getLastPathSegment()), request.getResizeOptions());
        } else {
            bitmap = decode(readBytes(uri), request.getResizeOptions(), bitmapConfig);
        }
        if (bitmap == null) {
            throw new IOException("Cannot decode image " + uri);
        }
        BasePostprocessor postprocessor = request.getPostprocessor();
        if (postprocessor != null) {
            Bitmap dest = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
                    bitmap.getConfig() != null ? bitmap.getConfig() : Bitmap.Config.ARGB_8888);
            postprocessor.process(dest, bitmap);
            bitmap = dest;
        }
        String key = request.getCacheKey();
        if (key != null) {
            memoryCache.put(key, bitmap);
        }
        return bitmap;
    }

    private byte[] readBytes(Uri uri) throws IOException {
        String scheme = uri.getScheme();
        if ("http".equals(scheme) || "https".equals(scheme)) {
            String key = uri.toString();
            File cached = mainFileCache.getResource(key);
            if (cached != null) {
                return Files.readAllBytes(cached.toPath());
            }
            try (Response response = config.getOkHttpClient().newCall(new Request.Builder().url(key).build()).execute()) {
                if (!response.isSuccessful() || response.body() == null) {
                    throw new IOException("Image download failed: " + response.code() + " " + key);
                }
                byte[] data = response.body().bytes();
                mainFileCache.insert(key, data);
                return data;
            }
        }
        Context context = config.getContext();
        InputStream in;
        // Fresco decodes data: uris itself, but here they fall through to the content resolver
        // like any other unknown scheme.
        if (scheme == null || "file".equals(scheme)) {
            in = new FileInputStream(uri.getPath());
        } else if ("asset".equals(scheme)) {
            in = context.getAssets().open(uri.getPath().substring(1));
        } else {
            in = context.getContentResolver().openInputStream(uri);
            if (in == null) {
                throw new IOException("Cannot open " + uri);
            }
        }
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[16 * 1024];
            int read;
            while ((read = input.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return out.toByteArray();
        }
    }

    private Bitmap decode(byte[] data, ResizeOptions resize, Bitmap.Config bitmapConfig) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        int sampleSize = 1;
        if (resize != null && resize.width > 0 && resize.height > 0
                && (config.isDownsampleEnabled() || "image/jpeg".equals(options.outMimeType))) {
            while (options.outWidth / (sampleSize * 2) >= resize.width && options.outHeight / (sampleSize * 2) >= resize.height) {
                sampleSize *= 2;
            }
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        options.inPreferredConfig = bitmapConfig;
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    /**
     * Bitmap resources are used as they are; other drawables (shapes, vectors) are drawn at their
     * own size, or at the resize size when they have none.
     */
    private Bitmap decodeResource(int resId, ResizeOptions resize) {
        Drawable drawable = config.getContext().getResources().getDrawable(resId, null);
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int width = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : resize != null ? resize.width : 1;
        int height = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : resize != null ? resize.height : 1;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(new Canvas(bitmap));
        return bitmap;
    }
}
