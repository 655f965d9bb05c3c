/*
 * Builds an app configuration from a JSON object: a title, a code, optional ad settings from the
 * ads object and an optional list of language entries from the language array. The nested objects
 * are parsed by the static AdConfig and LanguageConfig readers. Each reader catches and logs its
 * own exceptions instead of throwing them.
 */
package com.teldezo.quiz.model;

import com.common.log.ErrorLogger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lớp thông tin cấu hình ứng dụng
 */

public class AppConfig {
    private static final String TAG = AppConfig.class.getSimpleName();

    // Fields
    public AdConfig ads;
    public String title;
    public String code;
    public ArrayList<LanguageConfig> languages;

    public static AppConfig fromJson(JSONObject jData) {
        AppConfig config = null;
        try {
            // optString returns an empty string for a missing key, so an absent title or code is
            // stored as an empty string.
            String title = jData.optString("title");
            String code = jData.optString("code");

            AdConfig ad = null;
            JSONObject jAd = jData.optJSONObject("ads");
            if(jAd != null)
                ad = AdConfig.fromJson(jAd);

            // languages stays null when the language array is missing or empty, so callers see
            // null rather than an empty list.
            ArrayList<LanguageConfig> languages = null;
            JSONArray jLang = jData.optJSONArray("language");
            if(jLang != null && jLang.length() != 0)
                languages = LanguageConfig.listFromJson(jLang);

            // khởi tạo đối tượng mới
            if(title != null){
                config = new AppConfig();
                config.title = title;
                config.code = code;
                config.ads = ad;
                config.languages = languages;
            }
        } catch (Exception e) {
            ErrorLogger.log(TAG, "deserialize", e);
        }
        return config;
    }

    // ---------------------------------------------------------------------------------------------
    // ---------------------------------------------------------------------------------------------

    public static class AdConfig {
        // Fields
        public String interstitial;
        public String rewarded;
        public String nativeAd;

        /**
         * The object is created before the reads and each missing key becomes an empty string, so
         * even an empty ads object yields an AdConfig. The native ad id comes from the native_1
         * key.
         */
        public static AdConfig fromJson(JSONObject jData) {
            AdConfig ad = null;
            try {
                ad = new AdConfig();
                ad.interstitial = jData.optString("interstitial");
                ad.rewarded = jData.optString("rewarded");
                ad.nativeAd = jData.optString("native_1");
            } catch (Exception e) {
                ErrorLogger.log(TAG, "deserialize", e);
            }
            return ad;
        }
    }

    public static class LanguageConfig {
        // Fields
        public String title;
        public String code;

        /**
         * Returns null unless both title and code are non-empty, which lets listFromJson drop
         * incomplete entries.
         */
        public static LanguageConfig fromJson(JSONObject jData) {
            LanguageConfig language = null;
            try {
                // đọc các trường dữ liệu
                String title = jData.optString("title");
                String code = jData.optString("code");

                // khởi tạo đối tượng mới
                if (title != null && title.length() != 0 && code != null && code.length() != 0) {
                    language = new LanguageConfig();
                    language.title = title;
                    language.code = code;
                }
            } catch (Exception e) {
                ErrorLogger.log(TAG, "deserialize", e);
            }
            return language;
        }

        public static ArrayList<LanguageConfig> listFromJson(JSONArray jData) {
            ArrayList<LanguageConfig> list = null;

            try {
                // A null or empty array gives null rather than an empty list.
                if (jData == null || jData.length() == 0) {
                    return null;
                }

                // danh sách ngôn ngữ
                list = new ArrayList<>();
                for (int i = 0; i < jData.length(); i++) {
                    // getJSONObject throws when an element is not an object. The catch below then
                    // returns only the entries collected before that element.
                    LanguageConfig language = fromJson(jData.getJSONObject(i));
                    if (language != null) {
                        list.add(language);
                    }
                }
            } catch (Exception ex) {
                ErrorLogger.log(TAG, "deserialize", ex);
            }

            return list;
        }
    }

}
