/*
 * Drives the versus screens and their server calls. Players are seeded with server.addPlayer,
 * challenges are made for the other side directly through MatchApi, and two accounts take turns
 * through signIn and signOut. The app is followed through started intents: next() takes the latest
 * one, checks its target class and builds that activity, and play() walks the loading, playing and
 * result screens by answering through the UI while the clock is advanced. Other helpers build
 * MatchSummary, RoundEntry and Player objects to open the result screen directly, and lay a list
 * out at 480×480 so its rows exist and its scroll listener runs.
 */
package com.teldezo.quiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.facebook.login.LoginManager;
import com.teldezo.quiz.account.PlayerAccount;
import com.teldezo.quiz.api.MatchApi;
import com.teldezo.quiz.cache.CacheManager;
import com.teldezo.quiz.cache.NotifyManager;
import com.teldezo.quiz.cache.PlayerChallenges;
import com.teldezo.quiz.cache.PlayerRepository;
import com.teldezo.quiz.language.GameLanguageManager;
import com.teldezo.quiz.level.GameLevelManager;
import com.teldezo.quiz.model.Country;
import com.teldezo.quiz.model.MatchData;
import com.teldezo.quiz.model.MatchSummary;
import com.teldezo.quiz.model.Player;
import com.teldezo.quiz.model.PlayerResult;
import com.teldezo.quiz.model.Question;
import com.teldezo.quiz.model.RoundEntry;
import com.teldezo.quiz.money.GameMoneyManager;
import com.teldezo.quiz.ui.activity.HomeActivity;
import com.teldezo.quiz.ui.activity.MatchLoadingActivity;
import com.teldezo.quiz.ui.activity.MatchPlayingActivity;
import com.teldezo.quiz.ui.activity.MatchResultActivity;
import com.teldezo.quiz.ui.activity.NotifyActivity;
import com.teldezo.quiz.ui.activity.VersusActivity;
import com.teldezo.quiz.ui.adapter.NotificationAdapter;
import com.teldezo.quiz.ui.adapter.VersusAdapter;
import com.teldezo.quiz.ui.dialog.ConnectionDialog;
import com.teldezo.quiz.ui.dialog.MatchNotifyDialog;
import com.teldezo.quiz.ui.dialog.MilestoneDialog;
import com.teldezo.quiz.ui.dialog.ReadyDialog;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Versus: the player lists, challenging a player, answering a challenge and the notifications,
 * with two players signed in one after the other against the stand-in server.
 */
public class VersusJobsTest extends AppTestBase {

    @Before
    public void chooseLanguage() {
        // Clears any Facebook SDK login before the test's own sign-ins.
        LoginManager.getInstance().logOut();
        // What SplashActivity leaves once a language is chosen.
        AppCache.country = GameLanguageManager.getInstance().initGameLanguages().get(0);
        GameLanguageManager.getInstance().saveRememberedLanguage(AppCache.country);
        // Money amounts and game levels are loaded here, before the tests open any screen.
        GameMoneyManager.getInstance().initGameMoney();
        GameLevelManager.getInstance().loadGameLevels();
    }

    @Test
    public void playerListsPageToTheEndAndChallengeFromTheButton() {
        // Fourteen players f-1..f-14, named P1..P14, with avatars under the server's /img path.
        for (int i = 1; i <= 14; i++) server.addPlayer("f-" + i, "P" + i, server.baseUrl() + "/img/p" + i + ".png");
        // Ann signs in with social id 100 and becomes user f-100.
        signIn("100", "Ann").findViewById(R.id.app__home_versus).performClick();
        VersusActivity versus = next(VersusActivity.class);

        // Online: scrolling near the end of a page asks the next one; the empty page 2 ends it.
        RecyclerView online = loaded(versus);
        // Laying out the list runs its scroll listener; only page 0 has been asked so far.
        rows(online);
        int[] announced = announcedRows(online);
        assertEquals(1, server.requests("getPlayerChallengeWorld").size());
        // Scrolling past the end asks page 1, which brings the list to 14 players.
        online.scrollBy(0, 5000);
        waitFor("page 1", () -> online.getAdapter().getItemCount() == 14);
        online.scrollBy(0, 5000);
        // The next scroll asks page 2, the third request. While a page loads, the count rises
        // above 14, and it falls back to 14 once the empty page comes back.
        waitFor("page 2", () -> server.requests("getPlayerChallengeWorld").size() == 3);
        waitFor("the footer gone", () -> online.getAdapter().getItemCount() == 14);
        assertEquals(14, announced[0]);
        // Scrolling up and down again sends no fourth request, so paging stopped at the empty
        // page.
        online.scrollBy(0, -5000);
        online.scrollBy(0, 5000);
        assertEquals(14, online.getAdapter().getItemCount());
        assertEquals(3, server.requests("getPlayerChallengeWorld").size());
        assertEquals("2", server.requests("getPlayerChallengeWorld").get(2).get("page"));
        // The signed-in player is not among the 14.
        for (int i = 0; i < 14; i++) assertFalse(((VersusAdapter) online.getAdapter()).getItem(i).name.equals("Ann"));

        versus.findViewById(R.id.app__versus_strong).performClick();
        RecyclerView strong = loaded(versus);
        // The similar-player request sends level "1" for this account.
        assertEquals("1", server.requests("getPlayerChallengeSimilar").get(0).get("level"));
        View row = rows(strong).get(0);
        assertEquals("P1", name(row));
        row.findViewById(R.id.app__versus_action).performClick();
        // The row's action button starts a challenge of type 2 against f-1.
        MatchSummary started = MatchSummary.fromJson(startedIntent().getStringExtra("GAME_TRANSPORT"));
        assertEquals(2, started.matchType);
        assertEquals("f-1", started.roundChallenge.player.id);

        // Bookmarks are local: none shows the error view, whose tap reloads.
        versus.findViewById(R.id.app__versus_bookmark).performClick();
        // Idling the looper runs the tab switch.
        shadowOf(Looper.getMainLooper()).idle();
        View error = versus.findViewById(R.id.app__versus_error);
        waitFor("the error view", () -> error.getVisibility() == View.VISIBLE);
        // Bookmarks live on the device, so adding one needs no server call; the tap on the error
        // view then reloads the list.
        PlayerChallenges.getInstance().addBookmark(started.roundChallenge.player);
        error.performClick();
        assertEquals("P1", name(rows(loaded(versus)).get(0)));
    }

    @Test
    public void aFailedListShowsTheErrorViewWhoseTapReloads() {
        server.addPlayer("f-200", "Bob", server.baseUrl() + "/img/bob.png");
        HomeActivity home = signIn("100", "Ann");
        // The server goes down after sign-in, so only the versus list load fails.
        server.setDown(true);
        home.findViewById(R.id.app__home_versus).performClick();
        VersusActivity versus = next(VersusActivity.class);
        View error = versus.findViewById(R.id.app__versus_error);
        waitFor("the error view", () -> error.getVisibility() == View.VISIBLE);
        server.setDown(false);
        error.performClick();
        assertEquals("Bob", name(rows(loaded(versus)).get(0)));
    }

    @Test
    public void challengeAPlayerByTappingTheRow() {
        server.addPlayer("f-200", "Bob", server.baseUrl() + "/img/bob.png");
        signIn("100", "Ann").findViewById(R.id.app__home_versus).performClick();
        VersusActivity versus = next(VersusActivity.class);
        // Tapping a row's content, not its button, also starts a challenge; play(0) gives one
        // wrong answer straight away.
        rows(loaded(versus)).get(0).findViewById(R.id.app__versus_content).performClick();
        MatchResultActivity result = play(0);

        Map<String, String> start = server.requests("startChallengeMatch").get(0);
        assertEquals("f-100", start.get("player_1"));
        assertEquals("f-200", start.get("player_2"));
        // Ann's one answer was wrong, so she reports 0 right.
        assertEquals("0", server.requests("endChallengeMatch1").get(0).get("right"));
        assertEquals("Ann", text(result, R.id.app__result_versus_name_1));
        assertEquals("Bob", text(result, R.id.app__result_versus_name_2));
        assertEquals("0", text(result, R.id.app__result_versus_1));
        // Bob has not played yet, so his score shows "?".
        assertEquals("?", text(result, R.id.app__result_versus_2));

        View add = result.findViewById(R.id.app__result_versus_add_friend);
        View remove = result.findViewById(R.id.app__result_versus_un_friend);
        // Adding a friend bookmarks the opponent and shows the remove button; removing does the
        // reverse.
        add.performClick();
        Player bob = player("f-200", "Bob");
        assertTrue(PlayerChallenges.getInstance().hasBookmark(bob));
        assertEquals(View.VISIBLE, remove.getVisibility());
        remove.performClick();
        assertFalse(PlayerChallenges.getInstance().hasBookmark(bob));
        assertEquals(View.VISIBLE, add.getVisibility());

        // Replay starts a new type 2 challenge against the same opponent.
        result.findViewById(R.id.app__result_versus_replay).performClick();
        MatchSummary replay = MatchSummary.fromJson(startedIntent().getStringExtra("GAME_TRANSPORT"));
        assertEquals(2, replay.matchType);
        assertEquals("f-200", replay.roundChallenge.player.id);
    }

    @Test
    public void answerAChallengeThenTheChallengerSeesItCompleted() {
        server.addPlayer("f-100", "Ann", server.baseUrl() + "/img/ann.png");
        // Ann's challenge with one right answer, made elsewhere.
        MatchData match = MatchApi.getInstance().startChallengeMatch("f-100", "f-200");
        MatchApi.getInstance().endChallengeAsPlayer1("f-100", match.matchId, 1);

        HomeActivity home = signIn("200", "Bob");
        // The badge on Home shows once Bob's notification has loaded.
        waitFor("the badge", () -> home.findViewById(R.id.app__home_notify_new).getVisibility() == View.VISIBLE);
        home.findViewById(R.id.app__home_notify).performClick();
        NotifyActivity notify = next(NotifyActivity.class);
        View row = rows(notifyList(notify, 1)).get(0);
        assertEquals("Ann", ((TextView) row.findViewById(R.id.app__notify_name)).getText().toString());
        row.findViewById(R.id.app__notify_content).performClick();
        assertTrue(showing(latestDialog(), MatchNotifyDialog.class));
        click(latestDialog(), R.id.app__notify_play);
        // Advancing 300 ms lets the dialog's play action start the match.
        advance(300);
        MatchPlayingActivity[] playing = new MatchPlayingActivity[1];
        MatchResultActivity result = play(0, playing);

        assertEquals(match.matchId, server.requests("joinChallengeMatch").get(0).get("match"));
        // Bob is given the same first question Ann's match was made with.
        assertEquals(match.questions.questions.get(0).content, question(playing[0]).content);
        assertEquals("f-200", server.requests("endChallengeMatch2").get(0).get("player_2"));
        // Slot 1 is the signed-in player (Bob, 0) and slot 2 the opponent (Ann, 1), so Bob loses
        // and the win marker goes to slot 2.
        assertEquals("0", text(result, R.id.app__result_versus_1));
        assertEquals("1", text(result, R.id.app__result_versus_2));
        assertEquals(result.getString(R.string.app__lose), text(result, R.id.app__result_versus_status));
        assertEquals(View.VISIBLE, result.findViewById(R.id.app__result_versus_win_2).getVisibility());
        // Finishing the answered challenge deletes Bob's notification on the server.
        waitFor("the notification deleted", () -> server.notifications("f-200").isEmpty());

        signOut();
        signIn("100", "Ann").findViewById(R.id.app__home_notify).performClick();
        notify = next(NotifyActivity.class);
        // Ann looks in the completed-games tab, where Bob's answer is listed.
        notify.findViewById(R.id.app__notify_completed_game).performClick();
        RecyclerView completed = notifyList(notify, 1);
        row = rows(completed).get(0);
        assertEquals("Bob", ((TextView) row.findViewById(R.id.app__notify_name)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.app__notify_completed).getVisibility());
        row.findViewById(R.id.app__notify_content).performClick();
        MatchNotifyDialog dialog = (MatchNotifyDialog) latestDialog();
        // Seen from Ann's side, the same match is a win with the marker on slot 1.
        assertEquals(notify.getString(R.string.app__win), ((TextView) dialog.findViewById(R.id.app__notify_versus_status)).getText().toString());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.app__notify_versus_win_1).getVisibility());
        // Cancelling the completed game removes its row and Ann's notification on the server.
        click(dialog, R.id.app__notify_cancelled);
        waitFor("the row removed", () -> completed.getAdapter().getItemCount() == 0);
        assertTrue(server.notifications("f-100").isEmpty());
    }

    @Test
    public void aNewGameBehindAPageOfOtherNotificationsIsListedAlsoAfterARecreate() {
        server.addPlayer("f-100", "Ann", server.baseUrl() + "/img/ann.png");
        MatchApi.getInstance().startChallengeMatch("f-100", "f-200");
        // Bob ends with eleven notifications: Ann's challenge and, as the code comment says, ten
        // newer ones from the declines. The new-games list must still end with exactly one row,
        // Ann's.
        for (int i = 0; i < 10; i++) { // ten of Bob's challenges that Ann declines, newer than hers
            MatchApi.getInstance().cancelChallengeMatch("f-100", MatchApi.getInstance().startChallengeMatch("f-200", "f-100").matchId);
        }
        signIn("200", "Bob").findViewById(R.id.app__home_notify).performClick();
        // Built with a controller so the screen can be recreated below.
        ActivityController<NotifyActivity> controller = Robolectric.buildActivity(NotifyActivity.class, startedIntent()).setup();
        View row = rows(notifyList(controller.get(), 1)).get(0);
        assertEquals("Ann", ((TextView) row.findViewById(R.id.app__notify_name)).getText().toString());

        controller.recreate();
        RecyclerView list = notifyList(controller.get(), 1);
        // ShadowLog collects android.util.Log output, so any line under this tag fails the test.
        assertTrue(ShadowLog.getLogsForTag("NotifyActivity").isEmpty()); // its fragments were restored
        // Its dialog, made without a listener, still closes.
        MatchNotifyDialog dialog = new MatchNotifyDialog(controller.get(), ((NotificationAdapter) list.getAdapter()).getItem(0));
        dialog.show();
        click(dialog, R.id.app__notify_dismiss);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void bookmarksHoldAPlayerOnceAndArePerLanguage() {
        PlayerChallenges bookmarks = PlayerChallenges.getInstance();
        bookmarks.addBookmark(player("f-200", "Bob"));
        // Adding the same player twice keeps one bookmark.
        bookmarks.addBookmark(player("f-200", "Bob"));
        assertEquals(1, bookmarks.getBookmarks().size());

        Country first = AppCache.country;
        // Switching AppCache.country to the second language gives null rather than an empty list,
        // so bookmarks are kept per language.
        AppCache.country = GameLanguageManager.getInstance().initGameLanguages().get(1);
        assertNull(bookmarks.getBookmarks());
        bookmarks.addBookmark(player("f-300", "Cy"));
        // Back on the first language, Cy added under the second is not listed.
        AppCache.country = first;
        assertEquals("Bob", bookmarks.getBookmarks().get(0).name);
        assertEquals(1, bookmarks.getBookmarks().size());
    }

    @Test
    public void removeANotificationRetriesAfterAFailure() {
        server.addPlayer("f-100", "Ann", server.baseUrl() + "/img/ann.png");
        MatchData match = MatchApi.getInstance().startChallengeMatch("f-100", "f-200");
        MatchApi.getInstance().endChallengeAsPlayer1("f-100", match.matchId, 0);

        signIn("200", "Bob").findViewById(R.id.app__home_notify).performClick();
        NotifyActivity notify = next(NotifyActivity.class);
        RecyclerView list = notifyList(notify, 1);
        // The delete is tried with the server down: the connection dialog shows and the row stays.
        server.setDown(true);
        rows(list).get(0).findViewById(R.id.app__notify_action).performClick();
        waitFor("the connection dialog", () -> showing(latestDialog(), ConnectionDialog.class));
        assertEquals(1, list.getAdapter().getItemCount());
        server.setDown(false);
        click(latestDialog(), R.id.app__connection_retry);
        // A successful retry removes the row.
        waitFor("the row removed", () -> list.getAdapter().getItemCount() == 0);

        Map<String, String> cancel = server.requests("cancelChallengeMatch").get(0);
        assertEquals(match.matchId, cancel.get("match"));
        // The cancel request sends the challenger, f-100, as player_2.
        assertEquals("f-100", cancel.get("player_2"));
        assertTrue(server.notifications("f-200").isEmpty());
        // The challenger hears of it as a cancelled match.
        assertEquals(3, server.notifications("f-100").get(0).get("type"));
    }

    @Test
    public void theAnswerResultNamesTheWinnerByRightAnswers() {
        // result() needs AppCache.user, since round() reads the player's id.
        AppCache.user = player("f-200", "Bob");
        // Type 3 with 3 right against 2: a win, with the marker on slot 1 only.
        MatchResultActivity win = result(3, 3, 2);
        assertEquals(win.getString(R.string.app__win), text(win, R.id.app__result_versus_status));
        assertEquals(View.VISIBLE, win.findViewById(R.id.app__result_versus_win_1).getVisibility());
        assertEquals(View.INVISIBLE, win.findViewById(R.id.app__result_versus_win_2).getVisibility());

        // Equal counts, 2 and 2, give a tie and no marker.
        MatchResultActivity tie = result(3, 2, 2);
        assertEquals(tie.getString(R.string.app__tie), text(tie, R.id.app__result_versus_status));
        assertEquals(View.INVISIBLE, tie.findViewById(R.id.app__result_versus_win_1).getVisibility());
        assertEquals(View.INVISIBLE, tie.findViewById(R.id.app__result_versus_win_2).getVisibility());

        // The classic result's versus button opens the player lists.
        result(1, 2, 0).findViewById(R.id.app__result_classic_versus).performClick();
        assertEquals(VersusActivity.class.getName(), startedIntent().getComponent().getClassName());
    }

    // ---- helpers ----

    private HomeActivity signIn(String socialId, String name) {
        // The avatar URL follows the server's /img/<id>.png path.
        PlayerAccount.getInstance().login(socialId, name, server.baseUrl() + "/img/" + socialId + ".png", "f");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The user's id is "f-" plus the social id, so "100" becomes "f-100"; the profile view
        // must also show.
        waitFor("the player", () -> AppCache.user != null && AppCache.user.id.equals("f-" + socialId)
                && home.findViewById(R.id.app__home_profile).getVisibility() == View.VISIBLE);
        return home;
    }

    /** As Home's logout does. */
    private static void signOut() {
        // Clears the Facebook SDK login, the account, the player repository, the cache and the
        // notifications, in that order.
        LoginManager.getInstance().logOut();
        PlayerAccount.getInstance().logout();
        PlayerRepository.getInstance().logout();
        CacheManager.getInstance().clear();
        NotifyManager.getInstance().clearNotifications();
    }

    private static Intent startedIntent() {
        // Waits until an activity is queued, then removes it, so the next call sees the one after
        // it.
        waitFor("a started activity", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static <T extends Activity> T next(Class<T> type) {
        Intent intent = startedIntent();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Building from the started intent gives the activity the extras its caller set.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static MatchResultActivity play(int right) {
        // A throwaway array, for callers that do not need the playing screen.
        return play(right, new MatchPlayingActivity[1]);
    }

    /** Loads and plays the match just started: `right` right answers, then a wrong one. */
    private static MatchResultActivity play(int right, MatchPlayingActivity[] screen) {
        MatchLoadingActivity loading = next(MatchLoadingActivity.class);
        View start = loading.findViewById(R.id.app__loading_start);
        // The start button shows once the match has loaded.
        waitFor("the match", () -> start.getVisibility() == View.VISIBLE);
        start.performClick();
        MatchPlayingActivity playing = screen[0] = next(MatchPlayingActivity.class);
        // Declining the ready dialog and advancing 500 ms brings the first question.
        assertTrue(showing(latestDialog(), ReadyDialog.class));
        click(latestDialog(), R.id.app__ready_no);
        advance(500);
        int[] options = {R.id.app__play_option_a, R.id.app__play_option_b, R.id.app__play_option_c, R.id.app__play_option_d};
        int[] texts = {R.id.app__play_option_a_text, R.id.app__play_option_b_text, R.id.app__play_option_c_text,
                R.id.app__play_option_d_text};
        // Runs right + 1 times: the first `right` passes choose the correct answer and the last
        // one a wrong one. With right = 0 there is one pass, which picks a wrong option and then
        // completes the match.
        for (int i = 0; i <= right; i++) {
            String answer = null;
            for (Question.Answer a : question(playing).answers) {
                // If several answers are marked correct, the last one is used; if none is, answer
                // stays null, no option matches while i < right, and the first option is clicked
                // on the last pass.
                if (a.correct) answer = a.text;
            }
            for (int k = 0; k < 4; k++) {
                if (text(playing, texts[k]).equals(answer) == (i < right)) {
                    playing.findViewById(options[k]).performClick();
                    break;
                }
            }
            // Two advances of 2000 and 3000 ms pass before the milestone dialog is expected.
            advance(2000);
            advance(3000);
            assertTrue(showing(latestDialog(), MilestoneDialog.class));
            // Next continues after a right answer; complete ends the match after the wrong one.
            click(latestDialog(), i < right ? R.id.app__milestone_next : R.id.app__milestone_complete);
            advance(300);
        }
        return next(MatchResultActivity.class);
    }

    private static Question question(MatchPlayingActivity playing) {
        // Reads the private currentQuestion field through reflection.
        return ReflectionHelpers.getField(playing, "currentQuestion");
    }

    private MatchResultActivity result(int type, int myRight, int otherRight) {
        MatchSummary summary = new MatchSummary();
        summary.matchType = type;
        summary.roundMe = round(AppCache.user, myRight);
        summary.roundChallenge = round(player("f-100", "Ann"), otherRight);
        // The summary travels as JSON in the same GAME_TRANSPORT extra the screens pass to each
        // other.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MatchResultActivity.class)
                .putExtra("GAME_TRANSPORT", summary.toJson().toString());
        return Robolectric.buildActivity(MatchResultActivity.class, intent).setup().get();
    }

    private static RoundEntry round(Player player, int right) {
        RoundEntry entry = new RoundEntry();
        entry.player = player;
        entry.round = new PlayerResult();
        // The result's player is the player's id, so player must not be null.
        entry.round.player = player.id;
        entry.round.right = right;
        return entry;
    }

    private Player player(String id, String name) {
        Player player = new Player();
        player.id = id;
        player.name = name;
        player.avatar = server.baseUrl() + "/img/" + id + ".png";
        return player;
    }

    private static RecyclerView loaded(VersusActivity versus) {
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = versus.findViewById(R.id.app__versus_list);
        // The list counts as loaded once it has an adapter, at least one item and is visible.
        waitFor("the players", () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0
                && list.getVisibility() == View.VISIBLE);
        return list;
    }

    private static RecyclerView notifyList(NotifyActivity notify, int count) {
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = notify.findViewById(R.id.app__notify_list);
        // Waits for an exact item count, not just a non-empty list.
        waitFor("the notifications", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == count
                && list.getVisibility() == View.VISIBLE);
        return list;
    }

    /** Lays the list out on a screen of about seven rows (running its scroll listener); gives its rows. */
    private static List<View> rows(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
        // Layout is what creates the child views; calling this again after the data changes gives
        // the current rows.
        list.layout(0, 0, 480, 480);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) rows.add(list.getChildAt(i));
        return rows;
    }

    private static String name(View row) {
        return ((TextView) row.findViewById(R.id.app__versus_name)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
