/*
 * Holds a cached value and its absolute expiry time in milliseconds. The value can be replaced
 * while the expiry stays fixed.
 */
package com.teldezo.cache;

public class CacheValue<V> {
    private V value = null;
    private long expireTime = 0L;


    public CacheValue(V value, long expireTime) {
        this.value = value;
        this.expireTime = expireTime;
    }


    public V getValue() {
        return this.value;
    }


    public void setValue(V value) {
        this.value = value;
    }


    public long getExpireTime() {
        return this.expireTime;
    }
}
