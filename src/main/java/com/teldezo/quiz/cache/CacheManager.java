/*
 * Public entry for clearing cached data: clear empties only the MemoryCache singleton and logs any
 * failure instead of throwing it.
 */
package com.teldezo.quiz.cache;

import com.common.log.ErrorLogger;

public class CacheManager {
    private static final String TAG = CacheManager.class.getSimpleName();
    private static CacheManager instance = null;

    private CacheManager() {
    }

    public static CacheManager getInstance() {
        if (instance == null) {
            instance = new CacheManager();
        }

        return instance;
    }

    /**
     * PlayerInfoCache and PlayerChallengeCache keep their own TimedCache objects, which this call
     * does not touch.
     */
    public void clear() {
        try {
            MemoryCache.getInstance().clear();
        } catch (Exception ex) {
            ErrorLogger.log(TAG, "clear", ex);
        }
    }
}
