/*
 * Stores one UpdateInfo as JSON in private SharedPreferences, together with an expiry time three
 * days after saving. Loading returns null once that time has passed and wipes the stored entry.
 */
package com.teldezo.quiz.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.common.log.ErrorLogger;
import com.teldezo.quiz.MainApplication;
import com.teldezo.quiz.model.UpdateInfo;

import org.json.JSONObject;

/**
 * Config Cache; stored config expires after three days.
 */
class ConfigCache {
	private static final String TAG = ConfigCache.class.getSimpleName();
	private static final String CONFIG_EXPIRE = "CONFIG_EXPIRE";
	private static final String CONFIG_DATA = "CONFIG_DATA";
	private static final String CACHE_PREF = "PREF_CONFIG";
	private static ConfigCache instance = null;
	/**
	 * Set by the private constructor, so it is ready once getInstance has run.
	 */
	private static SharedPreferences prefs = null;

	private ConfigCache() {
		prefs = MainApplication.appContext.getSharedPreferences(CACHE_PREF, Context.MODE_PRIVATE);
	}

	public static ConfigCache getInstance() {
		if (instance == null) {
			instance = new ConfigCache();
		}
		return instance;
	}

	public boolean saveConfig(UpdateInfo config) {
		boolean isSave = false;
		try {
			// The product 259,200,000 ms is three days; the long literal makes the addition to the
			// current time use long arithmetic.
			long expire = System.currentTimeMillis() + 3 * 24 * 60 * 60 * 1000l;
			String json = config.toJson().toString();
			// commit writes synchronously, and its boolean result becomes the return value.
			isSave = prefs.edit().putLong(CONFIG_EXPIRE, expire).putString(CONFIG_DATA, json).commit();
		} catch (Exception e) {
			ErrorLogger.log(TAG, "set", e);
			isSave = false;
		}
		return isSave;
	}

	public UpdateInfo loadConfig() {
		UpdateInfo config = null;
		try {
			long currentTime = System.currentTimeMillis();
			long expire = prefs.getLong(CONFIG_EXPIRE, 0);
			// If nothing was ever saved, the stored time defaults to 0, so the entry counts as
			// expired and is reset.
			if (expire < currentTime) {
				prefs.edit().putLong(CONFIG_EXPIRE, 0).putString(CONFIG_DATA, "").commit();
			} else {
				String json = prefs.getString(CONFIG_DATA, null);
				// The empty string left by a reset yields null here.
				if (json != null && json.length() != 0) {
					config = UpdateInfo.fromJson(new JSONObject(json));
				}
			}
		} catch (Exception e) {
			ErrorLogger.log(TAG, "get", e);
		}
		return config;
	}

}
