/*
 * Serializable holder that pairs a cached value with its expiry. FileCache writes it whole through
 * Java object streams, and it is the value type of the engine's in-memory LRU cache.
 */
package cn.quavatro.base.core.cache;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CacheBean implements Serializable {

    @SerializedName(value = "data")
    Serializable data;
    /**
     * Absolute expiry in epoch seconds, or 0 when the entry never expires.
     */
    @SerializedName(value = "expiry")
    long expiry;

    public CacheBean(Serializable data, long expiry) {
        this.data = data;
        this.expiry = expiry;
    }

    public Serializable getData() {
        return this.data;
    }

    public void setData(Serializable data) {
        this.data = data;
    }

    public long getExpiry() {
        return this.expiry;
    }

    public void setExpiry(long expiry) {
        this.expiry = expiry;
    }

    @Override
    public String toString() {
        return "CacheBean{data=" + this.data + ", expiry=" + this.expiry + '}';
    }
}
