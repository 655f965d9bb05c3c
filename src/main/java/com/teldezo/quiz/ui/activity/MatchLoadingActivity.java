/*
 * Runs the screen shown before a quiz match starts. It creates or joins the match on the server in
 * the background, shows the players' avatars and a sponsored native ad, and lets the player earn
 * one extra hint item per type by watching a rewarded ad. onCreate wires the views and starts the
 * ad task. It then reads the match summary from the "GAME_TRANSPORT" intent extra, builds the
 * layout and starts the match task. Once the match has questions, the start button passes the
 * summary, the match and the extra item counts to MatchPlayingActivity. Leaving through back or
 * the back button runs a delete task first and then finishes. The match field is written on a
 * worker thread and read later on the UI thread.
 */
package com.teldezo.quiz.ui.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.common.log.ErrorLogger;
import com.teldezo.ads.AdsCallback;
import com.teldezo.ads.NativeAdsController;
import com.teldezo.ads.nativead.GoogleNativeAdapter;
import com.teldezo.quiz.AppCache;
import com.teldezo.quiz.R;
import com.teldezo.quiz.MainApplication;
import com.teldezo.quiz.api.MatchApi;
import com.teldezo.quiz.api.PreDataLoader;
import com.teldezo.quiz.ads.AdsListener;
import com.teldezo.quiz.ads.AdsManager;
import com.teldezo.quiz.money.GameMoneyManager;
import com.teldezo.quiz.trial.TrialManager;
import com.teldezo.quiz.model.AppConfig;
import com.teldezo.quiz.model.MatchData;
import com.teldezo.quiz.model.MatchSummary;
import com.teldezo.quiz.model.Payout;
import com.teldezo.quiz.ui.circle.CircleTransform;
import com.teldezo.quiz.ui.dialog.BuyItemDialog;
import com.teldezo.quiz.ui.dialog.ConnectionDialog;
import com.teldezo.quiz.ui.dialog.HelpItemDialog;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Each handler wraps its body in try/catch and logs through ErrorLogger, so a failure in one step
 * leaves the screen open instead of crashing it.
 */
public class MatchLoadingActivity extends BaseActivity {
    private static final String logTag = MatchLoadingActivity.class.getSimpleName();

    /**
     * Parsed from the intent in initData. LoadMatchTask and DeleteMatchTask both read it, so it
     * must be set before either task runs.
     */
    private MatchSummary transport = null;
    /**
     * Stays null until LoadMatchTask succeeds. onPostExecute and moveToMatchPlayingScreen rely on
     * it being non-null with questions.
     */
    private MatchData match = null;

    private AdsManager rewardedAd = null;
    /**
     * Set by onAdsRewarded and read and reset in onAdsClosed. An item is granted only when the
     * reward callback fires before the ad closes.
     */
    private boolean rewarded = false;

    private NativeAdsController nativeAd = null;
    /**
     * Holds the object returned by the controller after a successful load. Only
     * GoogleNativeAdapter.GoogleAdData instances are drawn into the ad views.
     */
    private Object nativeAdObject = null;

    /**
     * Each count is 0 or 1 and is passed to MatchPlayingActivity as an intent extra. A second
     * rewarded ad for the same item still leaves it at 1.
     */
    private int extra5050Count = 0;
    private int extraSwitchCount = 0;
    private int extraAudienceCount = 0;
    private int extraExpertCount = 0;

    /**
     * Each hint has a pair of views. The "extra" view marks an item earned from an ad, and the
     * "plus" view opens the purchase dialog. Earning an item swaps which one is visible.
     */
    private View hint50ExtraView = null;
    private View hint50PlusView = null;

    private View hintSwitchExtraView = null;
    private View hintSwitchPlusView = null;

    private View hintStatsExtraView = null;
    private View hintStatsPlusView = null;

    private View hintExpertExtraView = null;
    private View hintExpertPlusView = null;

    private View startButton = null;
    private View progressView = null;

    private HelpItemDialog helpDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters. loadLayout and loadMatch both read transport, which initData sets. If
        // initData fails, transport stays null and the later steps only log their exceptions.
        try {
            super.onCreate(savedInstanceState);

            setContentView(R.layout.app__loading_activity);

            hint50ExtraView = findViewById(R.id.app__play_hint_50_extra);
            // The extra markers start hidden and become visible only after a rewarded ad grants
            // that item.
            hint50ExtraView.setVisibility(View.INVISIBLE);
            hint50PlusView = findViewById(R.id.app__play_hint_50_plus);
            hint50PlusView.setOnClickListener(this);

            hintSwitchExtraView = findViewById(R.id.app__play_hint_switch_extra);
            hintSwitchExtraView.setVisibility(View.INVISIBLE);
            hintSwitchPlusView = findViewById(R.id.app__play_hint_switch_plus);
            hintSwitchPlusView.setOnClickListener(this);

            hintStatsExtraView = findViewById(R.id.app__play_hint_stats_extra);
            hintStatsExtraView.setVisibility(View.INVISIBLE);
            hintStatsPlusView = findViewById(R.id.app__play_hint_stats_plus);
            hintStatsPlusView.setOnClickListener(this);

            hintExpertExtraView = findViewById(R.id.app__play_hint_expert_extra);
            hintExpertExtraView.setVisibility(View.INVISIBLE);
            hintExpertPlusView = findViewById(R.id.app__play_hint_expert_plus);
            hintExpertPlusView.setOnClickListener(this);

            startButton = findViewById(R.id.app__loading_start);
            startButton.setOnClickListener(this);
            // Start stays hidden and the progress view shows until LoadMatchTask confirms the
            // match has questions.
            startButton.setVisibility(View.GONE);
            progressView = findViewById(R.id.app__loading_progress);
            progressView.setVisibility(View.VISIBLE);
            findViewById(R.id.app__loading_back).setOnClickListener(this);
            findViewById(R.id.app__loading_help).setOnClickListener(this);

            loadNativeAd();

            initData();

            loadLayout();

            loadMatch();
        } catch (Exception e) {
            ErrorLogger.logError(logTag, "onCreate", e);
        }
    }

    private void cancelLoading() {
        // Cancelling always goes through DeleteMatchTask, which removes any server match that was
        // created and then finishes the activity.
        try {
            new DeleteMatchTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception e) {
            ErrorLogger.logError(logTag, "buttonNotReadyCallback", e);
        }
    }

    @Override
    public void finish() {
        // The native ad controller is dismissed after the activity finishes. It is skipped when
        // the ad task never created one.
        super.finish();
        try {
            if (nativeAd != null)
                nativeAd.dismissAds();
        } catch (Exception e) {
            ErrorLogger.logError(logTag, "finish", e);
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so back never closes the screen directly and always
        // passes through the delete flow.
        try {
            cancelLoading();
        } catch (Exception e) {
            ErrorLogger.logError(logTag, "onBackPressed", e);
        }
    }

    @Override
    public void onClick(View v) {
        try {
            int id = v.getId();
            if (id == R.id.app__loading_start)
                moveToMatchPlayingScreen();
            else if (id == R.id.app__loading_back) {
                cancelLoading();
            } else if (id == R.id.app__loading_help) {
                showHelpDialog();
            } else {
                // Item types follow the tapped view: 1 is the 50/50 hint, 2 is switch, 3 is stats
                // and 4 is expert. buyItemByAd uses the same numbers.
                BuyItemDialog buyItemDialog = null;
                if (id == R.id.app__play_hint_50_plus) {
                    buyItemDialog = new BuyItemDialog(context, 1);
                } else if (id == R.id.app__play_hint_switch_plus) {
                    buyItemDialog = new BuyItemDialog(context, 2);
                } else if (id == R.id.app__play_hint_stats_plus) {
                    buyItemDialog = new BuyItemDialog(context, 3);
                } else if (id == R.id.app__play_hint_expert_plus) {
                    buyItemDialog = new BuyItemDialog(context, 4);
                }
                // Only the ad-purchase path is overridden here. Other choices in the dialog keep
                // the listener's default behavior.
                buyItemDialog.setListener(new BuyItemDialog.BuyItemListener() {
                    @Override
                    public void onBuyWithAd(int itemType) {
                        super.onBuyWithAd(itemType);
                        try {
                            buyItemByAd(itemType);
                        } catch (Exception e) {
                            ErrorLogger.logError(logTag, "onYesAd", e);
                        }
                    }
                });
                buyItemDialog.show();
            }
        } catch (Exception e) {
            ErrorLogger.logError(logTag, "onClick", e);
        }
    }

    /**
     * Shows a rewarded ad and grants the chosen item when the ad closes. The outcome is decided by
     * the order of onAdsRewarded and onAdsClosed.
     */
    private void buyItemByAd(final int itemType) {
        try {
            // When no ad is ready, nothing is granted. Listeners are cleared and a new ad is
            // preloaded, so a later tap can succeed.
            if (rewardedAd.isRewardedReady()) {
                rewardedAd.addRewardedListener(new AdsListener() {
                    @Override
                    public void onAdsClosed() {
                        super.onAdsClosed();
                        try {
                            // For example, if itemType is 3 and the user watched to the reward,
                            // extraAudienceCount becomes 1 and the stats marker replaces its plus
                            // button, which stops further purchases of that item. If the ad closes
                            // without a reward, no item is granted.
                            if (rewarded) {
                                if (itemType == 1) {
                                    extra5050Count = 1;
                                    hint50ExtraView.setVisibility(View.VISIBLE);
                                    hint50PlusView.setVisibility(View.INVISIBLE);
                                } else if (itemType == 2) {
                                    extraSwitchCount = 1;
                                    hintSwitchExtraView.setVisibility(View.VISIBLE);
                                    hintSwitchPlusView.setVisibility(View.INVISIBLE);
                                } else if (itemType == 4) {
                                    extraExpertCount = 1;
                                    hintExpertExtraView.setVisibility(View.VISIBLE);
                                    hintExpertPlusView.setVisibility(View.INVISIBLE);
                                } else if (itemType == 3) {
                                    extraAudienceCount = 1;
                                    hintStatsExtraView.setVisibility(View.VISIBLE);
                                    hintStatsPlusView.setVisibility(View.INVISIBLE);
                                }
                            }
                            // Clearing the flag and the listeners stops a later ad from reusing
                            // this itemType or a stale reward. The next ad is then preloaded.
                            rewarded = false;
                            rewardedAd.clearRewardedListeners();
                            rewardedAd.preloadRewardedAd(MainApplication.appContext);
                        } catch (Exception e) {
                            ErrorLogger.logError(logTag, "onClosed", e);
                        }
                    }

                    @Override
                    public void onAdsRewarded() {
                        try {
                            rewarded = true;
                        } catch (Exception e) {
                            ErrorLogger.logError(logTag, "onRewarded", e);
                        }
                    }
                });
                rewardedAd.showRewardedAd();
            } else {
                rewardedAd.clearRewardedListeners();
                rewardedAd.preloadRewardedAd(MainApplication.appContext);
            }
        } catch (Exception e) {
            ErrorLogger.logError(logTag, "buyItemByAd", e);
        }
    }

    private void loadMatch() {
        try {
            new LoadMatchTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception e) {
            ErrorLogger.logError(logTag, "getMatch", e);
        }
    }

    private void initData() {
        try {
            // rewardedAd is a shared singleton, so listeners added here stay on it until they are
            // cleared.
            rewardedAd = AdsManager.getInstance();

            transport = MatchSummary.fromJson(getIntent().getStringExtra("GAME_TRANSPORT"));
            // The player in the summary is replaced with the cached user. The layout and all match
            // API calls then use that user's id, name and avatar.
            transport.roundMe.player = AppCache.user;
        } catch (Exception e) {
            ErrorLogger.logError(logTag, "initData", e);
        }
    }

    private void loadNativeAd() {
        try {
            // Runs on AsyncTask's default executor, while the match tasks use the thread pool, so
            // loading the match is not queued behind ad config loading.
            new LoadNativeAdTask().execute();
        } catch (Exception e) {
            ErrorLogger.logError(logTag, "showNativeAds", e);
        }
    }

    private void loadLayout() {
        try {
            // Match type 1 uses the single-player layout. Any other value shows the versus layout
            // and reads roundChallenge.
            if (transport.matchType == 1) {
                findViewById(R.id.app__loading_classic).setVisibility(View.VISIBLE);
                findViewById(R.id.app__loading_versus).setVisibility(View.GONE);

                ImageView avatar = findViewById(R.id.app__loading_classic_avatar);
                TextView name = findViewById(R.id.app__loading_classic_name);

                // A guest id gets the bundled default avatar, so no image is requested for it.
                if (transport.roundMe.player.id.equals(TrialManager.guestId))
                    avatar.setImageResource(R.drawable.app__ic_avatar_default);
                else {
                    Picasso.with(context).load(transport.roundMe.player.avatar).
                            placeholder(R.drawable.app__ic_avatar_default).
                            transform(new CircleTransform()).into(avatar);
                }
                name.setText(transport.roundMe.player.name);
            } else {
                findViewById(R.id.app__loading_classic).setVisibility(View.GONE);
                findViewById(R.id.app__loading_versus).setVisibility(View.VISIBLE);

                ImageView avatar1 = findViewById(R.id.app__loading_versus_avatar_1);
                TextView name1 = findViewById(R.id.app__loading_versus_name_1);
                ImageView avatar2 = findViewById(R.id.app__loading_versus_avatar_2);
                TextView name2 = findViewById(R.id.app__loading_versus_name_2);

                // The versus layout loads both avatars from their URLs without a guest check, with
                // the default avatar as placeholder.
                Picasso.with(context).load(transport.roundMe.player.avatar).
                        placeholder(R.drawable.app__ic_avatar_default).
                        transform(new CircleTransform()).into(avatar1);
                name1.setText(transport.roundMe.player.name);

                Picasso.with(context).load(transport.roundChallenge.player.avatar).
                        placeholder(R.drawable.app__ic_avatar_default).
                        transform(new CircleTransform()).into(avatar2);
                name2.setText(transport.roundChallenge.player.name);
            }
        } catch (Exception e) {
            ErrorLogger.logError(logTag, "loadLayout", e);
        }
    }

    private void showHelpDialog() {
        try {
            // The help dialog is created on first use and reused on later taps.
            if (helpDialog == null)
                helpDialog = new HelpItemDialog(context);
            helpDialog.show();
        } catch (Exception e) {
            ErrorLogger.logError(logTag, "showHelpItemDialog", e);
        }
    }

    private void moveToMatchPlayingScreen() {
        try {
            // Reached only from the start button, which becomes visible only after a match with
            // questions has loaded. That is why match is non-null here.
            transport.matchData = match;
            transport.matchId = match.matchId;

            Intent intent = new Intent(MatchLoadingActivity.this, MatchPlayingActivity.class);
            // The keys must match what MatchPlayingActivity reads. The summary travels as JSON,
            // with the loaded match embedded in it.
            intent.putExtra("GAME_TRANSPORT", transport.toJson().toString());
            intent.putExtra("ITEM_5050_EXTRAS", extra5050Count);
            intent.putExtra("ITEM_SWITCH_EXTRAS", extraSwitchCount);
            intent.putExtra("ITEM_AUDIENCE_EXTRAS", extraAudienceCount);
            intent.putExtra("ITEM_EXPERT_EXTRAS", extraExpertCount);
            startActivity(intent);
            // Finishing removes this screen from the back stack and dismisses the native ad
            // through the finish override.
            finish();
        } catch (Exception e) {
            ErrorLogger.logError(logTag, "moveToMatchPlayingScreen", e);
        }
    }

    private void showNoConnectionDialog() {
        try {
            // Retry runs LoadMatchTask again, and its onPreExecute brings the progress view back.
            // Exit finishes directly without running DeleteMatchTask.
            showConnectionDialog(false, new ConnectionDialog.ConnectionListener() {
                @Override
                public void onRetry() {
                    try {
                        loadMatch();
                    } catch (Exception e) {
                        ErrorLogger.logError(logTag, "onRetry", e);
                    }
                }

                @Override
                public void onExit() {
                    try {
                        finish();
                    } catch (Exception e) {
                        ErrorLogger.logError(logTag, "onClose", e);
                    }
                }
            });
        } catch (Exception e) {
            ErrorLogger.logError(logTag, "showNoConnectionDialog", e);
        }
    }

    /**
     * Loads the app config for this package off the UI thread. It then builds a native ad
     * controller from the config's native zone id.
     */
    private class LoadNativeAdTask extends AsyncTask<Void, Void, AppConfig> {
        @Override
        protected AppConfig doInBackground(Void... params) {
            AppConfig ad = null;
            try {
                String packageName = MainApplication.appContext.getPackageName();
                ad = PreDataLoader.getInstance(MainApplication.appContext).loadPreData(packageName);
            } catch (Exception e) {
                ErrorLogger.logError(logTag, "doInBackground", e);
            }
            return ad;
        }

        @Override
        protected void onPostExecute(AppConfig ad) {
            super.onPostExecute(ad);
            // A null config or a missing native zone means no ad is requested. The sponsored area
            // then stays invisible, as set in onPreExecute.
            if (ad != null) {
                try {
                    if (ad.ads != null && ad.ads.nativeAd != null) {
                        nativeAd = new NativeAdsController(MatchLoadingActivity.this.context);
                        nativeAd.setZoneId(ad.ads.nativeAd);
                        nativeAd.setListener(new AdsCallback() {
                            @Override
                            public void onLoaded() {
                                super.onLoaded();
                                nativeAdObject = nativeAd.getNativeAd();
                                Log.e(logTag, "AD = " + nativeAdObject.toString());
                                // Only Google ad data fills the logo, title, body and
                                // call-to-action views. The sponsored area is shown after any
                                // successful load.
                                if (nativeAdObject instanceof GoogleNativeAdapter.GoogleAdData) {
                                    GoogleNativeAdapter.GoogleAdData googleAd = (GoogleNativeAdapter.GoogleAdData) nativeAdObject;

                                    View viewClick = findViewById(R.id.gg_native_click);

                                    // The click view is registered with the controller, so taps on
                                    // it count as ad clicks.
                                    nativeAd.renderAds(viewClick);

                                    ImageView logo = findViewById(R.id.gg_native_logo);
                                    Picasso.with(MatchLoadingActivity.this.context).load(googleAd.iconUri).into(logo);

                                    TextView title = findViewById(R.id.gg_native_title);
                                    title.setText(googleAd.headline);

                                    TextView subTitle = findViewById(R.id.gg_native_sub_title);
                                    subTitle.setText(googleAd.body);

                                    TextView callToAction = findViewById(R.id.gg_native_cta);
                                    callToAction.setText(googleAd.callToAction);
                                }
                                findViewById(R.id.app__loading_sponsored).setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onError(int errorCode, String errorMessage) {
                                super.onError(errorCode, errorMessage);
                                Log.e(logTag, "ERROR CODE = " + errorCode + "; MESSAGE = " + errorMessage);
                            }

                            @Override
                            public void onClicked() {
                                super.onClicked();
                                ErrorLogger.log(logTag, "onAdsClicked");
                            }
                        });
                        nativeAd.loadAds();
                    }
                } catch (Exception e) {
                    ErrorLogger.logError(logTag, "doInBackground", e);
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                // The sponsored area is hidden until an ad actually loads, so empty ad views are
                // never shown.
                findViewById(R.id.app__loading_sponsored).setVisibility(View.INVISIBLE);
            } catch (Exception e) {
                ErrorLogger.logError(logTag, "onPreExecute", e);
            }
        }
    }

    private class LoadMatchTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            try {
                MatchApi matchApi = MatchApi.getInstance();
                // The guest check runs first, so a guest always gets a trial match whatever the
                // match type is. Type 3 joins an existing match using transport.matchId, with the
                // challenger passed first. Any other type leaves match null.
                if (transport.roundMe.player.id.equals(TrialManager.guestId))
                    match = matchApi.startTrialMatch(transport.roundMe.player.id);
                else if (transport.matchType == 1)
                    match = matchApi.startSingleMatch(transport.roundMe.player.id);
                else if (transport.matchType == 2)
                    match = matchApi.startChallengeMatch(transport.roundMe.player.id, transport.roundChallenge.player.id);
                else if (transport.matchType == 3)
                    match = matchApi.joinChallengeMatch(transport.roundChallenge.player.id, transport.roundMe.player.id, transport.matchId);

                // levelMap is keyed by country id and shared through AppCache. It is created here
                // on first use.
                if (AppCache.levelMap == null)
                    AppCache.levelMap = new HashMap<Integer, HashMap<Integer, Integer>>();

                // Fill the payout table for the current country once
                HashMap<Integer, Integer> map = AppCache.levelMap.get(AppCache.country.id);
                // The payouts are only stored when the list is non-empty, so an empty or failed
                // fetch is tried again on the next load. For example, payouts (count 1, amount
                // 100) and (count 2, amount 200) give the map {1→100, 2→200}. A repeated count
                // keeps the later amount.
                if (map == null || map.size() == 0) {
                    ArrayList<Payout> gameMoney = GameMoneyManager.getInstance().getGameMoney();
                    if (gameMoney != null && gameMoney.size() != 0) {
                        map = new HashMap<Integer, Integer>();
                        for (int i = 0; i < gameMoney.size(); i++) {
                            Payout payout = gameMoney.get(i);
                            map.put(payout.count, payout.amount);
                        }
                        AppCache.levelMap.put(AppCache.country.id, map);
                    }
                }
            } catch (Exception e) {
                ErrorLogger.logError(logTag, "doInBackground", e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            try {
                // A match that is missing, has no question set, or has a null or empty question
                // list is treated as a connection failure, and the retry or exit dialog appears.
                if (match == null || match.questions == null || (match.questions.questions == null
                        || match.questions.questions.size() == 0)) {
                    showNoConnectionDialog();
                } else {
                    startButton.setVisibility(View.VISIBLE);
                    progressView.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                ErrorLogger.logError(logTag, "onPostExecute", e);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                // Resets the views for a retry after the no-connection dialog, so start cannot be
                // tapped while a new match is loading.
                startButton.setVisibility(View.GONE);
                progressView.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                ErrorLogger.logError(logTag, "onPreExecute", e);
            }
        }
    }

    private class DeleteMatchTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... params) {
            // Stays false when no delete call is made or when a call throws. onPostExecute
            // finishes either way, so the value does not affect what happens next.
            boolean deleted = false;
            try {
                long startTime = System.currentTimeMillis();
                // If the match never loaded, no server call is made and the task only waits. Type
                // 3 and other types also make no delete call.
                if (match != null) {
                    MatchApi matchApi = MatchApi.getInstance();
                    if (transport.roundMe.player.id.equals(TrialManager.guestId))
                        deleted = matchApi.deleteTrialMatch(match.round1.player, match.matchId);
                    else if (transport.matchType == 1)
                        deleted = matchApi.deleteSingleMatch(match.round1.player, match.matchId);
                    else if (transport.matchType == 2)
                        deleted = matchApi.deleteChallengeMatch(match.round1.player, match.round2.player, match.matchId);
                }
                // Keep the loading dialog visible for at least one second
                long processingTime = 1000 - (System.currentTimeMillis() - startTime);
                // For example, a delete taking 300 ms sleeps 700 ms more, while one taking 1500 ms
                // gives -500, which is clamped to 0.
                Thread.sleep(processingTime < 0 ? 0 : processingTime);
            } catch (Exception e) {
                ErrorLogger.logError(logTag, "doInBackground", e);
            }
            return deleted;
        }

        @Override
        protected void onPostExecute(Boolean deleted) {
            super.onPostExecute(deleted);
            try {
                // The loading dialog is dismissed and the screen finished whether or not the
                // delete succeeded.
                dismissLoadingDialog();
                finish();
            } catch (Exception e) {
                ErrorLogger.logError(logTag, "onPostExecute", e);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                // The loading dialog is shown, with false passed, before any delete request is
                // made.
                displayLoadingDialog(false);
            } catch (Exception e) {
                ErrorLogger.logError(logTag, "onPreExecute", e);
            }
        }
    }
}
