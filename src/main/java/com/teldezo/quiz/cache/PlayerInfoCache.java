/*
 * Short-lived in-memory store of single Player objects keyed by player id and current country
 * code, so the same id under another country is a separate entry. Reads and writes log their
 * failures, and a failed read gives null.
 */
package com.teldezo.quiz.cache;

import com.common.log.ErrorLogger;
import com.base.cache.TimedCache;
import com.teldezo.quiz.AppCache;
import com.teldezo.quiz.model.Player;

class PlayerInfoCache {
    private static final String TAG = PlayerInfoCache.class.getSimpleName();
    private static PlayerInfoCache instance = null;
    private TimedCache<String, Object> cache = null;

    private PlayerInfoCache() {
        cache = new TimedCache<String, Object>(1000);
    }

    public static PlayerInfoCache getInstance() {
        if (instance == null) {
            instance = new PlayerInfoCache();
        }

        return instance;
    }

    public Player getPlayerInfo(String playerId) {
        try {
            // Example: id 42 with country US gives the key INFO_42_US.
            String key = "INFO_" + playerId + "_" + AppCache.getCountryCode();
            return (Player) cache.get(key);
        } catch (Exception ex) {
            ErrorLogger.log(TAG, "getPlayerInfo", ex);
        }

        return null;
    }

    public void putPlayerInfo(Player player) {
        try {
            // A null player throws on player.id; the exception is caught and logged, so nothing is
            // stored.
            String key = "INFO_" + player.id + "_" + AppCache.getCountryCode();
            cache.put(key, player, 300000L);
        } catch (Exception ex) {
            ErrorLogger.log(TAG, "putPlayerInfo", ex);
        }
    }
}
