/*
 * Posts a fixed local reminder notification each time this broadcast arrives, then calls
 * NotificationScheduler to schedule the next one, so the reminder keeps repeating only while each
 * delivery gets through. On API 26 and later it first registers the "1234567890" channel, which
 * the builder and the notify call both use. Tapping the notification opens SplashActivity. Any
 * exception is logged and swallowed, so a failure before the last step also skips the rescheduling
 * call.
 */
package com.teldezo.quiz.receiver;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.common.log.ErrorLogger;
import com.teldezo.quiz.R;
import com.teldezo.quiz.notification.NotificationScheduler;
import com.teldezo.quiz.ui.activity.SplashActivity;

public class NotificationPublisher extends BroadcastReceiver
{
    private static final String TAG = NotificationPublisher.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent)
    {
        try
        {
            NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
            // Channels exist only from API 26. Creating a channel whose id already exists does not
            // reset the importance the user may have changed, so repeating this on every broadcast
            // keeps user settings.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            {
                NotificationChannel notificationChannel = new NotificationChannel("1234567890", "Notification", NotificationManager.IMPORTANCE_LOW);
                notificationChannel.enableVibration(true);
                notificationChannel.setLightColor(Color.BLUE);
                notificationChannel.enableLights(true);
                notificationChannel.setShowBadge(true);
                notificationManager.createNotificationChannel(notificationChannel);
            }
            // The pattern {0, 100} means no delay, then vibrate for 100 ms. On API 26 and later
            // the channel's settings above decide vibration and importance, not these builder
            // values.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "1234567890")
                    .setVibrate(new long[]{0 , 100})
                    .setPriority(Notification.PRIORITY_MAX)
                    .setAutoCancel(true)
                    .setStyle(inboxStyle)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(context.getString(R.string.app__notification_title))
                    .setContentText(context.getString(R.string.app__notification_message));
            Intent notificationIntent = new Intent(context, SplashActivity.class);
            // CLEAR_TOP with SINGLE_TOP reuses a SplashActivity that is already on top of the task
            // instead of stacking a new copy.
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
            builder.setContentIntent(pendingIntent);
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            {
                builder.setChannelId("1234567890");
            }
            // GoogleFirebaseMessagingService.cancelNotification cancels this same tag and id pair.
            // Posting again with the same pair replaces the shown reminder instead of adding
            // another.
            notificationManager.notify("1234567890", 1, builder.build());
            NotificationScheduler.getInstance().scheduleNotification(context);
        }
        catch(Exception e)
        {
            ErrorLogger.log(TAG, "onReceive", e);
        }
    }
}
