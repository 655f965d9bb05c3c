/*
 * Loads one Audience Network native ad for a placement, copies its text assets into a
 * FacebookAdData held in the base class's ad field, and reports load, failure and clicks to the
 * base listener. loadAdsPartner must run first, because it creates nativeAd and, once the ad
 * loads, the media and icon views that bindView later registers with the ad. destroy releases the
 * ad and clears the loaded flag, so another loadAdsPartner call is needed before the next bind.
 */
package com.teldezo.ads.nativead;

import android.content.Context;
import android.view.View;

import com.teldezo.AdNetworks;
import com.teldezo.ads.partner.NativeAdBase;
import com.teldezo.model.FacebookAd;
import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;

import java.util.ArrayList;

public class FacebookNativeAdapter extends NativeAdBase {
	private static final String tag = FacebookNativeAdapter.class.getSimpleName();
	private NativeAd nativeAd = null;
	private FacebookAd config = null;
	private MediaView mediaView = null, iconView = null;

	public FacebookNativeAdapter(Context context, FacebookAd config) {
		super();
		try {
			this.context = context;
			this.config = config;
		} catch (Exception e) {
			AdNetworks.logException(tag,"BBAdsFacebookNative", e);
		}
	}
	@Override
	public void bindView(View view){
		try {
			ArrayList<View> clickableViews = new ArrayList<>();
			clickableViews.add(view);
			nativeAd.registerViewForInteraction(view, mediaView, iconView, clickableViews);
		} catch (Exception e) {
			AdNetworks.logException(tag,"clickAdsPartner", e);
		}
	}
	@Override
	public void destroy() {
		try {
			if (nativeAd != null) {
				// Unregistering before destroying detaches the view bound in bindView from the ad.
				nativeAd.unregisterView();
				nativeAd.destroy();
				nativeAd = null;			
			}
			nativeAd = null;
			loaded = false;
		} catch(Exception e) {
			AdNetworks.logException(tag,"destroyAdsPartner", e);
		}
	}
	public void loadAdsPartner() {
		try {
			// Test devices are registered before initialization and loading so the request below
			// is already marked as coming from them.
			ArrayList<String> testDevices = AdNetworks.getFacebookTestDevices();
			if (testDevices != null && testDevices.size()!=0) {
				for(String deviceID : testDevices) {
					AdSettings.addTestDevice(deviceID);
				}
			}			
			AudienceNetworkAds.initialize(context);
			nativeAd = new NativeAd(context, config.placementId);
			nativeAd.setAdListener(new NativeAdListener() {
				@Override
				public void onAdLoaded(Ad ad) {
					try {
						// This branch is taken when the delivered ad is this adapter's current
						// one, or whenever no listener is set, so the else branch is reached only
						// with a non-null listener.
						if (ad != null && ad == nativeAd || listener == null) {
							FacebookAdData adData = new FacebookAdData();
							adData.headline = nativeAd.getAdHeadline(); 
							adData.socialContext = nativeAd.getAdSocialContext(); 
							adData.bodyText = nativeAd.getAdBodyText();
							adData.callToAction = nativeAd.getAdCallToAction();
							// The media and icon views are created here, not in bindView, so the
							// caller can place them from adData before binding, and bindView
							// passes these same instances to the SDK.
							mediaView = new MediaView(context);
							iconView = new MediaView(context);
							adData.mediaView = mediaView;
							adData.iconView = iconView;
							adData.adChoicesView = new AdChoicesView(context, nativeAd, true);
							FacebookNativeAdapter.this.ad = adData;
							loaded = true;
							if (listener != null) {
								listener.onLoaded();
							}
						} else {
							listener.onFailed();
						}
					} catch( Exception e ) {
					}
				}
				@Override
				public void onError(Ad ad, AdError adError) {
					try {
						if (listener != null) {
							listener.onFailed();
						}
						if (ad != null) {
							ad.destroy();
						}
						AdNetworks.logError(tag,"onError: " + adError.getErrorMessage());
					} catch( Exception e ) {
					}
				}
				@Override
				public void onAdClicked(Ad ad) {
					AdNetworks.logErrorForced(tag,"onAdClicked");
					try {
						if (listener != null) {
							listener.onClicked();
						}
					} catch( Exception e ) {
					}
				}
				@Override
				public void onLoggingImpression(Ad ad) {}
				@Override
				public void onMediaDownloaded(Ad ad) {}
			});
			nativeAd.loadAd();
		} catch (Exception e) {
			AdNetworks.logException(tag,"loadAdsPartner", e);
		}
	}
	public static class FacebookAdData {
		public String headline = null;
		public String socialContext = null;
		public String bodyText = null;
		public String callToAction = null;
		public View mediaView = null;
		public View iconView = null;
		public View adChoicesView = null;
	}
}
