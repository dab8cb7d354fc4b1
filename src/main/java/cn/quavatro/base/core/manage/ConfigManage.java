package cn.quavatro.base.core.manage;

import cn.quavatro.base.ContextHolder;
import cn.quavatro.base.core.cache.CacheEngine;
import cn.quavatro.base.core.cache.engine.FileCache;

import java.io.Serializable;

/**
 * Process-wide config store. Every entry is kept in the cache under group + "_" + key, so group
 * "app" and key "theme" become "app_theme". Groups ("a_b", "c") and ("a", "b_c") both give "a_b_c"
 * and share one entry.
 */
public class ConfigManage {

    private static ConfigManage mInstance;

    /**
     * Created lazily on first use. After exit(), the next call builds a new instance with a new
     * FileCache.
     */
    public static ConfigManage get() {
        if(mInstance==null) {
            mInstance = new ConfigManage(null);
        }
        return mInstance;
    }

    public static void exit() {
        if(mInstance==null){
            return;
        }
        // Clears the engine's LRU cache before the references are dropped.
        mInstance.mCache.cleanLruCache();
        mInstance.mCache = null;
        mInstance = null;
    }

    private CacheEngine mCache;

    private ConfigManage(CacheEngine cache){
        mCache = cache;
        // get() always passes null, so the instance always falls back to a FileCache named
        // "config".
        if(mCache==null) {
            mCache = new FileCache(ContextHolder.getContext(),"config", 36, false);
        }
    }

    /**
     *
     * @param group 配置分组
     * @param key 配置key
     * @param def 默认值
     * @return 返回long
     */
    public long getInteger(String group,String key,long def){
        return mCache.getInteger(group+"_"+key,def);
    }

    /**
     *
     * @param group 配置分组
     * @param key 配置key
     * @param def 默认值
     * @return 返回string值
     */
    public String getString(String group,String key,String def){
        return mCache.getString(group+"_"+key,def);
    }

    /**
     * 获取Boolean的值
     * @param group 配置分组
     * @param key 配置名称
     * @param def 默认值，当没有找到值时候
     * @return 得到配置的值
     */
    public boolean getBoolean(String group,String key,boolean def){
        return mCache.getBoolean(group+"_"+key,def);
    }

    /**
     * 获取缓存中存储的内容
     * @param group 配置分组
     * @param key 配置key
     * @param data 如果没有找到，要返回的值或者对象
     * @return 找到的对象或者给定的默认对象
     */
    public <T extends Serializable> T get(String group, String key, T data){
        return mCache.get(group+"_"+key,data);
    }

    /**
     * 删除保存的缓存
     * @param group 配置分组
     * @param key 配置key
     * @return 是否删除成功
     */
    public boolean delete(String group,String key){
        return mCache.delete(group+"_"+key);
    }

    /**
     * 设置一个配置
     * @param group 配置分组
     * @param key 配置key
     * @param data 配置内容
     * @return 是否设置成功
     */
    public boolean put(String group,String key,Serializable data){
        return mCache.set(group+"_"+key,data);
    }

    /**
     * 设置一个配置
     * @param group 配置分组
     * @param key 配置key
     * @param data 配置内容
     * @param time 配置的缓存超时时间
     * @return 是否设置成功
     */
    public boolean put(String group,String key,Serializable data,long time){
        return mCache.set(group+"_"+key,data,time);
    }


    public void putAsync(String group,String key, Serializable data, long time,
                    CacheEngine.Callback<Boolean> callback) {
        mCache.setAsync(group+"_"+key,data,time,callback);
    }
}
