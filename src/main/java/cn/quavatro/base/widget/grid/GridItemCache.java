/*
 * Stores recycled item views in a HashMap of lists keyed by string. It hands out the stored list
 * itself, so GridAdapter adds and removes views directly on it.
 */
package cn.quavatro.base.widget.grid;

import android.view.View;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public class GridItemCache {

    //缓存view key:viewType value：View的缓存list
    private Map<String, LinkedList<View>> mViewCache = new HashMap<>();


    /**
     * 获取缓存的views
     *
     * @param key
     * @return
     */
    public LinkedList<View> getItemViews(String key) {
        return mViewCache.get(key);
    }

    /**
     * 设置缓存的views
     *
     * @param key
     * @param views
     */
    public void setItemViews(String key, LinkedList<View> views) {
        mViewCache.put(key, views);
    }

    /**
     * 资源释放
     */
    public void clear() {
        // Each list is emptied before the map is cleared, so a caller still holding a list from
        // getItemViews sees it empty.
        for (String k : mViewCache.keySet()) {
            LinkedList<View> views = mViewCache.get(k);
            if (views != null) {
                views.clear();
            }
        }
        mViewCache.clear();
    }


    public interface GridItemCacheInterface {

        GridItemCache getGridItemCache();
    }
}
