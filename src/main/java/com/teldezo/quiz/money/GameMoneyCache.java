/*
 * Holds the payout list in memory in an LruStore under GAME_MONEY_ plus the current country code,
 * giving one entry per country code. GameMoneyManager writes only lists it has already filtered
 * and sorted, and reads this cache before the persisted GameMoneyStore.
 */
package com.teldezo.quiz.money;

import com.base.cache.LruStore;
import com.common.log.ErrorLogger;
import com.teldezo.quiz.AppCache;
import com.teldezo.quiz.model.Payout;

import java.util.ArrayList;

class GameMoneyCache {
    private static final String TAG = GameMoneyCache.class.getSimpleName();
    private static GameMoneyCache instance = null;

    private LruStore<String, Object> cache = null;

    private GameMoneyCache() {
        cache = new LruStore<String, Object>(1000);
    }

    public static GameMoneyCache getInstance() {
        if (instance == null)
            instance = new GameMoneyCache();
        return instance;
    }

    public void saveGameMoney(ArrayList<Payout> payouts) {
        try {
            String key = "GAME_MONEY_" + AppCache.getCountryCode();
            cache.put(key, payouts);
        } catch (Exception ex) {
            ErrorLogger.log(TAG, "setGameMoney", ex);
        }
    }

    public ArrayList<Payout> loadGameMoney() {
        ArrayList<Payout> payouts = null;
        try {
            String key = "GAME_MONEY_" + AppCache.getCountryCode();
            // A value that is not an ArrayList makes the cast throw; that is logged and null is
            // returned.
            payouts = (ArrayList<Payout>) cache.get(key);
        } catch (Exception ex) {
            ErrorLogger.log(TAG, "getGameMoney", ex);
        }
        return payouts;
    }
}
