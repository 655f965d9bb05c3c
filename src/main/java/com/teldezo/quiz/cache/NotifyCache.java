/*
 * Keeps pages of MatchListItem notifications in a single shared TimedCache for five minutes, keyed
 * by page number and AppCache.getCountryCode(). NotifyManager fills it after server fetches,
 * removes a single item by id before the remote delete, and can clear it whole. Errors are logged
 * and swallowed, so a failed read looks like a miss.
 */
package com.teldezo.quiz.cache;

import com.base.cache.TimedCache;
import com.common.log.ErrorLogger;
import com.teldezo.quiz.AppCache;
import com.teldezo.quiz.model.MatchListItem;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

class NotifyCache {

    private final static String TAG = NotifyCache.class.getSimpleName();


    private static NotifyCache instance = null;

    private TimedCache<String, Object> cache = null;

    private NotifyCache(){
        cache = new TimedCache<String, Object>(1000);

    }

    public static NotifyCache getInstance(){

        if(instance == null){
            instance = new NotifyCache();
        }
        return instance;
    }

    public ArrayList<MatchListItem> getPlayerNotify(int page){
        ArrayList<MatchListItem> notifications = null;

        try{

            // Example: page 1 with country code "US" gives NOTIFY_1_US.
            String key = "NOTIFY_" + page + "_" + AppCache.getCountryCode();
            notifications = (ArrayList<MatchListItem>) cache.get(key);

        } catch (Exception e) {
            ErrorLogger.logError(TAG, "getPlayerNotify", e);
        }
        return notifications;

    }

    public void putPlayerNotify(int page, ArrayList<MatchListItem> notifications){
        try{
            String key = "NOTIFY_" + page + "_" + AppCache.getCountryCode();
            cache.put(key, notifications, TimeUnit.MINUTES.toMillis(5));

        } catch (Exception e) {
            ErrorLogger.logError(TAG, "putPlayerNotify", e);
        }
    }

    /**
     * Scans cached pages from 0 upward and removes the first item whose id equals notificationId
     * from the list that getPlayerNotify returns. The list is not put back, so the cache sees the
     * change only through that list reference. The scan stops at the first page that is missing or
     * empty, so any pages after a gap are never searched.
     */
    public void removePlayerNotify(String notificationId){

        int page = 0;
        // Caps the scan at pages 0 to 99.
        int totalPages = 100;
        while(page < totalPages){
            try{
                ArrayList<MatchListItem> notifications = getPlayerNotify(page);
                if(notifications == null || notifications.size() == 0){
                    break;
                }
                for(int index=0; index<notifications.size(); index++){
                    // notificationId is the receiver of equals, so a null id throws here; the
                    // catch below logs it and ends the scan.
                    if(notificationId.equals(notifications.get(index).id)){

                        notifications.remove(index);
                        notifications.trimToSize();
                        if(notifications.size() == 0){
                            notifications.clear();
                        }
                        return;



                    }
                }
                page++;

            }catch (Exception e) {
                ErrorLogger.logError(TAG, "removePlayerNotify", e);
                break;
            }



        }


    }

    /**
     * Drops every page for every country code at once.
     */
    public void clearCache(){
        try{
            cache.clear();
        } catch (Exception e) {
            ErrorLogger.logError(TAG, "clear", e);
        }

    }
}
