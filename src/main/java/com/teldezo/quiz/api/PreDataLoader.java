/*
 * Loads the AppConfig for one package from the bundled asset app_predata.json, whose top-level
 * keys are package names. The last successful result is kept in static fields, so a repeat call
 * for the same package skips reading and parsing the asset.
 */
package com.teldezo.quiz.api;

import android.content.Context;

import com.common.log.ErrorLogger;
import com.teldezo.quiz.model.AppConfig;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONObject;

public class PreDataLoader {
    private static final String TAG = PreDataLoader.class.getSimpleName();

    private static PreDataLoader instance = null;
    /**
     * cachedData and cachedPackage are set together and only after a successful parse, so the pair
     * always describes the same package.
     */
    private static AppConfig cachedData = null;
    private static String cachedPackage = null;

    private Context context = null;

    private PreDataLoader(Context context) {
        this.context = context;
    }

    /**
     * The Context passed on the first call is kept for good; contexts passed later are ignored.
     */
    public static PreDataLoader getInstance(Context context) {
        if(instance == null) {
            instance = new PreDataLoader(context);
        }
        return instance;
    }

    public AppConfig loadPreData(String packageName){
        AppConfig preData = null;

        try {
            // The cached config serves only the package it was read for.
            preData = packageName.equals(cachedPackage) ? cachedData : null;

            if (preData == null) {
                StringBuilder builder = new StringBuilder();

                InputStream is = context.getAssets().open("app_predata.json");
                BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
                String line = null;
                // Lines are joined with no separator. JSON allows line breaks only as whitespace
                // between tokens, so the joined text parses the same way.
                while ((line = reader.readLine()) != null) {
                    builder.append(line);
                }
                reader.close();
                is.close();

                if (builder.length() != 0) {
                    JSONObject jsonData = new JSONObject(builder.toString());
                    JSONObject jsonPackage = jsonData.optJSONObject(packageName);
                    if(jsonPackage != null) {
                        preData = AppConfig.fromJson(jsonPackage);
                    }
                }

                // A package missing from the asset yields null, and null is never cached, so such
                // a package is read from the asset again on every call.
                if (preData != null) {
                    cachedData = preData;
                    cachedPackage = packageName;
                }
            }
        }
        catch(Exception e) {
            // A null packageName throws at equals and ends here, so the method returns null; the
            // logged label is "get".
            ErrorLogger.logError(TAG, "get", e);
        }
        return preData;
    }
}
