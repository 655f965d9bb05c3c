/*
 * Looks up Player records in caches before asking the server. For any id, getPlayerInfoById reads
 * PlayerInfoCache and on a miss takes the first player PlayerService returns, then caches it. For
 * the signed-in player, fetchPlayerInfo builds a server id from the social account in
 * PlayerAccount and then either always fetches (refresh) or tries the copy saved in
 * PlayerInfoStore first; each successful fetch is saved. logout only clears that saved copy.
 */
package com.teldezo.quiz.cache;

import android.content.Context;

import com.common.log.ErrorLogger;
import com.teldezo.quiz.MainApplication;
import com.teldezo.quiz.account.PlayerAccount;
import com.teldezo.quiz.model.Player;
import com.teldezo.quiz.model.UserInfo;
import com.teldezo.quiz.util.FacebookUrls;

import java.util.ArrayList;

public class PlayerRepository {

    private static final String TAG = PlayerRepository.class.getSimpleName();

    private static Context appContext = null;

    private static PlayerRepository instance = null;

    private PlayerRepository(){

        appContext = MainApplication.appContext;

    }

    public static PlayerRepository getInstance(){
        if (instance == null)
        {
            instance = new PlayerRepository();
        }
        return instance;
    }

    public Player getPlayerInfoById(String playerId){

        Player playerInfo = null;
        try{

            playerInfo = PlayerInfoCache.getInstance().getPlayerInfo(playerId);

            if(playerInfo == null){
                // Only the first player in the returned list is used and cached; a null or empty
                // list leaves the result null.
                ArrayList<Player> players = PlayerService.getInstance().getPlayerInfos(playerId);
                if(players != null && players.size() != 0){
                    playerInfo = players.get(0);

                    if(playerInfo != null){
                        PlayerInfoCache.getInstance().putPlayerInfo(playerInfo);
                    }

                }

            }


        } catch (Exception e) {
            ErrorLogger.logError(TAG, "getPlayerInfo", e);
        }
        return playerInfo;

    }

    public Player fetchPlayerInfo(boolean refresh){
        Player playerInfo = null;
        try{
            UserInfo socialPlayer = PlayerAccount.getInstance().getSocial();
            // With no social account, no lookup is made and null is returned.
            if(socialPlayer != null){

                if(refresh == true){ //Refresh from server

                    // The id the server receives is the social id and the account type joined by
                    // FacebookUrls.joinWithDash; name and avatar are sent with it.
                    String playerId = FacebookUrls.joinWithDash(socialPlayer.id, socialPlayer.type);
                    playerInfo = PlayerService.getInstance().getPlayerInfo(playerId, socialPlayer.name, socialPlayer.avatar);

                    if(playerInfo != null){
                        PlayerInfoStore.getInstance().savePlayerInfo(playerInfo);
                    }

                }
                else{ //Try to load from local cache first, if not, load from server
                    // The saved copy is keyed by country code, not by social account, so this
                    // returns whatever was last saved for the current code.
                    playerInfo = PlayerInfoStore.getInstance().loadPlayerInfo();
                    if(playerInfo == null){

                        String playerId = FacebookUrls.joinWithDash(socialPlayer.id, socialPlayer.type);
                        playerInfo = PlayerService.getInstance().getPlayerInfo(playerId, socialPlayer.name, socialPlayer.avatar);

                        if(playerInfo != null){
                            PlayerInfoStore.getInstance().savePlayerInfo(playerInfo);
                        }
                    }
                }


            }

        } catch (Exception e) {
            ErrorLogger.logError(TAG, "getPlayerInfo", e);
        }
        return playerInfo;
    }

    /**
     * Same as fetchPlayerInfo(false): the saved copy first, the server only when nothing is saved.
     */
    public Player getPlayerInfo(){

        Player playerInfo = null;
        try{

            playerInfo = fetchPlayerInfo(false);


        } catch (Exception e) {
            ErrorLogger.logError(TAG, "getPlayerInfo", e);
        }
        return playerInfo;

    }


    public boolean logout(){
        boolean ret = false;

        try{
            // Returns the commit result of clearing the store; this method leaves PlayerInfoCache
            // untouched.
            ret = PlayerInfoStore.getInstance().clearPlayerInfo();

        } catch (Exception e) {
            ErrorLogger.logError(TAG, "logoutPlayer", e);
        }

        return ret;
    }
}
