/*
 * Loads an ad zone and then runs a schedule that picks which ad unit to show. loadAds asks
 * AdLoader to load the zone for appId, zoneId and the subclass's getAdFormat. On success,
 * loadCallback calls startScheduleNow, which posts scheduleTask on a Handler. That task asks
 * AdLoader to schedule an ad, and the answer comes back through eventCallback to onNoAdUnit,
 * onFacebookAdUnit or onGoogleAdUnit; these hooks are empty here and meant to be overridden. Load
 * errors go to the listener from setListener, and reloadAds allows a bounded number of repeat
 * loads until resetReloadCount restores the budget.
 */
package com.teldezo.ads.base;

import static com.teldezo.AdNetworks.logErrorForced;
import static com.teldezo.AdNetworks.logException;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.teldezo.ads.AdsCallback;
import com.teldezo.listener.LoadCallback;
import com.teldezo.listener.ScheduleCallback;
import com.teldezo.loader.AdLoader;
import com.teldezo.model.FacebookAd;
import com.teldezo.model.GoogleAd;

public abstract class AdsSchedulerBase {
	private static final String TAG = AdsSchedulerBase.class.getSimpleName();
	
	protected Context context = null;
	protected Activity activity = null;
	/**
	 * Reload budget: reloadAds checks for zero or more before decrementing, so from 5 it allows
	 * six reloads (5, 4, 3, 2, 1, 0) before it starts returning false.
	 */
	private int reloadCount = 5;
	
	protected long scheduleInterval = 30000;	// default 30 sec
	protected String appId = null;
	protected String zoneId = null;

	protected boolean ready = false;
	
	protected AdsCallback listener = null;
	private LoadCallback loadCallback = null;

	// For schedule ads Task
	protected Handler handler = null;
	protected Runnable scheduleTask = null;
	protected ScheduleCallback eventCallback = null;
	
	private ScheduleState state = null;

	public AdsSchedulerBase(Context context) {
		this.context = context;
		// activity stays null when a plain non-Activity Context is passed.
		if (context instanceof Activity) {
			this.activity = (Activity)context;
		}
		state = ScheduleState.NOT_RUNNING;
		
		scheduleTask = new Runnable() {
			@Override
			public void run() {
				try {	
					// Any exception here is logged and not rethrown, so that run of the task just
					// ends without reaching eventCallback.
					AdLoader.getInstance().scheduleAd(appId, zoneId, getAdFormat(), eventCallback);
				} catch (Exception e) {
					logException(TAG, "BBAdsAbstractBase", e);
				}
			}
			
		};
		
		// Dispatches the ad unit popped by the scheduled task to the matching partner hook
		eventCallback = new ScheduleCallback() {
			@Override
			public void onEmpty() {
				onNoAdUnit();
			}
			
			@Override
			public void onFacebookAd(FacebookAd unitConfig) {
				onFacebookAdUnit(unitConfig);
			}
			
			@Override
			public void onGoogleAd(GoogleAd unitConfig) {
				onGoogleAdUnit(unitConfig);
			}
		};
		
		// Starts the schedule once the zone is loaded, forwards errors to the listener
		loadCallback = new LoadCallback() {
			@Override
			public void onLoaded() {
				startScheduleNow();
			}

			@Override
			public void onError(int code, String reason) {
				if (listener != null) {
					listener.onError(code, reason);
				}
			}
		};
	}
	
	public void setListener(AdsCallback listener) {
		this.listener = listener;
	}
		
	protected void onFacebookAdUnit(FacebookAd unitConfig) {
	}
	
	protected void onGoogleAdUnit(GoogleAd unitConfig) {
	}
	
	public void setZoneId(String zoneId) {
		this.zoneId = zoneId;
	}
	
	public boolean isReady() {
		return this.ready;
	}
	
	protected void onNoAdUnit() {
		
	}
	
	protected abstract void createPartnerListener();
	protected abstract String getAdFormat();

	/*
	 * Load ads units;
	 */
	public void loadAds() {
		try {
			// Stopping here means loadCallback never fires, so no schedule starts and the listener
			// gets no onError.
			if (zoneId == null || zoneId.length() == 0) {
				logErrorForced(TAG, "Zone ID can not be null or empty");
				return;
			}
			AdLoader.getInstance().loadZone(appId, zoneId, this.getAdFormat(), loadCallback);
		} catch (Exception e) {
			logException(TAG, "loadAds", e);
		}
	}
	
	protected boolean reloadAds() {
		boolean reloading = false;
		try {
			// Whether loadAds logs an error or starts a load, one unit of the budget is spent and
			// true is returned.
			if (this.reloadCount >= 0) {
				this.loadAds();
				reloading = true;
				this.reloadCount --;
			}
		} catch (Exception e) {
			logException(TAG, "reloadAds", e);
		}
		return reloading;
	}
	
	protected void resetReloadCount() {
		this.reloadCount = 5;
	}
	
	protected void startScheduleNow() {
		try {
			// The Handler is made on the first start, using the calling thread's Looper, so that
			// first call must come from a Looper thread. Later starts remove any pending run
			// first, so a restart never leaves two queued.
			if (handler == null) {
				handler = new Handler();
			} else {
				handler.removeCallbacks(scheduleTask);
			}
			handler.post(scheduleTask);
			// The state becomes RUNNING only if the post did not throw.
			state = ScheduleState.RUNNING;
		} catch (Exception e) {
			logException(TAG, "startAdsScheduleRightNow", e);
		}
	}
	
}
