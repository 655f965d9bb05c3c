/*
 * Drives HomeActivity under Robolectric the way a user would, and checks the views, shared
 * preferences, singletons such as PlayerAccount and the requests the inherited server records.
 * Every test reaches Home through startHome, which builds Splash, picks the first language in its
 * dialog and builds Home from the intent Splash started. Sign-in screens are answered with
 * receiveResult. Network and image work finishes later, so tests wait with waitFor, often
 * advancing the clock on each poll, and each assertion after a waitFor relies on that condition
 * having held.
 */
package com.teldezo.quiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.google.firebase.iid.FirebaseInstanceId;
import com.teldezo.quiz.account.PlayerAccount;
import com.teldezo.quiz.api.MatchApi;
import com.teldezo.quiz.language.GameLanguageManager;
import com.teldezo.quiz.money.GameMoneyManager;
import com.teldezo.quiz.service.GoogleFirebaseInstanceIDService;
import com.teldezo.quiz.ui.activity.HomeActivity;
import com.teldezo.quiz.ui.activity.SplashActivity;
import com.teldezo.quiz.ui.dialog.LanguageDialog;
import com.teldezo.quiz.ui.dialog.LoginDialog;
import com.teldezo.quiz.ui.dialog.ProfileDialog;
import com.teldezo.quiz.ui.dialog.SettingsDialog;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * The jobs of HomeActivity and the dialogs it opens, run as a user would: the app started from
 * Splash through its language dialog, sign-in screens answered as the host would.
 */
public class HomeJobsTest extends AppTestBase {

    @Before
    public void signedOut() {
        LoginManager.getInstance().logOut(); // the stand-in's token and profile outlive a test
    }

    @Test
    public void guestSeesTrialPlayerAndBackTwiceCloses() {
        HomeActivity home = startHome();

        // A guest shows the app__guess string as its name, at level 1.
        assertEquals(home.getString(R.string.app__guess), text(home, R.id.app__home_name));
        assertEquals("Level 1", text(home, R.id.app__home_level));
        assertEquals(R.drawable.app__ic_avatar_default, shadowOf(
                ((ImageView) home.findViewById(R.id.app__home_avatar)).getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, home.findViewById(R.id.app__home_join).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.app__home_versus).getVisibility());
        // The notify view is INVISIBLE rather than GONE, so it still keeps its place in the
        // layout.
        assertEquals(View.INVISIBLE, home.findViewById(R.id.app__home_notify).getVisibility());

        // The first back press only shows the exit toast and leaves the activity running.
        home.onBackPressed();
        assertEquals("Please click BACK again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        // Moving the clock 2100 ms lets the double-back window lapse, so the press at 84 counts as
        // a first press again and still does not finish; only the press right after it at 86
        // closes Home.
        advance(2100);
        home.onBackPressed();
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void facebookSignInShowsThePlayerAndRegistersTheDevice() {
        HomeActivity home = startHome();
        home.findViewById(R.id.app__home_join).performClick();
        Dialog login = latestDialog();
        assertTrue(showing(login, LoginDialog.class));
        click(login, R.id.app__login_facebook);
        // answerFacebook returns the intent Home started for result, so its action can be checked.
        Intent screen = answerFacebook(home, "1001", "Ann Lee");

        assertEquals("com.facebook.LOGIN", screen.getAction());
        assertEquals("f", PlayerAccount.getInstance().getSocial().type);
        // The server keys the player as the social type, a dash and the Facebook id, here
        // "f-1001".
        Map<String, Object> player = server.player("f-1001");
        assertEquals("Ann Lee", player.get("name"));
        // The avatar is the Graph picture URL built from the Facebook id.
        assertEquals("https://graph.facebook.com/1001/picture?type=large", player.get("avatar"));
        assertEquals("Ann Lee", text(home, R.id.app__home_name));
        assertEquals("Level 1", text(home, R.id.app__home_level));
        assertEquals(View.VISIBLE, home.findViewById(R.id.app__home_social_view).getVisibility());
        assertEquals(R.drawable.app__ic_facebook_purple, resId(home, R.id.app__home_social));
        assertEquals(View.VISIBLE, home.findViewById(R.id.app__home_versus).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.app__home_notify).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.app__home_join).getVisibility());
        // Device registration is asynchronous, so the test waits for exactly one addPlayerDevice
        // request; the player's device list then holds only the current FCM token.
        waitFor("the device", () -> server.requests("addPlayerDevice").size() == 1);
        assertEquals(Arrays.asList(FirebaseInstanceId.getInstance().getToken()), server.player("f-1001").get("devices"));
    }

    @Test
    public void googleSignInShowsTheAccountWithItsPhoto() {
        HomeActivity home = startHome();
        home.findViewById(R.id.app__home_join).performClick();
        click(latestDialog(), R.id.app__login_google);
        ShadowActivity.IntentForResult screen = shadowOf(home).getNextStartedActivityForResult();
        assertEquals("com.google.android.gms.auth.SIGN_IN", screen.intent.getAction());
        // The request code is 1000 here, while answerFacebook expects
        // LoginManager.LOGIN_REQUEST_CODE, so the two sign-in results stay apart.
        assertEquals(1000, screen.requestCode);
        // The photo URL points at the test server, so Picasso has something real to load.
        String photo = server.baseUrl() + "/img/photo-7";
        shadowOf(home).receiveResult(screen.intent, Activity.RESULT_OK, new Intent()
                .putExtra("id", "77").putExtra("displayName", "Bo Chan").putExtra("photoUrl", photo));
        // The Google result is handled asynchronously, so the name is polled.
        waitFor("the player", () -> "Bo Chan".equals(text(home, R.id.app__home_name)));

        assertEquals("g", PlayerAccount.getInstance().getSocial().type);
        // A Google account is stored as "g-" plus its id, and the photo URL becomes the avatar.
        assertEquals(photo, server.player("g-77").get("avatar"));
        assertEquals(R.drawable.app__ic_google_purple, resId(home, R.id.app__home_social));
        assertEquals(View.VISIBLE, home.findViewById(R.id.app__home_versus).getVisibility());
        ImageView avatar = home.findViewById(R.id.app__home_avatar);
        // Passing null accepts any drawable that Picasso has loaded.
        picture(avatar, null);
    }

    @Test
    public void avatarOpensTheProfileWithRecordAndScoreCharts() {
        HomeActivity home = startHome();
        MatchApi api = MatchApi.getInstance();
        // The match history is built before sign-in, so the profile loads it with the player; a
        // classic match ending on 5 is worth 1,000.
        api.endSingleMatch("f-1001", api.startSingleMatch("f-1001").matchId, 5);           // 1,000
        String won = api.startChallengeMatch("f-1001", "f-2002").matchId;
        // As player 1 with 7 against player 2's 3, f-1001 wins the challenge, worth 4,000.
        api.endChallengeAsPlayer1("f-1001", won, 7);                                         // 4,000
        api.endChallengeAsPlayer2("f-2002", won, 3);
        // A second challenge, started by f-2002 against f-1001, is cancelled by f-1001 and is
        // counted as cancelled.
        api.cancelChallengeMatch("f-1001", api.startChallengeMatch("f-2002", "f-1001").matchId);
        signInFacebook(home, "1001", "Ann Lee");

        home.findViewById(R.id.app__home_avatar).performClick();
        Dialog profile = latestDialog();
        assertTrue(showing(profile, ProfileDialog.class));
        assertEquals("Ann Lee", text(profile, R.id.app__profile_name));
        assertEquals("1", text(profile, R.id.app__profile_level));
        assertEquals("1,000", text(profile, R.id.app__profile_classic_score));
        assertEquals("4,000", text(profile, R.id.app__profile_versus_score));
        // The best score of 5,000 equals 1,000 classic plus 4,000 versus.
        assertEquals("5,000", text(profile, R.id.app__profile_best_score));
        // Win, tie, loss and cancelled counts in that order: one win and one cancel from the setup
        // above.
        assertEquals(Arrays.asList("1", "0", "0", "1"), Arrays.asList(text(profile, R.id.app__profile_win_num),
                text(profile, R.id.app__profile_tie_num), text(profile, R.id.app__profile_lose_num),
                text(profile, R.id.app__profile_cancelled_num)));
        PieChart pie = profile.findViewById(R.id.app__profile_pie);
        assertEquals(View.VISIBLE, pie.getVisibility());
        assertEquals(2, pie.getData().getDataSetByIndex(0).getEntryCount());
        ImageView flag = profile.findViewById(R.id.app__profile_language_remembered);
        picture(flag, null);

        BarChart week = profile.findViewById(R.id.app__profile_bar_week);
        BarChart month = profile.findViewById(R.id.app__profile_bar_month);
        // The bar charts fill after the dialog opens, so both are polled until they have data.
        waitFor("the charts", () -> week.getData() != null && month.getData() != null);
        assertEquals(10, week.getData().getDataSetByIndex(0).getEntryCount());
        assertEquals(12, month.getData().getDataSetByIndex(0).getEntryCount());
        // Both charts top out at 5000, the same value as the best score.
        assertEquals(5000f, week.getData().getYMax(), 0f);
        assertEquals(5000f, month.getData().getYMax(), 0f);
        assertEquals(home.getString(R.string.app__chart_score_thousand), text(profile, R.id.app__profile_bar_week_1));
        assertEquals(View.VISIBLE, profile.findViewById(R.id.app__profile_bar_month_root).getVisibility());
        // The whole dialog window is measured, laid out and drawn on a 1080x1920 bitmap, so its
        // drawing code runs; the test fails if drawing throws.
        View card = profile.getWindow().getDecorView();
        card.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        card.layout(0, 0, 1080, 1920);
        card.draw(new Canvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void soundToggleIsSavedAndStopsOrStartsTheHomeMusic() {
        List<MediaPlayer> players = new ArrayList<>();
        Context app = RuntimeEnvironment.getApplication();
        // Media info for the intro sound's resource URI, with a 60000 ms duration, lets the shadow
        // player accept that data source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse("android.resource://"
                + app.getPackageName() + "/" + R.raw.sound_intro)), new ShadowMediaPlayer.MediaInfo(60000, 0));
        // Every created player is collected, so the latest one is the music Home started.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        HomeActivity home = startHome();
        MediaPlayer music = players.get(players.size() - 1);
        assertTrue(music.isPlaying());

        home.findViewById(R.id.app__home_setting).performClick();
        Dialog settings = latestDialog();
        assertTrue(showing(settings, SettingsDialog.class));
        ToggleButton toggle = settings.findViewById(R.id.app__setting_sound_toggle);
        assertTrue(toggle.isChecked());
        toggle.performClick();
        // The read defaults to true, so it passes only if false was actually stored.
        assertFalse(app.getSharedPreferences("SoundSettings", 0).getBoolean("SOUND_ENABLE", true));
        // END means the music player was released, not just paused.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(music).getState());
        toggle.performClick();
        // The read now defaults to false, so only a stored true passes.
        assertTrue(app.getSharedPreferences("SoundSettings", 0).getBoolean("SOUND_ENABLE", false));
        // Turning sound back on creates a new player, which is the latest one in the list.
        assertTrue(players.get(players.size() - 1).isPlaying());
        assertTrue(settings.isShowing());
    }

    @Test
    public void settingsOpenTheStoreAndLogoutBringsBackTheGuest() {
        HomeActivity home = startHome();
        signInFacebook(home, "1001", "Ann Lee");
        home.findViewById(R.id.app__home_setting).performClick();
        Dialog settings = latestDialog();
        // Rating and update both open the app's own Play Store page.
        String store = "market://details?id=" + home.getPackageName();
        for (int id : new int[] {R.id.app__setting_rating, R.id.app__setting_update}) {
            click(settings, id);
            // getNextStartedActivity consumes the intent, so the next loop pass sees the next one.
            Intent open = shadowOf(home).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, open.getAction());
            assertEquals(store, open.getDataString());
        }
        assertEquals(View.VISIBLE, settings.findViewById(R.id.app__setting_logout).getVisibility());
        click(settings, R.id.app__setting_logout);
        // Logout finishes asynchronously, so the test waits for the guest name to return.
        waitFor("the guest", () -> home.getString(R.string.app__guess).equals(text(home, R.id.app__home_name)));

        assertFalse(settings.isShowing());
        assertNull(AccessToken.getCurrentAccessToken());
        assertNull(PlayerAccount.getInstance().getSocial());
        // Logout empties the whole PlayerInfoStore file, not just some keys.
        assertTrue(home.getSharedPreferences("PlayerInfoStore", 0).getAll().isEmpty());
        assertEquals(View.VISIBLE, home.findViewById(R.id.app__home_join).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.app__home_versus).getVisibility());
        // After logout the social view is INVISIBLE, while the versus view above is GONE.
        assertEquals(View.INVISIBLE, home.findViewById(R.id.app__home_social_view).getVisibility());
    }

    @Test
    public void anotherLanguageLoadsItsMoneyAndLevelsAndReloadsHome() {
        HomeActivity home = startHome();
        signInFacebook(home, "1001", "Ann Lee");
        ImageView flag = home.findViewById(R.id.app__home_language_remembered);
        Drawable englishFlag = picture(flag, null);
        View button = home.findViewById(R.id.app__home_language);
        assertEquals(View.VISIBLE, button.getVisibility());

        button.performClick();
        Dialog dialog = latestDialog();
        assertTrue(showing(dialog, LanguageDialog.class));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.app__language_dismiss).getVisibility());
        // Index 1 is the second language; the asserts below show it is Vietnamese ("vi").
        pickLanguage(dialog, 1);
        waitFor("the new language", () -> !dialog.isShowing());

        assertEquals("vi", GameLanguageManager.getInstance().getRememberedLanguage().code);
        assertEquals("vi", AppCache.country.code);
        // The first money entry for the new language is 200000.
        assertEquals(200000, GameMoneyManager.getInstance().getGameMoney().get(0).amount);
        // Levels are fetched again with lang "vi".
        assertEquals("vi", last(server.requests("getGameLevel")).get("lang"));
        // Home reloads: the test waits for a getPlayerInfo request in "vi" and for the profile to
        // be visible again.
        waitFor("the player again", () -> server.requests("getPlayerInfo").stream().anyMatch(r -> "vi".equals(r.get("lang")))
                && home.findViewById(R.id.app__home_profile).getVisibility() == View.VISIBLE);
        picture(flag, englishFlag);
    }

    @Test
    public void aChangedTokenReplacesTheOldDeviceOnTheServer() {
        HomeActivity home = startHome();
        signInFacebook(home, "1001", "Ann Lee");
        waitFor("the device", () -> server.requests("addPlayerDevice").size() == 1);
        String old = FirebaseInstanceId.getInstance().getToken();

        // Writing "token-2" into Firebase's IID preferences gives the refresh a new token to
        // report.
        home.getSharedPreferences("com.google.firebase.iid", 0).edit().putString("token", "token-2").commit();
        // onTokenRefresh is called directly on a service set up by Robolectric.
        Robolectric.setupService(GoogleFirebaseInstanceIDService.class).onTokenRefresh();

        // The old token is removed and the player is left with only the new one.
        assertEquals(old, last(server.requests("removePlayerDevice")).get("device"));
        assertEquals(Arrays.asList("token-2"), server.player("f-1001").get("devices"));
    }

    @Test
    public void cancelledSignInsLeaveTheGuest() {
        HomeActivity home = startHome();
        // For a guest, tapping the avatar opens the login dialog in its "required" form: the
        // require view is shown and the default view is hidden.
        home.findViewById(R.id.app__home_avatar).performClick();
        Dialog login = latestDialog();
        assertEquals(View.VISIBLE, login.findViewById(R.id.app__login_require).getVisibility());
        assertEquals(View.GONE, login.findViewById(R.id.app__login_default).getVisibility());
        click(login, R.id.app__login_facebook);
        // Cancelling Facebook must not sign anyone in.
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        home.findViewById(R.id.app__home_join).performClick();
        click(latestDialog(), R.id.app__login_google);
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        // The main looper is drained, so the loading dialog's dismissal takes effect before the
        // check.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(latestDialog().isShowing()); // the loading dialog

        assertNull(PlayerAccount.getInstance().getSocial());
        assertEquals(home.getString(R.string.app__guess), text(home, R.id.app__home_name));
        assertEquals(View.VISIBLE, home.findViewById(R.id.app__home_join).getVisibility());
        // No player info is requested at all while the player is a guest.
        assertTrue(server.requests("getPlayerInfo").isEmpty());
    }

    @Test
    public void signInWhileTheServerIsDownForgetsTheAccountForTheNextStart() {
        HomeActivity home = startHome();
        // With the server down, the Facebook result arrives but the player cannot be fetched.
        server.setDown(true);
        home.findViewById(R.id.app__home_join).performClick();
        click(latestDialog(), R.id.app__login_facebook);
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("id", "1001").putExtra("name", "Ann Lee"));
        // The failed sign-in drops the social account rather than keeping it half signed in.
        waitFor("the account to go", () -> PlayerAccount.getInstance().getSocial() == null);
        assertTrue(server.requests("addPlayerDevice").isEmpty());

        server.setDown(false);
        // A fresh Home, built directly and not through Splash, starts as a guest because the
        // account was forgotten.
        HomeActivity again = Robolectric.buildActivity(HomeActivity.class).setup().get();
        waitFor("the player", () -> again.findViewById(R.id.app__home_profile).getVisibility() == View.VISIBLE);
        assertEquals(again.getString(R.string.app__guess), text(again, R.id.app__home_name));
        assertEquals(View.VISIBLE, again.findViewById(R.id.app__home_join).getVisibility());
    }

    // ---- helpers ----

    /** Waits for Picasso to put a loaded picture in the view (it delivers in batches 200 ms apart). */
    private static Drawable picture(ImageView view, Drawable notThis) {
        // Each poll advances the clock 100 ms, so Picasso's batched delivery gets a chance to run.
        waitFor("a picture", () -> {
            advance(100);
            Drawable shown = view.getDrawable();
            // The check is by simple class name because PicassoDrawable cannot be referenced here;
            // a placeholder, or the drawable given as notThis, does not count.
            return shown != null && shown != notThis && shown.getClass().getSimpleName().equals("PicassoDrawable");
        });
        return view.getDrawable();
    }

    private static Map<String, String> last(List<Map<String, String>> requests) {
        // Returns the most recent request; an empty list throws IndexOutOfBoundsException.
        return requests.get(requests.size() - 1);
    }

    /**
     * Opens the login dialog through the join button, picks Facebook and answers that screen.
     */
    private void signInFacebook(HomeActivity home, String id, String name) {
        home.findViewById(R.id.app__home_join).performClick();
        click(latestDialog(), R.id.app__login_facebook);
        answerFacebook(home, id, name);
    }

    /** Answers the Facebook sign-in screen Home started, as the host would; waits for the player. */
    private Intent answerFacebook(HomeActivity home, String id, String name) {
        ShadowActivity.IntentForResult screen = shadowOf(home).getNextStartedActivityForResult();
        // The started screen must be Facebook's login request, so Google's request is never
        // answered here by mistake.
        assertEquals(LoginManager.LOGIN_REQUEST_CODE, screen.requestCode);
        shadowOf(home).receiveResult(screen.intent, Activity.RESULT_OK,
                new Intent().putExtra("id", id).putExtra("name", name));
        // The player counts as loaded once Home shows the given name.
        waitFor("the player", () -> name.equals(text(home, R.id.app__home_name)));
        return screen.intent;
    }

    private static int resId(Activity activity, int id) {
        // Returns the resource id the view's drawable was created from; it fails with a
        // ClassCastException if the view is not an ImageView.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** Starts the app from Splash, picks the first language in its dialog and starts Home. */
    private HomeActivity startHome() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor("the language dialog", () -> {
            // The language dialog appears after a delay, so the clock is advanced on each poll.
            advance(100);
            return showing(latestDialog(), LanguageDialog.class);
        });
        pickLanguage(latestDialog(), 0);
        // peekNextStartedActivity leaves the intent in place, so it can be taken on the next line.
        waitFor("Home", () -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        // Home is built with Splash's intent, so any extras Splash set reach it.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        // A visible profile view marks Home as loaded with its player, or with the guest.
        waitFor("the player", () -> home.findViewById(R.id.app__home_profile).getVisibility() == View.VISIBLE);
        return home;
    }

    private static void pickLanguage(Dialog dialog, int index) {
        RecyclerView list = dialog.findViewById(R.id.app__language_list);
        // Waits until the adapter holds a row at the index, or the child lookup below would fail.
        waitFor("the languages", () -> list.getAdapter() != null && list.getAdapter().getItemCount() > index);
        // A RecyclerView creates child views only when laid out, so it is measured at full width
        // with its height capped at 1920 and laid out first.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        // The child index matches the adapter position only because the list was just laid out
        // from the top, with no scrolling.
        list.getChildAt(index).findViewById(R.id.app__language_content).performClick();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
