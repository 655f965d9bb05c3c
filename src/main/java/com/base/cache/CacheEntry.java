/*
 * Holds a cached value together with the absolute time in milliseconds after which TimedCache
 * treats it as expired.
 */
package com.base.cache;

public class CacheEntry<V> {
    private V value = null;
    private long expireTime = 0L;


    public CacheEntry(V value, long expireTime) {
        this.value = value;
        this.expireTime = expireTime;
    }


    public V getValue() {
        return this.value;
    }


    public long getExpireTime() {
        return this.expireTime;
    }
}
