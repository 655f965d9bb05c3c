/*
 * Runs one quiz match: it reads the match payload and hint allowances from the launching Intent,
 * shows up to fifteen questions one at a time with four options and a 30-second countdown, and at
 * the end reports how many questions were cleared. Control flows from onCreate to showReadyDialog,
 * then restartQuestions and showQuestion; an option click goes through checkOptionIfCorrect (2 s)
 * and moveNextOrComplete (3 s) to showMilestoneDialog, whose onNext calls advanceQuestion and
 * whose onComplete calls endMatch, which runs EndMatchTask and opens MatchResultActivity. Click
 * handlers, timer ticks and the background tasks all read and change questionIndex, answeredWrong,
 * remainingTime, score and milestoneBonus. The visibility of the clickLock overlay acts as the
 * input gate.
 */
package com.teldezo.quiz.ui.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.common.log.ErrorLogger;
import com.teldezo.quiz.AppCache;
import com.teldezo.quiz.R;
import com.teldezo.quiz.ads.AdsListener;
import com.teldezo.quiz.ads.AdsManager;
import com.teldezo.quiz.api.MatchApi;
import com.teldezo.quiz.cache.PlayerRepository;
import com.teldezo.quiz.model.MatchData;
import com.teldezo.quiz.model.MatchSummary;
import com.teldezo.quiz.model.Player;
import com.teldezo.quiz.model.Question;
import com.teldezo.quiz.sound.SoundPlayer;
import com.teldezo.quiz.trial.TrialManager;
import com.teldezo.quiz.ui.circle.CircleTransform;
import com.teldezo.quiz.ui.dialog.ConnectionDialog;
import com.teldezo.quiz.ui.dialog.HintAdsDialog;
import com.teldezo.quiz.ui.dialog.HintStatsDialog;
import com.teldezo.quiz.ui.dialog.MilestoneDialog;
import com.teldezo.quiz.ui.dialog.ReadyDialog;
import com.teldezo.quiz.ui.dialog.StopGameDialog;
import com.teldezo.quiz.ui.widget.ProgressWheel;
import com.teldezo.quiz.util.LabelFormatter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class MatchPlayingActivity extends BaseActivity {

    private static final String logTag = MatchPlayingActivity.class.getSimpleName();

    /**
     * One constant per hint button; setHintEnable switches on it to pick the button and its
     * enabled or disabled icon, and HINT_ADS is also gated by adHintCount.
     */
    private static enum HintType {
        HINT_STOP,
        HINT_5050,
        HINT_STATS,
        HINT_SWITCH,
        HINT_EXPERT,
        HINT_ADS
    }

    /**
     * Visual states that setOptionStage applies to an option; resetOptionStage returns an option
     * to its default look between questions.
     */
    private static enum OptionState {
        SELECTED,
        RIGHT,
        WRONG,
        HINT
    }

    /**
     * Per-question limit in milliseconds; tickTimer scales wheel progress against it, so with
     * 30000 a remaining time of 24000 gives 24000 * 360 / 30000 = 288.
     */
    private int timeLimit = 30 * 1000;
    /**
     * Milliseconds left on the current question: resetTimer sets it to timeLimit, each tick takes
     * 1000 and clamps at 0, and a wrong answer or a confirmed stop sets it to 0.
     */
    private int remainingTime = 0;
    /**
     * Zero-based index of the question on screen in matchData.questions.questions; EndMatchTask
     * rewrites it into the number of cleared questions before sending it.
     */
    private int questionIndex = 0;
    /**
     * Milestone value reached by the last correct answer; it is only replaced on a correct answer,
     * so a wrong answer leaves the previous score on screen.
     */
    private int score = 0;
    /**
     * Value handed to MilestoneDialog: the milestone for the question just answered correctly, or
     * 0 once answeredWrong is set.
     */
    private int milestoneBonus = 0;
    /**
     * Set by a wrong answer, a time-up or a confirmed stop, and each of those passes forceFinish
     * true to showMilestoneDialog; no shown path sets it back to false.
     */
    private boolean answeredWrong = false;
    /**
     * Set in onAdsRewarded and consumed in onAdsClosed, where it decides whether the correct
     * option is revealed.
     */
    private boolean adRewarded = false;
    /**
     * Ad-funded reveals left, starting at 1; once it reaches 0, setHintEnable keeps the ads hint
     * disabled even when a new ad loads.
     */
    private int adHintCount = 1;
    /**
     * Checked by each tick before it reschedules itself; stopProgressWheel sets it and
     * startProgressWheel clears it.
     */
    private boolean timerPaused = false;
    private final Handler timerHandler = new Handler(); // one tick chain: a restart drops the pending tick
    /**
     * The four counted hints each start at 1 and initData adds the purchased extras; each use
     * subtracts one, the button is disabled at 0, and refreshHintExtras shows the extra badge only
     * at exactly 2.
     */
    private int hint5050Count = 1;
    private int hintSwitchCount = 1;
    private int hintStatsCount = 1;
    private int hintExpertCount = 1;
    /**
     * Milestone score per number of cleared questions for the current country;
     * checkOptionIfCorrect reads it with keys questionIndex + 1, that is 1 to 15.
     */
    private HashMap<Integer, Integer> milestoneScores = null;
    private View classicLayout = null;
    private View versusLayout = null;
    private ProgressWheel timerWheel = null;
    private MilestoneDialog milestoneDialog = null;
    private View questionLayout = null;
    private View answerLayout = null;
    private View hintStopButton = null;
    private ImageView hintStopIcon = null;
    private View hint5050Button = null;
    private View hint5050Extra = null;
    private ImageView hint5050Icon = null;
    private View hintStatsButton = null;
    private View hintStatsExtra = null;
    private ImageView hintStatsIcon = null;
    private View hintSwitchButton = null;
    private View hintSwitchExtra = null;
    private ImageView hintSwitchIcon = null;
    private View hintExpertButton = null;
    private View hintExpertExtra = null;
    private ImageView hintExpertIcon = null;
    private View hintAdsButton = null;
    private ImageView hintAdsIcon = null;
    private TextView questionIndexText = null;
    private TextView questionText = null;
    /**
     * Match payload parsed from the Intent: match type, both players' rounds, match ids and the
     * question list; it is serialized again for the result screen.
     */
    private MatchSummary gameTransport = null;
    private Question currentQuestion = null;
    /**
     * Overlay whose visibility is the click gate: GONE lets clicks through (isAllowClick), VISIBLE
     * blocks them from an option click until the next showQuestion.
     */
    private View clickLock = null;
    private View optionAView = null;
    private View optionBView = null;
    private View optionCView = null;
    private View optionDView = null;
    private TextView optionAText = null;
    private TextView optionBText = null;
    private TextView optionCText = null;
    private TextView optionDText = null;
    /**
     * Set by showQuestion to the option whose answer is flagged correct, checking A to D so that
     * the last flagged one wins; the answer check and every revealing hint rely on it.
     */
    private View correctOptionView = null;
    private TextView correctOptionText = null;
    /**
     * Loaded once in initViews and reused for every question.
     */
    private Animation selectedAnimation = null;
    private Animation correctAnimation = null;
    private Animation hintUsedAnimation = null;
    private TextView scoreText = null;

    /**
     * Kept as a field so the same listener can be registered again after clearRewardedListeners;
     * it turns the ads hint on or off as a rewarded ad loads or fails to load.
     */
    private final AdsListener adCallback = new AdsListener() {

        @Override
        public void onAdsLoaded() {
            super.onAdsLoaded();
            try {
                setHintEnable(HintType.HINT_ADS, true);
            } catch (Exception e) {
                ErrorLogger.log(logTag, "onLoaded", e);
            }
        }

        @Override
        public void onAdsLoadFailed() {
            super.onAdsLoadFailed();
            try {
                setHintEnable(HintType.HINT_ADS, false);
            } catch (Exception e) {
                ErrorLogger.log(logTag, "onLoaded", e);
            }
        }
    };

    /**
     * The order matters: initData fills gameTransport and the hint counts that initViews and
     * initInfo read, and the ready dialog comes last so the views exist when the first question is
     * drawn.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.app__play_activity);

            initData();
            initViews();
            initInfo();

            showReadyDialog();
        } catch (Exception e) {
            ErrorLogger.log(logTag, "onCreate", e);
        }
    }

    /**
     * Each hint count becomes 1 plus its Intent extra, so ITEM_5050_EXTRAS = 1 gives hint5050Count
     * = 2 and shows the badge. If parsing throws, the remaining steps are skipped and
     * gameTransport stays null, and later methods catch and log the resulting exceptions.
     */
    private void initData() {
        try {
            Intent extras = getIntent();

            hint5050Count += extras.getIntExtra("ITEM_5050_EXTRAS", 0);
            hintSwitchCount += extras.getIntExtra("ITEM_SWITCH_EXTRAS", 0);
            hintStatsCount += extras.getIntExtra("ITEM_AUDIENCE_EXTRAS", 0);
            hintExpertCount += extras.getIntExtra("ITEM_EXPERT_EXTRAS", 0);

            gameTransport = MatchSummary.fromJson(extras.getStringExtra("GAME_TRANSPORT"));
            // The local player's profile shown and sent to the server comes from AppCache.user,
            // not from the payload.
            gameTransport.roundMe.player = AppCache.user;
            milestoneScores = AppCache.levelMap.get(AppCache.country.id);
        } catch (Exception e) {
            ErrorLogger.log(logTag, "initData", e);
        }
    }

    /**
     * Binds every view and routes every hint and option click to this activity's onClick. Match
     * type 1 shows the classic header and its timer wheel, and any other type shows the versus
     * header. The question area stays hidden until the ready dialog is answered, and resetTimer
     * shows a full wheel reading 30.
     */
    private void initViews() {
        try {
            clickLock = findViewById(R.id.app__play_click_lock);
            clickLock.setVisibility(View.GONE);

            classicLayout = findViewById(R.id.app__play_classic);
            versusLayout = findViewById(R.id.app__play_versus);

            scoreText = findViewById(R.id.app__home_classic_point);
            scoreText.setText(String.valueOf(score));

            hintStopIcon = findViewById(R.id.app__play_hint_stop_icon);
            hintStopButton = findViewById(R.id.app__play_hint_stop);
            hintStopButton.setOnClickListener(this);

            hint5050Icon = findViewById(R.id.app__play_hint_50_icon);
            hint5050Extra = findViewById(R.id.app__play_hint_50_extra);
            hint5050Button = findViewById(R.id.app__play_hint_50);
            hint5050Button.setOnClickListener(this);

            hintStatsIcon = findViewById(R.id.app__play_hint_stats_icon);
            hintStatsExtra = findViewById(R.id.app__play_hint_stats_extra);
            hintStatsButton = findViewById(R.id.app__play_hint_stats);
            hintStatsButton.setOnClickListener(this);

            hintSwitchIcon = findViewById(R.id.app__play_hint_switch_icon);
            hintSwitchExtra = findViewById(R.id.app__play_hint_switch_extra);
            hintSwitchButton = findViewById(R.id.app__play_hint_switch);
            hintSwitchButton.setOnClickListener(this);

            hintExpertIcon = findViewById(R.id.app__play_hint_expert_icon);
            hintExpertExtra = findViewById(R.id.app__play_hint_expert_extra);
            hintExpertButton = findViewById(R.id.app__play_hint_expert);
            hintExpertButton.setOnClickListener(this);

            hintAdsIcon = findViewById(R.id.app__play_hint_ads_icon);
            hintAdsButton = findViewById(R.id.app__play_hint_ads);
            hintAdsButton.setOnClickListener(this);

            // Must run after the badge views above are bound, because it changes their visibility.
            refreshHintExtras();

            questionLayout = findViewById(R.id.app__play_question_view);
            answerLayout = findViewById(R.id.app__play_answer_view);

            questionIndexText = findViewById(R.id.app__play_question_index);
            questionText = findViewById(R.id.app__play_question_content);

            optionAText = findViewById(R.id.app__play_option_a_text);
            optionBText = findViewById(R.id.app__play_option_b_text);
            optionCText = findViewById(R.id.app__play_option_c_text);
            optionDText = findViewById(R.id.app__play_option_d_text);

            optionAView = findViewById(R.id.app__play_option_a);
            optionBView = findViewById(R.id.app__play_option_b);
            optionCView = findViewById(R.id.app__play_option_c);
            optionDView = findViewById(R.id.app__play_option_d);

            optionAView.setOnClickListener(this);
            optionBView.setOnClickListener(this);
            optionCView.setOnClickListener(this);
            optionDView.setOnClickListener(this);

            if (gameTransport.matchType == 1) {
                classicLayout.setVisibility(View.VISIBLE);
                versusLayout.setVisibility(View.GONE);
            } else {
                classicLayout.setVisibility(View.GONE);
                versusLayout.setVisibility(View.VISIBLE);
            }

            questionLayout.setVisibility(View.INVISIBLE);
            answerLayout.setVisibility(View.INVISIBLE);

            // The timer wheel must belong to the layout made visible above, or the countdown would
            // run on a hidden view.
            timerWheel = (gameTransport.matchType == 1 ?
                    findViewById(R.id.app__play_classic_progress)
                    : findViewById(R.id.app__play_versus_progress));

            selectedAnimation = AnimationUtils.loadAnimation(context, R.anim.app__option_selected);
            correctAnimation = AnimationUtils.loadAnimation(context, R.anim.app__option_corrected);
            hintUsedAnimation = AnimationUtils.loadAnimation(context, R.anim.app__option_hint_used);

            resetTimer();
        } catch (Exception e) {
            ErrorLogger.log(logTag, "initData", e);
        }
    }

    /**
     * The badge marks a hint that can still be used twice; it is visible only at exactly 2. For
     * example, 2 shows it, one use leaves 1 and hides it, and a count of 3 or more also leaves it
     * hidden.
     */
    private void refreshHintExtras() {
        try {
            if (hint5050Count == 2) {
                hint5050Extra.setVisibility(View.VISIBLE);
            } else {
                hint5050Extra.setVisibility(View.INVISIBLE);
            }

            if (hintSwitchCount == 2) {
                hintSwitchExtra.setVisibility(View.VISIBLE);
            } else {
                hintSwitchExtra.setVisibility(View.INVISIBLE);
            }

            if (hintStatsCount == 2) {
                hintStatsExtra.setVisibility(View.VISIBLE);
            } else {
                hintStatsExtra.setVisibility(View.INVISIBLE);
            }

            if (hintExpertCount == 2) {
                hintExpertExtra.setVisibility(View.VISIBLE);
            } else {
                hintExpertExtra.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
            ErrorLogger.log(logTag, "refreshHintExtras", e);
        }
    }

    /**
     * Classic matches (type 1) show only the local player; a guest, identified by
     * TrialManager.guestId, gets the default avatar without an image load. Versus matches show
     * both players, and the opponent's line prefers a non-empty caption, then the level label,
     * then the not-available text when the level is 0.
     */
    private void initInfo() {
        try {
            if (gameTransport.matchType == 1) {
                ImageView avatar = findViewById(R.id.app__play_classic_avatar);
                TextView name = findViewById(R.id.app__play_classic_name);
                TextView info = findViewById(R.id.app__play_classic_level);

                if (gameTransport.roundMe.player.id.equals(TrialManager.guestId)) {
                    avatar.setImageResource(R.drawable.app__ic_avatar_default);
                } else {
                    Picasso.with(context).load(gameTransport.roundMe.player.avatar)
                            .placeholder(R.drawable.app__ic_avatar_default)
                            .transform(new CircleTransform())
                            .into(avatar);
                }

                name.setText(gameTransport.roundMe.player.name);
                info.setText(LabelFormatter.getLevelText(gameTransport.roundMe.player.level));
            } else {
                ImageView playerAvatarView = findViewById(R.id.app__play_versus_avatar_1);
                TextView playerNameView = findViewById(R.id.app__play_versus_name_1);
                TextView playerInfoView = findViewById(R.id.app__play_versus_info_1);

                ImageView opponentAvatarView = findViewById(R.id.app__play_versus_avatar_2);
                TextView opponentNameView = findViewById(R.id.app__play_versus_name_2);
                TextView opponentInfoView = findViewById(R.id.app__play_versus_info_2);

                Picasso.with(context).load(gameTransport.roundMe.player.avatar)
                        .placeholder(R.drawable.app__ic_avatar_default)
                        .transform(new CircleTransform())
                        .into(playerAvatarView);
                playerNameView.setText(gameTransport.roundMe.player.name);
                playerInfoView.setText(LabelFormatter.getLevelText(gameTransport.roundMe.player.level));

                Picasso.with(context).load(gameTransport.roundChallenge.player.avatar)
                        .placeholder(R.drawable.app__ic_avatar_default)
                        .transform(new CircleTransform())
                        .into(opponentAvatarView);
                opponentNameView.setText(gameTransport.roundChallenge.player.name);

                // A null or empty caption falls back to the level; a level of 0 is shown as not
                // available instead of a level label.
                if (gameTransport.roundChallenge.caption == null || gameTransport.roundChallenge.caption.length() == 0) {
                    if (gameTransport.roundChallenge.player.level == 0) {
                        opponentInfoView.setText(R.string.app__not_available);
                    } else {
                        opponentInfoView.setText(LabelFormatter.getLevelText(gameTransport.roundChallenge.player.level));
                    }
                } else {
                    opponentInfoView.setText(gameTransport.roundChallenge.caption);
                }
            }
        } catch (Exception e) {
            ErrorLogger.log(logTag, "initInfo", e);
        }
    }

    /**
     * Returns true while the lock overlay is GONE; if reading it throws, the default true is
     * returned.
     */
    private boolean isAllowClick() {
        boolean result = true;
        try {
            result = (clickLock.getVisibility() == View.GONE);
        } catch (Exception e) {
            ErrorLogger.log(logTag, "isAllowClick", e);
        }

        return result;
    }

    /**
     * An option click plays a sound, locks input, pauses the countdown and marks the choice, then
     * falls through to the delayed answer check. A hint click runs the hint and returns at once,
     * so the timer keeps running and input stays unlocked.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        try {
            View clickedOptionView = null;
            TextView clickedOptionText = null;
            int id = v.getId();

            if (id == R.id.app__play_option_a) {
                SoundPlayer.getInstance(context).playSound(SoundPlayer.SoundEvent.ANSWER_CHOOSE);
                setAllowClick(false);
                stopProgressWheel();
                setOptionStage(OptionState.SELECTED, optionAView, optionAText);
                clickedOptionView = optionAView;
                clickedOptionText = optionAText;
            } else if (id == R.id.app__play_option_b) {
                SoundPlayer.getInstance(context).playSound(SoundPlayer.SoundEvent.ANSWER_CHOOSE);
                setAllowClick(false);
                stopProgressWheel();
                setOptionStage(OptionState.SELECTED, optionBView, optionBText);
                clickedOptionView = optionBView;
                clickedOptionText = optionBText;
            } else if (id == R.id.app__play_option_c) {
                SoundPlayer.getInstance(context).playSound(SoundPlayer.SoundEvent.ANSWER_CHOOSE);
                setAllowClick(false);
                stopProgressWheel();
                setOptionStage(OptionState.SELECTED, optionCView, optionCText);
                clickedOptionView = optionCView;
                clickedOptionText = optionCText;
            } else if (id == R.id.app__play_option_d) {
                SoundPlayer.getInstance(context).playSound(SoundPlayer.SoundEvent.ANSWER_CHOOSE);
                setAllowClick(false);
                stopProgressWheel();
                setOptionStage(OptionState.SELECTED, optionDView, optionDText);
                clickedOptionView = optionDView;
                clickedOptionText = optionDText;
            } else if (id == R.id.app__play_hint_stop) {
                useHintStop();
                SoundPlayer.getInstance(context).playSound(SoundPlayer.SoundEvent.USE_HINT);
                return;
            } else if (id == R.id.app__play_hint_50) {
                useHint5050();
                SoundPlayer.getInstance(context).playSound(SoundPlayer.SoundEvent.USE_HINT);
                return;
            } else if (id == R.id.app__play_hint_stats) {
                useHintStats();
                SoundPlayer.getInstance(context).playSound(SoundPlayer.SoundEvent.USE_HINT);
                return;
            } else if (id == R.id.app__play_hint_switch) {
                useHintSwitch();
                SoundPlayer.getInstance(context).playSound(SoundPlayer.SoundEvent.USE_HINT);
                return;
            } else if (id == R.id.app__play_hint_expert) {
                useHintExpert();
                SoundPlayer.getInstance(context).playSound(SoundPlayer.SoundEvent.USE_HINT);
                return;
            } else if (id == R.id.app__play_hint_ads) {
                useHintAds();
                SoundPlayer.getInstance(context).playSound(SoundPlayer.SoundEvent.USE_HINT);
                return;
            } else {
                return;
            }

            // Reached only from the option branches, which set both locals; every other branch has
            // already returned.
            checkOptionIfCorrect(clickedOptionView, clickedOptionText);
        } catch (Exception e) {
            ErrorLogger.log(logTag, "onClick", e);
        }
    }

    /**
     * Back does not call super, so it never closes the screen directly; it opens the stop-game
     * confirmation only while input is allowed, and does nothing while an answer is being
     * evaluated.
     */
    @Override
    public void onBackPressed() {
        try {
            if (isAllowClick()) {
                useHintStop();
            }
        } catch (Exception e) {
            ErrorLogger.log(logTag, "onBackPressed", e);
        }
    }

    /**
     * Redraws the question at index: it resets the timer and the four options, fills the texts
     * from answers 0 to 3 (so the question needs at least four), recomputes the correct option,
     * starts the countdown, refreshes the ads hint, and unlocks input last so no click lands
     * before the options are filled. The switch hint also calls it to redraw the same index.
     */
    private void showQuestion(int index) {
        try {
            resetTimer();

            questionLayout.setVisibility(View.VISIBLE);
            answerLayout.setVisibility(View.VISIBLE);

            currentQuestion = gameTransport.matchData.questions.questions.get(index);
            questionIndexText.setText(String.valueOf(index + 1));
            questionText.setText(currentQuestion.content);

            // Clears any selected, right, wrong or hint styling left from the previous question.
            resetOptionStage(optionAView, optionAText);
            resetOptionStage(optionBView, optionBText);
            resetOptionStage(optionCView, optionCText);
            resetOptionStage(optionDView, optionDText);

            // Restores options hidden by the 50:50 hint, so that hint only affects the question it
            // was used on.
            optionAView.setVisibility(View.VISIBLE);
            optionBView.setVisibility(View.VISIBLE);
            optionCView.setVisibility(View.VISIBLE);
            optionDView.setVisibility(View.VISIBLE);

            optionAText.setText(String.valueOf(currentQuestion.answers.get(0).text));

            if (currentQuestion.answers.get(0).correct) {
                correctOptionView = optionAView;
                correctOptionText = optionAText;
            }

            optionBText.setText(String.valueOf(currentQuestion.answers.get(1).text));

            if (currentQuestion.answers.get(1).correct) {
                correctOptionView = optionBView;
                correctOptionText = optionBText;
            }

            optionCText.setText(String.valueOf(currentQuestion.answers.get(2).text));

            if (currentQuestion.answers.get(2).correct) {
                correctOptionView = optionCView;
                correctOptionText = optionCText;
            }

            optionDText.setText(String.valueOf(currentQuestion.answers.get(3).text));

            if (currentQuestion.answers.get(3).correct) {
                correctOptionView = optionDView;
                correctOptionText = optionDText;
            }

            // Starts from the full time that resetTimer set at the top of this method.
            startProgressWheel();

            // A ready ad enables the button at once; otherwise adCallback replaces any other
            // listeners and a preload starts, so onAdsLoaded can enable the button later.
            if (AdsManager.getInstance().isRewardedReady()) {
                setHintEnable(HintType.HINT_ADS, true);
            } else {
                setHintEnable(HintType.HINT_ADS, false);

                AdsManager.getInstance().clearRewardedListeners();
                AdsManager.getInstance().addRewardedListener(adCallback);
                AdsManager.getInstance().preloadRewardedAd(context);
            }

            setAllowClick(true);
        } catch (Exception e) {
            ErrorLogger.log(logTag, "showQuestion", e);
        }
    }

    /**
     * A new dialog is built only when none is showing, so a second call while one is up, such as a
     * time-up tick arriving during a stop, is ignored. The dialog receives the unadvanced
     * questionIndex and milestoneBonus; its onComplete ends the match and its onNext moves to the
     * next question.
     */
    private void showMilestoneDialog(int index, boolean forceFinish) {
        try {
            if (milestoneDialog == null || !milestoneDialog.isShowing()) {
                milestoneDialog = new MilestoneDialog(context, gameTransport.matchType);
                milestoneDialog.setListener(new MilestoneDialog.MilestoneListener() {

                    @Override
                    public void onComplete() {
                        super.onComplete();
                        try {
                            endMatch();
                        } catch (Exception e) {
                            ErrorLogger.log(logTag, "onComplete", e);
                        }
                    }

                    @Override
                    public void onNext() {
                        super.onNext();
                        try {
                            advanceQuestion();
                        } catch (Exception e) {
                            ErrorLogger.log(logTag, "onNext", e);
                        }
                    }

                });
                milestoneDialog.setCancelable(false);
                milestoneDialog.showMilestone(index, milestoneBonus, forceFinish);
            }
        } catch (Exception e) {
            ErrorLogger.log(logTag, "showMilestoneDialog", e);
        }
    }

    /**
     * After 2000 ms the chosen option is compared with the correct one by view id. A wrong choice
     * is shown red and the correct option green, and the match is forced to finish. The score is
     * then updated and moveNextOrComplete adds another 3000 ms, so the milestone dialog appears
     * about 5 s after the click.
     */
    private void checkOptionIfCorrect(final View view, final TextView text) {
        try {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {

                public void run() {
                    try {
                        boolean forceFinish;

                        if (view.getId() == correctOptionView.getId()) {
                            setOptionStage(OptionState.RIGHT, view, text);
                            SoundPlayer.getInstance(context).playSound(SoundPlayer.SoundEvent.ANSWER_RIGHT);
                            forceFinish = false;
                        } else {
                            // Zeroing remainingTime and setting answeredWrong makes
                            // EndMatchTask treat this question as not cleared.
                            remainingTime = 0;
                            answeredWrong = true;

                            setOptionStage(OptionState.WRONG, view, text);
                            setOptionStage(OptionState.RIGHT, correctOptionView, correctOptionText);
                            SoundPlayer.getInstance(context).playSound(SoundPlayer.SoundEvent.ANSWER_WRONG);
                            forceFinish = true;
                        }

                        // The match ends after the fifteenth question
                        if (questionIndex >= 14)
                            forceFinish = true;

                        // A correct answer on index 4 sets milestoneBonus and score to
                        // milestoneScores.get(5); a wrong answer sets the bonus to 0 and keeps the
                        // previous score.
                        if (answeredWrong) {
                            milestoneBonus = 0;
                        } else {
                            milestoneBonus = milestoneScores.get(questionIndex + 1);
                            score = milestoneBonus;
                        }

                        // The format groups thousands with the locale's separator, so 10000 shows
                        // as 10,000 in an English locale.
                        scoreText.setText(String.format("%,d", score));

                        moveNextOrComplete(forceFinish);
                    } catch (Exception e) {
                        ErrorLogger.log(logTag, "checkOptionIfCorrect", e);
                    }
                }
            }, 2000);
        } catch (Exception e) {
            ErrorLogger.log(logTag, "checkOptionIfCorrect", e);
        }
    }

    /**
     * Sets the button's enabled flag and swaps its icon between the normal and disabled drawables.
     */
    private void setHintEnable(HintType type, boolean enabled) {
        try {
            switch (type) {
                case HINT_STOP:
                    hintStopButton.setEnabled(enabled);

                    if (enabled) {
                        hintStopIcon.setImageResource(R.drawable.hint_stop);
                    } else {
                        hintStopIcon.setImageResource(R.drawable.hint_stop_disable);
                    }
                    break;
                case HINT_5050:
                    hint5050Button.setEnabled(enabled);

                    if (enabled) {
                        hint5050Icon.setImageResource(R.drawable.hint_50);
                    } else {
                        hint5050Icon.setImageResource(R.drawable.hint_50_disable);
                    }
                    break;
                case HINT_STATS:
                    hintStatsButton.setEnabled(enabled);

                    if (enabled) {
                        hintStatsIcon.setImageResource(R.drawable.hint_stats);
                    } else {
                        hintStatsIcon.setImageResource(R.drawable.hint_stats_disable);
                    }
                    break;
                case HINT_SWITCH:
                    hintSwitchButton.setEnabled(enabled);

                    if (enabled) {
                        hintSwitchIcon.setImageResource(R.drawable.hint_switch);
                    } else {
                        hintSwitchIcon.setImageResource(R.drawable.hint_switch_disable);
                    }
                    break;
                case HINT_EXPERT:
                    hintExpertButton.setEnabled(enabled);

                    if (enabled) {
                        hintExpertIcon.setImageResource(R.drawable.hint_expert);
                    } else {
                        hintExpertIcon.setImageResource(R.drawable.hint_expert_disable);
                    }
                    break;
                case HINT_ADS:
                    // Example: with adHintCount at 0, a call with enabled true still disables the
                    // button and shows the disabled icon.
                    enabled = (adHintCount > 0 && enabled);
                    hintAdsButton.setEnabled(enabled);

                    if (enabled) {
                        hintAdsIcon.setImageResource(R.drawable.hint_ads);
                    } else {
                        hintAdsIcon.setImageResource(R.drawable.hint_ads_disable);
                    }
                    break;
            }
        } catch (Exception e) {
            ErrorLogger.log(logTag, "setHintEnable", e);
        }
    }

    /**
     * Every state sets the same text colour; SELECTED, RIGHT and HINT start their animation, while
     * WRONG clears any running one, such as the selected pulse.
     */
    private void setOptionStage(OptionState state, View view, TextView text) {
        try {
            text.setTextColor(getResources().getColor(R.color.app__color_1));

            switch (state) {
                case SELECTED:
                    view.setBackgroundResource(R.drawable.app__bg_option_selected);
                    view.startAnimation(selectedAnimation);
                    break;
                case RIGHT:
                    view.setBackgroundResource(R.drawable.app__bg_option_corrected);
                    view.startAnimation(correctAnimation);
                    break;
                case WRONG:
                    view.clearAnimation();
                    view.setBackgroundResource(R.drawable.app__bg_option_wrong);
                    break;
                case HINT:
                    view.setBackgroundResource(R.drawable.app__bg_option_hint_used);
                    view.startAnimation(hintUsedAnimation);
                    break;
            }
        } catch (Exception e) {
            ErrorLogger.log(logTag, "setOptionStage", e);
        }
    }

    /**
     * Restores the default text colour and background and stops any animation; visibility is left
     * to the caller.
     */
    private void resetOptionStage(View view, TextView text) {
        try {
            text.setTextColor(getResources().getColor(R.color.app__color_2));
            view.setBackgroundResource(R.drawable.app__bg_option_default);
            view.clearAnimation();
        } catch (Exception e) {
            ErrorLogger.log(logTag, "setOptionStage", e);
        }
    }

    /**
     * Showing the overlay blocks touches on the views beneath it; isAllowClick reads the same
     * visibility.
     */
    private void setAllowClick(boolean allowClick) {
        try {
            if (allowClick) {
                clickLock.setVisibility(View.GONE);
            } else {
                clickLock.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            ErrorLogger.log(logTag, "setAllowClick", e);
        }
    }

    /**
     * Waits 3000 ms so the right or wrong highlight stays visible, then clears the options, hides
     * the question area and opens the milestone dialog for the current questionIndex, which has
     * not been advanced yet.
     */
    private void moveNextOrComplete(final boolean forceFinish) {
        try {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {

                public void run() {
                    resetOptionStage(optionAView, optionAText);
                    resetOptionStage(optionBView, optionBText);
                    resetOptionStage(optionCView, optionCText);
                    resetOptionStage(optionDView, optionDText);

                    questionLayout.setVisibility(View.INVISIBLE);
                    answerLayout.setVisibility(View.INVISIBLE);

                    showMilestoneDialog(questionIndex, forceFinish);
                }
            }, 3000);
        } catch (Exception e) {
            ErrorLogger.log(logTag, "moveNextOrComplete", e);
        }
    }

    /**
     * Refills the clock and shows a full wheel reading 30; it does not touch a pending tick, and
     * the next startProgressWheel call removes that tick in tickTimer.
     */
    private void resetTimer() {
        try {
            remainingTime = timeLimit;
            timerPaused = false;

            timerWheel.setText(String.valueOf(timeLimit / 1000));
            timerWheel.setProgress(360);
            timerWheel.refresh();
        } catch (Exception e) {
            ErrorLogger.log(logTag, "resetTimer", e);
        }
    }

    /**
     * remainingTime is kept, so a later startProgressWheel resumes from the same point; the
     * rewarded ad flow relies on this.
     */
    private void stopProgressWheel() {
        try {
            timerPaused = true;
            timerHandler.removeCallbacksAndMessages(null); // a tick already posted does not run
        } catch (Exception e) {
            ErrorLogger.log(logTag, "stopProgressWheel", e);
        }
    }

    /**
     * Resumes from remainingTime, not from the limit; after an ad that paused the clock at 17000
     * ms, the wheel shows 17 again and the ticks continue.
     */
    private void startProgressWheel() {
        try {
            timerPaused = false;

            timerWheel.setText(String.valueOf(remainingTime / 1000));
            timerWheel.setProgress(0);
            timerWheel.refresh();

            tickTimer();
        } catch (Exception e) {
            ErrorLogger.log(logTag, "startProgressWheel", e);
        }
    }

    /**
     * Keeps a single tick chain: any pending tick is removed before the next one is posted 1000 ms
     * later, and each tick posts the next only while time remains and the clock is not paused.
     */
    private void tickTimer() {
        Handler handler = timerHandler;
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {

            public void run() {
                // Pausing drops the tick already posted, so a paused clock neither loses a second
                // nor takes the time-up branch.
                remainingTime -= 1000;
                remainingTime = (remainingTime < 0 ? 0 : remainingTime);

                // The multiplication comes before the division so integer division keeps
                // precision; the largest product, 30000 * 360 = 10,800,000, fits in an int.
                // Example: 20000 ms left gives 240, so the wheel is set to 360 - 240 = 120.
                int progress = (remainingTime * 360) / timeLimit;

                timerWheel.setText(String.valueOf(remainingTime / 1000));
                timerWheel.setProgress(360 - progress);

                // Time-up counts as a wrong answer, so EndMatchTask does not credit the
                // current question.
                if (remainingTime <= 0) {
                    answeredWrong = true;

                    showMilestoneDialog(questionIndex, true);

                    SoundPlayer.getInstance(context).playSound(SoundPlayer.SoundEvent.TIME_UP);
                } else if (!timerPaused) {
                    tickTimer();
                }
            }
        }, 1000);
    }

    private void showReadyDialog() {
        try {
            // The dialog is built only after the views exist, because the No branch draws the
            // first question.
            ReadyDialog dialog = new ReadyDialog(context);
            // Not cancelable, so one branch is always taken. Yes ends the match through
            // DeleteMatchTask; No starts from the first question.
            dialog.setListener(new ReadyDialog.ReadyListener() {
                @Override
                public void onYes() {
                    super.onYes();
                    try {
                        deleteMatch();
                    } catch (Exception e) {
                        ErrorLogger.log(logTag, "onYes", e);
                    }
                }

                @Override
                public void onNo() {
                    super.onNo();
                    try {
                        restartQuestions();
                    } catch (Exception e) {
                        ErrorLogger.log(logTag, "onYes", e);
                    }
                }
            });
            dialog.setCancelable(false);
            dialog.show();
        } catch (Exception e) {
            ErrorLogger.log(logTag, "showReadyDialog", e);
        }
    }

    /**
     * Called from the milestone dialog's onNext; after a 300 ms delay it advances the index and
     * draws that question.
     */
    private void advanceQuestion() {
        try {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {

                public void run() {
                    questionIndex += 1;
                    showQuestion(questionIndex);
                }
            }, 300);
        } catch (Exception e) {
            ErrorLogger.log(logTag, "buttonNotReadyCallback", e);
        }
    }

    /**
     * Always starts from index 0 after 500 ms, however many questions were shown before.
     */
    private void restartQuestions() {
        try {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {

                public void run() {
                    questionIndex = 0;
                    showQuestion(questionIndex);
                }
            }, 500);
        } catch (Exception e) {
            ErrorLogger.log(logTag, "buttonNotReadyCallback", e);
        }
    }

    /**
     * Runs on the thread pool executor rather than AsyncTask's default serial one, so it does not
     * queue behind other tasks.
     */
    private void deleteMatch() {
        try {
            new DeleteMatchTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception e) {
            ErrorLogger.log(logTag, "buttonNotReadyCallback", e);
        }
    }

    /**
     * Also called again by the retry button of the no-connection dialog; each run sends the
     * current questionIndex.
     */
    private void endMatch() {
        try {
            new EndMatchTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception e) {
            ErrorLogger.log(logTag, "buttonNotReadyCallback", e);
        }
    }

    /**
     * Retry runs EndMatchTask again, and exit closes the screen without opening the result screen.
     */
    private void showNoConnectionDialog() {
        try {
            showConnectionDialog(false, new ConnectionDialog.ConnectionListener() {
                @Override
                public void onRetry() {
                    try {
                        endMatch();
                    } catch (Exception e) {
                        ErrorLogger.log(logTag, "onRetry", e);
                    }
                }

                @Override
                public void onExit() {
                    try {
                        finish();
                    } catch (Exception e) {
                        ErrorLogger.log(logTag, "onClose", e);
                    }
                }
            });
        } catch (Exception e) {
            ErrorLogger.log(logTag, "showNoConnectionDialog", e);
        }
    }

    /**
     * Nothing happens until the player confirms; only then is the match stopped and the stop
     * button disabled.
     */
    private void useHintStop() {
        try {
            StopGameDialog dialog = new StopGameDialog(context);
            dialog.setListener(new StopGameDialog.StopGameListener() {
                @Override
                public void onConfirm() {
                    super.onConfirm();
                    try {
                        // Pausing stops the tick loop from rescheduling. The current question is
                        // not cleared, so EndMatchTask counts questionIndex, as the score shows.
                        stopProgressWheel();
                        remainingTime = 0;
                        answeredWrong = true;
                        setHintEnable(HintType.HINT_STOP, false);
                        showMilestoneDialog(questionIndex, true);
                    } catch (Exception e) {
                        ErrorLogger.log(logTag, "onYes", e);
                    }
                }
            });
            dialog.show();
        } catch (Exception e) {
            ErrorLogger.log(logTag, "useHintStop", e);
        }
    }

    /**
     * Collects the visible wrong options and shuffles them so the removed ones are random. With
     * three visible, two are hidden; with one, it is hidden, leaving only the correct option; with
     * two, nothing is hidden, though a use is still counted. Example: a first use on a question
     * hides two of the three wrong options, and a second use on the same question hides the last
     * one.
     */
    private void useHint5050() {
        try {
            List<View> removeList = new ArrayList<>();

            if (optionAView.getVisibility() == View.VISIBLE && optionAView.getId() != correctOptionView.getId()) {
                removeList.add(optionAView);
            }

            if (optionBView.getVisibility() == View.VISIBLE && optionBView.getId() != correctOptionView.getId()) {
                removeList.add(optionBView);
            }

            if (optionCView.getVisibility() == View.VISIBLE && optionCView.getId() != correctOptionView.getId()) {
                removeList.add(optionCView);
            }

            if (optionDView.getVisibility() == View.VISIBLE && optionDView.getId() != correctOptionView.getId()) {
                removeList.add(optionDView);
            }

            Collections.shuffle(removeList);

            if (removeList.size() == 3) {
                removeList.get(0).setVisibility(View.INVISIBLE);
                removeList.get(1).setVisibility(View.INVISIBLE);
            } else if (removeList.size() == 1) {
                removeList.get(0).setVisibility(View.INVISIBLE);
            }

            hint5050Count--;

            if (hint5050Count <= 0) {
                setHintEnable(HintType.HINT_5050, false);
            }

            refreshHintExtras();
        } catch (Exception e) {
            ErrorLogger.log(logTag, "useHint5050", e);
        }
    }

    /**
     * Turns the correct option into a position 0 to 3 for HintStatsDialog, with 0 if no option
     * matches.
     */
    private void useHintStats() {
        try {
            int correctIndex = 0;

            if (optionAView.getId() == correctOptionView.getId()) {
                correctIndex = 0;
            } else if (optionBView.getId() == correctOptionView.getId()) {
                correctIndex = 1;
            } else if (optionCView.getId() == correctOptionView.getId()) {
                correctIndex = 2;
            } else if (optionDView.getId() == correctOptionView.getId()) {
                correctIndex = 3;
            }

            HintStatsDialog dialog = new HintStatsDialog(context, correctIndex);
            dialog.setCancelable(false);
            dialog.show();

            hintStatsCount--;

            if (hintStatsCount <= 0) {
                setHintEnable(HintType.HINT_STATS, false);
            }

            refreshHintExtras();
        } catch (Exception e) {
            ErrorLogger.log(logTag, "useHint5050", e);
        }
    }

    /**
     * Overwrites the current list entry with a spare question and redraws it through showQuestion,
     * which also restarts the clock from the full limit. The list therefore needs at least 17
     * entries. With the base allowance alone (count 1), the first and only switch takes entry 16.
     */
    private void useHintSwitch() {
        try {
            // Replace the current question with one of the spare questions at index 15 or 16,
            // after the 15 that are played
            if (hintSwitchCount == 2) {
                gameTransport.matchData.questions.questions.set(questionIndex, gameTransport.matchData.questions.questions.get(15));
            } else {
                gameTransport.matchData.questions.questions.set(questionIndex, gameTransport.matchData.questions.questions.get(16));
            }

            showQuestion(questionIndex);

            // With two uses, the first switch takes item 15 and the second item 16, so no spare is
            // used twice.
            hintSwitchCount--;

            if (hintSwitchCount <= 0) {
                setHintEnable(HintType.HINT_SWITCH, false);
            }

            refreshHintExtras();
        } catch (Exception e) {
            ErrorLogger.log(logTag, "useHint5050", e);
        }
    }

    /**
     * Highlights the correct option with the hint style; the other options stay visible and
     * clickable.
     */
    private void useHintExpert() {
        try {
            setOptionStage(OptionState.HINT, correctOptionView, correctOptionText);

            hintExpertCount--;

            if (hintExpertCount <= 0) {
                setHintEnable(HintType.HINT_EXPERT, false);
            }

            refreshHintExtras();
        } catch (Exception e) {
            ErrorLogger.log(logTag, "useHint5050", e);
        }
    }

    /**
     * With an ad ready, HintAdsDialog decides through shouldShowAds whether a confirmation is
     * shown first or the ad plays at once. With no ad ready, adCallback is registered again, a
     * preload starts and the button stays disabled until onAdsLoaded fires.
     */
    private void useHintAds() {
        try {
            if (AdsManager.getInstance().isRewardedReady()) {
                HintAdsDialog dialog = new HintAdsDialog(context);

                if (dialog.shouldShowAds()) {
                    dialog.setListener(new HintAdsDialog.HintAdsListener() {
                        @Override
                        public void onViewClick() {
                            super.onViewClick();
                            try {
                                showAds();
                            } catch (Exception e) {
                                ErrorLogger.log(logTag, "onView", e);
                            }
                        }
                    });

                    dialog.setCancelable(false);
                    dialog.show();
                } else {
                    showAds();
                }
            } else {
                // Clearing removes any other rewarded listeners first, leaving adCallback as the
                // only one.
                AdsManager.getInstance().clearRewardedListeners();
                AdsManager.getInstance().addRewardedListener(adCallback);
                AdsManager.getInstance().preloadRewardedAd(context);

                setHintEnable(HintType.HINT_ADS, false);
            }
        } catch (Exception e) {
            ErrorLogger.log(logTag, "useHint5050", e);
        }
    }

    /**
     * Adds a one-time listener: onAdsRewarded records the reward, and onAdsClosed puts adCallback
     * back as the only listener, preloads the next ad, reveals the correct option if the reward
     * was earned, resumes the countdown and disables the ads button.
     */
    private void showAds() {
        try {
            if (AdsManager.getInstance().isRewardedReady()) {
                AdsManager.getInstance().addRewardedListener(new AdsListener() {
                    @Override
                    public void onAdsClosed() {
                        super.onAdsClosed();
                        try {
                            AdsManager.getInstance().clearRewardedListeners();
                            AdsManager.getInstance().addRewardedListener(adCallback);
                            AdsManager.getInstance().preloadRewardedAd(context);

                            // A watched ad reveals the correct option
                            if (adRewarded) {
                                // adHintCount drops only when the reward was earned, so closing an
                                // ad early leaves the hint available for a later ad.
                                setOptionStage(OptionState.HINT, correctOptionView, correctOptionText);

                                adHintCount -= 1;
                                adRewarded = false;
                            }

                            // Resumes the countdown paused below when the ad started, keeping the
                            // time that was left.
                            startProgressWheel();
                            // The button goes off after every ad; onAdsLoaded from the preload
                            // above can turn it on again only while adHintCount is above 0.
                            setHintEnable(HintType.HINT_ADS, false);
                        } catch (Exception e) {
                            ErrorLogger.log(logTag, "onClosed", e);
                        }
                    }

                    @Override
                    public void onAdsRewarded() {
                        super.onAdsRewarded();
                        try {
                            adRewarded = true;
                        } catch (Exception e) {
                            ErrorLogger.log(logTag, "onRewarded", e);
                        }
                    }
                });

                // The countdown is paused only when showRewardedAd returns true; otherwise it
                // keeps running.
                if (AdsManager.getInstance().showRewardedAd()) {
                    stopProgressWheel();
                }
            } else {
                setHintEnable(HintType.HINT_ADS, false);
            }
        } catch (Exception e) {
            ErrorLogger.log(logTag, "showAds", e);
        }
    }

    /**
     * Deletes the match on the server and then closes the screen.
     */
    private class DeleteMatchTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * Shows the shared loading dialog before the network call starts.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                displayLoadingDialog(false);
            } catch (Exception e) {
                ErrorLogger.log(logTag, "onPreExecute", e);
            }
        }

        /**
         * Guests call the trial delete; otherwise type 1 calls the single delete, type 2 the
         * challenge delete with both players, and any other type makes no call and returns false.
         * Exceptions are logged and the current result is returned.
         */
        @Override
        protected Boolean doInBackground(Void... voids) {
            Boolean result = false;
            try {
                long startTime = System.currentTimeMillis();
                MatchApi api = MatchApi.getInstance();

                if (gameTransport.roundMe.player.id.equals(TrialManager.guestId)) {
                    result = api.deleteTrialMatch(gameTransport.matchData.round1.player, gameTransport.matchId);
                } else {
                    if (gameTransport.matchType == 1) {
                        result = api.deleteSingleMatch(gameTransport.matchData.round1.player, gameTransport.matchId);
                    } else if (gameTransport.matchType == 2) {
                        result = api.deleteChallengeMatch(gameTransport.matchData.round1.player, gameTransport.matchData.round2.player, gameTransport.matchData.matchId);
                    }
                }

                // Keep the loading dialog up for at least one second
                long processTime = System.currentTimeMillis() - startTime;
                // Example: a call taking 300 ms leads to a 700 ms sleep, and one taking 1500 ms
                // gives -500, which is clamped to 0.
                long waitTime = 1000 - processTime;
                waitTime = (waitTime < 0 ? 0 : waitTime);

                Thread.sleep(waitTime);
            } catch (Exception e) {
                ErrorLogger.log(logTag, "doInBackground", e);
            }
            return result;
        }

        /**
         * The screen closes whether or not the delete succeeded; the result is not checked.
         */
        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            try {
                dismissLoadingDialog();
                finish();
            } catch (Exception e) {
                ErrorLogger.log(logTag, "onPostExecute", e);
            }
        }

    }

    /**
     * Sends the number of cleared questions to the server, chosen by guest status and match type
     * 1, 2 or 3, and on success refreshes the cached user. Back on the UI thread it copies the
     * returned rounds into gameTransport and opens the result screen, or shows the no-connection
     * dialog when the result is null.
     */
    private class EndMatchTask extends AsyncTask<Void, Void, MatchData> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                displayLoadingDialog(false);
            } catch (Exception e) {
                ErrorLogger.log(logTag, "onPreExecute", e);
            }
        }

        @Override
        protected MatchData doInBackground(Void... voids) {
            MatchData result = null;
            try {
                long startTime = System.currentTimeMillis();
                // Turns the zero-based index into a count; the answeredWrong check below takes it
                // back when the current question was not cleared.
                questionIndex += 1;
                // Takes back the increment after a wrong answer, time-up or stop, so the value sent is
                // the number of questions cleared. Example: wrong on index 4 gives 4 + 1 - 1 = 4.
                // Correct on the last question, index 14, gives 15.
                questionIndex = (answeredWrong ? questionIndex - 1 : questionIndex);
                questionIndex = (questionIndex < 0 ? 0 : questionIndex);
                // Example retry after a failed call: the first run turns index 4 with a wrong
                // answer into 4, and the retry computes 4 + 1 - 1 = 4 again.
                answeredWrong = true; // questionIndex now counts the cleared: a retry adds nothing

                MatchApi api = MatchApi.getInstance();

                if (gameTransport.roundMe.player.id.equals(TrialManager.guestId)) {
                    result = api.endTrialMatch(gameTransport.roundMe.player.id, gameTransport.matchData.matchId, questionIndex);
                } else {
                    if (gameTransport.matchType == 1) {
                        result = api.endSingleMatch(gameTransport.roundMe.player.id, gameTransport.matchData.matchId, questionIndex);
                    } else if (gameTransport.matchType == 2) {
                        result = api.endChallengeAsPlayer1(gameTransport.roundMe.player.id, gameTransport.matchData.matchId, questionIndex);
                    } else if (gameTransport.matchType == 3) {
                        result = api.endChallengeAsPlayer2(gameTransport.roundMe.player.id, gameTransport.matchData.matchId, questionIndex);
                    }

                    // The cached user is replaced only when the server returned a result and the
                    // fresh player fetch is not null; guests are never refreshed.
                    if (null != result) {
                        Player player = PlayerRepository.getInstance().fetchPlayerInfo(true);
                        if (null != player) {
                            AppCache.user = player;
                        }
                    }
                }

                // Keep the loading dialog up for at least one second
                long processTime = System.currentTimeMillis() - startTime;
                long waitTime = 1000 - processTime;
                waitTime = (waitTime < 0 ? 0 : waitTime);

                // Sleeps on the background thread, so the UI stays responsive; the one-second
                // minimum works the same way as in DeleteMatchTask.
                Thread.sleep(waitTime);
            } catch (Exception e) {
                ErrorLogger.log(logTag, "doInBackground", e);
            }
            return result;
        }

        @Override
        protected void onPostExecute(MatchData result) {
            super.onPostExecute(result);
            try {
                dismissLoadingDialog();

                // A null result means the end call failed or threw; the dialog lets the player
                // retry or leave.
                if (result == null) {
                    showNoConnectionDialog();
                } else {
                    // In type 3 the local player is the second participant, so roundMe takes
                    // round2 and the opponent takes round1; types 1 and 2 give roundMe round1.
                    if (gameTransport.matchType == 1) {
                        gameTransport.roundMe.round = result.round1;
                    } else if (gameTransport.matchType == 2) {
                        gameTransport.roundMe.round = result.round1;
                        gameTransport.roundChallenge.round = result.round2;
                    } else if (gameTransport.matchType == 3) {
                        gameTransport.roundMe.round = result.round2;
                        gameTransport.roundChallenge.round = result.round1;
                    }

                    Intent intent = new Intent(context, MatchResultActivity.class);
                    intent.putExtra("GAME_TRANSPORT", gameTransport.toJson().toString());
                    // Carries the cleared-question count computed in doInBackground, not a
                    // zero-based index.
                    intent.putExtra("GAME_QUESTION", questionIndex);
                    startActivity(intent);
                    // Finishing removes this screen, so back from the result screen does not
                    // return to a finished match.
                    finish();
                }
            } catch (Exception e) {
                ErrorLogger.log(logTag, "onPostExecute", e);
            }
        }

    }

}
