/*
 * Holds leaderboard pages in memory in one TimedCache, shared through a single instance that is
 * created lazily, and stores each page for five minutes. Each board kind has a getter and a
 * putter: the current week, month or year, or a chosen week, month or year. Both build the same
 * string key from their arguments plus AppCache.getCountryCode(), so a page cached under one
 * country code is never found under another. Any exception is logged and swallowed, so a getter
 * then returns null and a putter stores nothing. RankingManager reads from here first and writes a
 * page back after a server fetch.
 */
package com.teldezo.quiz.cache;

import com.base.cache.TimedCache;
import com.common.log.ErrorLogger;
import com.teldezo.quiz.AppCache;
import com.teldezo.quiz.model.Friend;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

class LeaderTopCache {

    private final static String TAG = LeaderTopCache.class.getSimpleName();

    private static LeaderTopCache instance = null;

    /**
     * Values are typed as Object, so the getters rely on every key prefix only ever being put with
     * an ArrayList<Friend>.
     */
    private TimedCache<String, Object> cache = null;

    private LeaderTopCache(){
        // 1000 is passed straight to TimedCache, whose own code sets its meaning.
        cache = new TimedCache<String, Object>(1000);
    }

    /**
     * Builds the instance on the first call with no locking; later calls return the same object,
     * so all callers share one set of entries.
     */
    public static LeaderTopCache getInstance(){
        if(instance == null){
            instance = new LeaderTopCache();
        }
        return instance;
    }

    public ArrayList<Friend> getTopCurrentWeek(int page){

        ArrayList<Friend> ranks = null;
        try{

            // Example: page 2 with country code "US" gives LEADER_TOP_CURRENT_WEEK_2_US. No week
            // number is part of the key, so it returns whatever list was last put for that page,
            // whichever week that was.
            String key = "LEADER_TOP_CURRENT_WEEK_" + page +"_" + AppCache.getCountryCode();
            // A miss gives null. The cast checks only that the value is an ArrayList; element
            // types are not checked at this point.
            ranks = (ArrayList<Friend>) cache.get(key);


        } catch (Exception e) {
            ErrorLogger.logError(TAG, "getPlayerTopCurrentWeek", e);
        }
        return ranks;

    }

    public ArrayList<Friend> getTopYear(int page, int year){
        ArrayList<Friend> friends = null;
        try{

            // Fields run page, then year, then country code, the same layout putTopYear builds;
            // any change must be made in both places or reads will always miss.
            String key = "LEADER_TOP_YEAR_" + page + "_" +year + "_" + AppCache.getCountryCode();
            friends =  (ArrayList<Friend>) cache.get(key);

        } catch (Exception e) {
            ErrorLogger.logError(TAG, "getPlayerTopYearIndex", e);
        }
        return friends;
    }

    public ArrayList<Friend> getTopWeek(int page, int year, int weekIndex){
        ArrayList<Friend> friends = null;
        try{

            // Example: page 0, week 12 and country "US" give LEADER_TOP_WEEK_0_<year>_12_US;
            // putTopWeek must build the identical string.
            String key = "LEADER_TOP_WEEK_" + page + "_" +year  + "_" + weekIndex + "_" + AppCache.getCountryCode();
            friends =  (ArrayList<Friend>) cache.get(key);

        } catch (Exception e) {
            ErrorLogger.logError(TAG, "getPlayerTopWeekIndex", e);
        }
        return friends;
    }

    public void putTopWeek(int page, int year, int weekIndex, ArrayList<Friend> ranks){

        try{

            String key = "LEADER_TOP_WEEK_" + page + "_" +year  + "_" + weekIndex + "_" + AppCache.getCountryCode();
            // Five minutes becomes 300000 ms. The ranks list is handed over as given, with no null
            // or empty check here.
            cache.put(key, ranks, TimeUnit.MINUTES.toMillis(5));

        } catch (Exception e) {
            ErrorLogger.logError(TAG, "putPlayerTopWeekIndex", e);
        }
    }

    public void putTopYear(int page, int year, ArrayList<Friend> ranks){

        try{

            String key = "LEADER_TOP_YEAR_" + page +"_" + year + "_" + AppCache.getCountryCode();
            cache.put(key, ranks, TimeUnit.MINUTES.toMillis(5));

        } catch (Exception e) {
            ErrorLogger.logError(TAG, "putPlayerTopYearIndex", e);
        }
    }

    public void putTopCurrentWeek(int page, ArrayList<Friend> ranks){

        try{

            String key = "LEADER_TOP_CURRENT_WEEK_" + page +"_" + AppCache.getCountryCode();
            cache.put(key, ranks, TimeUnit.MINUTES.toMillis(5));


        } catch (Exception e) {
            ErrorLogger.logError(TAG, "putPlayerTopWeek", e);
        }
    }





    public ArrayList<Friend> getTopCurrentMonth(int page){

        ArrayList<Friend> ranks = null;
        try{

            // Month keys have their own prefix, so a month page never collides with a week or year
            // page of the same number.
            String key = "LEADER_TOP_CURRENT_MONTH_" + page +"_" + AppCache.getCountryCode();
            ranks = (ArrayList<Friend>) cache.get(key);


        } catch (Exception e) {
            ErrorLogger.logError(TAG, "getPlayerTopCurrentMonth", e);
        }
        return ranks;

    }

    public ArrayList<Friend> getTopMonth(int page, int year, int month){
        ArrayList<Friend> friends = null;
        try{

            // Fields run page, year, then month index, matching putTopMonth.
            String key = "LEADER_TOP_MONTH_" + page + "_" +year + "_" + month + "_" + AppCache.getCountryCode();
            friends =  (ArrayList<Friend>) cache.get(key);

        } catch (Exception e) {
            ErrorLogger.logError(TAG, "getPlayerTopMonthIndex", e);
        }
        return friends;
    }

    public void putTopMonth(int page, int year, int month, ArrayList<Friend> ranks){

        try{

            String key = "LEADER_TOP_MONTH_" + page + "_" +year  + "_" + month + "_" + AppCache.getCountryCode();
            cache.put(key, ranks, TimeUnit.MINUTES.toMillis(5));

        } catch (Exception e) {
            ErrorLogger.logError(TAG, "putPlayerTopMonthIndex", e);

        }
    }

    public void putTopCurrentMonth(int page, ArrayList<Friend> ranks){

        try{

            String key = "LEADER_TOP_CURRENT_MONTH_" + page +"_" + AppCache.getCountryCode();
            cache.put(key, ranks, TimeUnit.MINUTES.toMillis(5));


        } catch (Exception e) {
            ErrorLogger.logError(TAG, "putPlayerTopCurrentMonth", e);

        }
    }





    public ArrayList<Friend> getTopCurrentYear(int page){

        ArrayList<Friend> ranks = null;
        try{

            // Like the other current boards, the key carries no year, so it is tied to the current
            // year only by its short lifetime.
            String key = "LEADER_TOP_CURRENT_YEAR_" + page +"_" + AppCache.getCountryCode();
            ranks = (ArrayList<Friend>) cache.get(key);


        } catch (Exception e) {
            ErrorLogger.logError(TAG, "getPlayerTopCurrentYear", e);
        }
        return ranks;

    }


    public void putTopCurrentYear(int page, ArrayList<Friend> ranks){

        try{

            String key = "LEADER_TOP_CURRENT_YEAR_" + page +"_" + AppCache.getCountryCode();
            cache.put(key, ranks, TimeUnit.MINUTES.toMillis(5));


        } catch (Exception e) {
            ErrorLogger.logError(TAG, "putPlayerTopCurrentYear", e);

        }
    }


}
