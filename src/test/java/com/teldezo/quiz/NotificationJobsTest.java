/*
 * Checks the app's notifications under Robolectric: the daily reminder that Splash schedules with
 * AlarmManager and NotificationPublisher posts, the pushes GoogleFirebaseMessagingService turns
 * into notifications for the signed-in player, Splash clearing those notifications at start, and
 * the device swap on token refresh. Tests sign in directly through PlayerAccount and fetch the
 * player instead of using the UI, and they feed push data straight into onMessageReceived. Posted
 * notifications are read back through the NotificationManager shadow. Avatars load through
 * Picasso, so tests that expect a push notification poll with waitForAvatar.
 */
package com.teldezo.quiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.teldezo.quiz.account.PlayerAccount;
import com.teldezo.quiz.cache.NotifyManager;
import com.teldezo.quiz.cache.PlayerDeviceManager;
import com.teldezo.quiz.cache.PlayerRepository;
import com.teldezo.quiz.receiver.NotificationPublisher;
import com.teldezo.quiz.service.GoogleFirebaseInstanceIDService;
import com.teldezo.quiz.service.GoogleFirebaseMessagingService;
import com.teldezo.quiz.ui.activity.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

public class NotificationJobsTest extends AppTestBase {
    private final Context context = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications =
            (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);

    /**
     * Returns the next alarm the shadow holds, or null if none is scheduled.
     */
    private ShadowAlarmManager.ScheduledAlarm nextAlarm() {
        return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
    }

    private void signIn(String socialId, String name) {
        // The social id is passed without a prefix and the type as "f", so pushes address this
        // player as "f-1".
        PlayerAccount.getInstance().login(socialId, name, server.baseUrl() + "/img/" + name + ".png", "f");
        // The fetch must succeed, so the player exists on the server before any push.
        assertNotNull(PlayerRepository.getInstance().fetchPlayerInfo(true));
    }

    private void push(String type, String toId) {
        Map<String, String> data = new HashMap<>();
        data.put("type", type);
        data.put("toId", toId);
        data.put("fromName", "Bob");
        data.put("fromId", "f-2");
        data.put("fromAvatar", server.baseUrl() + "/img/bob.png");
        // The map is wrapped directly in a RemoteMessage and delivered to a service set up by
        // Robolectric.
        Robolectric.setupService(GoogleFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(data));
    }

    /** Picasso hands its results over in batches after a short delay on its own looper's clock. */
    private static void waitForAvatar(String what, BooleanSupplier condition) {
        waitFor(what, () -> {
            // 50 ms per poll lets Picasso's delayed batches run before the condition is checked.
            advance(50);
            return condition.getAsBoolean();
        });
    }

    @Test
    public void dailyReminderIsScheduledAtStartAndPostedWhenItFires() {
        // Marks the time before Splash starts, to bound when the alarm was set.
        long started = SystemClock.elapsedRealtime();
        Robolectric.buildActivity(SplashActivity.class).setup();
        ShadowAlarmManager.ScheduledAlarm alarm = nextAlarm();
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.getType());
        // The alarm fires 23 hours after it was set, so subtracting 23 h must land between the
        // start and now; if it was set at 1,000 ms, the trigger is 82,801,000 and the result is
        // 1,000.
        long ahead = alarm.getTriggerAtMs() - 23 * 3600 * 1000L;
        assertTrue(ahead >= started && ahead <= SystemClock.elapsedRealtime());
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(NotificationPublisher.class.getName(), fired.getComponent().getClassName());
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(alarm.operation);

        new NotificationPublisher().onReceive(context, fired);

        // The reminder is posted under tag "1234567890" with id 1.
        Notification reminder = shadowOf(notifications).getNotification("1234567890", 1);
        assertEquals(context.getString(R.string.app__notification_title), shadowOf(reminder).getContentTitle());
        assertEquals(context.getString(R.string.app__notification_message), shadowOf(reminder).getContentText());
        assertEquals(R.mipmap.ic_launcher, reminder.getSmallIcon().getResId());
        assertEquals(SplashActivity.class.getName(),
                shadowOf(reminder.contentIntent).getSavedIntent().getComponent().getClassName());
        assertNotNull("the next reminder is armed", nextAlarm());
    }

    @Test
    public void challengePushForThePlayerPostsTheRoundAvatarNotificationAndClearsTheNotifyCache() {
        signIn("1", "Ann");
        // A first call fills the notify cache.
        NotifyManager.getInstance().getPlayerNotify(0);
        server.addPlayer("f-2", "Bob", "");
        // The request count before the push, so exactly one more request can be detected later.
        int asked = server.requests("getPlayerNotify").size();

        push("challenge_request", "f-1");
        // The challenge notification uses id 1111 and appears only after the avatar loads.
        waitForAvatar("the challenge notification", () -> shadowOf(notifications).getNotification(1111) != null);

        Notification challenge = shadowOf(notifications).getNotification(1111);
        assertEquals("default", challenge.getChannelId());
        assertNotNull(notifications.getNotificationChannel("default"));
        assertEquals(R.layout.app__notify_push, challenge.contentView.getLayoutId());
        // The RemoteViews are inflated into a real view, so their contents can be read.
        View shown = challenge.contentView.apply(context, new FrameLayout(context));
        Bitmap avatar = ((BitmapDrawable) ((ImageView) shown.findViewById(R.id.app__notify_cover)).getDrawable()).getBitmap();
        // A clear top-left pixel shows the avatar was cropped round.
        assertEquals("the avatar is round: its corner is clear", 0, Color.alpha(avatar.getPixel(0, 0)));
        assertEquals("Bob", ((TextView) shown.findViewById(R.id.app__notify_name)).getText().toString());
        // A challenge request shows the "new" badge and hides the "completed" one.
        assertEquals(View.VISIBLE, shown.findViewById(R.id.app__notify_new).getVisibility());
        assertEquals(View.GONE, shown.findViewById(R.id.app__notify_completed).getVisibility());
        assertEquals(SplashActivity.class.getName(),
                shadowOf(challenge.contentIntent).getSavedIntent().getComponent().getClassName());
        // The same call now reaches the server again, because the push emptied the cache.
        NotifyManager.getInstance().getPlayerNotify(0);
        assertEquals("the cache was cleared, so the list is asked again", asked + 1,
                server.requests("getPlayerNotify").size());
    }

    @Test
    public void pushForAnotherPlayerOrWithNoPlayerPostsNothing() {
        // The first push arrives with no one signed in; the second is addressed to "f-9" while
        // "f-1" is signed in.
        push("challenge_request", "f-1");
        signIn("1", "Ann");
        push("challenge_result", "f-9");
        // Advancing 1000 ms gives any avatar load time to deliver, so an empty list means nothing
        // was posted, not just nothing yet.
        advance(1000);
        waitFor("pending work", () -> true);
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }

    @Test
    public void startClearsTheReminderAndThePush() {
        signIn("1", "Ann");
        // An empty intent is enough for the publisher to post the reminder.
        new NotificationPublisher().onReceive(context, new Intent());
        push("challenge_cancel", "f-1");
        // The reminder and the push notification are both showing before Splash starts.
        waitForAvatar("both notifications", () -> shadowOf(notifications).size() == 2);

        Robolectric.buildActivity(SplashActivity.class).setup();

        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void tokenRefreshReplacesTheOldDeviceOfThePlayer() {
        signIn("1", "Ann");
        // Stores "old-token" as the device this player registered before.
        PlayerDeviceManager.getInstance().setPlayerDevice("old-token");

        Robolectric.setupService(GoogleFirebaseInstanceIDService.class).onTokenRefresh();

        String token = FirebaseInstanceId.getInstance().getToken();
        // The refresh removes the stored old token first.
        assertEquals("old-token", server.requests("removePlayerDevice").get(0).get("device"));
        // Index 1: the refresh's registration comes after an earlier one and carries the current
        // token.
        assertEquals(token, server.requests("addPlayerDevice").get(1).get("device"));
    }
}
