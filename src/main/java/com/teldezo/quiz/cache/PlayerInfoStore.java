/*
 * Saves the signed-in player's record as JSON in a private SharedPreferences file named after the
 * class, with one entry per country code. Saving uses commit(), which blocks until the write
 * finishes and reports whether it succeeded. Loading parses the JSON back and gives null when
 * nothing is stored or parsing throws.
 */
package com.teldezo.quiz.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.common.log.ErrorLogger;
import com.teldezo.quiz.AppCache;
import com.teldezo.quiz.MainApplication;
import com.teldezo.quiz.model.Player;

import org.json.JSONObject;

class PlayerInfoStore {

    private final static String TAG = PlayerInfoStore.class.getSimpleName();

    private static PlayerInfoStore instance = null;
    /**
     * Static but set in the constructor, so it stays null until getInstance has run once.
     */
    private static SharedPreferences prefs = null;

    private PlayerInfoStore(){

        prefs = MainApplication.appContext.getSharedPreferences(TAG, Context.MODE_PRIVATE);
    }

    public static PlayerInfoStore getInstance(){
        if(instance == null){
            instance = new PlayerInfoStore();
        }
        return instance;
    }
    public boolean savePlayerInfo(Player playerInfo){

        boolean ret = false;
        try{

            // Example: country code "US" gives PLAYER_INFO_US, so a player saved under one code is
            // not loaded under another. A null playerInfo throws here, which is logged and returns
            // false.
            String key =  "PLAYER_INFO_" + AppCache.getCountryCode();
            ret = prefs.edit().putString(key, playerInfo.toJson().toString()).commit();

        } catch (Exception e) {
            ErrorLogger.logError(TAG, "setPlayerInfo", e);
        }

        return ret;

    }


    public Player loadPlayerInfo(){

        Player playerInfo = null;

        try{

            String key = "PLAYER_INFO_" + AppCache.getCountryCode();

            String playerJson = prefs.getString(key, null);
            // An empty stored string is treated the same as a missing one.
            if(playerJson != null && playerJson.length() != 0){
                playerInfo = Player.fromJson(new JSONObject(playerJson));
            }


        } catch (Exception e) {
            ErrorLogger.logError(TAG, "getPlayerInfo", e);
        }

        return playerInfo;

    }


    public boolean clearPlayerInfo(){

        boolean ret = false;
        try{
            // clear() removes every key in the file, so the saved players for all country codes go
            // together.
            ret = prefs.edit().clear().commit();

        } catch (Exception e) {
            ErrorLogger.logError(TAG, "clearPlayer", e);
        }

        return ret;
    }
}
