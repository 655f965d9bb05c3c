/*
 * Wraps an Audience Network interstitial for a single placement. The constructor only stores the
 * context and unit config. load registers test devices, initializes the SDK, replaces any earlier
 * ad with a new one for unitConfig.placementId and starts loading. Its anonymous listener keeps
 * loaded in step and forwards click, load, failure and close events to the AdsEventAdapter. show
 * does nothing until load has created an ad.
 */
package com.teldezo.ads.partner.interstitial;

import static com.teldezo.AdNetworks.getFacebookTestDevices;
import static com.teldezo.AdNetworks.logError;
import static com.teldezo.AdNetworks.logErrorForced;
import static com.teldezo.AdNetworks.logException;

import android.content.Context;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import java.util.ArrayList;

import com.teldezo.ads.partner.InterstitialAdBase;
import com.teldezo.model.FacebookAd;

public class FacebookInterstitialAd extends InterstitialAdBase {
	private static final String tag = FacebookInterstitialAd.class.getSimpleName();

	private FacebookAd unitConfig = null;

	private InterstitialAd interstitialAd = null;
	
	public FacebookInterstitialAd(Context context, FacebookAd unitConfig) {
		try {
			this.context = context;
			this.unitConfig = unitConfig;
		} catch (Exception e) {
			logException(tag, "BBAdsFacebookInterstitial", e);
		}
	}
	
	@Override
	public void show() {
		try {
			if (interstitialAd != null) {
				// This checks only that an ad object exists, not loaded, so the SDK receives the
				// show call even while the load is still pending.
				interstitialAd.show();
			}
		} catch (Exception e) {
			logException(tag, "showAdsPartner", e);
		}
	}

	public void load() {
		try {
			ArrayList<String> testDevices = getFacebookTestDevices();
			if (testDevices != null && testDevices.size() != 0) {
				for(String dev : testDevices){
					AdSettings.addTestDevice(dev);
				}
			}
			AudienceNetworkAds.initialize(this.context);
			// The ad of an earlier load is destroyed before it is replaced.
			if (interstitialAd != null) {
				interstitialAd.destroy();
			}
			// A null unitConfig throws here; the outer catch logs it and no load starts.
			interstitialAd = new InterstitialAd(this.context, this.unitConfig.placementId);
			InterstitialAdListener listener = new InterstitialAdListener() {

				@Override
				public void onAdClicked(Ad arg0) {
					try {
						if (FacebookInterstitialAd.this.listener != null) {
							FacebookInterstitialAd.this.listener.onClicked();
						}
					} catch (Exception e) {
						logException(tag, "onAdClicked", e);
					}
				}

				@Override
				public void onAdLoaded(Ad arg0) {
					try {
						FacebookInterstitialAd.this.loaded = true;
						if (FacebookInterstitialAd.this.listener != null) {
							FacebookInterstitialAd.this.listener.onLoaded();
						}
					} catch (Exception e) {
						logException(tag, "onAdLoaded", e);
					}
				}

				@Override
				public void onError(Ad arg0, AdError error) {
					try {
						// Clearing loaded makes isLoaded false after a failure; the listener hears
						// onFailed before the SDK message is logged.
						FacebookInterstitialAd.this.loaded = false;
						if (FacebookInterstitialAd.this.listener != null) {
							FacebookInterstitialAd.this.listener.onFailed();
						}
						logErrorForced(tag, "onError with facebook " +error.getErrorMessage());
					} catch (Exception e) {
						logException(tag, "onError", e);
					}
				}

				@Override
				public void onInterstitialDismissed(Ad arg0) {
					try {
						// A shown ad is spent until the next load.
						FacebookInterstitialAd.this.loaded = false;
						if (FacebookInterstitialAd.this.listener != null) {
							FacebookInterstitialAd.this.listener.onClosed();
						}
					} catch (Exception e) {
						logException(tag, "onInterstitialDismissed", e);
					}
				}

				@Override
				public void onInterstitialDisplayed(Ad arg0) {
				}

				@Override
				public void onLoggingImpression(Ad arg0) {
					try {
						logError(tag, "onLoggingImpression");
					} catch (Exception e) {
						logException(tag, "onLoggingImpression", e);
					}
				}
				
			};
			interstitialAd.setAdListener(listener);
			// Loading is asynchronous; the outcome arrives later through onAdLoaded or onError.
			interstitialAd.loadAd();
		} catch (Exception e) {
			logException(tag, "loadAdsPartner", e);
		}
	}
}
