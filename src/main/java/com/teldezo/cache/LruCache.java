/*
 * Process-wide singleton cache whose entries carry an expiry time. put stamps a CacheValue, get
 * returns its value unless it has expired, and update swaps only the value. The store is static
 * and is built by the first getInstance call, so size arguments on later calls are ignored. Errors
 * are caught and passed to AdNetworks.logException.
 */
package com.teldezo.cache;

import com.base.cache.LruStore;
import com.teldezo.AdNetworks;

public class LruCache<K, V> {
    private static final String TAG = LruCache.class.getSimpleName();
    private static LruCache instance = null;
    private static LruStore store = null;

    private LruCache(int size) {
        super();
        store = new LruStore<K, V>(size);
    }

    public static LruCache getInstance(int size) {
        if (instance == null) {
            instance = new LruCache(size);
        }
        return instance;
    }

    public final V get(K key) {
        V value = null;
        try {
            CacheValue<V> cacheEntry = (CacheValue<V>) store.get(key);
            if (cacheEntry != null) {
                // Zero expiry never expires. A stale entry is removed when read and null is
                // returned.
                if (cacheEntry.getExpireTime() != 0
                        && cacheEntry.getExpireTime() < (System.currentTimeMillis())) {
                    store.remove(key);
                } else {
                    value = cacheEntry.getValue();
                }
            }
        } catch (Exception ex) {
            AdNetworks.logException(TAG, "get", ex);
        }
        return value;
    }

    /**
     * Changes only an existing entry and keeps its original expiry. A missing key stays absent,
     * and an expired entry still in the store stays expired.
     */
    public final void update(K key, V value) {
        try {
            CacheValue<V> cacheEntry = (CacheValue<V>) store.get(key);
            if (cacheEntry != null) {
                cacheEntry.setValue(value);
                store.put(key, cacheEntry);
            }
        } catch (Exception ex) {
            AdNetworks.logException(TAG, "put", ex);
        }
    }

    public final void put(K key, V value, long cacheTimeInMillis) {
        try {
            long expireTime = 0L;
            // For example, a lifetime of 300000 at time 1000 gives expiry 301000.
            if(cacheTimeInMillis != 0) {
                expireTime = (System.currentTimeMillis()) + cacheTimeInMillis;
            }
            CacheValue<V> cacheEntry = new CacheValue<V>(value, expireTime);
            store.put(key, cacheEntry);
        } catch(Exception ex) {
            AdNetworks.logException(TAG, "put", ex);
        }
    }
}
