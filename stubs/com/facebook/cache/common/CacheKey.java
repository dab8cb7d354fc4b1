// Stand-in for Fresco's com.facebook.cache.common.CacheKey.
package com.facebook.cache.common;

public interface CacheKey {

    String getUriString();
}
