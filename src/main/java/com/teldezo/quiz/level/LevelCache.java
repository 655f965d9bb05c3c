/*
 * Keeps the rank list in memory in an LruStore, keyed by LEVEL_ plus the current country code, so
 * each country code has its own entry. Nothing here survives the process; GameLevelManager refills
 * it from the API or the stored preferences.
 */
package com.teldezo.quiz.level;

import com.base.cache.LruStore;
import com.common.log.ErrorLogger;
import com.teldezo.quiz.AppCache;
import com.teldezo.quiz.model.Rank;

import java.util.ArrayList;

class LevelCache {
    private static final String TAG = LevelCache.class.getSimpleName();
    private static LevelCache instance = null;

    private LruStore<String, Object> cache = null;

    private LevelCache() {
        cache = new LruStore<String, Object>(1000);
    }

    public static LevelCache getInstance() {
        if (instance == null)
            instance = new LevelCache();
        return instance;
    }

    public void saveLevels(ArrayList<Rank> levels) {
        try {
            String key = "LEVEL_" + AppCache.getCountryCode();
            cache.put(key, levels);
        } catch (Exception ex) {
            ErrorLogger.log(TAG, "set", ex);
        }
    }

    public ArrayList<Rank> loadLevels() {
        ArrayList<Rank> levels = null;
        try {
            String key = "LEVEL_" + AppCache.getCountryCode();
            // If the stored value is not an ArrayList the cast throws, which is logged and null is
            // returned.
            levels = (ArrayList<Rank>) cache.get(key);
        } catch (Exception ex) {
            ErrorLogger.log(TAG, "get", ex);
        }
        return levels;
    }
}
