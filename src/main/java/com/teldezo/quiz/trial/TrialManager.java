/*
 * Supplies the guest profile used when playing without an account. It returns the one cached in
 * TrialCache, or builds a default profile when none is cached. The guest name is loaded from
 * string resources in the constructor, so guestName stays null until the first getInstance call.
 */
package com.teldezo.quiz.trial;

import android.content.Context;

import com.teldezo.quiz.R;
import com.teldezo.quiz.model.Player;

import com.common.log.ErrorLogger;

public class TrialManager {
	
	private static final String TAG = TrialManager.class.getSimpleName();
	
	private static TrialManager instance = null;

	public static String guestId = "GUEST_ID";
	public static String guestName = null;
	
	private Context context = null;
	
	private TrialManager(Context context) {
		this.context = context;
		guestName = this.context.getString(R.string.app__guess);
	}
	
	public static TrialManager getInstance(Context context) {
		if (instance == null) {
			instance = new TrialManager(context);
		}
		return instance;
	}
	
	public Player getTrialProfile() {
		Player profile = null;
		try {
			profile = TrialCache.getInstance(this.context).getTrialProfile();
			if (profile == null) {
				// The default guest has the fixed id GUEST_ID, the resource name, no avatar, level
				// 1 and both scores at zero, and it is not written to the cache.
				profile = new Player();
				profile.id = guestId;
				profile.name = guestName;
				profile.avatar = null;
				profile.level = 1;
				profile.singleScore = 0L;
				profile.challengeScore = 0L;
			}
		} catch (Exception e) {
			// If an exception is thrown, the method returns whatever profile was set before it,
			// possibly null.
			ErrorLogger.log(TAG, "getTrialProfile", e);
		}
		return profile;
	}
}
