/*
 * Plays the classic game as a user would: from Home's classic button through the loading screen,
 * the ready dialog, questions, hints and milestone dialogs to the result screen. Each test runs
 * against the fresh server from the base class. The tests check what appears on screen, which
 * sounds were created and which requests the server recorded. Time is driven by advancing the main
 * looper's clock, so every wait in the game, such as the 2 s answer check, the 5 s milestone
 * countdown and the 30 s question timer, is crossed by an explicit advance. The helpers at the end
 * chain together: home, then startLoading, then startPlaying. Answers are found by matching the
 * on-screen question against the server's stored questions.
 */
package com.teldezo.quiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.login.LoginManager;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.teldezo.quiz.account.PlayerAccount;
import com.teldezo.quiz.language.GameLanguageManager;
import com.teldezo.quiz.level.GameLevelManager;
import com.teldezo.quiz.model.Country;
import com.teldezo.quiz.money.GameMoneyManager;
import com.teldezo.quiz.ui.activity.HomeActivity;
import com.teldezo.quiz.ui.activity.MatchLoadingActivity;
import com.teldezo.quiz.ui.activity.MatchPlayingActivity;
import com.teldezo.quiz.ui.activity.MatchResultActivity;
import com.teldezo.quiz.ui.activity.VersusActivity;
import com.teldezo.quiz.ui.dialog.ConnectionDialog;
import com.teldezo.quiz.ui.dialog.HelpItemDialog;
import com.teldezo.quiz.ui.dialog.HintStatsDialog;
import com.teldezo.quiz.ui.dialog.LoginDialog;
import com.teldezo.quiz.ui.dialog.MilestoneDialog;
import com.teldezo.quiz.ui.dialog.ReadyDialog;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The classic game from Home's classic button to the result screen, as a guest and signed in. */
public class ClassicGameTest extends AppTestBase {
    /**
     * OPTIONS and TEXTS share one index order, so the index that correctOption finds in TEXTS
     * selects the clickable option in OPTIONS.
     */
    static final int[] OPTIONS = {R.id.app__play_option_a, R.id.app__play_option_b,
            R.id.app__play_option_c, R.id.app__play_option_d};
    static final int[] TEXTS = {R.id.app__play_option_a_text, R.id.app__play_option_b_text,
            R.id.app__play_option_c_text, R.id.app__play_option_d_text};
    /**
     * Each of these raw sounds is registered with a 60 000 ms duration, long enough that none ends
     * by itself within the clock advances of a test.
     */
    private static final int[] SOUNDS = {R.raw.sound_intro, R.raw.sound_play_1, R.raw.sound_play_2,
            R.raw.sound_touch, R.raw.sound_true, R.raw.sound_wrong, R.raw.sound_hint, R.raw.sound_timeup};

    /** The players the app created, in order (the sounds it played). */
    final List<ShadowMediaPlayer> players = new ArrayList<>();
    /**
     * Kept so that a test can pause and resume Home after a later screen has closed.
     */
    ActivityController<HomeActivity> homeController;

    /** The language as the splash leaves it (chosen, remembered, money and levels); the sounds. */
    @Before
    public void chooseLanguage() {
        // Logs out of any earlier session, so each test plays as a guest unless it signs in
        // itself.
        LoginManager.getInstance().logOut();
        // Uses the first language the manager initialises, and remembers it, so the splash and
        // language dialog are not needed.
        Country country = GameLanguageManager.getInstance().initGameLanguages().get(0);
        AppCache.country = country;
        GameLanguageManager.getInstance().saveRememberedLanguage(country);
        GameMoneyManager.getInstance().initGameMoney();
        GameLevelManager.getInstance().loadGameLevels();
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        // Media info is keyed by the android.resource URI built from the package name and the raw
        // resource id.
        for (int sound : SOUNDS) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + pkg + "/" + sound),
                    new ShadowMediaPlayer.MediaInfo(60000, 0));
        }
        // Every shadow player the app creates is appended here in creation order. played and
        // playing search this list.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    @Test
    public void guestAnswersRightThenWrongAndSeesTheResult() {
        // Replaces the 60 s entry for the right-answer sound with 500 ms, so that effect has
        // finished before the wrong-answer effect plays. The END assertion below depends on this.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://"
                + RuntimeEnvironment.getApplication().getPackageName() + "/" + R.raw.sound_true), new ShadowMediaPlayer.MediaInfo(500, 0));
        MatchPlayingActivity play = startPlaying(home());
        // The game music is one of two tracks, so either may be the one started.
        assertTrue(playing(R.raw.sound_play_1) || playing(R.raw.sound_play_2));
        answer(play, true);
        // One right answer scores 100, and the milestone dialog shows the same score.
        assertEquals("100", text(play, R.id.app__home_classic_point));
        MilestoneDialog milestone = (MilestoneDialog) latestDialog();
        assertEquals("100", text(milestone.findViewById(R.id.app__milestone_question_score)));
        click(milestone, R.id.app__milestone_next);
        // The next question appears 300 ms after Next is pressed.
        advance(300);
        assertEquals("2", text(play, R.id.app__play_question_index));
        answer(play, false);
        // A wrong answer leaves the score at 100.
        assertEquals("100", text(play, R.id.app__home_classic_point));
        assertTrue(played(R.raw.sound_touch) && played(R.raw.sound_true) && played(R.raw.sound_wrong));
        // The right answer's effect had finished; the next effect released it.
        assertEquals(ShadowMediaPlayer.State.END, players.stream().filter(p -> p.getSourceResId() == R.raw.sound_true)
                .findFirst().get().getState());
        MatchResultActivity result = finishGame(play);

        // The server records form values as strings, so one right answer arrives as "1".
        assertEquals("1", server.requests("endTrialMatch").get(0).get("right"));
        assertEquals("1", text(result, R.id.app__result_classic_question));
        assertEquals("100", text(result, R.id.app__result_classic_score));
        assertEquals(AppCache.user.name, text(result, R.id.app__result_classic_name));
        assertEquals(View.GONE, result.findViewById(R.id.app__result_classic_versus).getVisibility());
        // The login button closes the result screen. Pausing and resuming Home is what makes the
        // login dialog appear.
        result.findViewById(R.id.app__result_classic_login).performClick();
        assertTrue(result.isFinishing());
        homeController.pause().resume();
        assertTrue(showing(latestDialog(), LoginDialog.class));
    }

    @Test
    public void signedInGameEndsByTimeUpAndReloadsThePlayer() {
        // Signs in before Home is built, so the player loaded and the match started belong to this
        // account.
        PlayerAccount.getInstance().login("fb-7", "Ann Lee", server.baseUrl() + "/img/ann.png", "f");
        MatchPlayingActivity play = startPlaying(home());
        assertEquals("Ann Lee", text(play, R.id.app__play_classic_name));
        answer(play, true);
        click(latestDialog(), R.id.app__milestone_next);
        // After Next and the 300 ms delay the second question starts its 30 s timer. At 29 s no
        // dialog is up yet.
        advance(300);
        advance(29000);
        assertFalse(showing(latestDialog(), MilestoneDialog.class));
        // The last second runs out the timer, and the game-over milestone and time-up sound
        // follow.
        advance(1000);
        MilestoneDialog milestone = (MilestoneDialog) latestDialog();
        assertTrue(showing(milestone, MilestoneDialog.class));
        assertEquals(play.getString(R.string.app__milestone_game_over), text(milestone.findViewById(R.id.app__milestone_title)));
        assertTrue(played(R.raw.sound_timeup));
        MatchResultActivity result = finishGame(play);

        // A signed-in player's game uses the single-match requests rather than the trial ones a
        // guest uses.
        assertEquals(1, server.requests("startSingleMatch").size());
        Map<String, String> end = server.requests("endSingleMatch").get(0);
        assertEquals(AppCache.user.id, end.get("player"));
        assertEquals("1", end.get("right"));
        // Both the server's stored score and the reloaded cached user carry the 100 points.
        assertEquals(100L, ((Number) server.player(AppCache.user.id).get("single_score")).longValue());
        assertEquals(100L, AppCache.user.singleScore);
        assertEquals("1", text(result, R.id.app__result_classic_question));
        assertEquals("100", text(result, R.id.app__result_classic_score));
        assertEquals("100", text(result, R.id.app__profile_classic_score));
        assertEquals("100", text(result, R.id.app__profile_best_score));
        assertEquals(View.VISIBLE, result.findViewById(R.id.app__profile_pie_na).getVisibility());
        result.findViewById(R.id.app__result_classic_versus).performClick();
        // The versus button's intent is taken without building the activity.
        assertEquals(VersusActivity.class.getName(),
                shadowOf(result).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aRightTapInTheLastSecondIsCountedAndTheNextMilestoneCountsDownAnew() {
        MatchPlayingActivity play = startPlaying(home());
        // Leaves 500 ms on the first question's 30 s timer. answer then advances a further 5.1 s,
        // yet the tap still counts and the time-up sound never plays.
        advance(29500);
        answer(play, true);
        MilestoneDialog milestone = (MilestoneDialog) latestDialog();
        assertEquals(View.VISIBLE, milestone.findViewById(R.id.app__milestone_next).getVisibility());
        assertEquals("100", text(play, R.id.app__home_classic_point));
        assertFalse(played(R.raw.sound_timeup));

        // Next during a countdown, then the same dialog for the next milestone: one countdown runs.
        int[] nexts = {0};
        // Replaces the dialog's listener, so nexts counts onNext calls instead of moving the game
        // on.
        milestone.setListener(new MilestoneDialog.MilestoneListener() {
            @Override
            public void onNext() {
                nexts[0]++;
            }
        });
        // Trace: 2 s into the countdown, Next counts 1. The dialog is then shown again for another
        // milestone. 4.5 s later it is still showing with 1, so the first countdown did not fire.
        // At 6 s the fresh countdown fires a second onNext and the dialog closes.
        advance(2000);
        click(milestone, R.id.app__milestone_next);
        milestone.showMilestone(1, 200, false);
        advance(4500);
        assertEquals(1, nexts[0]);
        assertTrue(milestone.isShowing());
        advance(1500);
        assertEquals(2, nexts[0]);
        assertFalse(milestone.isShowing());
    }

    @Test
    public void eachHintOnceThenStopKeepsTheScore() {
        MatchPlayingActivity play = startPlaying(home());
        // The 50/50 hint hides exactly two options and never the right one.
        int right = correctOption(play);
        play.findViewById(R.id.app__play_hint_50).performClick();
        int hidden = 0;
        for (int i = 0; i < 4; i++) {
            boolean visible = play.findViewById(OPTIONS[i]).getVisibility() == View.VISIBLE;
            assertTrue(i != right || visible);
            hidden += visible ? 0 : 1;
        }
        assertEquals(2, hidden);
        assertTrue(played(R.raw.sound_hint));
        play.findViewById(R.id.app__play_hint_expert).performClick();
        // The expert hint marks the right option with the used-hint background.
        assertEquals(R.drawable.app__bg_option_hint_used,
                shadowOf(play.findViewById(OPTIONS[right]).getBackground()).getCreatedFromResId());
        play.findViewById(R.id.app__play_hint_stats).performClick();
        HintStatsDialog stats = (HintStatsDialog) latestDialog();
        assertTrue(showing(stats, HintStatsDialog.class));
        // In the stats chart's first data set, the right option's bar is at least 48 and each
        // other bar is below 48.
        IDataSet<?> bars = ((BarChart) stats.findViewById(R.id.app__stats_bar)).getData().getDataSetByIndex(0);
        for (int i = 0; i < 4; i++) {
            assertTrue(i == right ? bars.getEntryForIndex(i).getY() >= 48 : bars.getEntryForIndex(i).getY() < 48);
        }
        click(stats, R.id.app__stats_dismiss);
        // Each row lists the hint button, its icon and the disabled drawable. After one use, every
        // hint is disabled and shows its disabled icon.
        for (int[] hint : new int[][]{{R.id.app__play_hint_50, R.id.app__play_hint_50_icon, R.drawable.hint_50_disable},
                {R.id.app__play_hint_expert, R.id.app__play_hint_expert_icon, R.drawable.hint_expert_disable},
                {R.id.app__play_hint_stats, R.id.app__play_hint_stats_icon, R.drawable.hint_stats_disable}}) {
            assertFalse(play.findViewById(hint[0]).isEnabled());
            assertEquals(hint[2], shadowOf(((ImageView) play.findViewById(hint[1])).getDrawable()).getCreatedFromResId());
        }
        answer(play, true);
        click(latestDialog(), R.id.app__milestone_next);
        advance(300);

        // 20 s into the second question, switching replaces it with a different question.
        advance(20000);
        String question = text(play, R.id.app__play_question_content);
        play.findViewById(R.id.app__play_hint_switch).performClick();
        assertNotEquals(question, text(play, R.id.app__play_question_content));
        for (Map<String, Object> q : questions().subList(0, 15)) { // a spare, none of the fifteen played
            assertNotEquals(q.get("content"), text(play, R.id.app__play_question_content));
        }
        assertFalse(play.findViewById(R.id.app__play_hint_switch).isEnabled());
        advance(20000); // the switched question has its own 30 s
        // 40 s have now passed on this question slot with no time-up, which shows the switched
        // question restarted the timer.
        assertFalse(showing(latestDialog(), MilestoneDialog.class));

        // Back asks for confirmation. Yes ends the game with the milestone showing the 100 points
        // earned so far.
        play.onBackPressed();
        click(latestDialog(), R.id.app__stop_game_yes);
        assertEquals("100", text(latestDialog().findViewById(R.id.app__milestone_question_score)));
        MatchResultActivity result = finishGame(play); // tapped at once, before the next tick
        assertEquals("1", server.requests("endTrialMatch").get(0).get("right"));
        assertEquals("1", text(result, R.id.app__result_classic_question));
        assertEquals("100", text(result, R.id.app__result_classic_score));
        result.findViewById(R.id.app__result_classic_replay).performClick();
        // Replay opens the loading screen again, and the game transport extra it carries has match
        // type 1.
        MatchLoadingActivity replay = next(result, MatchLoadingActivity.class);
        assertTrue(replay.getIntent().getStringExtra("GAME_TRANSPORT").contains("\"match_type\":1"));
        // its match is loaded here, not on the next test's server
        waitFor("the replayed match", () -> replay.findViewById(R.id.app__loading_start).getVisibility() == View.VISIBLE);
    }

    @Test
    public void fifteenRightAnswersEndTheGameAndTheEndIsRetried() {
        MatchPlayingActivity play = startPlaying(home());
        // Fourteen times the answer is followed by the 6 s countdown and the 300 ms delay before
        // the next question. After the fifteenth answer the game ends, so no advance follows.
        for (int i = 1; i <= 15; i++) {
            assertEquals(String.valueOf(i), text(play, R.id.app__play_question_index));
            answer(play, true);
            if (i < 15) {
                advance(6000); // the milestone dialog counts down 5..0 and moves on
                advance(300);
            }
        }
        MilestoneDialog milestone = (MilestoneDialog) latestDialog();
        assertEquals(play.getString(R.string.app__milestone_congrats), text(milestone.findViewById(R.id.app__milestone_title)));
        assertEquals(View.GONE, milestone.findViewById(R.id.app__milestone_next).getVisibility());
        // The server is down while Complete is tapped, so the end request fails and the connection
        // dialog appears. Retry after the server is back sends it through.
        server.setDown(true);
        click(milestone, R.id.app__milestone_complete);
        waitFor("the connection dialog", () -> showing(latestDialog(), ConnectionDialog.class));
        server.setDown(false);
        click(latestDialog(), R.id.app__connection_retry);
        MatchResultActivity result = next(play, MatchResultActivity.class);
        assertEquals("15", server.requests("endTrialMatch").get(0).get("right"));
        assertEquals("15", text(result, R.id.app__result_classic_question));
        // All fifteen right answers are worth 1,000,000, shown with grouping commas.
        assertEquals("1,000,000", text(result, R.id.app__result_classic_score));
    }

    @Test
    public void loadingRetriesAfterAFailureAndBackDeletesTheMatch() {
        HomeActivity home = home();
        // The match request fails while the server is down, and retry loads it once the server is
        // back.
        server.setDown(true);
        home.findViewById(R.id.app__home_classic).performClick();
        MatchLoadingActivity loading = next(home, MatchLoadingActivity.class);
        waitFor("the connection dialog", () -> showing(latestDialog(), ConnectionDialog.class));
        server.setDown(false);
        click(latestDialog(), R.id.app__connection_retry);
        waitFor("the match", () -> loading.findViewById(R.id.app__loading_start).getVisibility() == View.VISIBLE);
        assertEquals(AppCache.user.name, text(loading, R.id.app__loading_classic_name));
        // The fifteenth level of the chosen language is worth 1,000,000.
        assertTrue(AppCache.levelMap.get(AppCache.country.id).get(15) == 1000000);
        loading.findViewById(R.id.app__loading_help).performClick();
        assertTrue(showing(latestDialog(), HelpItemDialog.class));

        // Back on the loading screen deletes the loaded match on the server. The request names
        // that match, and the server's match list ends up empty.
        String matchId = (String) server.matches().get(0).get("id");
        loading.onBackPressed();
        waitFor("the screen to close", loading::isFinishing);
        assertEquals(matchId, server.requests("deleteTrialMatch").get(0).get("match"));
        assertTrue(server.matches().isEmpty());
    }

    @Test
    public void readyDialogYesLeavesAndDeletesTheMatch() {
        // Yes in the ready dialog closes the playing screen and deletes the match. The question
        // view stays invisible because no question was shown.
        MatchLoadingActivity loading = startLoading(home());
        loading.findViewById(R.id.app__loading_start).performClick();
        MatchPlayingActivity play = next(loading, MatchPlayingActivity.class);
        click(latestDialog(), R.id.app__ready_yes);
        waitFor("the screen to close", play::isFinishing);
        assertEquals(1, server.requests("deleteTrialMatch").size());
        assertTrue(server.matches().isEmpty());
        assertEquals(View.INVISIBLE, play.findViewById(R.id.app__play_question_view).getVisibility());
    }

    // ---- the game as a user plays it ----

    HomeActivity home() {
        // setup takes Home through its lifecycle to resumed and visible. The controller is kept
        // for a later pause and resume.
        homeController = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = homeController.get();
        waitFor("the player", () -> home.findViewById(R.id.app__home_profile).getVisibility() == View.VISIBLE);
        return home;
    }

    /**
     * Waits with peek, which leaves the intent in place. getNextStartedActivity then removes it,
     * its class is checked, and the same intent builds the activity so its extras arrive.
     */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        waitFor(type.getSimpleName(), () -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    MatchLoadingActivity startLoading(HomeActivity home) {
        home.findViewById(R.id.app__home_classic).performClick();
        MatchLoadingActivity loading = next(home, MatchLoadingActivity.class);
        waitFor("the match", () -> loading.findViewById(R.id.app__loading_start).getVisibility() == View.VISIBLE);
        return loading;
    }

    /** From Home's classic button to the first question. */
    MatchPlayingActivity startPlaying(HomeActivity home) {
        // No in the ready dialog starts the game, and the first question shows 500 ms later.
        MatchLoadingActivity loading = startLoading(home);
        loading.findViewById(R.id.app__loading_start).performClick();
        MatchPlayingActivity play = next(loading, MatchPlayingActivity.class);
        assertTrue(showing(latestDialog(), ReadyDialog.class));
        click(latestDialog(), R.id.app__ready_no);
        advance(500);
        assertEquals("1", text(play, R.id.app__play_question_index));
        return play;
    }

    /** Taps the right or a wrong option, then waits for the check (2 s) and the milestone (3 s). */
    void answer(MatchPlayingActivity play, boolean right) {
        // A wrong tap picks the option after the right one, wrapping around. For example, with the
        // right answer at index 3 it taps index 0.
        int correct = correctOption(play);
        play.findViewById(OPTIONS[right ? correct : (correct + 1) % 4]).performClick();
        advance(2000);
        // The click lock stays up through the check, so further taps are blocked.
        assertEquals(View.VISIBLE, play.findViewById(R.id.app__play_click_lock).getVisibility());
        advance(3100);
        assertTrue(showing(latestDialog(), MilestoneDialog.class));
    }

    /** The questions of the latest match, as the server sent them. */
    @SuppressWarnings("unchecked")
    List<Map<String, Object>> questions() {
        // The last match the server stored belongs to the game on screen.
        List<Map<String, Object>> matches = server.matches();
        Map<String, Object> quiz = (Map<String, Object>) matches.get(matches.size() - 1).get("questions");
        return (List<Map<String, Object>>) quiz.get("questions");
    }

    /** The option showing the server's option_a of the question on screen. */
    int correctOption(MatchPlayingActivity play) {
        // Matches the question on screen against each stored question. The server's option_a is
        // the right answer, so its label's index is returned. If no question or label matches, it
        // throws.
        String content = text(play, R.id.app__play_question_content);
        for (Map<String, Object> q : questions()) {
            if (content.equals(q.get("content"))) {
                for (int i = 0; i < 4; i++) {
                    if (q.get("option_a").equals(text(play, TEXTS[i]))) return i;
                }
            }
        }
        throw new AssertionError("no right option for " + content);
    }

    MatchResultActivity finishGame(MatchPlayingActivity play) {
        // Completes the game from the open milestone dialog and builds the result screen it
        // starts.
        click(latestDialog(), R.id.app__milestone_complete);
        return next(play, MatchResultActivity.class);
    }

    /**
     * True for any player ever created with that source, whatever its state. playing also requires
     * STARTED.
     */
    boolean played(int sound) {
        return players.stream().anyMatch(p -> p.getSourceResId() == sound);
    }

    private boolean playing(int sound) {
        return players.stream().anyMatch(p -> p.getSourceResId() == sound
                && p.getState() == ShadowMediaPlayer.State.STARTED);
    }

    static String text(Activity activity, int id) {
        return text(activity.findViewById(id));
    }

    /**
     * Throws ClassCastException if the view is not a TextView.
     */
    static String text(View view) {
        return ((TextView) view).getText().toString();
    }
}
