/*
 * Produces the sorted list of game ranks for the current country code, trying the API, then the
 * in-memory LevelCache, then the persisted GameLevelStore. A fresh API result is sorted and
 * written to both cache and store, a store hit is copied up into the cache, and a cache hit is
 * only sorted. Any exception is logged and the method returns whatever list it held, possibly
 * null.
 */
package com.teldezo.quiz.level;

import com.common.log.ErrorLogger;
import com.teldezo.quiz.api.GameApi;
import com.teldezo.quiz.model.Rank;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class GameLevelManager {
    public static final String TAG = GameLevelManager.class.getSimpleName();
    private static GameLevelManager instance = null;
    private HashMap<Integer, Rank> levels = null;

    private GameLevelManager() {
    }

    public static GameLevelManager getInstance() {
        if (instance == null) {
            instance = new GameLevelManager();
        }
        return instance;
    }

    private void sortLevels(ArrayList<Rank> levels) {
        try {
            // Ascending by id, in place: ids 4, 2, 9 become 2, 4, 9.
            Collections.sort(levels, (rank1, rank2) -> rank1.id - rank2.id);
        } catch (Exception ex) {
            ErrorLogger.log(TAG, "sort", ex);
        }
    }

    // Tries the API first, then the in-memory cache, then the stored preferences.
    public ArrayList<Rank> loadGameLevels() {
        ArrayList<Rank> levels = null;
        try {
            levels = GameApi.getInstance().getGameLevels();
            if (levels == null ||levels.size() == 0) {
                levels = LevelCache.getInstance().loadLevels();
                if (levels == null ||levels.size() == 0) {
                    // Store data is reached only when both the API and the cache came back null or
                    // empty; it is then copied into the cache so later API misses are served from
                    // memory.
                    levels = GameLevelStore.getInstance().loadLevelsFromStore();
                    if (levels == null ||levels.size() == 0) {}
                    else {
                        sortLevels(levels);
                        LevelCache.getInstance().saveLevels(levels);
                    }
                }
                else {
                    sortLevels(levels);
                }
            }
            else {
                sortLevels(levels);
                LevelCache.getInstance().saveLevels(levels);
                GameLevelStore.getInstance().saveGameLevels(levels);
            }
        }
        catch (Exception ex) {
            ErrorLogger.log(TAG, "initGameLevel", ex);
        }
        return levels;
    }
}
