/*
 * Keeps one UserInfo as a JSON string under the key SOCIAL, in a private preferences file named
 * after the class. setSocial serialises it with toJson, getSocial parses it back with fromJson,
 * and clearSocial empties the file. Every write uses commit, so it finishes before the call
 * returns. Exceptions are logged and become false or null.
 */
package com.teldezo.quiz.account;

import android.content.Context;
import android.content.SharedPreferences;

import com.teldezo.quiz.MainApplication;
import com.teldezo.quiz.model.UserInfo;

import com.common.log.ErrorLogger;

import org.json.JSONObject;

class SocialStore {

	private static final String TAG = SocialStore.class.getSimpleName();
	private static SocialStore instance = null;
	private static SharedPreferences prefs = null;
	
	private SocialStore() {
		// MainApplication.appContext must already be set when the store is first requested.
		prefs = MainApplication.appContext.getSharedPreferences(TAG, Context.MODE_PRIVATE);
	}
	
	public static SocialStore getInstance() {
		if (instance == null) {
			instance = new SocialStore();
		}
		return instance;
	}
	
	public boolean setSocial(UserInfo social) {
		boolean result = false;
		try {
			result = prefs.edit().putString("SOCIAL", social.toJson().toString()).commit();
		} catch (Exception e) {
			ErrorLogger.log(TAG, "setSocial", e);
			result = false;
		}
		return result;
	}
	
	public UserInfo getSocial() {
		UserInfo social = null;
		try {
			String json = prefs.getString("SOCIAL", null);
			// A missing or empty string gives null without any attempt to parse it.
			if (json != null && json.length() != 0) {
				social = UserInfo.fromJson(new JSONObject(json));
			}
		} catch (Exception e) {
			ErrorLogger.log(TAG, "getSocial", e);
			social = null;
		}
		return social;
	}
	
	public boolean clearSocial() {
		boolean result = false;
		try {
			// clear removes every key in this file, and SOCIAL is the only key this class writes.
			result = prefs.edit().clear().commit();
		} catch (Exception e) {
			ErrorLogger.log(TAG, "clearSocial", e);
			result = false;
		}
		return result;
	}
}
