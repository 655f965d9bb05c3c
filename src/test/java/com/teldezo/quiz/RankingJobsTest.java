/*
 * Drives the ranking screen end to end under Robolectric against the shared `server`. Scores are
 * seeded with addScore, screens are built and clicked, and the parameters each API call sent are
 * read back through server.requests as one map per call. The @Before step stores the first game
 * language both as the remembered one and as AppCache.country, so each test opens the ranking
 * screen with a language already chosen. The tests cover the three period tabs and paging, the
 * error view and its reload, recreation of the screen, opening a player's profile after a retried
 * load, and starting a challenge from a row. The private helpers find the list inside the fragment
 * container and read names from its laid-out rows.
 */
package com.teldezo.quiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teldezo.quiz.account.PlayerAccount;
import com.teldezo.quiz.cache.PlayerRepository;
import com.teldezo.quiz.language.GameLanguageManager;
import com.teldezo.quiz.model.Country;
import com.teldezo.quiz.trial.TrialManager;
import com.teldezo.quiz.ui.activity.HomeActivity;
import com.teldezo.quiz.ui.activity.MatchLoadingActivity;
import com.teldezo.quiz.ui.activity.RankingActivity;
import com.teldezo.quiz.ui.dialog.ConnectionDialog;
import com.teldezo.quiz.ui.dialog.ProfileDialog;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

public class RankingJobsTest extends AppTestBase {

    /** The language chosen as the splash screen leaves it. */
    @Before
    public void chooseLanguage() {
        // Takes index 0 of the language list, so the list must hold at least one language or this
        // throws before any test runs.
        Country first = GameLanguageManager.getInstance().initGameLanguages().get(0);
        GameLanguageManager.getInstance().saveRememberedLanguage(first);
        // The remembered language and AppCache.country are set separately, so a screen reading
        // either one sees the same choice.
        AppCache.country = first;
    }

    @Test
    public void homeRankingShowsTheThreeTabsBestFirstAndPagesNearTheEnd() {
        // 25 players p1..p25 scored 1000..25000: p25 ranks first and p1 last, and in pages of ten
        // they fill pages of 10, 10 and 5, leaving the fourth page empty.
        for (int i = 1; i <= 25; i++) {
            server.addScore("p" + i, i * 1000);
        }
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The ranking button is tapped only once a user is in AppCache.user.
        waitFor("the guest", () -> AppCache.user != null);
        home.findViewById(R.id.app__home_ranking).performClick();
        // getNextStartedActivity removes the intent from the queue; it is then used to build
        // RankingActivity, so that screen gets the extras Home put in.
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(RankingActivity.class.getName(), started.getComponent().getClassName());
        RankingActivity ranking = Robolectric.buildActivity(RankingActivity.class, started).setup().get();

        // The expected period strings come from the same clock the app reads.
        Calendar now = Calendar.getInstance();
        int year = now.get(Calendar.YEAR);
        List<String> periods = new ArrayList<>();
        // Each row holds the API method, its period parameter and the expected value. The week
        // uses getWeekYear rather than YEAR, so days at a year's end that belong to week 1 carry
        // the next year. The month is shifted from Calendar's 0-based index, so index 2 is sent as
        // "3".
        String[][] tabs = {{"getPlayerTopWeek", "week", now.get(Calendar.WEEK_OF_YEAR) + "-" + now.getWeekYear()},
                {"getPlayerTopMonth", "month", (now.get(Calendar.MONTH) + 1) + "-" + year},
                {"getPlayerTopYear", "year", "" + year}};
        // Same order as tabs: the overall button pairs with the year call.
        int[] buttons = {R.id.app__ranking_week, R.id.app__ranking_month, R.id.app__ranking_overall};
        for (int t = 0; t < 3; t++) {
            // The first tab is shown when the screen opens, so only the second and third buttons
            // are clicked.
            if (t > 0) ranking.findViewById(buttons[t]).performClick();
            // Idling the main looper runs the queued tab switch before its state is checked.
            shadowOf(Looper.getMainLooper()).idle();
            // The button of the current tab is disabled.
            assertFalse(ranking.findViewById(buttons[t]).isEnabled());
            RecyclerView list = list(ranking);
            // Ten items is one full page; more than two laid-out children are needed to read the
            // top three names.
            waitFor(tabs[t][0] + " rows", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 10
                    && list.getChildCount() > 2);
            assertEquals(List.of("p25", "p24", "p23"), names(list, 0, 3));
            // The top row's action view is GONE here.
            assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.app__ranking_action).getVisibility());
            // Records the period value that the tab's first request sent.
            periods.add(server.requests(tabs[t][0]).get(0).get(tabs[t][1]));
        }
        assertEquals(List.of(tabs[0][2], tabs[1][2], tabs[2][2]), periods);

        // Scrolled near the end, the overall list asks for its next page, until one comes empty.
        RecyclerView list = list(ranking);
        // announced[0] is asserted after paging to be 25, the number of seeded players.
        int[] announced = announcedRows(list);
        // Each step is {rows loaded, requests expected, items expected}. Scrolling to row 9 asks
        // page 1: 2 requests, 20 items. Row 19 asks page 2: 3 requests, 25 items. Row 24 asks page
        // 3, which comes back empty: 4 requests, and the count stays at 25.
        for (int[] step : new int[][]{{10, 2, 20}, {20, 3, 25}, {25, 4, 25}}) {
            list.scrollToPosition(step[0] - 1);
            waitFor("the page after " + step[0], () -> server.requests("getPlayerTopYear").size() == step[1]
                    && list.getAdapter().getItemCount() == step[2]);
        }
        assertEquals(25, announced[0]);
        // The last three children hold the lowest scores.
        assertEquals(List.of("p3", "p2", "p1"), names(list, list.getChildCount() - 3, 3));
        // The index text is 1-based, so the 25th player shows "25".
        assertEquals("25", ((TextView) list.getChildAt(list.getChildCount() - 1)
                .findViewById(R.id.app__ranking_index_text)).getText().toString());
        List<String> pages = new ArrayList<>();
        for (Map<String, String> r : server.requests("getPlayerTopYear")) pages.add(r.get("page"));
        // Pages are requested as 0-based numbers, one per call.
        assertEquals(List.of("0", "1", "2", "3"), pages);
    }

    @Test
    public void anEmptyOrFailedListShowsTheErrorViewWhoseTapReloads() {
        // The server is down before the screen is built, so its first load fails.
        server.setDown(true);
        RankingActivity ranking = Robolectric.buildActivity(RankingActivity.class).setup().get();
        RecyclerView list = list(ranking);
        View error = ranking.findViewById(R.id.app__ranking_error);
        waitFor("the error view", () -> error.getVisibility() == View.VISIBLE);
        // The list is hidden while the error view shows.
        assertEquals(View.GONE, list.getVisibility());

        server.setDown(false);
        error.performClick();
        // A successful call that returns no rows also shows the error view, after exactly one week
        // request.
        waitFor("an empty week", () -> server.requests("getPlayerTopWeek").size() == 1 && error.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, list.getVisibility());

        server.addScore("p1", 500);
        error.performClick();
        // With one score, the reload shows the list with a single row and hides both the error
        // view and the progress view.
        waitFor("the list", () -> list.getVisibility() == View.VISIBLE && list.getChildCount() == 1);
        assertEquals(View.GONE, error.getVisibility());
        assertEquals(View.GONE, ranking.findViewById(R.id.app__ranking_progress).getVisibility());
        assertEquals(List.of("p1"), names(list, 0, 1));
    }

    @Test
    public void theTabsAreRestoredWhenTheScreenIsRecreated() {
        server.addScore("p1", 500);
        ActivityController<RankingActivity> controller = Robolectric.buildActivity(RankingActivity.class).setup();
        controller.get().findViewById(R.id.app__ranking_month).performClick();
        // recreate destroys the activity and builds a new one from its saved state.
        controller.recreate();
        RecyclerView list = list(controller.get());
        waitFor("the week's list", () -> list.getVisibility() == View.VISIBLE && list.getChildCount() == 1);
        assertEquals(List.of("p1"), names(list, 0, 1));
        // ShadowLog collects android.util.Log output, so any line logged under this tag fails the
        // test.
        assertTrue(ShadowLog.getLogsForTag("RankingActivity").isEmpty()); // its fragments were restored
    }

    @Test
    public void aRowTapLoadsThatPlayerIntoHisProfileRetryingAFailedLoad() {
        // p1 outscores p2, so p2 is the second row.
        server.addScore("p1", 2000);
        server.addScore("p2", 1000);
        AppCache.user = TrialManager.getInstance(RuntimeEnvironment.getApplication()).getTrialProfile();
        RankingActivity ranking = Robolectric.buildActivity(RankingActivity.class).setup().get();
        RecyclerView list = list(ranking);
        waitFor("the rows", () -> list.getChildCount() == 2);

        server.setDown(true);
        // With the server down, tapping the row's content shows the connection dialog; its retry,
        // with the server back up, loads the profile.
        list.getChildAt(1).findViewById(R.id.app__ranking_content).performClick();
        waitFor("the connection dialog", () -> showing(latestDialog(), ConnectionDialog.class));
        server.setDown(false);
        click(latestDialog(), R.id.app__connection_retry);
        waitFor("the profile", () -> showing(latestDialog(), ProfileDialog.class));
        assertEquals("p2", ((TextView) latestDialog().findViewById(R.id.app__profile_name)).getText().toString());
        // The profile request sends the tapped player's id alone.
        assertEquals("p2", server.requests("getPlayerInfos").get(0).get("ids"));
    }

    @Test
    public void signedInARowsChallengeButtonStartsATopRankingChallenge() throws Exception {
        PlayerAccount.getInstance().login("u1", "Me", server.baseUrl() + "/img/me.png", "f");
        // fetchPlayerInfo(true) loads the signed-in player from the server; its id is then used so
        // the user's own row appears in the ranking.
        AppCache.user = PlayerRepository.getInstance().fetchPlayerInfo(true);
        server.addScore(AppCache.user.id, 3000);
        server.addScore("p2", 1000);
        RankingActivity ranking = Robolectric.buildActivity(RankingActivity.class).setup().get();
        RecyclerView list = list(ranking);
        waitFor("the rows", () -> list.getChildCount() == 2);
        assertEquals(List.of("Me", "p2"), names(list, 0, 2));
        // The user's own row keeps its action view INVISIBLE, which keeps its space in the layout,
        // unlike GONE.
        assertEquals(View.INVISIBLE, list.getChildAt(0).findViewById(R.id.app__ranking_action).getVisibility());

        list.getChildAt(1).findViewById(R.id.app__ranking_action).performClick();
        Intent started = shadowOf(ranking).getNextStartedActivity();
        assertEquals(MatchLoadingActivity.class.getName(), started.getComponent().getClassName());
        // The challenge is passed as a JSON string in the GAME_TRANSPORT extra.
        JSONObject transport = new JSONObject(started.getStringExtra("GAME_TRANSPORT"));
        // 2 is the match type that the versus challenge tests also expect.
        assertEquals(2, transport.getInt("match_type"));
        JSONObject opponent = transport.getJSONObject("round_challenge");
        assertEquals(ranking.getString(R.string.app__top_ranking), opponent.getString("caption"));
        assertEquals("p2", opponent.getJSONObject("info").getString("id"));

        // Building the loading screen from the same intent shows the opponent's name and starts
        // the match on the server.
        MatchLoadingActivity loading = Robolectric.buildActivity(MatchLoadingActivity.class, started).setup().get();
        assertEquals(View.VISIBLE, loading.findViewById(R.id.app__loading_versus).getVisibility());
        assertEquals("p2", ((TextView) loading.findViewById(R.id.app__loading_versus_name_2)).getText().toString());
        waitFor("the challenge", () -> server.requests("startChallengeMatch").size() == 1);
        assertEquals("p2", server.requests("startChallengeMatch").get(0).get("player_2"));
    }

    /**
     * Exactly one child in the fragment container means the list belongs to the tab on screen.
     */
    private static RecyclerView list(RankingActivity activity) {
        ViewGroup container = activity.findViewById(R.id.app__ranking_fragment);
        assertEquals(1, container.getChildCount());
        return container.getChildAt(0).findViewById(R.id.app__ranking_list);
    }

    /** The names shown by count rows on screen from the index-th one. */
    private static List<String> names(RecyclerView list, int index, int count) {
        // Indexes are laid-out child views, not adapter positions, so index 0 is the first row on
        // screen.
        List<String> names = new ArrayList<>();
        for (int i = index; i < index + count; i++) names.add(text(list.getChildAt(i), R.id.app__ranking_name));
        return names;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
