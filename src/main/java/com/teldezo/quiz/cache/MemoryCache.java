/*
 * Holds one lazily created TimedCache of objects keyed by string. Only clearing it is exposed, and
 * a failure while clearing is logged rather than thrown.
 */
package com.teldezo.quiz.cache;

import com.common.log.ErrorLogger;
import com.base.cache.TimedCache;

class MemoryCache {
    private static final String TAG = MemoryCache.class.getSimpleName();
    private static MemoryCache instance = null;
    /**
     * Created once in the constructor and never replaced, so clear always empties the same
     * instance.
     */
    private TimedCache<String, Object> cache = null;

    private MemoryCache() {
        cache = new TimedCache<String, Object>(1000);
    }

    public static MemoryCache getInstance() {
        if (instance == null) {
            instance = new MemoryCache();
        }

        return instance;
    }

    public void clear() {
        try {
            cache.clear();
        } catch (Exception ex) {
            ErrorLogger.log(TAG, "clear", ex);
        }
    }
}
