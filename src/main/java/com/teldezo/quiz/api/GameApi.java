/*
 * Fetches global game settings from the quiz backend. Each public method sends one method name
 * through the shared RequestSender to the same global endpoint; the app config call also sends the
 * package name. Each turns the JSON reply into model objects along the same path: the reply must
 * be non-empty, have an error_code of 0, hold a data object and then one named entry. Each returns
 * null when a step is missing or when an exception is thrown and logged. One lazily created
 * instance is reached through getInstance.
 */
package com.teldezo.quiz.api;

import android.os.Bundle;

import com.common.log.ErrorLogger;
import com.teldezo.quiz.MainApplication;
import com.teldezo.quiz.model.Country;
import com.teldezo.quiz.model.Payout;
import com.teldezo.quiz.model.Rank;
import com.teldezo.quiz.model.UpdateInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Class triển khai các hàm gọi API.
 */

public class GameApi {
    private static final String TAG = GameApi.class.getSimpleName();

    // static
    private static GameApi instance = null;

    /**
     * Creates the instance on the first call and returns that same object on later calls.
     */
    public static GameApi getInstance() {
        if (instance == null) {
            instance = new GameApi();
        }
        return instance;
    }

    private GameApi() {
    }


    // ---------------------------------------------------------------------------------------------
    // ---------------------------------------------------------------------------------------------

    public UpdateInfo getAppConfig() {
        // Returns the update settings found under data.config, or null. MainApplication.appContext
        // must already be set, because the package name is read from it; otherwise the exception
        // is caught here and null is returned.
        UpdateInfo result = null;
        try {
            Bundle params = new Bundle();
            params.putString("method", "getAppConfig");
            params.putString("package", MainApplication.appContext.getPackageName());

            // The third argument, 1, is passed unchanged to RequestSender, which performs the call
            // and returns the raw reply text or null.
            String jsonData = RequestSender.getInstance().request("https://quiz-api.example/global", params, 1);
            if (jsonData != null && jsonData.length() != 0) {
                JSONObject jObject = new JSONObject(jsonData);
                // optInt yields 0 when error_code is absent, so a reply without that key is
                // treated as success.
                if (jObject.optInt("error_code") == 0) {
                    JSONObject jData = jObject.optJSONObject("data");
                    if (jData != null) {
                       JSONObject jConfig = jData.optJSONObject("config");
                       if(jConfig != null) {
                           result = UpdateInfo.fromJson(jConfig);
                       }
                    }
                }
            }
        } catch (Exception e) {
            ErrorLogger.log(TAG, "getGameLevelFromCacheOrAPI", e);
        }
        return result;
    }

    /**
     * Returns the languages listed under data.game_language. A missing or empty array gives null
     * rather than an empty list, so callers must null-check.
     */
    public ArrayList<Country> getGameLanguages() {
        ArrayList<Country> result = null;
        try {
            Bundle params = new Bundle();
            params.putString("method", "getGameLanguage");

            String jsonData = RequestSender.getInstance().request("https://quiz-api.example/global", params, 1);
            if (jsonData != null && jsonData.length() != 0) {
                JSONObject jObject = new JSONObject(jsonData);
                if (jObject.optInt("error_code") == 0) {
                    JSONObject jData = jObject.optJSONObject("data");
                    if (jData != null) {
                        JSONArray jResult = jData.optJSONArray("game_language");
                        if (jResult != null && jResult.length() != 0) {
                            result = Country.listFromJson(jResult);
                        }
                    }
                }
            }
        } catch (Exception e) {
            ErrorLogger.log(TAG, "get", e);
        }
        return result;
    }

    /**
     * Follows the same request and checks as the language list, but reads data.game_level into
     * Rank objects.
     */
    public ArrayList<Rank> getGameLevels() {
        ArrayList<Rank> result = null;
        try {
            Bundle params = new Bundle();
            params.putString("method", "getGameLevel");

            String jsonData = RequestSender.getInstance().request("https://quiz-api.example/global", params, 1);
            if (jsonData != null && jsonData.length() != 0) {
                JSONObject jObject = new JSONObject(jsonData);
                if (jObject.optInt("error_code") == 0) {
                    JSONObject jData = jObject.optJSONObject("data");
                    if (jData != null) {
                        JSONArray jResult = jData.optJSONArray("game_level");
                        if (jResult != null && jResult.length() != 0) {
                            result = Rank.listFromJson(jResult);
                        }
                    }
                }
            }
        } catch (Exception e) {
            ErrorLogger.log(TAG, "getGameLevelFromCacheOrAPI", e);
        }
        return result;
    }

    /**
     * Reads data.game_money into Payout objects. Like the other list calls, it returns null for an
     * empty array, a failed request or any parse exception.
     */
    public ArrayList<Payout> getGameMoneyList() {
        ArrayList<Payout> result = null;
        try {
            Bundle params = new Bundle();
            params.putString("method", "getGameMoney");

            String jsonData = RequestSender.getInstance().request("https://quiz-api.example/global", params, 1);
            if (jsonData != null && jsonData.length() != 0) {
                JSONObject jObject = new JSONObject(jsonData);
                if (jObject.optInt("error_code") == 0) {
                    JSONObject jData = jObject.optJSONObject("data");
                    if (jData != null) {
                        JSONArray jResult = jData.optJSONArray("game_money");
                        if (jResult != null && jResult.length() != 0) {
                            result = Payout.listFromJson(jResult);
                        }
                    }
                }
            }
        } catch (Exception e) {
            ErrorLogger.log(TAG, "getGameMoney", e);
        }
        return result;
    }
}
