/*
 * Stores and looks up AdQueue objects in the shared LruCache, keyed by app id, format and zone id.
 * setServeCache inserts a queue with a five-minute lifetime, and getServeCache returns the queue,
 * or null when it is missing or expired. updateServeCache replaces the queue of an existing entry
 * without renewing its lifetime. Each public method catches exceptions, logs them through
 * AdNetworks and reports failure as null or false.
 */
package com.teldezo.serve;

import com.teldezo.AdNetworks;
import com.teldezo.model.AdQueue;
import com.teldezo.cache.CacheRegistry;
import com.teldezo.cache.LruCache;

public final class ServeCacheManager {
    public static final String TAG = ServeCacheManager.class.getSimpleName();
    private static ServeCacheManager instance = null;

    private ServeCacheManager() {
        super();
    }

    /**
     * Asks the registry on every call under the name SERVING_CACHE. The size of 1024 matters only
     * if no LruCache exists yet.
     */
    private LruCache<String, AdQueue> getLruCache() {
        LruCache<String, AdQueue> lruCache = null;
        try {
            lruCache = CacheRegistry.getInstance().getCache("SERVING_CACHE",
                    1024);
        } catch (Exception ex) {
            AdNetworks.logException(TAG, "getLRUCacheAdapter", ex);
        }
        return lruCache;
    }

    public static ServeCacheManager getInstance() {
        if (instance == null) {
            instance = new ServeCacheManager();
        }
        return instance;
    }

    private String buildCacheKey(String appId, String format,
                                 String zoneId) {

        String key = null;
        try {
            // A null or empty app id maps to "default". For example, (null, "p1", "2") gives the
            // key "default-p1-2". A null format or zone id is appended as the text "null".
            if (appId == null || appId.length() == 0) {
                appId = "default";
            }
            key = appId + "-" + format + "-" + zoneId;
        } catch (Exception ex) {
            AdNetworks.logException(TAG, "buildNativeServeCacheKey", ex);
        }
        return key;
    }

    public AdQueue getServeCache(String appId, String format, String zoneId) {
        AdQueue queue = null;
        try {
            LruCache<String, AdQueue> lruCache = getLruCache();
            String key = buildCacheKey(appId, format, zoneId);
            // If the registry returned null, this call throws and the exception is caught, so the
            // method returns null.
            queue = lruCache.get(key);
        } catch (Exception ex) {
            AdNetworks.logException(TAG, "getNativeServeCache", ex);
        }
        return queue;
    }

    public boolean setServeCache(String appId, String format, String zoneId, AdQueue adQueue) {
        boolean isSuccess = false;
        try {
            LruCache<String, AdQueue> lruCache = getLruCache();
            String key = buildCacheKey(appId, format, zoneId);

            // cache this for 5 min (300000 ms)
            lruCache.put(key, adQueue, 300000);
            // True means only that put was called. LruCache.put catches its own errors, so true
            // does not prove the entry was stored.
            isSuccess = true;
        } catch (Exception ex) {
            AdNetworks.logException(TAG, "setNativeServeCache", ex);
        }
        return isSuccess;
    }

    public boolean updateServeCache(String appId, String format, String zoneId, AdQueue adQueue) {
        boolean isSuccess = false;
        try {
            LruCache<String, AdQueue> lruCache = getLruCache();
            String key = buildCacheKey(appId, format, zoneId);
            lruCache.update(key, adQueue);
            // Also true when no entry existed and nothing changed, since update does nothing for a
            // missing key.
            isSuccess = true;
        } catch (Exception ex) {
            AdNetworks.logException(TAG, "updateNativeServeCache", ex);
        }
        return isSuccess;
    }
}
