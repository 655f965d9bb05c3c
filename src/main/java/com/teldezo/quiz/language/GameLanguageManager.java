/*
 * Supplies the list of game languages and the language the player last picked, combining the
 * remote API with the on-device GameLanguageStore. initGameLanguages asks the API first and
 * refreshes the store from it, while getGameLanguages reads the store first and calls the API only
 * when nothing is stored; a non-empty result from either is sorted by ascending id. Every public
 * method catches any exception, logs it and returns what it held at that point, so callers get
 * null, an empty list or false rather than a thrown error.
 */
package com.teldezo.quiz.language;

import com.common.log.ErrorLogger;
import com.teldezo.quiz.api.GameApi;
import com.teldezo.quiz.model.Country;

import java.util.ArrayList;
import java.util.Collections;

public class GameLanguageManager {
    private static final String TAG = GameLanguageManager.class.getSimpleName();
    private static GameLanguageManager instance = null;

    private GameLanguageManager() {
    }

    /**
     * Creates the one shared instance on the first call; later calls return that same object.
     */
    public static GameLanguageManager getInstance() {
        if (instance == null) {
            instance = new GameLanguageManager();
        }
        return instance;
    }

    private void sortLanguages(ArrayList<Country> languages) {
        try {
            // Sorts in place by ascending id, so ids 3, 1, 2 become 1, 2, 3; the caller's own list
            // is reordered.
            Collections.sort(languages, (country1, country2) -> country1.id - country2.id);
        } catch (Exception ex) {
            ErrorLogger.log(TAG, "sort", ex);
        }
    }

    public boolean saveRememberedLanguage(Country country) {
        boolean result = false;
        try {
            // Stays false when the store reports failure or the call throws.
            result = GameLanguageStore.getInstance().saveRememberedLanguage(country);
        } catch (Exception ex) {
            ErrorLogger.log(TAG, "setRemember", ex);
        }
        return result;
    }

    // Prefers the API; falls back to the stored list when the API returns nothing.
    public ArrayList<Country> initGameLanguages() {
        ArrayList<Country> languages = null;
        try {
            languages = GameApi.getInstance().getGameLanguages();
            if (languages == null || languages.size() == 0) {
                // An empty API answer counts the same as none; the stored list is then used as is
                // and not written back, and if it is also empty or null that value is returned.
                languages = GameLanguageStore.getInstance().loadLanguages();
                if (languages == null || languages.size() == 0) {}
                else {
                    sortLanguages(languages);
                }
            }
            else {
                sortLanguages(languages);
                // Sorting before saving keeps the stored copy in id order.
                GameLanguageStore.getInstance().saveLanguages(languages);
            }
        }
        catch (Exception ex) {
            ErrorLogger.log(TAG, "initGameLanguage", ex);
        }
        return languages;
    }

    // Prefers the stored list; asks the API only when nothing is stored.
    public ArrayList<Country> getGameLanguages() {
        ArrayList<Country> languages = null;
        try {
            languages = GameLanguageStore.getInstance().loadLanguages();
            if (languages == null || languages.size() == 0) {
                languages = GameApi.getInstance().getGameLanguages();
                if (languages == null || languages.size() == 0) {}
                else {
                    sortLanguages(languages);
                    // Only a non-empty API list is saved, so an empty answer never overwrites the
                    // stored data.
                    GameLanguageStore.getInstance().saveLanguages(languages);
                }
            }
            else {
                sortLanguages(languages);
            }
        }
        catch (Exception ex) {
            ErrorLogger.log(TAG, "getGameLevel", ex);
        }
        return languages;
    }

    public Country getRememberedLanguage() {
        Country country = null;
        try {
            country = GameLanguageStore.getInstance().loadRememberedLanguage();
        } catch (Exception ex) {
            ErrorLogger.log(TAG, "getRemember", ex);
        }
        return country;
    }
}
