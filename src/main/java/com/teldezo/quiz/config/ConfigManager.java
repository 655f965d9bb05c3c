/*
 * Returns the cached UpdateInfo while it is fresh. Otherwise it fetches the config from GameApi,
 * caches a non-null result, and falls back to a default UpdateInfo.
 */
package com.teldezo.quiz.config;

import com.common.log.ErrorLogger;
import com.teldezo.quiz.api.GameApi;
import com.teldezo.quiz.model.UpdateInfo;

/**
 * Config Manager: returns the cached config, or fetches and caches it.
 */
public class ConfigManager {
	private static final String TAG = ConfigManager.class.getSimpleName();
	private static ConfigManager instance = null;

	private ConfigManager() {

	}

	public static ConfigManager getInstance() {
		if (instance == null) {
			instance = new ConfigManager();
		}
		return instance;
	}

	public UpdateInfo getConfig() {
		UpdateInfo config = null;
		try {
			ConfigCache cache = ConfigCache.getInstance();
			config = cache.loadConfig();
			if (config == null) {
				GameApi api = GameApi.getInstance();
				config = api.getAppConfig();
				if (config != null) {
					cache.saveConfig(config);
				} else {
					// This default is not cached, so the next call tries the fetch again.
					config = new UpdateInfo();
				}
			}
		} catch (Exception e) {
			ErrorLogger.log(TAG, "getConfig", e);
		}
		// Null only when an exception escapes before a value is assigned, for example from the API
		// call.
		return config;
	}

}
