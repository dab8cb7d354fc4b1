// Stand-in for Fresco's com.facebook.cache.common.SimpleCacheKey: a cache key made of one string.
package com.facebook.cache.common;

public class SimpleCacheKey implements CacheKey {

    private final String key;

    /**
     * Takes a null key without a check, unlike Fresco, which rejects it here.
     */
    public SimpleCacheKey(String key) {
        this.key = key;
    }

    @Override
    public String getUriString() {
        return key;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof SimpleCacheKey && key.equals(((SimpleCacheKey) o).key);
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }

    @Override
    public String toString() {
        return key;
    }
}
