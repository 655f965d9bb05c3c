/*
 * Keeps the user's bookmarked players as a JSON array in a private SharedPreferences file, with
 * one entry per country code under BOOKMARK_ plus that code. getBookmarks reads and parses the
 * stored array and keeps the parsed list in memory together with the key it came from. addBookmark
 * and removeBookmark both start from that list, change it in place, and write the whole list back
 * with a synchronous commit. Players are matched only by id, and every failure is logged and
 * turned into a false or null result.
 */
package com.teldezo.quiz.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.common.log.ErrorLogger;
import com.teldezo.quiz.AppCache;
import com.teldezo.quiz.MainApplication;
import com.teldezo.quiz.model.Player;

import java.util.ArrayList;

import org.json.JSONArray;

class BookmarkStore {
    private static final String TAG = BookmarkStore.class.getSimpleName();
    /**
     * Static but assigned by the constructor, so it stays null until getInstance has run once; the
     * file name is the class's simple name.
     */
    private static SharedPreferences preferences = null;
    private static BookmarkStore instance = null;
    /**
     * Cached parse of the stored array; the add and remove methods edit this same list object, so
     * it stays in step with what they commit.
     */
    private ArrayList<Player> bookmarks = null;
    /** The key the in-memory list was read under; another country's key reads the store again. */
    private String bookmarksKey = null;

    private BookmarkStore() {
        preferences = MainApplication.appContext.getSharedPreferences(TAG, Context.MODE_PRIVATE);
    }

    public static BookmarkStore getInstance() {
        if (instance == null) {
            instance = new BookmarkStore();
        }

        return instance;
    }

    public boolean addBookmark(Player player) {
        boolean exists = false;
        try {
            // When the in-memory list is current this is that list itself, so the add below also
            // changes it; null means nothing is stored yet for this country.
            ArrayList<Player> playerList = getBookmarks();
            if (playerList == null) {
                playerList = new ArrayList<Player>();
            }

            for (Player playerInfo : playerList) {
                if (playerInfo.id.equals(player.id)) {
                    exists = true;
                    break;
                }
            }

            if (!exists) {
                playerList.add(player);
            }
            String key = "BOOKMARK_" + AppCache.getCountryCode();
            // The whole list is rewritten even when the id was already present; on a normal run
            // the commit result is returned, not the duplicate flag.
            return preferences.edit().putString(key, Player.listToJson(playerList).toString()).commit();
        } catch (Exception ex) {
            ErrorLogger.log(TAG, "addBookmarkPlayerInfo", ex);
        }

        // Reached only after an exception, and then gives whether a matching id had been found
        // before the failure.
        return exists;
    }

    /**
     * The in-memory list is reused only while non-empty and of the current country; otherwise the
     * stored JSON is read again. Returns null when nothing is stored or the array is empty.
     */
    public ArrayList<Player> getBookmarks() {
        try {
            if (bookmarks != null && bookmarks.size() != 0 && ("BOOKMARK_" + AppCache.getCountryCode()).equals(bookmarksKey)) {
                return bookmarks;
            } else {
                String key = "BOOKMARK_" + AppCache.getCountryCode();
                String bookmarkInfo = preferences.getString(key, null);
                if (bookmarkInfo != null && bookmarkInfo.length() != 0) {
                    JSONArray json = new JSONArray(bookmarkInfo);
                    if (json.length() != 0) {
                        bookmarks = Player.listFromJson(json);
                        // Set only after a non-empty parse, so a failed or empty read leaves the
                        // old key and list in place.
                        bookmarksKey = key;
                        return bookmarks;
                    }
                }
            }
        } catch (Exception ex) {
            ErrorLogger.log(TAG, "getBookmarkPlayerInfo", ex);
        }

        return null;
    }

    public boolean removeBookmark(Player player) {
        boolean exists = false;
        try {
            ArrayList<Player> playerList = getBookmarks();
            if (playerList != null) {
                for (int i = 0; i < playerList.size(); i++) {
                    if (playerList.get(i).id.equals(player.id)) {
                        // Only the first entry with this id is removed, and the break stops the
                        // loop before the index can pass the shortened list.
                        playerList.remove(i);
                        exists = true;
                        break;
                    }
                }

                // An emptied list is stored as an empty string, which getBookmarks reads back as
                // null; for example, removing the only bookmark writes "" and the next read
                // returns null.
                String jsonString = "";
                if (playerList != null && playerList.size() != 0) {
                    jsonString = Player.listToJson(playerList).toString();
                }

                String key = "BOOKMARK_" + AppCache.getCountryCode();
                return preferences.edit().putString(key, jsonString).commit();
            }
        } catch (Exception ex) {
            ErrorLogger.log(TAG, "removeBookmarkPlayerInfo", ex);
        }

        // Reached when nothing is stored, so nothing is written, or after an exception, when it
        // tells whether the id had already been taken out of the in-memory list.
        return exists;
    }
}
