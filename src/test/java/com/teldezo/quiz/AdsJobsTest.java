/*
 * Plays the game's ad moments end to end as a user would, under Robolectric. Each test builds
 * Home, clicks through to the loading, playing and result screens, and moves between activities by
 * taking the next started intent. The setup fills the app state that the splash and home screens
 * would leave. preloadAds warms AdsManager the way the splash screen does, and the tests then
 * watch views, dialogs and AdsListener events. Many steps wait for background work, and some also
 * advance the clock.
 */
package com.teldezo.quiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.teldezo.quiz.ads.AdsListener;
import com.teldezo.quiz.ads.AdsManager;
import com.teldezo.quiz.language.GameLanguageManager;
import com.teldezo.quiz.level.GameLevelManager;
import com.teldezo.quiz.money.GameMoneyManager;
import com.teldezo.quiz.trial.TrialManager;
import com.teldezo.quiz.ui.activity.HomeActivity;
import com.teldezo.quiz.ui.activity.MatchLoadingActivity;
import com.teldezo.quiz.ui.activity.MatchPlayingActivity;
import com.teldezo.quiz.ui.activity.MatchResultActivity;
import com.teldezo.quiz.ui.dialog.BuyItemDialog;
import com.teldezo.quiz.ui.dialog.HintAdsDialog;
import com.teldezo.quiz.ui.dialog.MilestoneDialog;
import com.teldezo.quiz.ui.dialog.ReadyDialog;
import com.teldezo.quiz.ui.widget.ProgressWheel;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The four places the game shows ads, run as a user would against the stand-in server. */
public class AdsJobsTest extends AppTestBase {
    private Application app;

    /** A language chosen and the guest playing, as Splash and Home leave them; ads preloaded. */
    @Before
    public void chooseLanguage() {
        app = RuntimeEnvironment.getApplication();
        // Picks the first available language and plays as the trial profile, written straight into
        // AppCache.
        AppCache.country = GameLanguageManager.getInstance().initGameLanguages().get(0);
        GameMoneyManager.getInstance().initGameMoney();
        GameLevelManager.getInstance().loadGameLevels();
        AppCache.user = TrialManager.getInstance(app).getTrialProfile();
    }

    /** What Splash starts. */
    private void preloadAds(boolean interstitial) {
        // Only some tests need an interstitial, but every one that preloads waits for the rewarded
        // ad.
        if (interstitial) {
            AdsManager.getInstance().preloadInterstitialAd(app);
        }
        AdsManager.getInstance().preloadRewardedAd(app);
        waitFor("the rewarded ad", () -> AdsManager.getInstance().isRewardedReady()
                && (!interstitial || AdsManager.getInstance().isInterstitialReady()));
    }

    /** Waits while the clock moves on (Picasso hands its images over after a delay). */
    private static void waitAsTimePasses(String what, BooleanSupplier condition) {
        // Each poll moves the clock on by 100 before checking, so work that is only waiting on
        // time can finish.
        waitFor(what, () -> {
            advance(100);
            return condition.getAsBoolean();
        });
    }

    private static <T extends Activity> T next(Activity from, Class<T> type) {
        // getNextStartedActivity consumes the intent. It is checked by class name and then reused,
        // so the new activity gets the same extras.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Home's classic button, then the loading screen until the match is there. */
    private MatchLoadingActivity loading() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.app__home_classic).performClick();
        MatchLoadingActivity loading = next(home, MatchLoadingActivity.class);
        waitFor("the match", () -> loading.findViewById(R.id.app__loading_start).getVisibility() == View.VISIBLE);
        return loading;
    }

    /** The start button, then "Play" in the ready dialog, until the first question is up. */
    private static MatchPlayingActivity play(MatchLoadingActivity loading) {
        loading.findViewById(R.id.app__loading_start).performClick();
        MatchPlayingActivity play = next(loading, MatchPlayingActivity.class);
        // A ReadyDialog must appear first. The button clicked is the one that starts play, and the
        // 500 advance lets the question come up.
        assertTrue(showing(latestDialog(), ReadyDialog.class));
        click(latestDialog(), R.id.app__ready_no);
        advance(500);
        waitFor("the first question", () -> play.findViewById(R.id.app__play_question_view).getVisibility() == View.VISIBLE);
        return play;
    }

    /** The stop hint, confirmed, then "complete" on the milestone, until the result screen. */
    private static MatchResultActivity result(MatchPlayingActivity play) {
        play.findViewById(R.id.app__play_hint_stop).performClick();
        click(latestDialog(), R.id.app__stop_game_yes);
        // Stopping asks for confirmation, and the result screen opens only after "complete" on the
        // milestone dialog.
        waitFor("the milestone", () -> showing(latestDialog(), MilestoneDialog.class));
        click(latestDialog(), R.id.app__milestone_complete);
        // Peeking does not consume the intent, so next can still take it.
        waitFor("the result", () -> shadowOf(play).peekNextStartedActivity() != null);
        return next(play, MatchResultActivity.class);
    }

    /** An AdsListener that records what it hears. */
    private static class Heard extends AdsListener {
        final List<String> events = new ArrayList<>();

        @Override
        public void onAdsRewarded() {
            events.add("rewarded");
        }

        @Override
        public void onAdsClosed() {
            events.add("closed");
        }
    }

    private static String timer(MatchPlayingActivity play) throws Exception {
        // Reads the wheel's private text field, since setText only stores the seconds and nothing
        // else exposes them.
        Field text = ProgressWheel.class.getDeclaredField("text");
        text.setAccessible(true);
        return (String) text.get(play.findViewById(R.id.app__play_classic_progress));
    }

    private static boolean visible(Object screen, int id) {
        // The same check serves both activities and dialogs.
        View view = screen instanceof Activity ? ((Activity) screen).findViewById(id) : ((Dialog) screen).findViewById(id);
        return view.getVisibility() == View.VISIBLE;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void loadingAndResultScreensShowTheSponsoredNativeAd() {
        MatchLoadingActivity loading = loading();
        waitFor("the sponsored block", () -> loading.findViewById(R.id.app__loading_sponsored).getVisibility() == View.VISIBLE);
        // The zone serves these two units in order: the loading screen pops the first and the
        // result screen the second.
        String unit = "ca-app-pub-0000000000000000/3333333333", second = "ca-app-pub-0000000000000000/4444444444";
        assertEquals("Ad " + unit, text(loading, R.id.gg_native_title));
        assertEquals("About " + unit, text(loading, R.id.gg_native_sub_title));
        assertEquals("Open " + unit, text(loading, R.id.gg_native_cta));
        // The icon arrives after a delay, so time must pass before the drawable is set.
        waitAsTimePasses("the ad's icon", () -> ((ImageView) loading.findViewById(R.id.gg_native_logo)).getDrawable() != null);

        MatchResultActivity result = result(play(loading));
        waitFor("the sponsored block", () -> visible(result, R.id.app__loading_sponsored));
        assertEquals("Ad " + second, text(result, R.id.gg_native_title));
        assertEquals("About " + second, text(result, R.id.gg_native_sub_title));
        assertEquals("Open " + second, text(result, R.id.gg_native_cta));
        // The ad's asset view sits inside the ad view, so its clicks reach the ad.
        assertTrue(result.findViewById(R.id.gg_native_click).getParent() instanceof UnifiedNativeAdView);
        waitAsTimePasses("the ad's icon", () -> ((ImageView) result.findViewById(R.id.gg_native_logo)).getDrawable() != null);
    }

    @Test
    public void rewardedHintMarksTheRightOptionOncePerMatch() throws Exception {
        preloadAds(false);
        MatchPlayingActivity play = play(loading());
        View button = play.findViewById(R.id.app__play_hint_ads);
        waitFor("the ad hint", button::isEnabled);
        // Lets the clock run 3 seconds so the timer has moved before the hint is used.
        advance(3000);
        String before = timer(play);
        button.performClick();
        Dialog ask = latestDialog();
        assertTrue(showing(ask, HintAdsDialog.class));
        // Checks "don't show again" before watching, which the second match relies on.
        click(ask, R.id.app__hint_ads_check);
        click(ask, R.id.app__hint_ads_view);
        int[] options = {R.id.app__play_option_a, R.id.app__play_option_b, R.id.app__play_option_c, R.id.app__play_option_d};
        // Exactly one of the four options must carry the used-hint background.
        waitFor("the right option marked", () -> marked(play, options) == 1);
        int left = Integer.parseInt(timer(play));
        // Watching must not cost time: the test expects more than 20 seconds left, and no more
        // than before the click.
        assertTrue(left > 20 && left <= Integer.parseInt(before));
        advance(2000);
        // The countdown runs again once the ad is over.
        assertTrue(Integer.parseInt(timer(play)) < left);
        waitFor("the next rewarded ad", () -> AdsManager.getInstance().isRewardedReady());
        // Even with a new rewarded ad ready, the hint stays disabled for the rest of the match.
        assertFalse(button.isEnabled());

        // "Don't show again" is remembered: the next match plays the ad at once.
        MatchPlayingActivity again = play(loading());
        View button2 = again.findViewById(R.id.app__play_hint_ads);
        waitFor("the ad hint", button2::isEnabled);
        button2.performClick();
        // With the choice remembered, no ask dialog opens and the ad plays at once.
        assertFalse(showing(latestDialog(), HintAdsDialog.class));
        waitFor("the right option marked", () -> marked(again, options) == 1);
    }

    private static int marked(Activity play, int[] options) {
        int count = 0;
        for (int id : options) {
            Drawable background = play.findViewById(id).getBackground();
            // getCreatedFromResId tells which drawable resource the background came from.
            if (background != null && shadowOf(background).getCreatedFromResId() == R.drawable.app__bg_option_hint_used) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void watchingAnAdOnTheLoadingScreenGivesAHintOneMoreUse() {
        preloadAds(false);
        MatchLoadingActivity loading = loading();
        // The plus button offers one more switch hint for watching an ad.
        loading.findViewById(R.id.app__play_hint_switch_plus).performClick();
        Dialog buy = latestDialog();
        assertTrue(showing(buy, BuyItemDialog.class));
        assertTrue(visible(buy, R.id.app__buy_item_yes_ad));
        click(buy, R.id.app__buy_item_yes_ad);
        // Success shows the extra marker, hides the plus button and dismisses the dialog.
        waitFor("the extra switch", () -> visible(loading, R.id.app__play_hint_switch_extra));
        assertFalse(visible(loading, R.id.app__play_hint_switch_plus));
        assertFalse(buy.isShowing());

        MatchPlayingActivity play = play(loading);
        // The extra use carries over to the match, and only for the switch hint, not the 50 hint.
        assertTrue(visible(play, R.id.app__play_hint_switch_extra));
        assertFalse(visible(play, R.id.app__play_hint_50_extra));
    }

    @Test
    public void buyDialogWithoutAnAdShowsItsErrorAndRetryLoadsAgain() {
        MatchLoadingActivity loading = loading();
        // With the server down, the buy dialog can get no ad and must open with its error message
        // and a retry button.
        server.setDown(true);
        loading.findViewById(R.id.app__play_hint_50_plus).performClick();
        Dialog buy = latestDialog();
        assertTrue(visible(buy, R.id.app__buy_item_ad_na_message));
        assertTrue(visible(buy, R.id.app__buy_item_retry));
        click(buy, R.id.app__buy_item_retry);
        // The loading view appears at once on retry, before the attempt ends.
        assertTrue(visible(buy, R.id.app__buy_item_loading));
        // A failed attempt brings the retry button back.
        waitFor("the error", () -> visible(buy, R.id.app__buy_item_retry));

        server.setDown(false);
        // Once the server is up, retry must load the ad and hide the error.
        click(buy, R.id.app__buy_item_retry);
        waitFor("the ad", () -> visible(buy, R.id.app__buy_item_yes_ad));
        assertFalse(visible(buy, R.id.app__buy_item_ad_na_message));
    }

    @Test
    public void resultScreenShowsAnInterstitialAndPreloadsTheNext() {
        preloadAds(true);
        Heard heard = new Heard();
        AdsManager.getInstance().addInterstitialListener(heard);
        result(play(loading()));
        waitFor("the interstitial closed", () -> heard.events.contains("closed"));
        // An interstitial only closes; its listener hears no reward.
        assertEquals("[closed]", heard.events.toString());
        // The ad shown is spent; the one the screen preloaded shows on the next result screen.
        Heard next = new Heard();
        AdsManager.getInstance().addInterstitialListener(next);
        // showInterstitialAd is retried until it succeeds and the second listener hears the close.
        waitFor("the next interstitial", () -> AdsManager.getInstance().showInterstitialAd() && next.events.contains("closed"));
    }

    @Test
    public void resultScreenFallsBackToARewardedAdWithoutReward() {
        preloadAds(false);
        MatchPlayingActivity play = play(loading());
        Heard heard = new Heard();
        AdsManager.getInstance().addRewardedListener(heard);
        result(play);
        waitFor("the rewarded ad closed", () -> heard.events.contains("closed"));
        // Without an interstitial, the result screen plays the rewarded ad instead. The listener
        // hears rewarded and then closed, in that order.
        assertEquals("[rewarded, closed]", heard.events.toString());
        // After that fallback, an interstitial must be loaded for the next result screen.
        waitFor("an interstitial for the next time", () -> AdsManager.getInstance().isInterstitialReady());
    }
}
