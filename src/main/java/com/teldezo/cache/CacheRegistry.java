/*
 * Lazily created singleton that maps a cache type name to an LruCache. The first request for a
 * name creates and records the cache. getCache reports failure by returning null instead of
 * throwing.
 */
package com.teldezo.cache;

import java.util.HashMap;

public class CacheRegistry {
    private static final String TAG = CacheRegistry.class.getSimpleName();
    private static CacheRegistry instance = null;

    /**
     * The field is static, yet the private constructor replaces it. getCache recreates it if it is
     * still null.
     */
    private static HashMap<String, LruCache> caches = null;

    private CacheRegistry() {
        super();
        caches = new HashMap<>();
    }

    public static CacheRegistry getInstance() {
        if (instance == null) {
            instance = new CacheRegistry();
        }
        return instance;
    }

    public LruCache getCache(String cacheType, int size) {
        LruCache lruCache = null;
        try {
            if (caches == null) {
                caches = new HashMap<>();
            }
            lruCache = caches.get(cacheType);
            if (lruCache == null) {
                try {
                    // LruCache.getInstance returns one shared instance, so after the first call
                    // size is ignored and every cache type maps to the same object.
                    lruCache = LruCache.getInstance(size);
                } catch (Exception ignored) {
                    // If creation throws, null is returned and nothing is recorded for this type.
                    return lruCache;
                }
                try {
                    // Recording the cache lets later calls with the same name skip
                    // LruCache.getInstance.
                    caches.put(cacheType, lruCache);
                } catch (Exception ex) {

                }
            }
        } catch (Exception ex) {

        }
        return lruCache;
    }
}
