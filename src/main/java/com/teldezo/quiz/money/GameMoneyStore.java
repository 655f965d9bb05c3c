/*
 * Persists the payout list as a JSON string in the private SharedPreferences file PREF_GAME_MONEY,
 * with one key per country code built from AppCache.getCountryCode at call time. saveGameMoney
 * returns the success flag of a synchronous commit, and loadGameMoney turns an absent, empty or
 * unparsable entry into null; all exceptions are logged rather than thrown.
 */
package com.teldezo.quiz.money;

import android.content.Context;
import android.content.SharedPreferences;

import com.common.log.ErrorLogger;
import com.teldezo.quiz.AppCache;
import com.teldezo.quiz.MainApplication;
import com.teldezo.quiz.model.Payout;

import java.util.ArrayList;

import org.json.JSONArray;

class GameMoneyStore {
    private static final String TAG = GameMoneyStore.class.getSimpleName();
    private static GameMoneyStore instance = null;

    private static SharedPreferences preferences = null;

    private GameMoneyStore() {
        preferences = MainApplication.appContext.getSharedPreferences("PREF_GAME_MONEY", Context.MODE_PRIVATE);
    }

    public static GameMoneyStore getInstance() {
        if (instance == null)
            instance = new GameMoneyStore();
        return instance;
    }

    public boolean saveGameMoney(ArrayList<Payout> payouts) {
        boolean result = false;
        try {
            // Must match the key built in loadGameMoney, or saved payouts would never be read
            // back.
            String key = "GAME_MONEY_DATA_" + AppCache.getCountryCode();
            String data = Payout.listToJson(payouts).toString();
            result = preferences.edit().putString(key, data).commit();
        } catch (Exception ex) {
            ErrorLogger.log(TAG, "setGameMoney", ex);
        }
        return result;
    }

    public ArrayList<Payout> loadGameMoney() {
        ArrayList<Payout> payouts = null;
        try {
            String key = "GAME_MONEY_DATA_" + AppCache.getCountryCode();
            String data = preferences.getString(key, null);
            if(data != null && data.length() != 0) {
                // Invalid JSON throws here and ends in a logged null.
                payouts = Payout.listFromJson(new JSONArray(data));
            }
        } catch (Exception ex) {
            ErrorLogger.log(TAG, "getGameMoneyFromCacheOrAPI", ex);
        }
        return payouts;
    }
}
