/*
 * Provides the payout list for the current country code, filtered to usable entries and sorted by
 * count. initGameMoney tries the API, then GameMoneyCache, then GameMoneyStore; getGameMoney skips
 * the API and reads only cache then store. Whichever source answers, a non-empty list is filtered
 * and sorted before it is returned, and lists from the API or the store are saved into the faster
 * layers above them. Exceptions are logged and the method returns the list it held at that point,
 * possibly null.
 */
package com.teldezo.quiz.money;

import com.common.log.ErrorLogger;
import com.teldezo.quiz.api.GameApi;
import com.teldezo.quiz.model.Payout;

import java.util.ArrayList;
import java.util.Collections;

public class GameMoneyManager {
    private static final String TAG = GameMoneyManager.class.getSimpleName();
    private static GameMoneyManager instance = null;

    private GameMoneyManager() {
    }

    public static GameMoneyManager getInstance() {
        if (instance == null)
            instance = new GameMoneyManager();
        return instance;
    }

    // Keeps only payouts with a count between 1 and 15.
    private ArrayList<Payout> removeUnusedMoney(ArrayList<Payout> payouts) {
        // Builds a new list, so the input is left unchanged; counts 0, 5, 15 and 16 keep only 5
        // and 15. If an element throws, the entries collected so far are returned.
        ArrayList<Payout> validPayouts = new ArrayList<>();
        try {
            for (Payout payout : payouts) {
                if (payout.count != 0 && payout.count <= 15) {
                    validPayouts.add(payout);
                }
            }
        } catch (Exception ex) {
            ErrorLogger.log(TAG, "removeGameMoneyUnUse", ex);
        }
        return validPayouts;
    }

    private void sortGameMoney(ArrayList<Payout> payouts) {
        try {
            // Ascending by count, in place: counts 10, 3, 7 become 3, 7, 10.
            Collections.sort(payouts, (payout1, payout2) -> payout1.count - payout2.count);
        }
        catch (Exception ex) {
            ErrorLogger.log(TAG, "sortGameMoney", ex);
        }
    }

    // Tries the API first, then the in-memory cache, then the stored preferences.
    public ArrayList<Payout> initGameMoney() {
        ArrayList<Payout> payouts = null;
        try {
            payouts = GameApi.getInstance().getGameMoneyList();
            if (payouts == null || payouts.size() == 0) {
                payouts = GameMoneyCache.getInstance().loadGameMoney();
                if (payouts == null || payouts.size() == 0) {
                    payouts = GameMoneyStore.getInstance().loadGameMoney();
                    if (payouts == null || payouts.size() == 0) {}
                    else {
                        payouts = removeUnusedMoney(payouts);
                        sortGameMoney(payouts);
                        GameMoneyCache.getInstance().saveGameMoney(payouts);
                    }
                }
                else {
                    payouts = removeUnusedMoney(payouts);
                    sortGameMoney(payouts);
                }
            }
            else {
                // Filtering can leave an empty list, which is still cached, saved and returned.
                payouts = removeUnusedMoney(payouts);
                sortGameMoney(payouts);
                GameMoneyCache.getInstance().saveGameMoney(payouts);
                GameMoneyStore.getInstance().saveGameMoney(payouts);
            }
        }
        catch (Exception ex) {
            ErrorLogger.log(TAG, "initGameMoney", ex);
        }
        return payouts;
    }

    public ArrayList<Payout> getGameMoney() {
        ArrayList<Payout> payouts = null;
        try {
            payouts = GameMoneyCache.getInstance().loadGameMoney();
            if (payouts == null || payouts.size() == 0) {
                payouts = GameMoneyStore.getInstance().loadGameMoney();
                if (payouts == null || payouts.size() == 0) {}
                else {
                    payouts = removeUnusedMoney(payouts);
                    sortGameMoney(payouts);
                    // A store hit is copied into the cache so the next call can be answered from
                    // memory.
                    GameMoneyCache.getInstance().saveGameMoney(payouts);
                }
            }
            else {
                payouts = removeUnusedMoney(payouts);
                sortGameMoney(payouts);
            }
        }
        catch (Exception ex) {
            ErrorLogger.log(TAG, "getGameMoney", ex);
        }
        return payouts;
    }
}
