/*
 * Holds one shared manager that loads and shows a rewarded ad and an interstitial ad, passing each
 * ad controller's callbacks on to its own list of AdsListener objects. A preload call starts an
 * AsyncTask that loads the app config in the background by package name. Back on the main thread,
 * the task builds a new controller with the zone id from that config, attaches a callback and
 * starts loading. Callers register listeners, check readiness, then call show, which returns false
 * while no ready controller exists. Each public method except getInstance catches and logs
 * exceptions instead of throwing.
 */
package com.teldezo.quiz.ads;

import android.content.Context;
import android.os.AsyncTask;

import com.common.log.ErrorLogger;
import com.teldezo.ads.AdsCallback;
import com.teldezo.ads.InterstitialAdsController;
import com.teldezo.ads.RewardedAdsController;
import com.teldezo.quiz.MainApplication;
import com.teldezo.quiz.api.PreDataLoader;
import com.teldezo.quiz.model.AppConfig;

import java.util.ArrayList;

/**
 * Ads Manager
 */
public class AdsManager {
	private static final String TAG = AdsManager.class.getSimpleName();
	/**
	 * Created on the first getInstance call and kept for the life of the process.
	 */
	private static AdsManager instance = null;
	private InterstitialAdsController interstitialAd = null;
	/**
	 * Built once on the first successful preload and reused for every later controller, so it
	 * always reads the current listener list when an event fires.
	 */
	private AdsCallback interstitialAdListener = null;
	/**
	 * Null until the first add or clear; event dispatch checks for null and then does nothing.
	 */
	private ArrayList<AdsListener> interstitialListeners = null;
	private RewardedAdsController rewardedAd = null;
	private AdsCallback rewardedAdListener = null;
	private ArrayList<AdsListener> rewardedListeners = null;
	/**
	 * The latest preload task; each new preload cancels the previous one.
	 */
	private RewardedPreloadTask rewardedTask = null;
	private InterstitialPreloadTask interstitialTask = null;

	private AdsManager() {
	}

	public static AdsManager getInstance() {
		if (instance == null) {
			instance = new AdsManager();
		}
		return instance;
	}

	/**
	 * Cancelling with true stops the older task's onPostExecute from running, so only the newest
	 * preload builds a controller. The given context is kept by the task and handed to the
	 * controller.
	 */
	public void preloadRewardedAd(Context context) {
		try {
			if (rewardedTask != null) {
				rewardedTask.cancel(true);
			}
			rewardedTask = new RewardedPreloadTask(context);
			rewardedTask.execute();
		} catch (Exception e) {
			ErrorLogger.log(TAG, "preloadAdsRewarded", e);
		}
	}

	/**
	 * Duplicates are allowed: the same listener added twice gets each event twice.
	 */
	public void addRewardedListener(AdsListener listener) {
		try {
			if (rewardedListeners == null) {
				rewardedListeners = new ArrayList<AdsListener>();
			}
			rewardedListeners.add(listener);
		} catch (Exception e) {
			ErrorLogger.log(TAG, "addAdsRewardedListener", e);
		}
	}

	/**
	 * Empties the old list and then installs a new one, so listeners removed here get no further
	 * events.
	 */
	public void clearRewardedListeners() {
		try {
			if (rewardedListeners != null) {
				rewardedListeners.clear();
			}
			rewardedListeners = new ArrayList<AdsListener>();
		} catch (Exception e) {
			ErrorLogger.log(TAG, "clearAdsRewardedListener", e);
		}
	}

	public void preloadInterstitialAd(Context context) {
		try {
			if (interstitialTask != null) {
				interstitialTask.cancel(true);
			}
			interstitialTask = new InterstitialPreloadTask(context);
			interstitialTask.execute();
		} catch (Exception e) {
			ErrorLogger.log(TAG, "preloadAdsInterstitial", e);
		}
	}

	public void addInterstitialListener(AdsListener listener) {
		try {
			if (interstitialListeners == null) {
				interstitialListeners = new ArrayList<AdsListener>();
			}
			interstitialListeners.add(listener);
		} catch (Exception e) {
			ErrorLogger.log(TAG, "addAdsInterstitialListener", e);
		}
	}

	public void clearInterstitialListeners() {
		try {
			if (interstitialListeners != null) {
				interstitialListeners.clear();
			}
			interstitialListeners = new ArrayList<AdsListener>();
		} catch (Exception e) {
			ErrorLogger.log(TAG, "clearAdsInterstitialListener", e);
		}
	}

	/**
	 * Returns false before any preload has produced a controller, and also when the controller
	 * throws.
	 */
	public boolean isRewardedReady() {
		boolean isReady = false;
		try {
			if (rewardedAd != null) {
				isReady = rewardedAd.isReady();
			}
		} catch (Exception e) {
			ErrorLogger.log(TAG, "isAdsRewardedReady", e);
		}
		return isReady;
	}

	public boolean isInterstitialReady() {
		boolean isReady = false;
		try {
			if (interstitialAd != null) {
				isReady = interstitialAd.isReady();
			}
		} catch (Exception e) {
			ErrorLogger.log(TAG, "isAdsInterstitialReady", e);
		}
		return isReady;
	}

	/**
	 * True means only that showAds was called without an exception. Closing and reward arrive
	 * later through the listeners.
	 */
	public boolean showRewardedAd() {
		boolean isShow = false;
		try {
			if (rewardedAd != null && rewardedAd.isReady()) {
				rewardedAd.showAds();
				isShow = true;
			}
		} catch (Exception e) {
			ErrorLogger.log(TAG, "showAdsRewarded", e);
		}
		return isShow;
	}

	public boolean showInterstitialAd() {
		boolean isShow = false;
		try {
			if (interstitialAd != null && interstitialAd.isReady()) {
				interstitialAd.showAds();
				isShow = true;
			}
		} catch (Exception e) {
			ErrorLogger.log(TAG, "showAdsInterstitial", e);
		}
		return isShow;
	}

	/**
	 * Inner class, so onPostExecute writes the manager's rewarded fields directly on the main
	 * thread.
	 */
	private class RewardedPreloadTask extends AsyncTask<Void, Void, AppConfig> {
		private Context context = null;

		public RewardedPreloadTask(Context context) {
			this.context = context;
		}

		@Override
		protected AppConfig doInBackground(Void... params) {
			AppConfig config = null;
			try {
				// Uses the application context for loading the config; the context passed to the
				// constructor is used only for the controller.
				String appId = MainApplication.appContext.getPackageName();
				PreDataLoader dataLoader = PreDataLoader.getInstance(MainApplication.appContext);
				config = dataLoader.loadPreData(appId);
			} catch (Exception e) {
				ErrorLogger.log(TAG, "doInBackground", e);
			}
			// Null on failure, which makes onPostExecute a no-op.
			return config;
		}

		@Override
		protected void onPostExecute(AppConfig config) {
			super.onPostExecute(config);
			try {
				// If the config, its ads section or the rewarded zone is missing, rewardedAd keeps
				// the controller from the previous successful preload.
				if (config != null) {
					if (config.ads != null) {
						if (config.ads.rewarded != null) {
							String zoneId = config.ads.rewarded;
							// Each successful preload replaces the previous controller with a
							// fresh one.
							rewardedAd = new RewardedAdsController(context);
							rewardedAd.setZoneId(zoneId);
							if (rewardedAdListener == null) {
								rewardedAdListener = new AdsCallback() {

									@Override
									public void onLoaded() {
										super.onLoaded();
										try {
											if (rewardedListeners != null) {
												// An exception from one listener ends the loop, and
												// the listeners after it miss this event.
												for (AdsListener listener : rewardedListeners) {
													listener.onAdsLoaded();
												}
											}
										} catch (Exception e) {
											ErrorLogger.log(TAG, "onAdsLoadedSuccess", e);
										}
									}

									@Override
									public void onError(int errorCode, String errorMessage) {
										super.onError(errorCode, errorMessage);
										try {
											if (rewardedListeners != null) {
												for (AdsListener listener : rewardedListeners) {
													listener.onAdsLoadFailed();
												}
											}
										} catch (Exception e) {
											ErrorLogger.log(TAG, "onAdsLoadedError", e);
										}
									}

									@Override
									public void onRewarded(int rewardedAmount, String rewardedItem) {
										super.onRewarded(rewardedAmount, rewardedItem);
										try {
											if (rewardedListeners != null) {
												for (AdsListener listener : rewardedListeners) {
													listener.onAdsRewarded();
												}
											}
										} catch (Exception e) {
											ErrorLogger.log(TAG, "onAdsRewarded", e);
										}
									}

									@Override
									public void onClosed() {
										super.onClosed();
										try {
											if (rewardedListeners != null) {
												// A copy: a listener may clear the list here.
												for (AdsListener listener : new ArrayList<AdsListener>(rewardedListeners)) {
													listener.onAdsClosed();
												}
											}
										} catch (Exception e) {
											ErrorLogger.log(TAG, "onAdsClosed", e);
										}
									}

								};
							}
							// The callback is attached before loadAds, so the load result reaches
							// the listeners.
							rewardedAd.setListener(rewardedAdListener);
							rewardedAd.loadAds();
						}
					}
				}
			} catch (Exception e) {
				ErrorLogger.log(TAG, "onPostExecute", e);
			}
		}

	}

	/**
	 * Same flow as the rewarded task, but it reads the interstitial zone and sets the interstitial
	 * fields and listener list.
	 */
	private class InterstitialPreloadTask extends AsyncTask<Void, Void, AppConfig> {
		private Context context = null;

		public InterstitialPreloadTask(Context context) {
			this.context = context;
		}

		@Override
		protected AppConfig doInBackground(Void... params) {
			AppConfig config = null;
			try {
				String appId = MainApplication.appContext.getPackageName();
				PreDataLoader dataLoader = PreDataLoader.getInstance(MainApplication.appContext);
				config = dataLoader.loadPreData(appId);
			} catch (Exception e) {
				ErrorLogger.log(TAG, "doInBackground", e);
			}
			return config;
		}

		@Override
		protected void onPostExecute(AppConfig config) {
			super.onPostExecute(config);
			try {
				if (config != null) {
					if (config.ads != null) {
						if (config.ads.interstitial != null) {
							String zoneId = config.ads.interstitial;
							interstitialAd = new InterstitialAdsController(context);
							interstitialAd.setZoneId(zoneId);
							if (interstitialAdListener == null) {
								interstitialAdListener = new AdsCallback() {

									@Override
									public void onLoaded() {
										super.onLoaded();
										try {
											if (interstitialListeners != null) {
												for (AdsListener listener : interstitialListeners) {
													listener.onAdsLoaded();
												}
											}
										} catch (Exception e) {
											ErrorLogger.log(TAG, "onAdsLoadedSuccess", e);
										}
									}

									@Override
									public void onError(int errorCode, String errorMessage) {
										super.onError(errorCode, errorMessage);
										try {
											if (interstitialListeners != null) {
												for (AdsListener listener : interstitialListeners) {
													listener.onAdsLoadFailed();
												}
											}
										} catch (Exception e) {
											ErrorLogger.log(TAG, "onAdsLoadedError", e);
										}
									}

									// Relays a reward to the interstitial listeners if the
									// controller ever reports one.
									@Override
									public void onRewarded(int rewardedAmount, String rewardedItem) {
										super.onRewarded(rewardedAmount, rewardedItem);
										try {
											if (interstitialListeners != null) {
												for (AdsListener listener : interstitialListeners) {
													listener.onAdsRewarded();
												}
											}
										} catch (Exception e) {
											ErrorLogger.log(TAG, "onAdsRewarded", e);
										}
									}

									@Override
									public void onClosed() {
										super.onClosed();
										try {
											if (interstitialListeners != null) {
												// A copy: a listener may clear the list here.
												for (AdsListener listener : new ArrayList<AdsListener>(interstitialListeners)) {
													listener.onAdsClosed();
												}
											}
										} catch (Exception e) {
											ErrorLogger.log(TAG, "onAdsClosed", e);
										}
									}

								};
							}
							interstitialAd.setListener(interstitialAdListener);
							interstitialAd.loadAds();
						}
					}
				}
			} catch (Exception e) {
				ErrorLogger.log(TAG, "doInBackground", e);
			}
		}

	}

}
