/*
 * A process-wide registry that creates one ResourceLoader per loader class on first use and starts
 * load tasks through it. exit destroys every loader's cache and drops the instance, so the next
 * get starts fresh.
 */
package cn.quavatro.drawing.board.resource;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 资源管理类
 * 主要用于资源下载
 * 提供资源的多内存缓存和磁盘缓存
 */

public class ResourceManager {

    private static ResourceManager mInstance;
    public static ResourceManager get(){
        if(mInstance == null){
            mInstance=new ResourceManager();
        }
        return mInstance;
    }
    public static void exit(){
        if(mInstance != null){
            mInstance.destory();
            mInstance=null;
        }
    }
    private ResourceManager(){}

    private Map<String,ResourceLoader> mResourceLoaders;

    public <T extends ResourceLoader> ResourceLoader.LoaderTask loadResource(Class<T> cls, String key,ResourceLoader.ResourceView view){
        return loadResource(cls,null,key,view);
    }

    /**
     * Returns null when the loader class cannot be instantiated; otherwise returns an unstarted
     * task that the caller must execute.
     */
    public <T extends ResourceLoader> ResourceLoader.LoaderTask loadResource(Class<T> cls, String url, String key, ResourceLoader.ResourceView view){
        T loader= getLoader(cls);
        if(loader == null){
            return null;
        }
        return loader.load(url,key,view);
    }

    @SuppressWarnings("all")
    public <T extends ResourceLoader> T getLoader(Class<T> cls){
        // Loaders are keyed by simple class name, so two classes sharing that name would share one
        // entry.
        T loader=(T) getResourceLoaders().get(cls.getSimpleName());
        if(loader != null){
            return loader;
        }
        try {
            // Reflection requires each loader class to have an accessible no-argument constructor;
            // failures are logged and return null.
            loader=cls.newInstance();
            getResourceLoaders().put(cls.getSimpleName(),loader);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            return null;
        } catch (InstantiationException e) {
            e.printStackTrace();
            return null;
        }
        return loader;
    }

    public Map<String, ResourceLoader> getResourceLoaders() {
        if(mResourceLoaders == null){
            mResourceLoaders = new ConcurrentHashMap<>();
        }
        return mResourceLoaders;
    }

    /**
     * Clears each loader's memory cache and directory before forgetting the loaders.
     */
    private void destory(){
        if(mResourceLoaders != null){
            for (ResourceLoader loader : mResourceLoaders.values()){
                if(loader != null){
                    loader.destory();
                }
            }
            mResourceLoaders.clear();
            mResourceLoaders=null;
        }
    }
}
