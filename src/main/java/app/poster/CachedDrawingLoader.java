/*
 * Keeps loaded drawings in an in-memory LRU cache keyed by source.key(), so a repeated source
 * skips loading and parsing. Each result is passed through DensityUtil.copyDrawing before it is
 * returned.
 */
package app.poster;

import io.reactivex.rxjava3.annotations.NonNull;
import androidx.collection.LruCache;

import cn.quavatro.xinyu.module.bean.PosterSource;
import cn.quavatro.xinyu.module.bean.drawing.DrawingDataBean;

import app.geometry.DensityUtil;


public class CachedDrawingLoader extends DrawingSourceLoader {
    public final LruCache<String, DrawingDataBean> cache;

    @Override
    public DrawingDataBean apply(@NonNull PosterSource source) throws Exception {
        // On a hit, the stored bean keeps the processing from its first load, and only its index
        // is updated from the new source.
        DrawingDataBean data = cache.get(source.key());
        if (null != data && null != data.getData()) {
            data.setIndex(source.getIndex());
        } else {
            data = super.apply(source);
            cache.put(source.key(), data);
        }
        return null == data ? null : DensityUtil.copyDrawing(data);
    }

    public void clearCache() {
        cache.evictAll();
    }

    public CachedDrawingLoader(int size) {
        cache = new LruCache<>(size);
    }

    public CachedDrawingLoader() {
        this(20);
    }
}
