package com.common.log;

import android.util.Log;

/**
 * The app's one logger: every class writes its errors and traces through these static methods,
 * which hand them on to android.util.Log.
 */
public class ErrorLogger {

    public static void log(String tag, String message) {
        Log.d(tag, message);
    }

    public static void log(String tag, String method, Exception ex) {
        Log.e(tag, method, ex);
    }

    public static void logError(String tag, String method, Exception ex) {
        Log.e(tag, method, ex);
    }

    public static void logException(String tag, String method, Exception ex) {
        Log.e(tag, method, ex);
    }

    public static void logDebug(String tag, String message) {
        Log.d(tag, message);
    }
}
