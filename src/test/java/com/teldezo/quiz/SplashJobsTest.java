/*
 * Exercises the start-up screen. Each test builds SplashActivity from a launcher intent with
 * start(), then step() moves the clock forward in 100 ms slices until a dialog of a given type is
 * the latest shown, or until an activity is queued, which must be Home. The server is set up first
 * (down or up, an update version and whether it is forced), and the tests then check the calls it
 * recorded, the remembered language, the stored config expiry and which buttons each dialog
 * offers. controller and splash hold the latest start, so start() must come before step(), home()
 * or any check on splash, and a later start replaces them.
 */
package com.teldezo.quiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.teldezo.quiz.api.PreDataLoader;
import com.teldezo.quiz.language.GameLanguageManager;
import com.teldezo.quiz.model.Country;
import com.teldezo.quiz.money.GameMoneyManager;
import com.teldezo.quiz.ui.activity.HomeActivity;
import com.teldezo.quiz.ui.activity.SplashActivity;
import com.teldezo.quiz.ui.dialog.ConnectionDialog;
import com.teldezo.quiz.ui.dialog.LanguageDialog;
import com.teldezo.quiz.ui.dialog.UpdateDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** The start-up job: SplashActivity against the stand-in server. */
public class SplashJobsTest extends AppTestBase {
    /**
     * One day in milliseconds: 24 * 3600 * 1000 = 86,400,000; the long suffix keeps the sums with
     * currentTimeMillis in long arithmetic.
     */
    private static final long DAY = 24 * 3600 * 1000L;
    /**
     * The store link the forced update's OK button must open, carrying the same package name the
     * config request sends.
     */
    private static final String STORE = "market://details?id=com.teldezo.millionaire.oo";
    /**
     * Kept so a test can pause and resume the same splash.
     */
    private ActivityController<SplashActivity> controller;
    private SplashActivity splash;

    @Test
    public void firstStartPicksALanguageAndNextStartGoesStraightHome() throws Exception {
        start();
        LanguageDialog dialog = (LanguageDialog) step("the language dialog", LanguageDialog.class);
        // The config request carries the package name.
        assertEquals("com.teldezo.millionaire.oo", server.requests("getAppConfig").get(0).get("package"));
        assertFalse(server.requests("getGameLanguage").isEmpty());
        RecyclerView list = languages(dialog);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.app__language_name)).getText().toString());
        }
        // The list shows languages in the order the server gave them.
        assertEquals(List.of("English", "Tiếng Việt"), names);

        // Picks the second language.
        list.getChildAt(1).findViewById(R.id.app__language_content).performClick();
        step("Home", null);
        assertFalse(dialog.isShowing());
        // After the pick, the remembered language is "vi", and the latest money and level requests
        // were sent with lang "vi".
        assertEquals("vi", GameLanguageManager.getInstance().getRememberedLanguage().code);
        assertEquals("vi", last("getGameMoney"));
        assertEquals("vi", last("getGameLevel"));
        assertEquals(200000, GameMoneyManager.getInstance().getGameMoney().get(0).amount);

        // next start, even with the server down: stored languages, remembered language, no dialog
        server.setDown(true);
        // The server is down on this second start, yet Home still opens.
        start();
        step("Home", null);
        // step() returns the latest dialog; finding the first start's dialog there shows this
        // start showed none.
        assertSame(dialog, latestDialog());
        assertEquals("vi", AppCache.country.code);
    }

    @Test
    public void aFailedLanguagePickKeepsTheDialogWithItsError() {
        start();
        LanguageDialog dialog = (LanguageDialog) step("the language dialog", LanguageDialog.class);
        View row = languages(dialog).getChildAt(0).findViewById(R.id.app__language_content);
        // Only the pick is made with the server down; the dialog's list was already loaded.
        server.setDown(true);
        row.performClick();
        View error = dialog.findViewById(R.id.app__language_message_error);
        waitFor("the error message", () -> error.getVisibility() == View.VISIBLE);
        assertTrue(dialog.isShowing());
        // A failed pick remembers nothing.
        assertNull(GameLanguageManager.getInstance().getRememberedLanguage());
        // The dismiss view stays invisible after the failure.
        assertEquals(View.INVISIBLE, dialog.findViewById(R.id.app__language_dismiss).getVisibility());

        server.setDown(false);
        // Tapping the same row again with the server up finishes the pick.
        row.performClick();
        step("Home", null);
        assertEquals("en", GameLanguageManager.getInstance().getRememberedLanguage().code);
    }

    @Test
    public void optionalUpdateCanBeSkippedToHome() throws Exception {
        // With a language remembered, the language dialog is not shown and the update check comes
        // next.
        remember("en");
        server.setUpdate("1.0.1", false);
        start();
        Dialog dialog = step("the update dialog", UpdateDialog.class);
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.app__update_skip).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.app__update_exit).getVisibility());

        click(dialog, R.id.app__update_skip);
        // Skipping closes the dialog without starting Home at once; advancing 1000 ms lets Home
        // start.
        assertFalse(dialog.isShowing());
        assertNull(home());
        advance(1000);
        assertEquals(HomeActivity.class.getName(), home().getComponent().getClassName());
    }

    @Test
    public void forcedUpdateOffersOnlyTheStoreOrExit() throws Exception {
        remember("en");
        server.setUpdate("1.0.1", true);
        start();
        Dialog dialog = step("the update dialog", UpdateDialog.class);
        assertEquals(View.GONE, dialog.findViewById(R.id.app__update_skip).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.app__update_exit).getVisibility());
        // A forced update's dialog cannot be cancelled, so back does not dismiss it.
        assertFalse(shadowOf(dialog).isCancelable());

        click(dialog, R.id.app__update_ok);
        Intent store = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(STORE, store.getDataString());
        // Even 5000 ms after the store opens, no further activity is queued.
        advance(5000);
        assertNull(shadowOf(splash).peekNextStartedActivity());

        controller.pause().resume(); // back from the store: it asks again
        waitFor("the update dialog again", () -> dialog.isShowing());
        // Exit finishes the splash without Home.
        click(dialog, R.id.app__update_exit);
        assertTrue(splash.isFinishing());
        assertNull(home());
    }

    @Test
    public void configIsKeptThreeDaysAndOnlyANewerVersionAsksToUpdate() throws Exception {
        remember("en");
        server.setUpdate("1.0.0", true); // the app's own short version (1.0.0.1)
        start();
        step("Home", null);
        server.setUpdate("1.0.1", true);
        start();
        step("Home", null);
        // The second start, within the expiry, reused the stored config and made no request, so
        // the newer version was not seen.
        assertEquals(1, server.requests("getAppConfig").size());

        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("PREF_CONFIG", 0);
        long left = prefs.getLong("CONFIG_EXPIRE", 0) - System.currentTimeMillis();
        // The expiry must lie within one minute below three days from now.
        assertTrue(left > 3 * DAY - 60000 && left <= 3 * DAY);
        prefs.edit().putLong("CONFIG_EXPIRE", System.currentTimeMillis() - 1).commit(); // three days later
        start();
        // With the expiry passed, the config is fetched again and the newer version now asks for
        // an update.
        step("the update dialog", UpdateDialog.class);
        assertEquals(2, server.requests("getAppConfig").size());
    }

    @Test
    public void aThreePartVersionIsComparedByNumbersAndTheBundledConfigIsPerPackage() throws Exception {
        remember("en");
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        // "1.10.0" is newer than "1.9.0" when each part is compared as a number (10 > 9), although
        // compared as text "1.1" sorts before "1.9".
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(pkg).versionName = "1.9.0";
        server.setUpdate("1.10.0", false);
        start();
        step("the update dialog", UpdateDialog.class);

        PreDataLoader loader = PreDataLoader.getInstance(RuntimeEnvironment.getApplication());
        // The bundled config is looked up by package name; an unknown package gives null.
        assertEquals("zone-int", loader.loadPreData(pkg).ads.interstitial);
        assertNull(loader.loadPreData("com.example.other"));
    }

    @Test
    public void serverDownShowsConnectionDialogUntilARetrySucceeds() {
        server.setDown(true);
        start();
        Dialog dialog = step("the connection dialog", ConnectionDialog.class);
        // The connection dialog cannot be cancelled.
        assertFalse(shadowOf(dialog).isCancelable());

        click(dialog, R.id.app__connection_retry);
        // Retry closes the dialog; with the server still down, the next failure shows it again.
        assertFalse(dialog.isShowing());
        waitFor("the connection dialog again", () -> dialog.isShowing());
        click(dialog, R.id.app__connection_exit);
        assertTrue(splash.isFinishing());

        start();
        // A fresh start, after the exit above, fails again.
        Dialog again = step("the connection dialog", ConnectionDialog.class);
        server.setDown(false);
        click(again, R.id.app__connection_retry);
        // Nothing is remembered yet, so a successful retry leads to the language dialog.
        step("the language dialog", LanguageDialog.class);
        assertFalse(again.isShowing());
    }

    private void start() {
        // Empties the queue of started activities, so an intent left by an earlier start is not
        // taken for this one's.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // what the screens before started
        }
        // The launcher intent is the one a user's tap would send; setup() runs the create, start
        // and resume steps.
        controller = Robolectric.buildActivity(SplashActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        splash = controller.get();
    }

    /** Lets the load and Splash's 1 s wait run until a dialog of that type shows (null: Home opens). */
    private Dialog step(String what, Class<? extends Dialog> type) {
        // A null type means Home is expected to be the next started activity.
        BooleanSupplier done = type == null ? () -> home() != null : () -> showing(latestDialog(), type);
        waitFor(what, () -> {
            // The condition is checked before the clock moves, so time stops at the first 100 ms
            // slice in which it holds.
            if (done.getAsBoolean()) return true;
            advance(100);
            return false;
        });
        // Reaching Home also requires the splash to finish.
        if (type == null) {
            assertEquals(HomeActivity.class.getName(), home().getComponent().getClassName());
            assertTrue(splash.isFinishing());
        }
        // Returns the latest dialog even when Home opened.
        return latestDialog();
    }

    private Intent home() {
        return shadowOf(splash).peekNextStartedActivity();
    }

    private RecyclerView languages(Dialog dialog) {
        RecyclerView list = dialog.findViewById(R.id.app__language_list);
        // The rows are made only when the list is laid out, so it is measured 1080 wide, up to
        // 1920 high, and then laid out.
        waitFor("the languages", () -> list.getAdapter().getItemCount() > 0);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        return list;
    }

    /** The language an earlier start remembered. */
    private static void remember(String code) throws Exception {
        // A minimal language with id 1, the given code and visible set.
        GameLanguageManager.getInstance().saveRememberedLanguage(
                Country.fromJson(new JSONObject().put("id", 1).put("code", code).put("visible", true)));
    }

    private String last(String method) {
        List<Map<String, String>> list = server.requests(method);
        // Throws if the method was never requested.
        return list.get(list.size() - 1).get("lang");
    }
}
