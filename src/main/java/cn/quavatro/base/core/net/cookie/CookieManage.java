/*
 * Keeps OkHttp cookies per host in memory and, when a CacheEngine is given, mirrors them to it
 * under the key "cookie:" plus the host so they outlive a restart. saveFromResponse merges
 * incoming cookies into that host's map, first loading the map from the cache when the host is not
 * yet in memory. Whenever something changed, it writes the whole map back to both stores.
 * loadForRequest reads the same map, with the same cache fallback, and filters it by expiry and
 * URL match. getHostCookies creates the outer map lazily under a lock.
 */
package cn.quavatro.base.core.net.cookie;

import android.text.TextUtils;

import cn.quavatro.base.core.cache.CacheEngine;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

public class CookieManage implements CookieJar {
    /**
     * The outer key is url.host() and the inner key is the cookie name, so a later cookie with the
     * same name replaces the earlier one whatever its path or domain.
     */
    private ConcurrentHashMap<String, ConcurrentHashMap<String, Cookie>> mHostCookies;
    /**
     * Stays null when built with the no-argument constructor; the cache helpers then return early,
     * and saveFromResponse starts each unseen host with an empty map.
     */
    private CacheEngine mCookieCache;

    /**
     * 默认支持使用内存存储cookie
     * 当应用重启后，将丢失cookie等关联信息
     */
    public CookieManage() {
    }

    /**
     * 设置提供应用重启后还支持使用上次cookie存储的缓存
     *
     * @param cookieCache 二级缓存驱动
     */
    public CookieManage(CacheEngine cookieCache) {
        this.mCookieCache = cookieCache;
    }

    @Override
    public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        if (url == null || TextUtils.isEmpty(url.host()) || cookies == null) {
            return;
        }
        // A host missing from memory starts from its cached copy, so cookies saved in an earlier
        // run are merged with the new ones rather than lost.
        ConcurrentHashMap<String, Cookie> cookieMap = getHostCookies().get(url.host());
        if (cookieMap == null) {
            cookieMap = getCacheCookie(url);
        }
        boolean hasChange = false;
        Cookie old;
        for (Cookie cookie : cookies) {
            if (cookie == null) {
                continue;
            }
            //当cookie值为删除值时，清理掉该cookie
            if ("deleted".equals(cookie.value())) {
                // A value of exactly "deleted" removes the stored cookie by name, and the
                // write-back happens even if no such cookie was stored.
                cookieMap.remove(cookie.name());
                hasChange = true;
            } else {
                //当值不一致时，表示有变化信息,反之则cookie没变化
                old = cookieMap.get(cookie.name());
                if (old == null || old.value() != cookie.value()) {
                    hasChange = true;
                    cookieMap.put(cookie.name(), cookie);
                }
            }
        }
        //存在cookie变更时，更新缓存
        if (hasChange) {
            // Write-through: the cache receives every cookie of the host, then the memory map is
            // stored, which also registers a map that was just rebuilt from the cache.
            cacheCookie(url, cookieMap);
            getHostCookies().put(url.host(), cookieMap);
        }
    }

    /**
     * 获取缓存中的cookie
     * 若当前应用没有生成cookie，则去二级缓存中获取cookie
     * 当应用重启后，避免丢失request相关的cookie,该处将重新查找cookie
     */
    @Override
    public List<Cookie> loadForRequest(HttpUrl url) {
        if (url == null || TextUtils.isEmpty(url.host())) {
            // An empty list is returned for a missing URL or host.
            return new ArrayList<>();
        }
        Map<String, Cookie> cookieMap = getHostCookies().get(url.host());
        if (cookieMap == null) {
            // A map loaded from the cache is not put into memory here, so each request to an
            // unseen host reads the cache again until a response saves cookies for it.
            cookieMap = getCacheCookie(url);
        }
        List<Cookie> result = new ArrayList<>();
        long now = System.currentTimeMillis();
        for (Cookie cookie : cookieMap.values()) {
            // expiresAt is compared with wall-clock milliseconds; expired cookies are skipped but
            // stay stored.
            if (cookie.expiresAt() > now && cookie.matches(url)) {
                result.add(cookie);
            }
        }
        return result;
    }

    private ConcurrentHashMap<String, Cookie> getCacheCookie(HttpUrl url) {
        ConcurrentHashMap<String, Cookie> cookieMap = new ConcurrentHashMap<>();
        if (mCookieCache == null || url == null || TextUtils.isEmpty(url.host())) {
            return cookieMap;
        }
        try {
            // The cache holds the Cookie.toString strings written by cacheCookie, which are parsed
            // again against the request URL; any exception, such as a ClassCastException on
            // another stored type, is swallowed and keeps the cookies parsed so far.
            ArrayList<String> cookieList = (ArrayList<String>) mCookieCache.get("cookie:" + url.host());
            if (cookieList != null && cookieList.size() > 0) {
                for (String v : cookieList) {
                    if (TextUtils.isEmpty(v)) {
                        continue;
                    }
                    Cookie cookie = Cookie.parse(url, v);
                    cookieMap.put(cookie.name(), cookie);
                }
            }
        } catch (Exception e) {
        }
        return cookieMap;
    }

    private void cacheCookie(HttpUrl url, Map<String, Cookie> cookieMap) {
        if (mCookieCache == null || url == null || TextUtils.isEmpty(url.host()) || cookieMap == null) {
            return;
        }
        ArrayList<String> cookieList = new ArrayList<>();
        for (Cookie cookie : cookieMap.values()) {
            if (cookie == null) {
                continue;
            }
            cookieList.add(cookie.toString());
        }
        if (mCookieCache != null) {
            mCookieCache.set("cookie:" + url.host(), cookieList);
        }
    }

    /**
     * Synchronized so that concurrent first callers all receive the same outer map.
     */
    private synchronized ConcurrentHashMap<String, ConcurrentHashMap<String, Cookie>> getHostCookies() {
        if (mHostCookies == null) {
            mHostCookies = new ConcurrentHashMap<>();
        }
        return mHostCookies;
    }
}
