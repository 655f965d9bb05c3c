/*
 * Loads and shows an interstitial ad from whichever partner network the inherited scheduler passes
 * to the overridden hooks onFacebookAdUnit, onGoogleAdUnit and onNoAdUnit. A hook either builds a
 * partner ad, attaches the shared partnerListener and starts loading it, or, when the ad unit is
 * missing or its id empty, calls reloadAds and reports error -2 to listener only if that returns
 * false. partnerListener turns partner events back into AdsCallback calls, and on a successful
 * load it resets the reload count and sets ready. showAds then displays whatever ad currentAds
 * holds once that ad reports loaded.
 */
package com.teldezo.ads;

import android.content.Context;

import com.teldezo.AdNetworks;
import com.teldezo.ads.base.AdsSchedulerBase;
import com.teldezo.ads.partner.AdsEventAdapter;
import com.teldezo.ads.partner.InterstitialAdBase;
import com.teldezo.ads.partner.interstitial.FacebookInterstitialAd;
import com.teldezo.ads.partner.interstitial.GoogleInterstitialAd;
import com.teldezo.model.FacebookAd;
import com.teldezo.model.GoogleAd;

public class InterstitialAdsController extends AdsSchedulerBase {
    private static final String logTag = InterstitialAdsController.class.getSimpleName();
    /**
     * Holds the latest ad built by a hook, which showAds reads; a new hook call replaces it
     * without calling destroy on the old one.
     */
    private InterstitialAdBase currentAds = null;
    /**
     * Shared by every ad this controller creates and set once by createPartnerListener during
     * construction.
     */
    private AdsEventAdapter partnerListener = null;

    public InterstitialAdsController(Context context) {
        super(context);

        // Builds partnerListener, which every ad created afterwards is given at construction.
        createPartnerListener();
    }

    // Show interstitial ads
    public void showAds() {
        try {
            // Showing is skipped when no ad exists yet or it has not finished loading, and unlike
            // the rewarded controller no error is sent to listener.
            if (currentAds != null && currentAds.isLoaded()) {
                currentAds.show();
            }
        } catch (Exception ex) {
            AdNetworks.logException(logTag, "showAds", ex);
        }
    }

    @Override
    protected void onFacebookAdUnit(FacebookAd fbAd) {
        try {
            AdNetworks.logDebug(logTag, "onAdsFacebook");

            // A null ad, a null placementId or a zero-length placementId all take this branch, so
            // no partner ad is built without an id.
            if (fbAd == null || fbAd.placementId == null || fbAd.placementId.length() == 0) {
                AdNetworks.logDebug(logTag, "onAdsFacebook ads is null");

                // Reload ads
                if (reloadAds()) {
                    // When reloadAds returns true the hook stops here without reporting anything;
                    // only a false result lets error -2 reach listener.
                    return;
                }

                if (listener != null) {
                    listener.onError(-2, AdsErrorMessages.getErrorMessage(-2));
                }

                return;
            }

            FacebookInterstitialAd ads = new FacebookInterstitialAd(context, fbAd);
            // The listener is attached before load so that the outcome of the load is delivered to
            // partnerListener.
            ads.setListener(partnerListener);
            ads.load();

            // Save the current ads
            currentAds = ads;
        } catch (Exception ex) {
            // An exception from the constructor or load is only logged; currentAds then keeps the
            // previous ad because the assignment above is skipped.
            AdNetworks.logException(logTag, "onAdsFacebook", ex);
        }
    }

    @Override
    protected void onGoogleAdUnit(GoogleAd googleAd) {
        try {
            AdNetworks.logDebug(logTag, "onAdsGoogle");

            // Only unitId is checked here, whereas the native controller also requires appId.
            if (googleAd == null || googleAd.unitId == null || googleAd.unitId.length() == 0) {
                AdNetworks.logDebug(logTag, "onAdsGoogle ads is null");

                // Reload ads
                if (reloadAds()) {
                    return;
                }

                if (listener != null) {
                    listener.onError(-2, AdsErrorMessages.getErrorMessage(-2));
                }

                return;
            }

            GoogleInterstitialAd ads = new GoogleInterstitialAd(context, googleAd);
            ads.setListener(partnerListener);
            ads.load();

            // Save the current ads
            currentAds = ads;
        } catch (Exception ex) {
            AdNetworks.logException(logTag, "onAdsGoogle", ex);
        }
    }

    @Override
    protected void onNoAdUnit() {
        try {
            AdNetworks.logDebug(logTag, "onAdsEmpty");

            // reload ads
            if (reloadAds()) {
                return;
            }

            if (listener != null) {
                listener.onError(-2, AdsErrorMessages.getErrorMessage(-2));
            }
        } catch (Exception ex) {
            AdNetworks.logException(logTag, "onAdsEmpty", ex);
        }
    }

    @Override
    protected void createPartnerListener() {
        try {
            // Each callback reads the inherited listener field when the event arrives, so a
            // listener set after construction still receives events.
            partnerListener = new AdsEventAdapter() {
                @Override
                public void onFailed() {
                    // Calling super first keeps any handling AdsEventAdapter does itself before
                    // the controller reacts.
                    super.onFailed();

                    try {
                        AdNetworks.logDebug(logTag, "onFailed");
                        // reload ads
                        if (reloadAds()) {
                            return;
                        }

                        if (listener != null) {
                            listener.onError(-2, AdsErrorMessages.getErrorMessage(-2));
                        }
                    } catch (Exception ex) {
                        AdNetworks.logException(logTag, "onFailed", ex);
                    }
                }

                @Override
                public void onLoaded() {
                    super.onLoaded();

                    try {
                        AdNetworks.logDebug(logTag, "onLoaded");

                        // reset the reload count
                        resetReloadCount();
                        // The reload count is cleared and ready set before listener.onLoaded runs,
                        // so a listener that checks readiness inside the callback sees true.
                        ready = true;

                        if (listener != null) {
                            listener.onLoaded();
                        }
                    } catch (Exception ex) {
                        AdNetworks.logException(logTag, "onLoaded", ex);
                    }
                }

                @Override
                public void onClicked() {
                    super.onClicked();

                    try {
                        AdNetworks.logDebug(logTag, "onClicked");
                        if (listener != null) {
                            listener.onClicked();
                        }
                    } catch (Exception ex) {
                        AdNetworks.logException(logTag, "onClicked", ex);
                    }
                }

                @Override
                public void onClosed() {
                    super.onClosed();

                    try {
                        AdNetworks.logDebug(logTag, "onClosed");

                        if (listener != null) {
                            listener.onClosed();
                        }
                    } catch (Exception ex) {
                        AdNetworks.logException(logTag, "onClosed", ex);
                    }
                }
            };
        } catch (Exception ex) {
            // If building the listener throws, partnerListener stays null and every ad created
            // afterwards is given null through setListener.
            AdNetworks.logException(logTag, "setupAdsData", ex);
        }
    }

    @Override
    protected String getAdFormat() {
        // Each controller returns its own fixed format string to the base class through this
        // override.
        return "interstitial";

    }
}
