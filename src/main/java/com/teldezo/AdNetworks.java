/*
 * Static helpers for ad networks: a table of which ad types each network supports, test-device
 * lists, and logging wrappers. The wrappers check isLogEnabled, which returns false, so every log
 * method except logErrorForced writes nothing.
 */
package com.teldezo;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

public class AdNetworks {

    private static final String TAG = AdNetworks.class.getSimpleName();

    public static Context context;

    /**
     * Maps a network name to its supported types joined by semicolons. The static initializer
     * fills it once.
     */
    static HashMap<String, String> supportMap = null;

    private static ArrayList<String> facebookTestDevices = new ArrayList<String>();

    private static ArrayList<String> googleTestDevices = new ArrayList<String>();

    static {
        context = null;
        supportMap = new HashMap<String, String>();
        supportMap.put("google", "interstitial;rewarded_video;native");
        supportMap.put("facebook", "interstitial;rewarded_video;native");
    }

    public static void logException(String tag, String method, Exception ex) {
        if (isLogEnabled()) {
            Log.e(tag, method, ex);
        }
    }

    public static void logDebug(String tag, String s) {
        if (isLogEnabled()) {
            Log.d(tag, s);
        }
    }

    public static void logError(String tag, String s) {
        if (isLogEnabled()) {
            Log.e(tag, s);
        }
    }

    public static void logErrorForced(String tag, String s) {
        Log.e(tag, s);
    }

    /**
     * Returns the field itself, so changes a caller makes to the list are seen by every other
     * caller.
     */
    public static ArrayList<String> getFacebookTestDevices() {
        return facebookTestDevices;
    }

    /**
     * Returns true if the given ad type is listed as supported for the network.
     */
    public static boolean isSupported(String network, String type) {
        boolean supported = false;
        try {
            String networkSupport = supportMap.get(network);
            if (networkSupport != null) {
                // Matches by substring rather than by whole type, so for example "video" returns
                // true for both listed networks. An unknown network returns false.
                if (networkSupport.contains(type)) {
                    supported = true;
                }
            }
        } catch (Exception ex) {
            logException(TAG, "isSupport", ex);
        }

        return supported;
    }

    public static boolean isLogEnabled() {
        return false;
    }

    /**
     * Like the Facebook list, this returns the shared field itself.
     */
    public static ArrayList<String> getGoogleTestDevices() {
        return googleTestDevices;
    }
}
