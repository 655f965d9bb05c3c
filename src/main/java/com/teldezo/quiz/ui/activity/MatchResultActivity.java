/*
 * Shows the result of a finished quiz match together with the current player's overall profile
 * stats, and offers replay, friend and navigation actions. onCreate first starts a background
 * config fetch that may load a native ad, and tries to show an interstitial ad, falling back to a
 * rewarded ad. It then decodes the match summary from the intent and builds either the classic or
 * the versus layout from matchType. It fills the profile panel from AppCache.user and, when the
 * summary carries a notifyId, syncs notifications on a worker thread. The parsed gameTransport is
 * shared state read by the layout code, the click handlers and the notification task.
 */
package com.teldezo.quiz.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.teldezo.ads.AdsCallback;
import com.teldezo.ads.NativeAdsController;
import com.teldezo.ads.nativead.GoogleNativeAdapter;
import com.teldezo.quiz.AppCache;
import com.teldezo.quiz.MainApplication;
import com.teldezo.quiz.R;
import com.teldezo.quiz.model.AppConfig;
import com.teldezo.quiz.model.MatchSummary;
import com.teldezo.quiz.model.Player;
import com.teldezo.quiz.model.PlayerResult;
import com.teldezo.quiz.model.RoundEntry;
import com.teldezo.quiz.model.UserInfo;
import com.teldezo.quiz.api.PreDataLoader;
import com.teldezo.quiz.account.PlayerAccount;
import com.teldezo.quiz.ads.AdsListener;
import com.teldezo.quiz.ads.AdsManager;
import com.teldezo.quiz.cache.NotifyManager;
import com.teldezo.quiz.cache.PlayerChallenges;
import com.teldezo.quiz.trial.TrialManager;
import com.teldezo.quiz.ui.circle.CircleTransform;
import com.teldezo.quiz.util.MoneyFormatter;
import com.common.log.ErrorLogger;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.utils.MPPointF;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class MatchResultActivity extends BaseActivity {

	/**
	 * Tag passed to every ErrorLogger call in this class.
	 */
	private static final String logTag = MatchResultActivity.class.getSimpleName();

	/**
	 * Question count shown in the classic view, read from the "GAME_QUESTION" extra; stays 0 when
	 * the extra is absent.
	 */
	private int gameQuestion = 0;
	/**
	 * Decoded in initData and null until then; loadLayout, onClick, startVersusMatchReplay and
	 * NotifySyncTask all read it.
	 */
	private MatchSummary gameTransport = null;
	
	/**
	 * Created only in AdLoadTask.onPostExecute when the config names a native zone; otherwise it
	 * stays null, and finish() calls it inside a try.
	 */
	private NativeAdsController adLoader = null;
	/**
	 * Last native ad handed over by adLoader's onLoaded callback.
	 */
	private Object adObject = null;
	
	/**
	 * The add and unfriend buttons are toggled as a pair, so exactly one of them is visible after
	 * loadLayout or a click.
	 */
	private View addFriendButton = null;
	private View unFriendButton = null;
	
	//RESULT OBJECTS
	private TextView classicScoreText = null;
	private TextView classicScoreUnitText = null;
	private TextView versusScoreText = null;
	private TextView versusScoreUnitText = null;
	private TextView bestScoreText = null;
	private TextView bestScoreUnitText = null;
	private TextView levelText = null;
	private TextView winNumText = null;
	private TextView tieNumText = null;
	private TextView loseNumText = null;
	private TextView cancelledNumText = null;
	private PieChart pieChart = null;
	private TextView pieNaText = null;
	
	/**
	 * Adds a slice only for a count above zero and appends its colour in the same step, so
	 * colours.get(i) always belongs to slice i. With 3 wins, 0 ties, 1 loss and 0 cancelled there
	 * are two slices; because the chart uses percent values, they read 75% and 25%. When all
	 * counts are zero the data set is empty, and initProfileViews hides the chart in that case.
	 */
	private void setPieChartData(int winNumber, int tieNumber, int loseNumber, int cancelledNumber) {
		try {
			ArrayList<PieEntry> yVals = new ArrayList<PieEntry>();
			ArrayList<Integer> colors = new ArrayList<Integer>();

			if (winNumber > 0) {
				yVals.add(new PieEntry(winNumber));
				colors.add(ContextCompat.getColor(context, R.color.app__color_win));
			}
			if (tieNumber > 0) {
				yVals.add(new PieEntry(tieNumber));
				colors.add(ContextCompat.getColor(context, R.color.app__color_tie));
			}
			if (loseNumber > 0) {
				yVals.add(new PieEntry(loseNumber));
				colors.add(ContextCompat.getColor(context, R.color.app__color_lose));
			}
			if (cancelledNumber > 0) {
				yVals.add(new PieEntry(cancelledNumber));
				colors.add(ContextCompat.getColor(context, R.color.app__color_cancelled));
			}
			// The label is empty because initProfileViews disables the legend that would show it.
			PieDataSet dataSet = new PieDataSet(yVals, "");
			dataSet.setDrawIcons(false);

			dataSet.setSliceSpace(3f);
			dataSet.setIconsOffset(new MPPointF(0f, 40f));
			dataSet.setSelectionShift(5f);

			dataSet.setColors(colors);
			PieData data = new PieData(dataSet);
			// PercentFormatter adds the percent sign to values that the chart has already turned
			// into shares through setUsePercentValues(true).
			data.setValueFormatter(new PercentFormatter());
			data.setValueTextSize(11f);
			data.setValueTextColor(Color.WHITE);

			pieChart.setData(data);
			// Clears any slice highlighted from earlier data before the redraw.
			pieChart.highlightValues(null);
			pieChart.invalidate();
		} catch (Exception e) {
			ErrorLogger.logError(logTag, "setPieChartDataView", e);
		}
	}
	
	/**
	 * Only starts AdLoadTask on the default AsyncTask executor; the ad itself is requested later,
	 * in the task's onPostExecute.
	 */
	private void loadNativeAds() {
		try {
			AdLoadTask loader = new AdLoadTask();
			loader.execute();
		} catch (Exception e) {
			ErrorLogger.logError(logTag, "showNativeAds", e);
		}
	}

	/**
	 * Prefers a ready interstitial. If none is ready, it clears the interstitial listeners and
	 * preloads one for a later screen, then shows a rewarded ad only if that one is ready. Each
	 * close listener clears its own listener list and preloads the next ad of the same kind.
	 */
	private void showInterstitialAd() {
		try {
			if (AdsManager.getInstance().isInterstitialReady()) {
				AdsManager.getInstance().addInterstitialListener(new AdsListener(){
					@Override
					public void onAdsClosed() {
						super.onAdsClosed();
						try {
							// Clearing first removes this one-shot listener, so it does not fire
							// again when a later ad closes.
							AdsManager.getInstance().clearInterstitialListeners();
							AdsManager.getInstance().preloadInterstitialAd(context);
						} catch (Exception e) {
							ErrorLogger.logError(logTag, "onClosed", e);
						}
					}
					
				});
				AdsManager.getInstance().showInterstitialAd();
			} else {
				AdsManager.getInstance().clearInterstitialListeners();
				AdsManager.getInstance().preloadInterstitialAd(context);
				if (AdsManager.getInstance().isRewardedReady()) {
					AdsManager.getInstance().addRewardedListener(new AdsListener(){
						@Override
						public void onAdsClosed() {
							super.onAdsClosed();
							try {
								AdsManager.getInstance().clearRewardedListeners();
								AdsManager.getInstance().preloadRewardedAd(context);
							} catch (Exception e) {
								ErrorLogger.logError(logTag, "onClosed", e);
							}
						}
						
					});
					AdsManager.getInstance().showRewardedAd();
				}
			}
		} catch (Exception e) {
			ErrorLogger.logError(logTag, "showAds", e);
		}
	}
	
	/**
	 * Replaces the decoded roundMe.player with the cached AppCache.user, so the local side always
	 * shows the current user's cached data. If parsing throws, gameTransport stays null and the
	 * error is only logged.
	 */
	private void initData() {
		try {
			gameTransport = MatchSummary.fromJson(getIntent().getStringExtra("GAME_TRANSPORT"));
			gameTransport.roundMe.player = AppCache.user;
			
			gameQuestion = getIntent().getIntExtra("GAME_QUESTION", 0);
		} catch (Exception e) {
			ErrorLogger.logError(logTag, "initData", e);
		}
	}
	
	/**
	 * Needs initData to have set gameTransport. matchType 1 builds the classic view; any other
	 * value builds the versus view, where 2 hides the opponent's count and 3 compares both counts.
	 * The profile panel is filled afterwards for every type.
	 */
	private void loadLayout() {
		try {
			findViewById(R.id.app__result_classic_back).setOnClickListener(this);
			findViewById(R.id.app__result_classic_replay).setOnClickListener(this);
			findViewById(R.id.app__result_classic_login).setOnClickListener(this);
			findViewById(R.id.app__result_classic_versus).setOnClickListener(this);
			findViewById(R.id.app__result_versus_back).setOnClickListener(this);
			findViewById(R.id.app__result_versus_replay).setOnClickListener(this);
			addFriendButton = findViewById(R.id.app__result_versus_add_friend);
			addFriendButton.setOnClickListener(this);
			unFriendButton = findViewById(R.id.app__result_versus_un_friend);
			unFriendButton.setOnClickListener(this);
			
			// 1 = classic match, 2 = new challenge, 3 = answered challenge
			if (gameTransport.matchType == 1) {
				UserInfo social = PlayerAccount.getInstance().getSocial();
				// The versus button appears only when a social account id is present and
				// non-empty; otherwise the login button takes its place.
				if (social != null && social.id != null && social.id.length() != 0) {
					findViewById(R.id.app__result_classic_versus).setVisibility(View.VISIBLE);
					findViewById(R.id.app__result_classic_login).setVisibility(View.GONE);
				} else {
					findViewById(R.id.app__result_classic_versus).setVisibility(View.GONE);
					findViewById(R.id.app__result_classic_login).setVisibility(View.VISIBLE);
				}
				findViewById(R.id.app__result_classic_view).setVisibility(View.VISIBLE);
				findViewById(R.id.app__result_versus_view).setVisibility(View.GONE);
				
				ImageView avatarImageView = (ImageView) findViewById(R.id.app__result_classic_avatar);
				TextView nameTextView = (TextView) findViewById(R.id.app__result_classic_name);
				// The trial guest id gets the bundled default avatar with no network load.
				if (gameTransport.roundMe.player.id.equals(TrialManager.guestId)) {
					avatarImageView.setImageResource(R.drawable.app__ic_avatar_default);
				} else {
					Picasso.with(context).load(gameTransport.roundMe.player.avatar).placeholder(R.drawable.app__ic_avatar_default).transform(new CircleTransform()).into(avatarImageView);
				}
				nameTextView.setText(gameTransport.roundMe.player.name);
				
				((TextView) findViewById(R.id.app__result_classic_question)).setText(String.valueOf(gameQuestion));
				((TextView) findViewById(R.id.app__result_classic_score)).setText(String.format("%,d", gameTransport.roundMe.round.score));
			} else {
				// The stored bookmark for the opponent decides which of the two friend buttons
				// starts out visible.
				if (PlayerChallenges.getInstance().hasBookmark(gameTransport.roundChallenge.player) == true) {
					addFriendButton.setVisibility(View.GONE);
					unFriendButton.setVisibility(View.VISIBLE);
				} else {
					addFriendButton.setVisibility(View.VISIBLE);
					unFriendButton.setVisibility(View.GONE);
				}
				
				findViewById(R.id.app__result_classic_view).setVisibility(View.GONE);
				findViewById(R.id.app__result_versus_view).setVisibility(View.VISIBLE);
				
				ImageView avatarImageView = (ImageView) findViewById(R.id.app__result_versus_avatar_1);
				TextView nameTextView = (TextView) findViewById(R.id.app__result_versus_name_1);
				ImageView avatarImageView1 = (ImageView) findViewById(R.id.app__result_versus_avatar_2);
				TextView nameTextView1 = (TextView) findViewById(R.id.app__result_versus_name_2);
				Picasso.with(context).load(gameTransport.roundMe.player.avatar).placeholder(R.drawable.app__ic_avatar_default).transform(new CircleTransform()).into(avatarImageView);
				nameTextView.setText(gameTransport.roundMe.player.name);
				Picasso.with(context).load(gameTransport.roundChallenge.player.avatar).placeholder(R.drawable.app__ic_avatar_default).transform(new CircleTransform()).into(avatarImageView1);
				nameTextView1.setText(gameTransport.roundChallenge.player.name);
				
				TextView rightCountPlayer1 = (TextView) findViewById(R.id.app__result_versus_1);
				TextView rightCountPlayer2 = (TextView) findViewById(R.id.app__result_versus_2);
				ImageView winCrownImage1 = (ImageView) findViewById(R.id.app__result_versus_win_1);
				ImageView winCrownImage2 = (ImageView) findViewById(R.id.app__result_versus_win_2);
				// Both crowns start hidden; only matchType 3 with a clear winner shows one, and a
				// tie leaves both hidden.
				winCrownImage1.setVisibility(View.INVISIBLE);
				winCrownImage2.setVisibility(View.INVISIBLE);
				if (gameTransport.matchType == 2) {
					rightCountPlayer1.setText(String.valueOf(gameTransport.roundMe.round.right));
					rightCountPlayer2.setText("?");
					
					findViewById(R.id.app__result_versus_new_challenge).setVisibility(View.VISIBLE);
					findViewById(R.id.app__result_versus_receive_challenge).setVisibility(View.GONE);
				} else  if (gameTransport.matchType == 3) {
					rightCountPlayer1.setText(String.valueOf(gameTransport.roundMe.round.right));
					rightCountPlayer2.setText(String.valueOf(gameTransport.roundChallenge.round.right));
					
					findViewById(R.id.app__result_versus_new_challenge).setVisibility(View.GONE);
					findViewById(R.id.app__result_versus_receive_challenge).setVisibility(View.VISIBLE);
	
					TextView result = (TextView) findViewById(R.id.app__result_versus_status);
					TextView score = (TextView) findViewById(R.id.app__result_versus_score);
					// The winner is picked by right answers, not by score. With 7 right against 5,
					// the screen shows a win, my score and crown 1. With 5 against 5 it shows a
					// tie and my score. With 4 against 5 it shows a loss, a score of 0 and crown
					// 2.
					if (gameTransport.roundMe.round.right > gameTransport.roundChallenge.round.right) {
						result.setText(R.string.app__win);
						score.setText(String.format("%,d", +gameTransport.roundMe.round.score));
						winCrownImage1.setVisibility(View.VISIBLE);
						winCrownImage2.setVisibility(View.INVISIBLE);
					} else if (gameTransport.roundMe.round.right == gameTransport.roundChallenge.round.right) {
						result.setText(R.string.app__tie);
						score.setText(String.format("%,d", +gameTransport.roundMe.round.score));
					} else {
						result.setText(R.string.app__lose);
						score.setText(String.valueOf(0));
						winCrownImage1.setVisibility(View.INVISIBLE);
						winCrownImage2.setVisibility(View.VISIBLE);
					}
				}
			}

			initProfileViews();
		} catch (Exception e) {
			ErrorLogger.logError(logTag, "loadLayout", e);
		}
	}
	
	/**
	 * Has no try of its own, so an exception here is logged under loadLayout's catch. Pie data is
	 * set before the visibility check, which reads the same four counts.
	 */
	private void initProfileViews() {
		//INIT VARIABLE
		classicScoreText = (TextView) findViewById(R.id.app__profile_classic_score);
		classicScoreUnitText = (TextView) findViewById(R.id.app__profile_classic_score_unit);
		versusScoreText = (TextView) findViewById(R.id.app__profile_versus_score);
		versusScoreUnitText = (TextView) findViewById(R.id.app__profile_versus_score_unit);
		bestScoreText = (TextView) findViewById(R.id.app__profile_best_score);
		bestScoreUnitText = (TextView) findViewById(R.id.app__profile_best_score_unit);
		levelText = (TextView) findViewById(R.id.app__profile_level);
		winNumText = (TextView) findViewById(R.id.app__profile_win_num);
		tieNumText = (TextView) findViewById(R.id.app__profile_tie_num);
		loseNumText = (TextView) findViewById(R.id.app__profile_lose_num);
		cancelledNumText = (TextView) findViewById(R.id.app__profile_cancelled_num);
		pieChart = (PieChart) findViewById(R.id.app__profile_pie);
		
		//CREATE PIE
		pieChart.setUsePercentValues(true);
		pieChart.getDescription().setEnabled(false);
		pieChart.getDescription().setText("");
		pieChart.setExtraOffsets(5, 10, 5, 5);
		
		pieNaText = (TextView) findViewById(R.id.app__profile_pie_na);
		
		pieChart.getLegend().setEnabled(false);
		
		pieChart.setDragDecelerationFrictionCoef(0.95f);
		
		pieChart.setDrawHoleEnabled(true);
		pieChart.setHoleColor(Color.WHITE);
		
		pieChart.setTransparentCircleColor(Color.WHITE);
		pieChart.setTransparentCircleAlpha(110);
		
		// MPAndroidChart reads these radii as percentages of the pie radius, so the translucent
		// ring shows as a 3% band around the hole.
		pieChart.setHoleRadius(40f);
		pieChart.setTransparentCircleRadius(43f);
		
		pieChart.setDrawCenterText(true);
		
		pieChart.setRotationAngle(0);
		// enable rotation of the chart by touch
		pieChart.setRotationEnabled(true);
		pieChart.setHighlightPerTapEnabled(true);
		
		Player user = AppCache.user;
		setPieChartData(user.winCount, user.tieCount, user.loseCount, user.cancelCount);
		
		// Index 0 of the returned array goes to the number view and index 1 to the unit view; the
		// same pattern repeats for the next two scores.
		String singleMoney[] = MoneyFormatter.displayMoneyParts(user.singleScore);
		classicScoreText.setText(singleMoney[0]);
		classicScoreUnitText.setText(singleMoney[1]);
		
		String versusMoney[] = MoneyFormatter.displayMoneyParts(user.challengeScore);
		versusScoreText.setText(versusMoney[0]);
		versusScoreUnitText.setText(versusMoney[1]);
		
		// The "best" figure is the sum of the single and challenge scores.
		String totalMoney[] = MoneyFormatter.displayMoneyParts(user.singleScore + user.challengeScore);
		bestScoreText.setText(totalMoney[0]);
		bestScoreUnitText.setText(totalMoney[1]);
		
		levelText.setText(String.valueOf(user.level));
		winNumText.setText(String.valueOf(user.winCount));
		tieNumText.setText(String.valueOf(user.tieCount));
		loseNumText.setText(String.valueOf(user.loseCount));
		cancelledNumText.setText(String.valueOf(user.cancelCount));
		// With no games at all, setPieChartData produced no slices, so a placeholder text replaces
		// the empty chart.
		if (user.winCount == 0 && user.tieCount == 0 && user.loseCount == 0 && user.cancelCount == 0) {
			pieChart.setVisibility(View.GONE);
			pieNaText.setVisibility(View.VISIBLE);
		} else {
			pieChart.setVisibility(View.VISIBLE);
			pieNaText.setVisibility(View.GONE);
		}
	}

	/**
	 * Opens VersusActivity and closes this screen, so back does not return to the result.
	 */
	private void startVersusChallenge() {
		try {
			Intent intent = new Intent(context, VersusActivity.class);
			startActivity(intent);
			finish();
		} catch (Exception e) {
			ErrorLogger.logError(logTag, "startVersusChallenge", e);
		}
	}

	/**
	 * Builds a fresh summary with matchType 1 and an empty PlayerResult for the current user. It
	 * serialises the summary under the same "GAME_TRANSPORT" key that initData reads and hands it
	 * to MatchLoadingActivity.
	 */
	private void startClassicReplay() {
		try {
			RoundEntry roundMe = new RoundEntry();
			roundMe.player = AppCache.user;
			roundMe.round = new PlayerResult();

			MatchSummary gameInformation = new MatchSummary();
			gameInformation.roundMe = roundMe;
			gameInformation.matchType = 1;

			Intent intent = new Intent(context, MatchLoadingActivity.class);
			intent.putExtra("GAME_TRANSPORT", gameInformation.toJson().toString());
			startActivity(intent);
			finish();
		} catch (Exception e) {
			ErrorLogger.logError(logTag, "buttonClassicCallback", e);
		}
	}

	/**
	 * Like startClassicReplay, but it keeps this match's opponent, clears both rounds and sets
	 * matchType 2, so the replay begins as a new challenge against the same player.
	 */
	private void startVersusMatchReplay() {
		try {
			RoundEntry roundMe = new RoundEntry();
			roundMe.player = AppCache.user;
			roundMe.round = new PlayerResult();

			RoundEntry roundReply = new RoundEntry();
			roundReply.player = gameTransport.roundChallenge.player;
			roundReply.round = new PlayerResult();

			MatchSummary gameInformation = new MatchSummary();
			gameInformation.roundMe = roundMe;
			gameInformation.roundChallenge = roundReply;
			gameInformation.matchType = 2;

			Intent intent = new Intent(context, MatchLoadingActivity.class);
			intent.putExtra("GAME_TRANSPORT", gameInformation.toJson().toString());
			startActivity(intent);
			finish();
		} catch (Exception e) {
			ErrorLogger.logError(logTag, "startVersusMatchReplay", e);
		}
	}
	
	/**
	 * Deletes the notification tied to this match, clears the notification list, then calls
	 * getPlayerNotify(0). Started from checkNotifyIfAny, it reads gameTransport.notifyId on a
	 * worker thread.
	 */
	private class NotifySyncTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			try {
				NotifyManager notifyManager = NotifyManager.getInstance();
				notifyManager.deletePlayerNotify(gameTransport.notifyId);
				notifyManager.clearNotifications();
				notifyManager.getPlayerNotify(0);
			} catch (Exception e) {
				ErrorLogger.logError(logTag, "doInBackground", e);
			}
			return null;
		}
		
	}
	
	/**
	 * Loads the app config for this package in the background. onPostExecute runs on the main
	 * thread and builds a NativeAdsController only when the config, its ads block and the native
	 * zone id are all non-null.
	 */
	private class AdLoadTask extends AsyncTask<Void, Void, AppConfig> {

		@Override
		protected AppConfig doInBackground(Void... params) {
			AppConfig appConfig = null;
			try {
				String packageName = MainApplication.appContext.getPackageName();
				appConfig = PreDataLoader.getInstance(MainApplication.appContext).loadPreData(packageName);
			} catch (Exception e) {
				ErrorLogger.logError(logTag, "doInBackground", e);
			}
			return appConfig;
		}

		@Override
		protected void onPostExecute(AppConfig result) {
			super.onPostExecute(result);
			if (result != null) {
				try {
					if (result.ads != null) {
						if (result.ads.nativeAd != null) {
							adLoader = new NativeAdsController(context);
							adLoader.setZoneId(result.ads.nativeAd);
							adLoader.setListener(new AdsCallback() {
								@Override
								public void onLoaded() {
									super.onLoaded();
									// The views are filled only for Google native ad data; the
									// sponsored block below is shown for any ad type once loading
									// succeeds.
									adObject = adLoader.getNativeAd();
									Log.e(logTag, "AD = " + adObject.toString());
				
									if (adObject instanceof GoogleNativeAdapter.GoogleAdData) {
										GoogleNativeAdapter.GoogleAdData nativeAd = (GoogleNativeAdapter.GoogleAdData) adObject;
										
										View clickView = findViewById(R.id.gg_native_click);
										adLoader.renderAds(clickView);
										
										ImageView adLogo = (ImageView) findViewById(R.id.gg_native_logo);
										Picasso.with(context).load(nativeAd.iconUri).into(adLogo);
										
										TextView adTitle = (TextView) findViewById(R.id.gg_native_title);
										adTitle.setText(nativeAd.headline);
										
										TextView adSubTitle = (TextView) findViewById(R.id.gg_native_sub_title);
										adSubTitle.setText(nativeAd.body);
										
										TextView adCta = (TextView) findViewById(R.id.gg_native_cta);
										adCta.setText(nativeAd.callToAction);
									} 
	
									// Reveals the block that onPreExecute hid.
									findViewById(R.id.app__loading_sponsored).setVisibility(View.VISIBLE);
								}
								@Override
								public void onError(int errorCode, String message) {
									super.onError(errorCode, message);
									Log.e(logTag, "ERROR CODE = " + errorCode + "; MESSAGE = " + message);
								}
								@Override
								public void onClicked() {
									super.onClicked();
									ErrorLogger.logDebug(logTag, "onAdsClicked");
								}
							});
							adLoader.loadAds();
						}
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
				// Hidden before loading starts so an empty ad slot never shows; onLoaded makes it
				// visible again.
				findViewById(R.id.app__loading_sponsored).setVisibility(View.INVISIBLE);
			} catch (Exception e) {
				ErrorLogger.logError(logTag, "onPreExecute", e);
			}
		}
		
	}
	
	/**
	 * The ad work is started before initData. loadLayout must follow initData, and
	 * checkNotifyIfAny comes last because both read gameTransport.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.app__result_activity);

			loadNativeAds();
			showInterstitialAd();
			
			initData();
			loadLayout();
			checkNotifyIfAny();
		} catch (Exception e) {
			ErrorLogger.logError(logTag, "onCreate", e);
		}
	}

	private void checkNotifyIfAny() {
		try {
			// Skipped when parsing failed or the summary has no notification attached.
			if (gameTransport != null && gameTransport.notifyId != null) {
				NotifySyncTask syncNotify = new NotifySyncTask();
				// The thread pool lets this task run alongside AdLoadTask, which execute() places
				// on the serial default executor.
				syncNotify.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		} catch (Exception e) {
			ErrorLogger.logError(logTag, "recheckNotifyIfAny", e);
		}
	}

	/**
	 * Dismisses the native ad after closing; when no ad was set up, the resulting exception is
	 * caught and logged.
	 */
	@Override
	public void finish() {
		super.finish();
		try {
			adLoader.dismissAds();
		} catch (Exception e) {
			ErrorLogger.logError(logTag, "finish", e);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		try {
			int id = v.getId();
			if (id == R.id.app__result_classic_back || id == R.id.app__result_versus_back) {
				finish();
			} else if (id == R.id.app__result_classic_replay) {
				startClassicReplay();
			} else if (id == R.id.app__result_classic_login) {
				// Sets the shared AppCache.ready flag and closes the screen without starting
				// another activity.
				AppCache.ready = true;
				finish();
			} else if (id == R.id.app__result_classic_versus) {
				startVersusChallenge();
			} else if (id == R.id.app__result_versus_replay) {
				startVersusMatchReplay();
			} else if (id == R.id.app__result_versus_add_friend) {
				// Saves the opponent as a bookmark and swaps the buttons; loadLayout checks the
				// same bookmark the next time this screen opens.
				PlayerChallenges.getInstance().addBookmark(gameTransport.roundChallenge.player);
				addFriendButton.setVisibility(View.GONE);
				unFriendButton.setVisibility(View.VISIBLE);
			} else if (id == R.id.app__result_versus_un_friend) {
				PlayerChallenges.getInstance().removeBookmark(gameTransport.roundChallenge.player);
				addFriendButton.setVisibility(View.VISIBLE);
				unFriendButton.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			ErrorLogger.logError(logTag, "onClick", e);
		}
	}
}
