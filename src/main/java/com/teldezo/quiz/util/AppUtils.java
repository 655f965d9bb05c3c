/*
 * Static helpers for the installed app: a store link built from the package name, a debug log of
 * the signing-certificate hashes, opening an update URL, and reading or comparing version strings.
 * getStoreUrl and getShortVersion read MainApplication.appContext; the others take a context or
 * plain strings. Every method except compareVersions logs failures and then returns null or does
 * nothing, rather than throwing.
 */
package com.teldezo.quiz.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.util.Base64;
import android.util.Log;

import com.teldezo.quiz.MainApplication;

import com.common.log.ErrorLogger;

import java.security.MessageDigest;

public class AppUtils {

	private static final String TAG = AppUtils.class.getSimpleName();
	
	public static String getStoreUrl() {
		String url = null;
		try {
			// The market scheme opens the store app's page for the given package id, here this
			// app's own package name.
			url = "market://details?id=" + MainApplication.appContext.getPackageName();
		} catch (Exception e) {
			ErrorLogger.log(TAG, "getStoreUrl", e);
			url = null;
		}
		return url;
	}
	
	public static void showKeyHash(Context context) {
		try {
			// GET_SIGNATURES fills info.signatures with the certificates that signed this package.
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
			for (Signature signature : info.signatures) {
				// Each certificate gets its own SHA-1 digest, which is Base64-encoded and written
				// to the debug log.
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				Log.d("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
			}
		} catch (Exception e) {
			ErrorLogger.log(TAG, "showKeyHash", e);
		} 
	}

    public static void moveToUpdateStore(Context context, String updateUrl) {
        try {
            Intent moveIntent = new Intent(Intent.ACTION_VIEW);
            moveIntent.setData(Uri.parse(updateUrl));
            // startActivity from a context that is not an activity requires
            // FLAG_ACTIVITY_NEW_TASK.
            moveIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(moveIntent);
        } catch (Exception e) {
            try { ErrorLogger.log(TAG, "moveToUpdateStore", e); } catch (Exception e1) { ErrorLogger.log(TAG, "moveToUpdateStore", e1);}
        }
    }

    public static String getShortVersion() {
        String shortVersion = null;
        try {
            String packageVersion = MainApplication.appContext.getPackageManager().getPackageInfo(MainApplication.appContext.getPackageName(), 0).versionName;
            if (packageVersion != null && packageVersion.length() != 0) {
                String[] parts = packageVersion.split("\\.");
                if (parts != null && parts.length >= 3) {
                    shortVersion = String.format("%s.%s.%s", parts[0], parts[1], parts[2]);
                }
            }
        } catch (Exception e) {
            ErrorLogger.log(TAG, "getShortVersion", e);
        }
        return shortVersion;
    }

    /**
     * Compares two dotted versions part by part, as numbers where both parts are digits (so 1.10
     * is newer than 1.9), else as text ignoring case; a missing part counts as 0.
     */
    public static int compareVersions(String version, String other) {
        // Null arguments throw, since nothing here catches the exception.
        String[] parts = version.split("\\."), otherParts = other.split("\\.");
        for (int i = 0; i < Math.max(parts.length, otherParts.length); i++) {
            // Padding with 0 makes 1.2 and 1.2.0 equal: the third pair is 0 against 0.
            String part = i < parts.length ? parts[i] : "0", otherPart = i < otherParts.length ? otherParts[i] : "0";
            // Up to 18 digits always fit in a long; a longer digit run, or a part such as 2b,
            // falls back to text order, where 9 sorts after 10.
            int result = part.matches("\\d{1,18}") && otherPart.matches("\\d{1,18}")
                    ? Long.compare(Long.parseLong(part), Long.parseLong(otherPart)) : part.compareToIgnoreCase(otherPart);
            // The first differing part decides, and its sign follows the compareTo convention.
            if (result != 0) {
                return result;
            }
        }
        return 0;
    }
}
