/*
 * Two-level key-value cache: an optional in-memory LruCache sits in front of a persistent store
 * that subclasses supply through getObject, setObject, delObject and cleanObject. Reads check
 * memory first, then the store, and copy a store hit into memory. Writes go to the store first and
 * reach memory only if that succeeded. The Async variants run the same synchronous methods on an
 * AsyncTask and report back on the main thread through Callback.
 */
package cn.quavatro.base.core.cache;

import android.os.AsyncTask;
import android.text.TextUtils;

import androidx.collection.LruCache;

import java.io.Serializable;
import java.lang.ref.WeakReference;

public abstract class CacheEngine {
    /**
     * Null when the constructor got a size of 0 or less; every memory helper then returns early,
     * so all reads and writes go straight to the store.
     */
    LruCache<String, CacheBean> mLruCache;

    public CacheEngine() {
        this(0);
    }

    public CacheEngine(int lru_size) {
        if(lru_size > 0){
            mLruCache = new LruCache<>(lru_size);
        }

    }

    /**
     * 异步
     * @param key
     * @param callback
     * @param <T>
     */
    public  <T extends Serializable> void getAsync(String key, final Callback<T> callback){
        // Runs off the main thread through AsyncTask. The engine is held weakly, so if it is
        // collected the work is skipped; the callback is held until the task completes.
        new WeakAsyncTask<T>(CacheEngine.this,key,callback).execute("get");
    }
    /**
     * The value and expiry travel as task params 1 and 2; a null value makes the task skip the
     * write and return null, so the callback gets false with null data.
     */
    public  <T extends Serializable> void setAsync(String key, T value, long expiry, final Callback<Boolean> callback){
        new WeakAsyncTask<T>(CacheEngine.this,key,callback).execute("set",value,expiry);
    }

    public void deleteAsync(String key, final Callback<Boolean> callback){
        new WeakAsyncTask<Boolean>(CacheEngine.this,key,callback).execute("delete");
    }
    public void cleanAsync(boolean force, final Callback<Boolean> callback){
        new WeakAsyncTask<Boolean>(CacheEngine.this,"clean",callback).execute("clean",force);
    }

    //long
    public long getInteger(String key, long defValue){
        // Falls back to defValue both when nothing is cached and when the stored value is not a
        // Long, for example a String saved under the same key.
        Serializable cache = getLruObject(key,new Long(defValue));
        if(cache != null && cache instanceof Long){
            return (Long) cache;
        }
        return defValue;
    }

    //String
    public String getString(String key, String defValue){
        Serializable cache = getLruObject(key,defValue);
        if(cache != null && cache instanceof String){
            return (String) cache;
        }
        return defValue;
    }
    //boolean
    public boolean getBoolean(String key, boolean defValue){
        Serializable cache = getLruObject(key,new Boolean(defValue));
        if(cache != null && cache instanceof Boolean){
            return (Boolean) cache;
        }
        return defValue;
    }


    public <T extends Serializable> T get(String key) {
        return get(key,null);
    }

    public <T extends Serializable> T get(String key,T defaultObject) {
        return (T) getLruObject(key,defaultObject);
    }
    public <T extends Serializable> boolean set(String key, T object){
        return set(key,object,0);
    }

    public <T extends Serializable> boolean set(String key, T object, long expiry) {
        return set(key,object,expiry,true);
    }
    /**
     * An expiry below 1 means no expiry. With cache false the value goes only to the store, and
     * any older memory entry for the key stays and keeps being returned by reads until it is
     * evicted or deleted. Any exception is swallowed and reported as false.
     */
    public <T extends Serializable> boolean set(String key, T object, long expiry,boolean cache) {
        try {
            if (setObject(key, object, expiry)) {
                if(cache) {
                    setLruCache(key, object, expiry);
                }
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
    }

    public boolean delete(String key) {
        deleteLruCache(key);
        return delObject(key);
    }

    /**
     * Empties the whole memory cache before delegating force to the store, so the memory level is
     * cleared even when cleanObject returns false.
     */
    public boolean clean(boolean force) {
        deleteLruCache(null);
        return cleanObject(force);
    }

    public void cleanLruCache() {
        deleteLruCache(null);
    }

    private Serializable getLruCache(final String key) {
        if(mLruCache == null) return null;
        CacheBean cacheBean = mLruCache.get(key);

        Serializable data = null;
        // Expiry is compared in whole seconds, and an entry whose expiry equals the current second
        // is still returned. An expired entry is only skipped here, not removed.
        if(cacheBean != null && (cacheBean.getExpiry() <= 0 || cacheBean.getExpiry() >= System.currentTimeMillis()/1000)){
            data = cacheBean.getData();
        }
        return data;
    }
    private void setLruCache(final String key, Serializable object, long expiry) {
        if(mLruCache == null) return;
        if(object == null){
            mLruCache.remove(key);
            return;
        }
        // For example, an expiry of 60 at epoch second 1000 stores 1060, while 0 or a negative
        // value stores 0 for no expiry.
        mLruCache.put(key,new CacheBean(object,expiry < 1 ? 0 : (System.currentTimeMillis()/1000 + expiry)));
    }
    private void deleteLruCache(final String key) {
        if(mLruCache == null) return;
        if(TextUtils.isEmpty(key)){
            mLruCache.evictAll();
            return;
        }
        mLruCache.remove(key);
    }

    private Serializable getLruObject(final String key,Serializable defaultObject) {
        Serializable cached = getLruCache(key);
        if(cached != null) return cached;

        CacheBean cacheObject = getObject(key);
        if(cacheObject != null && cacheObject.getData() != null){
            // The bean from the store keeps its absolute expiry, so the memory copy expires at the
            // same second as the stored one.
            if (mLruCache != null) mLruCache.put(key, cacheObject);
            return cacheObject.getData();
        }
        return defaultObject;
    }

    //子类实现方法
    protected abstract CacheBean getObject(String key) ;
    protected abstract boolean setObject(String key, Serializable object, long expiry) ;
    protected abstract boolean delObject(String key);
    protected abstract boolean cleanObject(boolean force);


    /**
     * 接口，即回调函数
     */
    public interface Callback<T> {
        void onCallback(boolean status, T data);
    }

    /**
     * Runs one cache command chosen by params[0]: "set", "delete" and "clean" by name, and
     * anything else as a get.
     */
    private static class WeakAsyncTask<T> extends AsyncTask<Object, Void, Serializable>{
        private final WeakReference<CacheEngine> reference;
        private final String key;
        private final WeakReference<Callback> callbackReference;
        private final Callback callback;
        public WeakAsyncTask(CacheEngine engine, String key, Callback callback){
            this.callback = callback;
            reference = new WeakReference<>(engine);
            this.key = key;
            callbackReference = new WeakReference<>(callback);
        }

        @Override
        protected Serializable doInBackground(Object... params) {
            // A null or empty key returns null without touching the cache, and so does an engine
            // that has been collected.
            if(reference != null && key != null && key.length() >= 1)
            {
                if(params[0] != null && "set".equals(params[0]) && params[1] != null){
                    if(reference.get() != null) {
                        return reference.get().set(key, (Serializable) params[1], (long) params[2]);
                    }
                }else if(params[0] != null && "delete".equals(params[0])){
                    if(reference.get() != null) {
                        return reference.get().delete(key);
                    }
                }else if(params[0] != null && "clean".equals(params[0])){
                    if(reference.get() != null) {
                        return reference.get().clean((boolean) params[1]);
                    }
                }else{
                    if(reference.get() != null) {
                        return reference.get().get(key);
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Serializable object) {
            Callback callback = callbackReference== null ? null : callbackReference.get();
            if(callback != null) {
                // Status only means that a result came back. Set, delete and clean return a
                // Boolean even on failure, so their status is true and the Boolean data carries
                // the outcome.
                boolean status = object!=null;
                try {
                    callback.onCallback(status, object);
                }catch (Exception e){
                    // If the callback throws, it is called once more with false and null; an
                    // exception from that second call is not caught.
                    callback.onCallback(false,null);
                }
            }
        }
    }
}
