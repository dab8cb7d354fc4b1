/*
 * CacheEngine store that forwards every operation to the CoreDatabase singleton, and the
 * no-argument constructor passes size 0, so no memory LRU is used. cleanObject ignores force and
 * returns true only when cache_clear_invalid returns a count above zero, so a clean that removes
 * nothing reports false.
 */
package cn.quavatro.base.core.cache.engine;

import cn.quavatro.base.core.cache.CacheBean;
import cn.quavatro.base.core.cache.CacheEngine;
import cn.quavatro.base.core.db.CoreDatabase;

import java.io.Serializable;

public class SqliteCache extends CacheEngine {

    public SqliteCache() {
        super();
    }

    public SqliteCache(int lru_size) {
        super(lru_size);
    }


    @Override
    protected CacheBean getObject(String key) {
        return CoreDatabase.get().cache_bean_get(key);
    }

    @Override
    protected boolean setObject(String key, Serializable object, long expiry) {
        return CoreDatabase.get().cache_set(key, object, expiry);
    }

    @Override
    protected boolean delObject(String key) {
        return CoreDatabase.get().cache_clear(key);
    }

    @Override
    protected boolean cleanObject(boolean force) {
        return CoreDatabase.get().cache_clear_invalid() > 0;
    }
}
