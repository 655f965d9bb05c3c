/*
 * Turns incoming Firebase data messages about challenges into a custom notification for the
 * signed-in player. onMessageReceived checks that the message is addressed to the current
 * non-guest player and carries a type and a sender name. It then posts work to the main thread,
 * where Picasso loads the sender's avatar. A loaded avatar is cut to a circle by
 * buildRoundedBitmap; if loading fails, the launcher icon is used. Either way, showNotification
 * posts under id 1111 and NotifyManager clears its notifications. cancelNotification removes this
 * notification and NotificationPublisher's reminder.
 */
package com.teldezo.quiz.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.view.View;
import android.widget.RemoteViews;

import com.squareup.picasso.Target;
import com.squareup.picasso.Picasso;
import com.common.log.ErrorLogger;
import com.teldezo.quiz.R;
import com.teldezo.quiz.MainApplication;
import com.teldezo.quiz.cache.NotifyManager;
import com.teldezo.quiz.cache.PlayerRepository;
import com.teldezo.quiz.model.Player;
import com.teldezo.quiz.trial.TrialManager;
import com.teldezo.quiz.ui.activity.SplashActivity;
import com.teldezo.quiz.util.LabelFormatter;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class GoogleFirebaseMessagingService extends FirebaseMessagingService
{
    private static final String TAG = GoogleFirebaseMessagingService.class.getSimpleName();

    /**
     * Copies the bitmap into a transparent ARGB_8888 bitmap of the same size, masked by a circle.
     * It returns null only when the failure comes before createBitmap finishes, for example with a
     * null input. A failure after that returns the partly drawn bitmap.
     */
    private Bitmap buildRoundedBitmap(Bitmap bitmap)
    {
        Bitmap roundBitmap = null;
        try
        {
            roundBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(roundBitmap);
            final Paint paint = new Paint();
            final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            paint.setAntiAlias(true);
            // Clears the whole canvas to fully transparent, so pixels outside the circle stay
            // see-through.
            canvas.drawARGB(0, 0, 0, 0);
            paint.setColor(0xFF424242);
            // The center and radius use integer division before becoming floats: a 101×101 bitmap
            // gives center (50, 50) and radius 50. The radius comes from the width only. A 100×80
            // bitmap therefore gets its circle cut flat at top and bottom, and an 80×100 bitmap
            // keeps transparent bands above and below.
            canvas.drawCircle(bitmap.getWidth() / 2, bitmap.getHeight() / 2, bitmap.getWidth() / 2, paint);
            // SRC_IN keeps the avatar's pixels only where the circle was drawn, using the circle's
            // alpha, so the grey paint colour never shows.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(bitmap, rect, rect, paint);
        }
        catch(Exception e)
        {
            ErrorLogger.log(TAG, "buildRoundedBitmap", e);
        }
        return roundBitmap;
    }

    /**
     * Clean displayed notify.
     */
    public static void cancelNotification()
    {
        try
        {
            // Being static, this method reaches the system service through
            // MainApplication.appContext, which must already be set when it is called.
            NotificationManager mNotificationManager = (NotificationManager) MainApplication.appContext.getSystemService(NOTIFICATION_SERVICE);
            // Removes the daily reminder (tag "1234567890", id 1) and the challenge push (id 1111).
            mNotificationManager.cancel("1234567890", 1);
            mNotificationManager.cancel(1111);
        }
        catch(Exception e)
        {
            ErrorLogger.log(TAG, "cleanNotify", e);
        }
    }

    /**
     * Show notification.
     */
    private void showNotification(String type, String name, final String fromId, Bitmap bitmap)
    {
        try
        {
            Intent notificationIntent = new Intent(GoogleFirebaseMessagingService.this, SplashActivity.class);
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // FLAG_ONE_SHOT lets this PendingIntent be sent only once. Each tap opens
            // SplashActivity with CLEAR_TOP.
            PendingIntent pendingIntent = PendingIntent.getActivity(GoogleFirebaseMessagingService.this, 0, notificationIntent, PendingIntent.FLAG_ONE_SHOT);
            RemoteViews remoteView = new RemoteViews(getPackageName(), R.layout.app__notify_push);
            // A null bitmap means the avatar was unavailable or could not be rounded, so the
            // launcher icon fills the cover.
            if(bitmap != null)
            {
                remoteView.setImageViewBitmap(R.id.app__notify_cover, bitmap);
            }
            else
            {
                remoteView.setImageViewResource(R.id.app__notify_cover, R.mipmap.ic_launcher);
            }
            remoteView.setTextViewText(R.id.app__notify_name, name);
            // The time shown is when the notification is built, not any time carried in the
            // message.
            remoteView.setTextViewText(R.id.app__notify_time, LabelFormatter.getDateText(System.currentTimeMillis()));
            // type decides which of the three status badges is visible, and an unknown type hides
            // all three. type is non-null here because onMessageReceived checks it before this
            // runs.
            if(type.equals("challenge_request"))
            {
                remoteView.setViewVisibility(R.id.app__notify_new, View.VISIBLE);
                remoteView.setViewVisibility(R.id.app__notify_completed, View.GONE);
                remoteView.setViewVisibility(R.id.app__notify_cancelled, View.GONE);
            }
            else if(type.equals("challenge_result"))
            {
                remoteView.setViewVisibility(R.id.app__notify_new, View.GONE);
                remoteView.setViewVisibility(R.id.app__notify_completed, View.VISIBLE);
                remoteView.setViewVisibility(R.id.app__notify_cancelled, View.GONE);
            }
            else if(type.equals("challenge_cancel"))
            {
                remoteView.setViewVisibility(R.id.app__notify_new, View.GONE);
                remoteView.setViewVisibility(R.id.app__notify_completed, View.GONE);
                remoteView.setViewVisibility(R.id.app__notify_cancelled, View.VISIBLE);
            }
            else
            {
                remoteView.setViewVisibility(R.id.app__notify_new, View.GONE);
                remoteView.setViewVisibility(R.id.app__notify_completed, View.GONE);
                remoteView.setViewVisibility(R.id.app__notify_cancelled, View.GONE);
            }
            // On API 26 and later the notification appears only if a channel with id "default"
            // exists, so it is created here.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            {
                NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                notificationManager.createNotificationChannel(new NotificationChannel("default", "Challenge", NotificationManager.IMPORTANCE_DEFAULT));
            }
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(GoogleFirebaseMessagingService.this, "default")
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                    .setCustomContentView(remoteView)
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true);
            NotificationManagerCompat mgr = NotificationManagerCompat.from(GoogleFirebaseMessagingService.this);
            // Because the id 1111 is fixed, a new challenge push replaces the one already shown
            // instead of stacking. cancelNotification removes it by the same id.
            mgr.notify(1111, mBuilder.build());
        }
        catch(Exception e)
        {
            ErrorLogger.log(TAG, "sendNotification", e);
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage message)
    {
        try
        {
            // Only the data payload is read. A message whose data map is null or empty is ignored.
            Map<String, String> data = message.getData();
            if(data != null && data.size() != 0)
            {
                final String type = data.get("type");
                String toId = data.get("toId");
                if(toId != null && toId.length() != 0)
                {
                    Player playerInfo = PlayerRepository.getInstance().getPlayerInfo();
                    // The message is shown only when a player is loaded, that player is not the
                    // trial guest, and the player is the addressee named in toId. Otherwise it is
                    // dropped without logging.
                    if(playerInfo != null && !playerInfo.id.equals(TrialManager.guestId) && playerInfo.id.equals(toId))
                    {
                        final String fromName = data.get("fromName");
                        final String fromId = data.get("fromId");
                        final String avatar = data.get("fromAvatar");
                        // fromId and fromAvatar may be null. Only type and fromName are required,
                        // because they fill the badge choice and the name text.
                        if(type != null && fromName != null)
                        {
                            //prepare display notify
                            Handler mainHandler = new Handler(Looper.getMainLooper());
                            // Picasso's into(Target) has to be called on the main thread, while
                            // onMessageReceived runs on a background thread, so the load is posted
                            // to the main looper.
                            mainHandler.post(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    try
                                    {
                                        // The placeholder only goes to onPrepareLoad, which does
                                        // nothing here. The notification is built only from
                                        // onBitmapLoaded or onBitmapFailed.
                                        Picasso.with(getApplicationContext())
                                                   .load(avatar)
                                                   .placeholder(R.drawable.app__ic_avatar_default)
                                                   .into(new Target()
                                                   {
                                                       @Override
                                                       public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from)
                                                       {
                                                           try
                                                           {
                                                               // When rounding yields null, showNotification falls
                                                               // back to the launcher icon. Both branches clear
                                                               // NotifyManager's notifications only after posting.
                                                               Bitmap roundBitmap = buildRoundedBitmap(bitmap);
                                                               if(roundBitmap != null)
                                                               {
                                                                   showNotification(type, fromName, fromId, roundBitmap);
                                                                   NotifyManager.getInstance().clearNotifications();
                                                               }
                                                               else
                                                               {
                                                                   showNotification(type, fromName, fromId, null);
                                                                   NotifyManager.getInstance().clearNotifications();
                                                               }
                                                           }
                                                           catch(Exception e)
                                                           {
                                                               ErrorLogger.log(TAG, "onBitmapLoaded", e);
                                                           }
                                                       }

                                                       @Override
                                                       public void onBitmapFailed(Drawable errorDrawable)
                                                       {
                                                           try
                                                           {
                                                               // A failed avatar load still posts the notification,
                                                               // with the launcher icon as its image.
                                                               showNotification(type, fromName, fromId, null);
                                                               NotifyManager.getInstance().clearNotifications();
                                                           }
                                                           catch(Exception e)
                                                           {
                                                               ErrorLogger.log(TAG, "onBitmapFailed", e);
                                                           }
                                                       }

                                                       @Override
                                                       public void onPrepareLoad(Drawable placeHolderDrawable)
                                                       {

                                                       }
                                                   });
                                    }
                                    catch(Exception e)
                                    {
                                        ErrorLogger.log(TAG, "run", e);
                                    }
                                }
                            });
                        }
                    }
                }
            }
        }
        catch(Exception e)
        {
            ErrorLogger.log(TAG, "onMessageReceived", e);
        }
    }
}
