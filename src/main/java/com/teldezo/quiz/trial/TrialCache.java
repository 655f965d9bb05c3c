/*
 * Reads a guest player's saved profile, a JSON string under PLAYER_TRIAL_INFO in the TRIAL_CACHE
 * preferences file, and turns it into a Player. A missing or empty string, or a parse failure,
 * which is logged, gives null, and TrialManager then builds a default profile.
 */
package com.teldezo.quiz.trial;

import android.content.Context;
import android.content.SharedPreferences;

import com.teldezo.quiz.model.Player;

import com.common.log.ErrorLogger;

import org.json.JSONObject;

class TrialCache {

	private static final String TAG = TrialCache.class.getSimpleName();
	
	private static TrialCache instance = null;
	private static SharedPreferences prefs = null;
	
	private TrialCache(Context context) {
		// The file is opened once, with the context from the first getInstance call.
		prefs = context.getSharedPreferences("TRIAL_CACHE", Context.MODE_PRIVATE);
	}
	
	public static TrialCache getInstance(Context context) {
		if (instance == null) {
			instance = new TrialCache(context);
		}
		return instance;
	}
	
	public Player getTrialProfile() {
		Player player = null;
		try {
			String playerJson = prefs.getString("PLAYER_TRIAL_INFO", null);
			if (playerJson != null && playerJson.length() != 0) {
				player = Player.fromJson(new JSONObject(playerJson));
			}
		} catch (Exception e) {
			ErrorLogger.log(TAG, "getTrialProfile", e);
		}
		return player;
	}
}
