/*
 * Builds list-item cells from integer view types. On first use it fills a synchronized resolver
 * list through the application's registerItemCells. It then asks each resolver in turn for a cell
 * class and gets the cell through the inherited getOrCreate, keyed by class name. A single shared
 * instance is created lazily under double-checked locking and cleared by release.
 */
package app.adapter;

import cn.quavatro.core.BaseApplication;
import cn.quavatro.core.widget.adapter.cell.ItemCell;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.cache.InstanceCache;
import app.util.Resolver;

public class CellRegistry extends InstanceCache<String, ItemCell> {

    /**
     * Volatile so the double-checked locking in getInstance never hands another thread a reference
     * to a partly built registry.
     */
    public static volatile CellRegistry instance = null;

    /**
     * Null until the first resolveCell call; volatile for the same double-checked publication as
     * instance.
     */
    public volatile List<Resolver<Integer, Class<? extends ItemCell>>> resolvers;

    /**
     * Calls destroy on the current instance before dropping it, so the next getInstance builds a
     * fresh registry whose resolvers are registered again.
     */
    public static void release(){
        if(instance != null){
            instance.destroy();
        }
        instance = null;
    }

    /**
     * 单例
     *
     * @return 单例实例
     */
    public static CellRegistry getInstance() {
        if (instance == null) {
            synchronized (CellRegistry.class) {
                if (instance == null) {
                    instance = new CellRegistry();
                }
            }
        }
        return instance;
    }

    public ItemCell resolveCell(int viewType){
        if (resolvers == null){
            synchronized (this) {
                if (resolvers == null) {
                    List<Resolver<Integer, Class<? extends ItemCell>>> list = Collections.synchronizedList(new ArrayList<>());
                    BaseApplication.getInstance().registerItemCells(list);
                    // Published only after registration has filled the list, so a thread that
                    // skips the lock never iterates a half-filled list.
                    resolvers = list;
                }
            }
        }

        Class<? extends ItemCell> classType = null;
        // 依次通过已注册的解析器查找ItemCell的实现类
        for(Resolver<Integer, Class<? extends ItemCell>> resolver : resolvers){
            if (resolver == null){
                continue;
            }
            classType = resolver.get(viewType);
            if(classType != null){
                break;
            }
        }

        if(classType == null){
            return null;
        }

        return createCell(classType);
    }

    /**
     *  获取指定类型的ItemCell（以类名为键）
     *
     *  @param classType ItemCell类型
     *
     *  @return ItemCell实例
     *
     */
    public ItemCell createCell(Class<? extends ItemCell> classType) {
        // The fully qualified class name is the cache key, so every request for a given class goes
        // to the same cache entry.
        return getOrCreate(classType.getName(), classType);
    }
}
