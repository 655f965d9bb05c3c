/*
 * Returns leaderboard pages cache first. Each getter reads LeaderTopCache, and on a miss or an
 * empty page asks PlayerService.getPlayerTop with a period type and a period string. It caches the
 * page only when the result is non-empty, so an empty board is fetched again on every call. The
 * constructor reads the current week, week-year, month and year from the device clock into static
 * fields, which the current-board getters format into period strings; getters for a chosen period
 * take the year and index from the caller. Exceptions are logged, and the method returns whatever
 * list was last assigned, possibly null.
 */
package com.teldezo.quiz.cache;

import com.common.log.ErrorLogger;
import com.teldezo.quiz.model.Friend;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class RankingManager {

    private final static String TAG = RankingManager.class.getSimpleName();


    private static RankingManager instance = null;

    /**
     * These are captured when the instance is built, which getInstance does on each call, so the
     * current boards follow the clock.
     */
    private static int currentWeek = 0;
    private static int currentWeekYear = 0;
    private static int currentMonth = 0;
    private static int currentYear = 0;

    private RankingManager(){
        Calendar now = Calendar.getInstance();
        currentWeek = now.get(Calendar.WEEK_OF_YEAR);
        // The year the week belongs to: the last days of December can fall in week 1 of the next.
        currentWeekYear = now.getWeekYear();
        // Calendar.MONTH counts from 0, so adding 1 gives 1 for January through 12 for December,
        // which is the number placed in the month period string.
        currentMonth = now.get(Calendar.MONTH) + 1;
        currentYear = now.get(Calendar.YEAR);


        // These log lines run on every getInstance call, because each call builds a new instance.
        ErrorLogger.log(TAG, "CURRENT WEEK:" + currentWeek);
        ErrorLogger.log(TAG, "CURRENT MONTH:" + currentMonth);
        ErrorLogger.log(TAG, "CURRENT YEAR:" + currentYear);

    }

    public static RankingManager getInstance(){
        // Built again on each call, so the current week, month and year are read afresh.
        instance = new RankingManager();
        return instance;

    }

    public ArrayList<Friend> getTopCurrentWeek(int page){
        ArrayList<Friend> ranks = null;

        try{
            ranks = LeaderTopCache.getInstance().getTopCurrentWeek(page);
            if(ranks == null || ranks.size() == 0){

                // Week first, then week-year: week 5 gives "5-" followed by the week-year. The
                // English locale keeps the digits in ASCII whatever the device locale is.
                String period = String.format(new Locale("en"), "%d-%d", currentWeek, currentWeekYear);
                // period type: 1 = week, 2 = month, 3 = year
                ranks = PlayerService.getInstance().getPlayerTop(1, period, page);
                if(ranks != null && ranks.size() != 0){
                    LeaderTopCache.getInstance().putTopCurrentWeek(page, ranks);
                }
            }


        } catch (Exception e) {
            ErrorLogger.logError(TAG, "getTopCurrentWeek", e);
        }
        return ranks;
    }

    public ArrayList<Friend> getTopYearByIndex(int page, int year){

        ArrayList<Friend> ranks = null;
        try{
            ranks = LeaderTopCache.getInstance().getTopYear(page, year);
            if(ranks == null || ranks.size() == 0){
                // A year board's period is the bare year number.
                String period = String.format(new Locale("en"), "%d", year);
                ranks = PlayerService.getInstance().getPlayerTop(3, period, page);
                if(ranks != null && ranks.size() != 0){
                    LeaderTopCache.getInstance().putTopYear(page, year, ranks);
                }
            }
        } catch (Exception e) {
            ErrorLogger.logError(TAG, "getTopYearByIndex", e);
        }
        return ranks;

    }



    public ArrayList<Friend> getTopWeekByIndex(int page, int year, int weekIndex){

        ArrayList<Friend> ranks = null;
        try{
            ranks = LeaderTopCache.getInstance().getTopWeek(page, year, weekIndex);
            if(ranks == null || ranks.size() == 0){
                // For a chosen week, the year comes first: week 12 gives the year, a dash, then
                // 12. The cache key, by contrast, orders its fields page, year, week.
                String period = String.format(new Locale("en"), "%d-%d", year, weekIndex);
                ranks = PlayerService.getInstance().getPlayerTop(1, period, page);
                if(ranks != null && ranks.size() != 0){
                    LeaderTopCache.getInstance().putTopWeek(page, year, weekIndex, ranks);
                }

            }


        } catch (Exception e) {
            ErrorLogger.logError(TAG, "getTopWeekByIndex", e);
        }
        return ranks;

    }


    public ArrayList<Friend> getTopCurrentMonth(int page){
        ArrayList<Friend> ranks = null;

        try{
            ranks = LeaderTopCache.getInstance().getTopCurrentMonth(page);
            if(ranks == null || ranks.size() == 0){

                // Month first, then year: March gives "3-" followed by the current year.
                String period = String.format(new Locale("en"), "%d-%d", currentMonth, currentYear);
                ranks = PlayerService.getInstance().getPlayerTop(2, period, page);
                if(ranks != null && ranks.size() != 0){
                    LeaderTopCache.getInstance().putTopCurrentMonth(page, ranks);
                }
            }


        } catch (Exception e) {
            ErrorLogger.logError(TAG, "getTopCurrentMonth", e);
        }
        return ranks;
    }

    public ArrayList<Friend> getTopMonthByIndex(int page, int year, int monthIndex){

        ArrayList<Friend> ranks = null;
        try{
            ranks = LeaderTopCache.getInstance().getTopMonth(page, year, monthIndex);
            if(ranks == null || ranks.size() == 0){
                // For a chosen month, the year comes first: month index 3 gives the year, a dash,
                // then 3.
                String period = String.format(new Locale("en"), "%d-%d", year, monthIndex);
                ranks = PlayerService.getInstance().getPlayerTop(2, period, page);
                if(ranks != null && ranks.size() != 0){
                    LeaderTopCache.getInstance().putTopMonth(page, year, monthIndex, ranks);
                }
            }


        } catch (Exception e) {
            ErrorLogger.logError(TAG, "getTopMonthByIndex", e);
        }
        return ranks;

    }


    public ArrayList<Friend> getTopCurrentYear(int page){
        ArrayList<Friend> ranks = null;

        try{
            ranks = LeaderTopCache.getInstance().getTopCurrentYear(page);
            if(ranks == null || ranks.size() == 0){

                // Uses the calendar year, not the week-year that the current-week board uses.
                String period = String.format(new Locale("en"), "%d", currentYear);
                ranks = PlayerService.getInstance().getPlayerTop(3, period, page);
                if(ranks != null && ranks.size() != 0){
                    LeaderTopCache.getInstance().putTopCurrentYear(page, ranks);
                }
            }


        } catch (Exception e) {
            ErrorLogger.logError(TAG, "getTopCurrentYear", e);
        }
        return ranks;
    }


}
