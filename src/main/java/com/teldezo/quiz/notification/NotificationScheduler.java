/*
 * Arms a single wake-up alarm that broadcasts to NotificationPublisher 23 hours after the call,
 * replacing any alarm this method set before.
 */
package com.teldezo.quiz.notification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.common.log.ErrorLogger;
import com.teldezo.quiz.receiver.NotificationPublisher;

public class NotificationScheduler {
    private static final String TAG = NotificationScheduler.class.getSimpleName();
    private static NotificationScheduler instance = null;

    private NotificationScheduler() {
    }

    public static NotificationScheduler getInstance() {
        if (instance == null) {
            instance = new NotificationScheduler();
        }

        return instance;
    }

    public void scheduleNotification(Context context) {
        try {
            Intent notificationIntent = new Intent(context, NotificationPublisher.class);
            // Request code 99 and the same intent identify one PendingIntent; FLAG_CANCEL_CURRENT
            // drops an existing one and creates a fresh one.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 99, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);

            // elapsedRealtime counts milliseconds since boot, so the delay is 23 × 60 × 60 × 1000
            // = 82,800,000 ms and wall-clock changes do not move it.
            long futureInMillis = SystemClock.elapsedRealtime() + 23 * 60 * 60 * 1000;
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // Removes any alarm still set for a matching PendingIntent, so repeated calls leave
            // only one alarm pending.
            alarmManager.cancel(pendingIntent);
            alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, futureInMillis, pendingIntent);
        } catch (Exception ex) {
            ErrorLogger.log(TAG, "scheduleNotification", ex);
        }
    }
}
