/*
 * Wraps a Google Mobile Ads interstitial for a single ad unit. Unlike the Facebook wrapper, the
 * constructor does the setup: it initializes MobileAds with unitConfig.appId, creates the ad for
 * unitConfig.unitId and attaches a listener. That listener keeps loaded in step and forwards
 * events to the AdsEventAdapter, reporting a departure from the app as a click. load builds a
 * request from test devices, content URL and keywords and starts it on the same ad object each
 * time.
 */
package com.teldezo.ads.partner.interstitial;

import static com.teldezo.AdNetworks.getGoogleTestDevices;
import static com.teldezo.AdNetworks.logErrorForced;
import static com.teldezo.AdNetworks.logException;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.util.ArrayList;
import java.util.Set;

import com.teldezo.ads.partner.InterstitialAdBase;
import com.teldezo.model.GoogleAd;

public class GoogleInterstitialAd extends InterstitialAdBase {
	private static final String tag = GoogleInterstitialAd.class.getSimpleName();

	private GoogleAd unitConfig = null;

	private InterstitialAd interstitialAd = null;
	private String contentUrl = null;
	private Bundle keywords = null;
	
	public GoogleInterstitialAd(Context context, GoogleAd unitConfig) {
		try {
			this.context = context;
			this.unitConfig = unitConfig;
			// If this setup throws, for example on a null unitConfig, the error is only logged and
			// interstitialAd may stay null. Then show does nothing, and load fails inside its own
			// catch.
			MobileAds.initialize(this.context, this.unitConfig.appId);
			interstitialAd = new InterstitialAd(this.context);
			interstitialAd.setAdUnitId(this.unitConfig.unitId);
			interstitialAd.setAdListener(new AdListener() {

				@Override
				public void onAdClosed() {
					super.onAdClosed();
					try {
						// A shown ad is spent until the next load.
						GoogleInterstitialAd.this.loaded = false;
						if (GoogleInterstitialAd.this.listener != null) {
							GoogleInterstitialAd.this.listener.onClosed();
						}
					} catch (Exception e) {
						logException(tag, "onAdClosed", e);
					}
				}

				@Override
				public void onAdFailedToLoad(int arg0) {
					super.onAdFailedToLoad(arg0);
					try {
						GoogleInterstitialAd.this.loaded = false;
						if (GoogleInterstitialAd.this.listener != null) {
							GoogleInterstitialAd.this.listener.onFailed();
						}
						// The log names the unit id but not the error code passed in arg0.
						logErrorForced(tag, "onAdFailedToLoad with google " + GoogleInterstitialAd.this.unitConfig.unitId);
					} catch (Exception e) {
						logException(tag, "onAdFailedToLoad", e);
					}
				}

				@Override
				public void onAdLeftApplication() {
					super.onAdLeftApplication();
					try {
						if (GoogleInterstitialAd.this.listener != null) {
							GoogleInterstitialAd.this.listener.onClicked();
						}
					} catch (Exception e) {
						logException(tag, "onAdLeftApplication", e);
					}
				}

				@Override
				public void onAdLoaded() {
					super.onAdLoaded();
					try {
						GoogleInterstitialAd.this.loaded = true;
						if (GoogleInterstitialAd.this.listener != null) {
							GoogleInterstitialAd.this.listener.onLoaded();
						}
					} catch (Exception e) {
						logException(tag, "onAdLoaded", e);
					}
				}
			});
		} catch (Exception e) {
			logException(tag, "BBAdsGoogleInterstitial", e);
		}
	}

	@Override
	public void show() {
		try {
			if (interstitialAd != null) {
				interstitialAd.show();
			}
		} catch (Exception e) {
			logException(tag, "showAdsPartner", e);
		}
	}

	public void load() {
		try {
            AdRequest.Builder builder = new AdRequest.Builder();
            // Failures while adding devices, URL or keywords are dropped without a log, so the
            // request is still built with whatever was added before the failure.
            try {
                ArrayList<String> testDevices = getGoogleTestDevices();
                if (testDevices != null && testDevices.size() != 0) {
                    for(String dev : testDevices){
                        builder.addTestDevice(dev);
                    }
                }
                if (this.contentUrl != null) {
                    builder.setContentUrl(contentUrl);
                }
                if (this.keywords != null) {
                    Set<String> klist = keywords.keySet();
                    for (String key : klist) {
                        // Each String entry becomes one keyword, so key "genre" with value "sport"
                        // gives "genre: sport"; entries that are missing or not Strings come back
                        // null and are skipped.
                        String value = keywords.getString(key);
                        if (value != null) {
                            builder.addKeyword(key + ": " + value);
                        }
                    }
                }
            } catch (Exception ex) {

            }

			AdRequest adRequest = builder.build();
			// The same InterstitialAd is reused, so a new load replaces the earlier loaded ad; the
			// result comes later through onAdLoaded or onAdFailedToLoad.
			interstitialAd.loadAd(adRequest);
		} catch (Exception e) {
			logException(tag, "loadAdsPartner", e);
		}
	}
	
}
