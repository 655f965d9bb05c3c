/*
 * Stores the device id handed to it in a private SharedPreferences file under DEVICE_ID_ plus the
 * current country code, so each country keeps its own value. Saves commit synchronously and return
 * the commit result. Reads give null when nothing is stored, and every failure is logged and
 * turned into false or null.
 */
package com.teldezo.quiz.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.common.log.ErrorLogger;
import com.teldezo.quiz.AppCache;
import com.teldezo.quiz.MainApplication;

class DeviceIdStore {
    private static final String TAG = DeviceIdStore.class.getSimpleName();
    private static SharedPreferences preferences = null;
    private static DeviceIdStore instance = null;

    private DeviceIdStore() {
        preferences = MainApplication.appContext.getSharedPreferences(TAG, Context.MODE_PRIVATE);
    }

    public static DeviceIdStore getInstance() {
        if (instance == null) {
            instance = new DeviceIdStore();
        }

        return instance;
    }

    public boolean saveDeviceId(String deviceId) {
        try {
            String key = "DEVICE_ID_" + AppCache.getCountryCode();
            return preferences.edit().putString(key, deviceId).commit();
        } catch (Exception ex) {
            ErrorLogger.log(TAG, "setPlayerDevice", ex);
        }

        return false;
    }

    public String getDeviceId() {
        try {
            String key = "DEVICE_ID_" + AppCache.getCountryCode();
            return preferences.getString(key, null);
        } catch (Exception ex) {
            ErrorLogger.log(TAG, "getPlayerDevice", ex);
        }

        return null;
    }

    public boolean clear() {
        try {
            // Empties the whole preferences file, so the device ids saved under every country's
            // key are removed, not just the current one.
            return preferences.edit().clear().commit();
        } catch (Exception ex) {
            ErrorLogger.log(TAG, "clear", ex);
        }

        return false;
    }
}
