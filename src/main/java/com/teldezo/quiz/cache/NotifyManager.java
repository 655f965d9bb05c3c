/*
 * Serves notification pages cache first. NotifyCache is read, and on a miss or an empty page the
 * current player is looked up and PlayerService is asked for that page. Only a non-empty result is
 * cached, so an empty page goes to the server on every call. A delete removes the item from the
 * cache before the server call, so the local copy changes even when that call fails or no player
 * is found.
 */
package com.teldezo.quiz.cache;

import com.common.log.ErrorLogger;
import com.teldezo.quiz.model.MatchListItem;
import com.teldezo.quiz.model.Player;

import java.util.ArrayList;

public class NotifyManager {

    private final static String TAG = NotifyManager.class.getSimpleName();

    private static NotifyManager instance = null;

    private NotifyManager(){

    }

    public static NotifyManager getInstance(){
        if(instance == null){
            instance = new NotifyManager();
        }
        return instance;
    }


    public ArrayList<MatchListItem> getPlayerNotify(int page){

        ArrayList<MatchListItem> notifications = null;

        try{

            notifications = NotifyCache.getInstance().getPlayerNotify(page);
            if(notifications == null || notifications.size() == 0){
                //GET PLAYER FIRST
                Player player = PlayerRepository.getInstance().getPlayerInfo();
                if (player != null){
                    // Needs the player's id, so with no player the result stays whatever the cache
                    // returned, null or empty.
                    notifications = PlayerService.getInstance().getPlayerNotify(player.id, page);
                    if(notifications != null && notifications.size() != 0){
                        NotifyCache.getInstance().putPlayerNotify(page, notifications);
                    }
                }


            }


        } catch (Exception e) {
            ErrorLogger.logError(TAG, "getPlayerNotify", e);
        }
        return notifications;
    }

    /**
     * Returns the server's answer, or false when no player is found or anything throws.
     */
    public boolean deletePlayerNotify(String notificationId){
        boolean ret = false;

        try{

            NotifyCache.getInstance().removePlayerNotify(notificationId);
            Player player = PlayerRepository.getInstance().getPlayerInfo();
            if(player != null){
                ret = PlayerService.getInstance().deletePlayerNotify(player.id, notificationId);
            }


        } catch (Exception e) {
            ErrorLogger.logError(TAG, "deletePlayerNotify", e);
        }
        return ret;
    }

    public boolean clearNotifications(){
        try{

            NotifyCache.getInstance().clearCache();

        } catch (Exception e) {
            ErrorLogger.logError(TAG, "clear", e);
        }
        // The return value is false on every path, whether or not the clear worked.
        return false;
    }
}
