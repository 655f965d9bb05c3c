/*
 * Short-lived in-memory store for pages of challenge opponents, kept in two families whose keys
 * combine the kind, the page number and the current country code. PlayerChallenges reads a page
 * here first and puts a page back only after fetching it from PlayerService, so after a country
 * change the lookups use different keys. Every entry is put with the same 300000L value, and any
 * failure, including a failed cast, is logged and reported as null.
 */
package com.teldezo.quiz.cache;

import com.common.log.ErrorLogger;
import com.base.cache.TimedCache;
import com.teldezo.quiz.AppCache;
import com.teldezo.quiz.model.Player;

import java.util.ArrayList;

class PlayerChallengeCache {
    private static final String TAG = PlayerChallengeCache.class.getSimpleName();
    private static PlayerChallengeCache instance = null;
    private TimedCache<String, Object> cache = null;

    private PlayerChallengeCache() {
        cache = new TimedCache<String, Object>(1000);
    }

    public static PlayerChallengeCache getInstance() {
        if (instance == null) {
            instance = new PlayerChallengeCache();
        }

        return instance;
    }

    public ArrayList<Player> getChallengeWorld(int page) {
        try {
            // Example: page 3 with country "US" gives the key INFO_CHALLENGE_WORLD_3_US.
            String key = "INFO_CHALLENGE_WORLD_" + page + "_" + AppCache.getCountryCode();
            // The cast checks only that the value is an ArrayList; the element type is not checked
            // here.
            return (ArrayList<Player>) cache.get(key);
        } catch (Exception ex) {
            ErrorLogger.log(TAG, "getPlayerChallengeWorld", ex);
        }

        return null;
    }

    public void putChallengeWorld(int page, ArrayList<Player> playerList) {
        try {
            String key = "INFO_CHALLENGE_WORLD_" + page + "_" + AppCache.getCountryCode();
            cache.put(key, playerList, 300000L);
        } catch (Exception ex) {
            ErrorLogger.log(TAG, "putPlayerChallengeWorld", ex);
        }
    }

    public ArrayList<Player> getChallengeSimilar(int page) {
        try {
            // Separate prefix from the world list, so the same page never collides between the
            // two kinds.
            String key = "INFO_CHALLENGE_SIMILAR_" + page + "_" + AppCache.getCountryCode();
            return (ArrayList<Player>) cache.get(key);
        } catch (Exception ex) {
            ErrorLogger.log(TAG, "getPlayerChallengeSimilar", ex);
        }

        return null;
    }

    public void putChallengeSimilar(int page, ArrayList<Player> playerList) {
        try {
            String key = "INFO_CHALLENGE_SIMILAR_" + page + "_" + AppCache.getCountryCode();
            cache.put(key, playerList, 300000L);
        } catch (Exception ex) {
            ErrorLogger.log(TAG, "putPlayerChallengeSimilar", ex);
        }
    }
}
