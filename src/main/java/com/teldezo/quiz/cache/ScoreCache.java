/*
 * Caches a player's weekly and monthly score lists for thirty minutes in one shared TimedCache,
 * keyed by player id and AppCache.getCountryCode(). ScoreManager reads from here before asking the
 * server and writes non-empty results back. clearCache drops every entry for every player and
 * country code.
 */
package com.teldezo.quiz.cache;

import com.base.cache.TimedCache;
import com.common.log.ErrorLogger;
import com.teldezo.quiz.AppCache;
import com.teldezo.quiz.model.MonthlyScore;
import com.teldezo.quiz.model.WeeklyScore;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

class ScoreCache {

    private final static String TAG = ScoreCache.class.getSimpleName();


    private static ScoreCache instance = null;

    private TimedCache<String, Object> cache = null;

    private ScoreCache(){
        // 1000 is passed straight to TimedCache, whose own code sets its meaning.
        cache = new TimedCache<String, Object>(1000);

    }

    public static ScoreCache getInstance(){

        if(instance == null){
            instance = new ScoreCache();
        }
        return instance;
    }

    public ArrayList<WeeklyScore> getPlayerScoreWeek(String playerId){
        ArrayList<WeeklyScore> scores = null;

        try{

            // The key holds no year. A list cached for one requested year is returned for any
            // other year until it expires.
            String key = "SCORE_WEEK_" + playerId + "_" + AppCache.getCountryCode();
            scores = (ArrayList<WeeklyScore>) cache.get(key);

        } catch (Exception e) {
            ErrorLogger.logError(TAG, "getPlayerScoreWeek", e);
        }
        return scores;

    }

    public void putPlayerScoreWeek(String playerId, ArrayList<WeeklyScore> weeklyScores){
        try{
            String key = "SCORE_WEEK_" + playerId + "_" + AppCache.getCountryCode();
            // Thirty minutes is 1800000 ms, six times the lifetime of the leaderboard and
            // notification entries.
            cache.put(key, weeklyScores, TimeUnit.MINUTES.toMillis(30));

        } catch (Exception e) {
            ErrorLogger.logError(TAG, "putPlayerScoreWeek", e);
        }
    }

    public ArrayList<MonthlyScore> getPlayerScoreMonth(String playerId){
        ArrayList<MonthlyScore> scores = null;

        try{

            // Month and week lists use different prefixes, so both can be cached for one player at
            // once. As with weeks, the key holds no year.
            String key = "SCORE_MONTH_" + playerId + "_" + AppCache.getCountryCode();
            scores = (ArrayList<MonthlyScore>) cache.get(key);

        } catch (Exception e) {
            ErrorLogger.logError(TAG, "getPlayerScoreMonth", e);
        }
        return scores;

    }

    public void clearCache(){
        try{
            cache.clear();
        } catch (Exception e) {
            ErrorLogger.logError(TAG, "clear", e);
        }
    }


    public void putPlayerScoreMonth(String playerId, ArrayList<MonthlyScore> monthScores){
        try{
            String key = "SCORE_MONTH_" + playerId + "_" + AppCache.getCountryCode();
            cache.put(key, monthScores, TimeUnit.MINUTES.toMillis(30));

        } catch (Exception e) {
            ErrorLogger.logError(TAG, "putPlayerScoreMonth", e);
        }
    }
}
