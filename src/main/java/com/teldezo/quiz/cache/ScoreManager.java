/*
 * Gives a player's weekly and monthly scores, preferring ScoreCache and falling back to
 * PlayerService. Only non-empty server results are written back to the cache. clearScores empties
 * the whole score cache, for every player.
 */
package com.teldezo.quiz.cache;

import com.common.log.ErrorLogger;
import com.teldezo.quiz.model.MonthlyScore;
import com.teldezo.quiz.model.WeeklyScore;

import java.util.ArrayList;

public class ScoreManager {

    private static final String TAG = ScoreManager.class.getSimpleName();

    private static ScoreManager instance = null;
    private ScoreManager(){

    }

    public static ScoreManager getInstance(){
        if(instance == null){
            instance = new ScoreManager();
        }
        return instance;
    }

    /**
     * year is passed only to the server, and a cached list is returned without checking it. An
     * empty result is fetched again on each call.
     */
    public ArrayList<WeeklyScore> getPlayerScoreWeek(String playerId, int year) {
        ArrayList<WeeklyScore> scores = null;

        try{
            scores = ScoreCache.getInstance().getPlayerScoreWeek(playerId);
            if(scores == null || scores.size() == 0){
                scores = PlayerService.getInstance().getPlayerScoreWeek(playerId, year);
                if(scores != null && scores.size() != 0){
                    ScoreCache.getInstance().putPlayerScoreWeek(playerId, scores);
                }
            }

        } catch (Exception e) {
            ErrorLogger.logError(TAG, "getPlayerScoreWeek", e);
        }
        return scores;
    }


    /**
     * Works like getPlayerScoreWeek: year goes only to the server, and a cached month list is
     * returned whatever year is asked for.
     */
    public ArrayList<MonthlyScore> getPlayerScoreMonth(String playerId, int year) {
        ArrayList<MonthlyScore> scores = null;

        try{
            scores = ScoreCache.getInstance().getPlayerScoreMonth(playerId);
            // A null or empty cached list counts as a miss, so an empty month list is fetched from
            // the server on each call.
            if(scores == null || scores.size() == 0){
                scores = PlayerService.getInstance().getPlayerScoreMonth(playerId, year);
                if(scores != null && scores.size() != 0){
                    ScoreCache.getInstance().putPlayerScoreMonth(playerId, scores);
                }
            }

        } catch (Exception e) {
            ErrorLogger.logError(TAG, "getPlayerScoreMonth", e);
        }
        return scores;
    }

    /**
     * Clears weekly and monthly lists for all players together; no single player or period can be
     * cleared on its own.
     */
    public void clearScores(){
        try{

            ScoreCache.getInstance().clearCache();

        } catch (Exception e) {
            ErrorLogger.logError(TAG, "clear", e);
        }

    }
}
