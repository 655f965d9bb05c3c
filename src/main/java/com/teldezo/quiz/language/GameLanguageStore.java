/*
 * Persists the game language list and the remembered language as JSON strings in the private
 * SharedPreferences file PREF_GAME_LANGUAGE. Saves serialize through Country and write with
 * commit, returning its success flag; loads parse the string back, and a missing, empty or
 * unparsable value yields null. Unlike the level and money stores, these keys do not depend on the
 * country code, so one language list serves every country.
 */
package com.teldezo.quiz.language;

import android.content.Context;
import android.content.SharedPreferences;

import com.common.log.ErrorLogger;
import com.teldezo.quiz.MainApplication;
import com.teldezo.quiz.model.Country;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

class GameLanguageStore {
    private static final String TAG = GameLanguageStore.class.getSimpleName();
    private static GameLanguageStore instance = null;

    private static SharedPreferences preferences = null;

    private GameLanguageStore() {
        // The field is static but set here, so it is ready once getInstance has run.
        preferences = MainApplication.appContext.getSharedPreferences("PREF_GAME_LANGUAGE", Context.MODE_PRIVATE);
    }

    public static GameLanguageStore getInstance() {
        if (instance == null)
            instance = new GameLanguageStore();
        return instance;
    }

    public boolean saveRememberedLanguage(Country country) {
        boolean result = false;
        try {
            // commit writes synchronously and returns whether it succeeded; a null country throws
            // inside the try and gives false.
            result = preferences.edit().putString("REMEMBER_GAME_LANGUAGE", country.toJson().toString()).commit();
        } catch (Exception ex) {
            ErrorLogger.log(TAG, "setRemember", ex);
        }
        return result;
    }

    public boolean saveLanguages(ArrayList<Country> countries) {
        boolean result = false;
        try {
            result = preferences.edit().putString("GAME_LANGUAGE_DATA", Country.listToJson(countries).toString()).commit();
        } catch (Exception ex) {
            ErrorLogger.log(TAG, "set", ex);
        }
        return result;
    }

    public ArrayList<Country> loadLanguages() {
        ArrayList<Country> languages = null;
        try {
            // The null default makes an absent key and an empty stored string both fall through to
            // the null result.
            String data = preferences.getString("GAME_LANGUAGE_DATA", null);
            if(data != null && data.length() != 0) {
                // Malformed JSON throws here; the exception is logged and null is returned.
                languages = Country.listFromJson(new JSONArray(data));
            }
        } catch (Exception ex) {
            ErrorLogger.log(TAG, "get", ex);
        }
        return languages;
    }

    public Country loadRememberedLanguage() {
        Country country = null;
        try {
            String data = preferences.getString("REMEMBER_GAME_LANGUAGE", null);
            if(data != null && data.length() != 0) {
                // Same rule as loadLanguages: absent, empty or unparsable data gives null.
                country = Country.fromJson(new JSONObject(data));
            }
        } catch (Exception ex) {
            ErrorLogger.log(TAG, "getRemember", ex);
        }
        return country;
    }
}
