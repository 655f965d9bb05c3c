/*
 * Saves, reads back and clears the signed-in social profile by passing it to SocialStore, which
 * keeps it in shared preferences. login builds a UserInfo from its four strings and stores it,
 * getSocial reads it back and logout clears the store. Each method catches any exception, logs it
 * and returns false or null instead of throwing.
 */
package com.teldezo.quiz.account;

import com.teldezo.quiz.model.UserInfo;

import com.common.log.ErrorLogger;

public class PlayerAccount {

	public static final String TAG = PlayerAccount.class.getSimpleName();
	private static PlayerAccount instance = null;
	private static SocialStore socialStore = null;
	
	private PlayerAccount() {
		// The store field is static and is set once, when the single instance is first built.
		socialStore = SocialStore.getInstance();
	}
	
	public static PlayerAccount getInstance() {
		if (instance == null) {
			instance = new PlayerAccount();
		}
		return instance;
	}
	
	public boolean login(String id, String name, String avatar, String type) {
		boolean result = false;
		try {
			UserInfo social = new UserInfo();
			social.id = id;
			social.name = name;
			social.avatar = avatar;
			social.type = type;
			// Returns the store's commit result, so false means the profile was not written.
			result = socialStore.setSocial(social);
		} catch (Exception e) {
			ErrorLogger.log(TAG, "login", e);
			result = false;
		}
		return result;
	}

	public UserInfo getSocial() {
		UserInfo social = null;
		try {
			social = socialStore.getSocial();
		} catch (Exception e) {
			ErrorLogger.log(TAG, "getSocial", e);
			social = null;
		}
		return social;
	}
	
	public boolean logout() {
		boolean result = false;
		try {
			result = socialStore.clearSocial();
		} catch (Exception e) {
			ErrorLogger.log(TAG, "logoutPlayer", e);
			result = false;
		}
		return result;
	}
}
