/*
 * Requests one Google unified native ad through an AdLoader and turns the result into a
 * GoogleAdData of plain strings and image URIs, stored in the base class's ad field.
 * loadAdsPartner initializes the SDK and wires two listeners: a load listener that forwards to
 * handleAdsReceived, and an AdListener that maps failure, close and leaving the app to the base
 * listener's onFailed, onClosed and onClicked. bindView then wraps the caller's view in a
 * UnifiedNativeAdView and attaches the loaded ad, so it needs a completed load. destroy releases
 * both the ad and the ad view.
 */
package com.teldezo.ads.nativead;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.teldezo.AdNetworks;
import com.teldezo.ads.partner.NativeAdBase;
import com.teldezo.ads.partner.util.GoogleAdsHelper;
import com.teldezo.model.GoogleAd;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

public class GoogleNativeAdapter extends NativeAdBase {
	private static final String tag = GoogleNativeAdapter.class.getSimpleName();
	private String contentUrl = null;
	private Bundle extras = null;
	private GoogleAd config = null;
	private UnifiedNativeAd unifiedNativeAd = null;
	private UnifiedNativeAdView nativeAdView = null;

	public GoogleNativeAdapter(Context context, GoogleAd config) {
		super();
		try {
			this.context = context;
			this.config = config;
		} catch (Exception e) {
			AdNetworks.logException( tag,"BBAdsFacebookNative", e);
		}
	}
	/**
	 * Keeps the ad for bindView, copies its assets, sets loaded and notifies the listener; if the
	 * ad is null and a listener is set, a failure is reported instead.
	 */
	private void handleAdsReceived(UnifiedNativeAd unifiedNativeAd) {
		try {
			if (unifiedNativeAd == null && listener != null) {
				this.listener.onFailed();
			} else {
				this.unifiedNativeAd = unifiedNativeAd;
				// imageUris stays null when the ad has no image list and otherwise has one slot
				// per image; a slot whose URI cannot be read is logged and left null while the
				// others are still filled, so three images with the second failing give uri0,
				// null, uri2.
				String[] imageUris = null;
				if (unifiedNativeAd.getImages() != null) {
					imageUris = new String[unifiedNativeAd.getImages().size()];
					for(int idx=0; idx<imageUris.length; idx++) {
						if(idx<unifiedNativeAd.getImages().size()) {
							try {
								imageUris[idx] = unifiedNativeAd.getImages().get(idx).getUri().toString();
							} catch (Exception e) {
								AdNetworks.logException(tag,"handleAdsReceived", e);
							}
						}
					}
				}
				GoogleAdData adData = new GoogleAdData();
				adData.headline = unifiedNativeAd.getHeadline();
				adData.advertiser = unifiedNativeAd.getAdvertiser();
				adData.body = unifiedNativeAd.getBody();
				adData.callToAction = unifiedNativeAd.getCallToAction();
				adData.imageUris = imageUris;
				// An ad without an icon keeps iconUri null.
				adData.iconUri = unifiedNativeAd.getIcon() == null ? null : unifiedNativeAd.getIcon().getUri().toString();
				ad = adData;
				loaded = true;
				if (listener != null) {
					listener.onLoaded();
				}
			}
		} catch (Exception e) {
			AdNetworks.logException(tag,"handleAdsReceived", e);
		}
	}
	@Override
	public void bindView(View view){
		try {
			// A new ad view is built on every call and takes the passed view's place, holding it,
			// since asset views must sit inside the ad view. The one view is registered as
			// headline, body and call-to-action, so a tap anywhere on it counts as an ad
			// interaction; the ad is set last, once its asset views are known.
			nativeAdView = new UnifiedNativeAdView(context);
			// The view must already have a parent; its layout params and position are read before
			// it is removed so the ad view goes into the same slot, for example a view at index 2
			// leaves index 2 for the ad view.
			ViewGroup parent = (ViewGroup) view.getParent();
			ViewGroup.LayoutParams params = view.getLayoutParams();
			int index = parent.indexOfChild(view);
			parent.removeView(view);
			nativeAdView.addView(view);
			parent.addView(nativeAdView, index, params);
			nativeAdView.setCallToActionView(view);
			nativeAdView.setBodyView(view);
			nativeAdView.setHeadlineView(view);
			nativeAdView.setNativeAd(unifiedNativeAd);
		} catch (Exception e) {
			AdNetworks.logException( tag,"clickAdsPartner", e);
		}
	}
	@Override
	public void destroy() {
		try {
			// loaded is cleared first, so it reads false even if a destroy call below throws.
			loaded = false ;
			if(unifiedNativeAd!=null) {
				unifiedNativeAd.destroy();
			}
			if(nativeAdView!=null) {
				nativeAdView.destroy();
			}
		} catch(Exception e) {
			AdNetworks.logException( tag,"destroyAdsPartner", e);
		}
	}
	public void loadAdsPartner() {
		try {
			// The SDK is initialized with the configured app id on every load, before the loader
			// is built.
			GoogleAdsHelper.initMobileAds(context, config.appId, false);
			UnifiedNativeAd.OnUnifiedNativeAdLoadedListener onUnifiedNativeAdLoadedListener = new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
				@Override
				public void onUnifiedNativeAdLoaded( UnifiedNativeAd unifiedNativeAd) {
					try {
						handleAdsReceived(unifiedNativeAd);
					} catch (Exception e) {
						AdNetworks.logException( tag,"onUnifiedNativeAdLoaded", e);
					}
				}
			};
			AdListener adListener = new AdListener() {
				@Override
				public void onAdFailedToLoad(int errorCode) {
					try {
						if (listener != null) {
							listener.onFailed();
						}
						AdNetworks.logError(tag, "Load ad error with ad unit " + config.unitId + "; "+ "with code = "+errorCode);
					} catch( Exception e ) {
						
					}
				}
				@Override
				public void onAdClosed() {
					super.onAdClosed();
					try {
						if (listener != null) {
							listener.onClosed();
						}
					} catch( Exception e ) {}
				}
				@Override
				public void onAdLeftApplication() {
					super.onAdLeftApplication();
					try {
						if (listener != null) {
							listener.onClicked();
						}
					} catch( Exception e ) {}
				}
			};
			// Image assets are requested as URLs, which matches handleAdsReceived keeping only
			// each image's URI; the AdChoices marker goes in the top right corner.
			NativeAdOptions nativeAdOptions = new NativeAdOptions.Builder()
				.setReturnUrlsForImageAssets(true)
				.setImageOrientation(NativeAdOptions.ORIENTATION_ANY)
				.setAdChoicesPlacement(NativeAdOptions.ADCHOICES_TOP_RIGHT).build();
			// Each call issues one request. Success goes to handleAdsReceived through the
			// unified-ad listener and failure goes to onAdFailedToLoad; GoogleAdsHelper builds the
			// request from contentUrl and extras.
			new AdLoader.Builder(context, config.unitId)
				.forUnifiedNativeAd(onUnifiedNativeAdLoadedListener)
				.withAdListener(adListener)
				.withNativeAdOptions(nativeAdOptions)
				.build()
				.loadAd(GoogleAdsHelper.buildRequest(contentUrl, extras).build());
		} catch (Exception e) {
			AdNetworks.logException( tag,"loadAdsPartner", e);
		}
	}
	public static class GoogleAdData {
		public String headline = null;
		public String advertiser = null;
		public String body = null;
		public String callToAction = null;
		public String[] imageUris = null;
		public String iconUri = null;
	}
}
