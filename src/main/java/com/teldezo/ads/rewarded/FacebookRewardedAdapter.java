/*
 * Loads and shows one Audience Network rewarded video for a placement and forwards its callbacks
 * to the base listener: load, failure, click, close, and completion as the reward. loadAdsPartner
 * creates a new RewardedVideoAd on each call, so show and isLoaded act on the latest one and do
 * nothing useful before the first load. destroy releases that ad and clears the reference.
 */
package com.teldezo.ads.rewarded;

import android.content.Context;

import com.teldezo.AdNetworks;
import com.teldezo.ads.partner.RewardedAdBase;
import com.teldezo.model.FacebookAd;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;

import java.util.ArrayList;

public class FacebookRewardedAdapter extends RewardedAdBase {
	private static final String tag = FacebookRewardedAdapter.class.getSimpleName();
	private FacebookAd config = null;
	private RewardedVideoAd rewardedVideoAd = null;
	private RewardedVideoAdListener rewardedVideoListener = null;

	public FacebookRewardedAdapter(Context context, FacebookAd config) {
		super();
		try {
			this.context = context;
			this.config = config;
		} catch (Exception e) {
			AdNetworks.logException( tag,"BBAdsFacebookRewarded", e);
		}
	}
	@Override
	public boolean isLoaded() {
		try {
			if (rewardedVideoAd != null) {
				loaded = rewardedVideoAd.isAdLoaded();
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
			// Calling show before loadAdsPartner does nothing, since no ad exists yet.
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
			// Before any load the field is null, so the call throws and the exception is only
			// logged.
			rewardedVideoAd.destroy();
			rewardedVideoAd = null;
		} catch (Exception e) {
			AdNetworks.logException( tag,"destroyAdsPartner", e);
		}
	}
	public void loadAdsPartner() {
		try {
			// Test devices are added before initialization and loading so this request is already
			// marked as coming from them.
			ArrayList<String> testDevices = AdNetworks.getFacebookTestDevices();
			if (testDevices != null && testDevices.size()!=0) {
				for(String deviceID : testDevices) {
					AdSettings.addTestDevice(deviceID);
				}
			}
			AudienceNetworkAds.initialize(context);
			rewardedVideoListener = new RewardedVideoAdListener() {
				@Override
				public void onRewardedVideoCompleted() {
					try {
						if (listener != null){
							// This SDK callback carries no reward item, so the reward is reported
							// with amount 0 and a null type.
							listener.onRewarded(0, null);
							AdNetworks.logDebug(tag,"onRewarded");
						}
					} catch (Exception e) {
						AdNetworks.logException( tag,"onRewarded", e);
					}
				}
				@Override
				public void onLoggingImpression(Ad ad) {
					try {
						AdNetworks.logDebug(tag,"onLoggingImpression");
					} catch (Exception e) {
						AdNetworks.logException( tag,"onLoggingImpression", e);
					}
				}
				@Override
				public void onRewardedVideoClosed() {
					try {
						AdNetworks.logDebug(tag,"onRewardedVideoClosed");
						if (listener != null){
							listener.onClosed();
						}
					} catch (Exception e) {
						AdNetworks.logException( tag,"onRewardedVideoClosed", e);
					}
				}
				@Override
				public void onError(Ad ad, AdError adError) {
					try {
						AdNetworks.logDebug(tag,"onError with reason: "+adError.getErrorMessage());
						if (listener != null){
							listener.onFailed();
						}
					} catch (Exception e) {
						AdNetworks.logException( tag,"onError", e);
					}
				}
				@Override
				public void onAdLoaded(Ad ad) {
					try {
						AdNetworks.logDebug(tag,"onAdLoaded");
						loaded = true;
						if (listener != null){
							listener.onLoaded();
						}
					} catch (Exception e) {
						AdNetworks.logException( tag,"onAdLoaded", e);
					}
				}
				@Override
				public void onAdClicked(Ad ad) {
					try {
						AdNetworks.logDebug(tag,"onAdClicked");
						if (listener != null){
							listener.onClicked();
						}
					} catch (Exception e) {
						AdNetworks.logException( tag,"onAdClicked", e);
					}
				}
			};
			// The listener is attached before loadAd so that no callback from this request is
			// missed.
			rewardedVideoAd = new RewardedVideoAd(context,config.placementId);
			rewardedVideoAd.setAdListener(rewardedVideoListener);
			rewardedVideoAd.loadAd();
		} catch( Exception e ) {
			AdNetworks.logException( tag,"loadAdsPartner", e);
		}
	}
}
