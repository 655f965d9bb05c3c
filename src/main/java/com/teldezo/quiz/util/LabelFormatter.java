/*
 * Builds display labels from localized string resources: level and countdown texts through
 * String.format, and timestamps through SimpleDateFormat in the device's default time zone. The
 * context is read once, when the class is loaded, so MainApplication.appContext must be set before
 * any method here is first used. Each method returns null if formatting fails.
 */
package com.teldezo.quiz.util;

import android.content.Context;

import com.teldezo.quiz.MainApplication;
import com.teldezo.quiz.R;

import com.common.log.ErrorLogger;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class LabelFormatter {

	private static final String TAG = LabelFormatter.class.getSimpleName();
	private static Context context = MainApplication.appContext;
	
	public static String getLevelText(int level) {
		String levelText = null;
		try {
			// The level number fills the format placeholder in the app__level_n resource.
			levelText = String.format(context.getString(R.string.app__level_n), level);
		} catch (Exception e) {
			ErrorLogger.log(TAG, "getLevelText", e);
			levelText = null;
		}
		return levelText;
	}

	public static String getLastSeenText(long lastSeen) {
        String lastSeenText = null;
        try {
            // A negative timestamp, or one later than now, is replaced with the current time, so
            // the label never shows a future moment.
            if (lastSeen < 0 || lastSeen > System.currentTimeMillis()) {
                lastSeen = System.currentTimeMillis();
            }
            Date dt = new Date(lastSeen);
            // The date pattern itself comes from a string resource, so the fields shown depend on
            // that resource.
            SimpleDateFormat format = new SimpleDateFormat(context.getString(R.string.app__last_seen));
            format.setTimeZone(TimeZone.getDefault());
            lastSeenText = format.format(dt);
        } catch (Exception e) {
            ErrorLogger.log(TAG, "getLevelText", e);
            lastSeenText = null;
        }
        return lastSeenText;
    }

    public static String getCloseInText(int timeout) {
        String closeIn = null;
        try {
            // timeout fills the placeholder in the app__close_in_n_sec resource.
            closeIn = String.format(context.getString(R.string.app__close_in_n_sec), timeout);
        } catch (Exception e) {
            ErrorLogger.log(TAG, "getLevelText", e);
            closeIn = null;
        }
        return closeIn;
    }

    public static String getDateText(long updated) {
        String dateText = null;
        try {
            // a zero timestamp means "now"
            if (updated == 0) {
                updated = System.currentTimeMillis();
            }
            Date dt = new Date(updated);
            // A fixed month/day/year pattern with 24-hour hours and minutes, whatever the locale.
            SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy HH:mm");
            format.setTimeZone(TimeZone.getDefault());
            dateText = format.format(dt);
        } catch (Exception e) {
            ErrorLogger.log(TAG, "getLevelText", e);
            dateText = null;
        }
        return dateText;
    }
}
