/*
 * Keeps the sound on/off choice as the boolean SOUND_ENABLE in a private preferences file named
 * after the class, opened once with the context from the first getInstance call. Reading defaults
 * to true when nothing is stored. A failed read or write is logged and reported as false.
 */
package com.teldezo.quiz.sound;

import android.content.Context;
import android.content.SharedPreferences;

import com.common.log.ErrorLogger;

class SoundSettings {

	private static final String TAG = SoundSettings.class.getSimpleName();
	private static SoundSettings instance = null;
	private static SharedPreferences prefs = null;

	private SoundSettings(Context context) {
		prefs = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
	}
	
	public static SoundSettings getInstance(Context context) {
		if (instance == null) {
			instance = new SoundSettings(context);
		}
		return instance;
	}
	
	public boolean isSoundEnabled() {
		boolean enabled = false;
		try {
			enabled = prefs.getBoolean("SOUND_ENABLE", true);
		} catch (Exception e) {
			ErrorLogger.log(TAG, "isSoundEnable", e);
			enabled = false;
		}
		return enabled;
	}
	
	public boolean setSoundEnabled(boolean enable) {
		boolean result = false;
		try {
			// commit writes before returning and its result is passed back, though
			// SoundPlayer.setSoundEnabled ignores it.
			result = prefs.edit().putBoolean("SOUND_ENABLE", enable).commit();
		} catch (Exception e) {
			ErrorLogger.log(TAG, "setSoundEnable", e);
			result = false;
		}
		return result;
	}
}
