/*
 * Saves and loads the rank list as a JSON string in the private SharedPreferences file
 * PREF_GAME_LEVEL, one entry per country code. Both methods build the key from
 * AppCache.getCountryCode at call time, so a list saved under one code is not seen after the code
 * changes. Failures are logged and reported as false or null.
 */
package com.teldezo.quiz.level;

import android.content.Context;
import android.content.SharedPreferences;

import com.common.log.ErrorLogger;
import com.teldezo.quiz.AppCache;
import com.teldezo.quiz.MainApplication;
import com.teldezo.quiz.model.Rank;

import java.util.ArrayList;

import org.json.JSONArray;

class GameLevelStore {
    private static final String TAG = GameLevelStore.class.getSimpleName();
    private static GameLevelStore instance = null;

    private static SharedPreferences preferences = null;

    private GameLevelStore() {
        preferences = MainApplication.appContext.getSharedPreferences("PREF_GAME_LEVEL", Context.MODE_PRIVATE);
    }

    public static GameLevelStore getInstance() {
        if (instance == null) {
            instance = new GameLevelStore();
        }
        return instance;
    }

    public boolean saveGameLevels(ArrayList<Rank> levels) {
        boolean result = false;
        try {
            // For example a code of FR gives the key GAME_LEVEL_DATA_FR, the same key
            // loadLevelsFromStore reads.
            String key = "GAME_LEVEL_DATA_" + AppCache.getCountryCode();
            String data = Rank.listToJson(levels).toString();
            result = preferences.edit().putString(key, data).commit();
        } catch (Exception ex) {
            ErrorLogger.log(TAG, "set", ex);
        }
        return result;
    }

    public ArrayList<Rank> loadLevelsFromStore() {
        ArrayList<Rank> levels = null;
        try {
            String key = "GAME_LEVEL_DATA_" + AppCache.getCountryCode();
            String data = preferences.getString(key, null);
            // An absent or empty entry yields null, as does JSON that fails to parse.
            if(data != null && data.length() != 0) {
                levels = Rank.listFromJson(new JSONArray(data));
            }
        } catch (Exception ex) {
            ErrorLogger.log(TAG, "getGameLevelFromCacheOrAPI", ex);
        }
        return levels;
    }
}
