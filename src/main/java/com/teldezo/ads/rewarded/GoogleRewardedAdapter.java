/*
 * Loads and shows a Google rewarded video for one ad unit, translating the SDK's rewarded-video
 * callbacks into the base listener's onLoaded, onFailed, onClicked, onClosed and onRewarded. The
 * constructor initializes the SDK, obtains the rewarded-video object and attaches the listener
 * once, so loadAdsPartner only builds and sends the request. isLoaded and show read that same
 * object; after destroy it is null, so show does nothing and isLoaded reports false.
 */
package com.teldezo.ads.rewarded;

import android.content.Context;
import android.os.Bundle;

import com.teldezo.AdNetworks;
import com.teldezo.ads.partner.RewardedAdBase;
import com.teldezo.model.GoogleAd;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.util.ArrayList;

public class GoogleRewardedAdapter extends RewardedAdBase {
	private static final String tag = GoogleRewardedAdapter.class.getSimpleName();
	private GoogleAd config = null;
	private RewardedVideoAd rewardedVideoAd = null;
	private RewardedVideoAdListener rewardedVideoListener = null;
	private String contentUrl = null;
	private Bundle extras = null;

	public GoogleRewardedAdapter(Context context, GoogleAd config) {
		super();
		try {
			this.context = context;
			this.config = config;
			// Initialization and listener setup happen here rather than on each load, so every
			// later loadAdsPartner call reuses this object and its listener.
			MobileAds.initialize(context, this.config.appId);
			rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(context);
			rewardedVideoListener = new RewardedVideoAdListener() {
				@Override
				public void onRewardedVideoAdLoaded() {
					try {
						AdNetworks.logDebug(tag,"onRewardedVideoAdLoaded");
						loaded = true;
						if (listener != null){
							listener.onLoaded();
						}
					} catch (Exception e) {
						AdNetworks.logException( tag,"onRewardedVideoAdLoaded", e);
					}
				}

				@Override
				public void onRewardedVideoAdOpened() {
					try {
						AdNetworks.logDebug(tag,"onRewardedVideoAdOpened");
					} catch (Exception e) {
						AdNetworks.logException( tag,"onRewardedVideoAdOpened", e);
					}
				}
				
				@Override
				public void onRewardedVideoStarted() {
					try {
						AdNetworks.logDebug(tag,"onRewardedVideoStarted");
					} catch (Exception e) {
						AdNetworks.logException( tag,"onRewardedVideoStarted", e);
					}
				}

				@Override
				public void onRewardedVideoAdClosed() {
					try {
						AdNetworks.logDebug(tag,"onRewardedVideoAdClosed");
						if (listener != null){
							listener.onClosed();
						}
					} catch (Exception e) {
						AdNetworks.logException( tag,"onRewardedVideoAdClosed", e);
					}
				}

				@Override
				public void onRewarded(RewardItem rewardItem) {
					try {
						if (listener != null){
							// The reward amount and type come from the SDK's reward item; video
							// completion on its own only logs, so this is the only callback that
							// grants the reward.
							listener.onRewarded(rewardItem.getAmount(), rewardItem.getType());
							AdNetworks.logDebug(tag,"onRewarded");
						}
					} catch (Exception e) {
						AdNetworks.logException( tag,"onRewarded", e);
					}
				}
				@Override
				public void onRewardedVideoAdLeftApplication() {
					try {
						AdNetworks.logDebug(tag,"onRewardedVideoAdLeftApplication");
						if (listener != null){
							// Leaving the app is the only signal in this listener that is treated
							// as a click.
							listener.onClicked();
						}
					} catch (Exception e) {
						AdNetworks.logException( tag,"onRewardedVideoAdLeftApplication", e);
					}
				}

				@Override
				public void onRewardedVideoAdFailedToLoad(int errorCode) {
					try {
						AdNetworks.logDebug(tag,"onRewardedVideoAdFailedToLoad with reason: "+errorCode);
						if (listener != null){
							listener.onFailed();
						}
					} catch (Exception e) {
						AdNetworks.logException( tag,"onRewardedVideoAdFailedToLoad", e);
					}
				}
				@Override
				public void onRewardedVideoCompleted() {
					try {
						AdNetworks.logDebug(tag,"onRewardedVideoCompleted");
					} catch (Exception e) {
						AdNetworks.logException( tag,"onRewardedVideoCompleted", e);
					}
				}
			};
			rewardedVideoAd.setRewardedVideoAdListener(rewardedVideoListener);
		} catch (Exception e) {
			AdNetworks.logException( tag,"BBAdsGoogleRewarded", e);
		}
	}
	@Override
	public boolean isLoaded() {
		// Queries the SDK on every call and caches the answer in loaded; if the query throws, the
		// previously cached value is returned.
		try {
			if (rewardedVideoAd != null) {
				loaded = rewardedVideoAd.isLoaded();
			} else {
				loaded = false;
			}
		} catch (Exception e) {
			AdNetworks.logException( tag,"isAdsPartnerLoaded", e);
		}
		return loaded;
	}
	@Override
	public void show() {
		try {
			if (rewardedVideoAd != null) {
				rewardedVideoAd.show();
			}
		} catch (Exception e) {
			AdNetworks.logException( tag,"showAdsPartner", e);
		}
	}
	@Override
	public void destroy() {
		try {
			// The destroy overload that takes a context is used here, and clearing the field
			// afterwards makes show do nothing and isLoaded return false.
			rewardedVideoAd.destroy(context);
			rewardedVideoAd = null;			
		} catch (Exception e) {
			AdNetworks.logException( tag,"destroyAdsPartner", e);
		}
	}
	public void loadAdsPartner() {
		try {
			AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
			// The options are added inside their own try, so a failure while adding them still
			// lets the request go out with whatever was added up to that point.
			try {
				ArrayList<String> testDevices = AdNetworks.getGoogleTestDevices();
				if (testDevices != null && testDevices.size()!=0) {
					for(String deviceID : testDevices) {
						adRequestBuilder.addTestDevice(deviceID);
					}
				}
				if (contentUrl != null) {
					adRequestBuilder.setContentUrl(contentUrl);
				}
				if (extras != null) {
					// Each string extra becomes a keyword of the form key: value, so key genre
					// with value news yields genre: news; entries for which getString returns
					// null, such as non-string values, are skipped.
					for(String key : extras.keySet()) {
						String ss = extras.getString(key);
						if (ss != null) {
							adRequestBuilder.addKeyword(key+": "+ss);
						}
					}
				}		
			} catch (Exception e) {}
			AdRequest adRequest = adRequestBuilder.build();
			// The ad unit id and the request go to the object obtained in the constructor, whose
			// listener reports the outcome.
			rewardedVideoAd.loadAd(config.unitId, adRequest);
		} catch( Exception e ) {
			AdNetworks.logException( tag,"loadAdsPartner", e);
		}
	}
}
