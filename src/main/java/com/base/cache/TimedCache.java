/*
 * Adds per-entry expiry on top of an LruStore created with maxEntries: put wraps each value in a
 * CacheEntry stamped with the current time plus a lifetime, and get checks that stamp on every
 * read. A lifetime of zero stores expiry 0, which get treats as never expiring. Every operation
 * catches exceptions and logs them through ErrorLogger instead of throwing.
 */
package com.base.cache;

import com.common.log.ErrorLogger;

public class TimedCache<K, V> {
    private static final String TAG = TimedCache.class.getSimpleName();
    private LruStore store = null;

    public TimedCache(int maxEntries) {
        super();
        store = new LruStore<K, V>(maxEntries);
    }

    // Get value if it is still valid. Otherwise returns null.
    public final V get(K key) {
        V value = null;
        try {
            CacheEntry<V> cacheEntry = (CacheEntry<V>) store.get(key);
            if (cacheEntry != null) {
                // Expiry is lazy, so a stale entry is removed only when it is read. An entry whose
                // expiry equals the current millisecond is still returned.
                if (cacheEntry.getExpireTime() != 0
                        && cacheEntry.getExpireTime() < (System.currentTimeMillis())) {
                    store.remove(key);
                } else {
                    value = cacheEntry.getValue();
                }
            }
        } catch (Exception ex) {
            ErrorLogger.logException(TAG, "get", ex);
        }
        return value;
    }

    public final void clear() {
        try {
            store.clear();
        } catch (Exception ex) {
            ErrorLogger.logException(TAG, "clear", ex);
        }
    }

    public final void put(K key, V value, long cacheTimeInMillis) {
        try {
            long expireTime = 0L;
            // For example, a lifetime of 5000 at time 1000 stores expiry 6000.
            if(cacheTimeInMillis != 0) {
                expireTime = (System.currentTimeMillis()) + cacheTimeInMillis;
            }
            CacheEntry<V> cacheEntry = new CacheEntry<V>(value, expireTime);
            store.put(key, cacheEntry);
        } catch(Exception ex) {
            ErrorLogger.logException(TAG, "put", ex);
        }
    }
}
