/*
 * Public facade over challenge lists and bookmarks for the current player. The two page getters
 * check PlayerChallengeCache first. On a miss or an empty page they look up the player through
 * PlayerRepository, fetch the page from PlayerService, drop the player's own entry and cache the
 * rest. The bookmark methods hand off to the package-private BookmarkStore, and every failure is
 * logged and gives null or false instead of an exception.
 */
package com.teldezo.quiz.cache;

import com.common.log.ErrorLogger;
import com.teldezo.quiz.model.Player;

import java.util.ArrayList;

public class PlayerChallenges {
    private static final String TAG = PlayerChallenges.class.getSimpleName();
    private static PlayerChallenges instance = null;

    private PlayerChallenges() {
    }

    public static PlayerChallenges getInstance() {
        if (instance == null) {
            instance = new PlayerChallenges();
        }

        return instance;
    }

    public ArrayList<Player> getWorldChallenges(int pageNum) {
        ArrayList<Player> playerList = null;

        try {
            playerList = PlayerChallengeCache.getInstance().getChallengeWorld(pageNum);

            // An empty cached page counts as a miss, so a page that held only the current player
            // is fetched again on every call.
            if (playerList == null || playerList.size() == 0) {
                Player player = PlayerRepository.getInstance().getPlayerInfo();
                // With no current player nothing is fetched, and the cached value, null or an
                // empty list, is returned as it is.
                if (player != null) {
                    playerList = PlayerService.getInstance().getPlayerChallengeWorld(player.id, pageNum);

                    if (playerList != null && playerList.size() != 0) {
                        // Leave the current player out of the results
                        for (int i = 0; i < playerList.size(); i++) {
                            // Compares by id and removes only the first match; the list is changed
                            // in place before it goes into the cache, so the cached page already
                            // leaves the player out.
                            if (playerList.get(i).id.equals(player.id)) {
                                playerList.remove(i);
                                break;
                            }
                        }

                        PlayerChallengeCache.getInstance().putChallengeWorld(pageNum, playerList);
                    }
                }
            }
        } catch (Exception ex) {
            ErrorLogger.log(TAG, "getPlayerChallengeWorld", ex);
        }

        // Returns whatever was assigned before any exception, so an exception raised after the
        // service call still hands back the fetched list.
        return playerList;
    }

    public boolean addBookmark(Player playerInfo) {
        try {
            return BookmarkStore.getInstance().addBookmark(playerInfo);
        } catch (Exception ex) {
            ErrorLogger.log(TAG, "addPlayerChallengeBookmark", ex);
        }

        return false;
    }

    public ArrayList<Player> getBookmarks() {
        try {
            return BookmarkStore.getInstance().getBookmarks();
        } catch (Exception ex) {
            ErrorLogger.log(TAG, "getPlayerChallengeBookmark", ex);
        }

        return null;
    }

    public ArrayList<Player> getSimilarChallenges(int pageNum) {
        ArrayList<Player> playerList = null;

        try {
            playerList = PlayerChallengeCache.getInstance().getChallengeSimilar(pageNum);
            if (playerList == null || playerList.size() == 0) {
                Player player = PlayerRepository.getInstance().getPlayerInfo();
                if (player != null) {
                    // Unlike the world page, this request also sends the player's level, so the
                    // cached page reflects the level at fetch time while the cache key holds only
                    // the page and the country.
                    playerList = PlayerService.getInstance().getPlayerChallengeSimilar(player.id, player.level, pageNum);
                    if (playerList != null && playerList.size() != 0) {
                        // Leave the current player out of the results
                        for (int i = 0; i < playerList.size(); i++) {
                            if (playerList.get(i).id.equals(player.id)) {
                                playerList.remove(i);
                                break;
                            }
                        }

                        PlayerChallengeCache.getInstance().putChallengeSimilar(pageNum, playerList);
                    }
                }
            }
        } catch (Exception ex) {
            ErrorLogger.log(TAG, "getPlayerChallengeSimilar", ex);
        }

        return playerList;
    }

    public boolean removeBookmark(Player playerInfo) {
        try {
            return BookmarkStore.getInstance().removeBookmark(playerInfo);
        } catch (Exception ex) {
            ErrorLogger.log(TAG, "removePlayerChallengeBookmark", ex);
        }

        return false;
    }

    public boolean hasBookmark(Player playerInfo) {
        try {
            // Matches by id only; a null or empty bookmark list gives false.
            ArrayList<Player> playerList = BookmarkStore.getInstance().getBookmarks();
            if (playerList != null && playerList.size() != 0) {
                for (Player player : playerList) {
                    if (player.id.equals(playerInfo.id)) {
                        return true;
                    }
                }
            }
        } catch (Exception ex) {
            ErrorLogger.log(TAG, "existPlayerPlayerChallengeBookmark", ex);
        }

        return false;
    }

}
