/*
 * Loads a native ad from a partner network chosen by the inherited scheduler and lets the app bind
 * it into its own view. The hooks onFacebookAdUnit and onGoogleAdUnit build a partner adapter,
 * attach the shared partnerListener and call loadAdsPartner, while a missing id falls back to
 * reloadAds and then to error -2. On a successful load partnerListener copies the partner's ad
 * object into nativeAdObject, sets ready and notifies listener. After that the app can read
 * getNativeAd, call renderAds with a parent view and finish with dismissAds. isReady asks the
 * stored adapter each time instead of relying on the flag alone.
 */
package com.teldezo.ads;

import android.content.Context;
import android.view.View;

import com.teldezo.AdNetworks;
import com.teldezo.ads.base.AdsSchedulerBase;
import com.teldezo.ads.partner.AdsEventAdapter;
import com.teldezo.ads.partner.NativeAdBase;
import com.teldezo.ads.nativead.FacebookNativeAdapter;
import com.teldezo.ads.nativead.GoogleNativeAdapter;
import com.teldezo.model.FacebookAd;
import com.teldezo.model.GoogleAd;

public class NativeAdsController extends AdsSchedulerBase {
    private static final String logTag = NativeAdsController.class.getSimpleName();
    /**
     * Latest adapter built by a hook; renderAds, dismissAds, isReady and the onLoaded callback all
     * read it.
     */
    private NativeAdBase currentAds = null;
    /**
     * Partner ad object copied from currentAds.getAd() on each successful load; it stays null
     * until then and dismissAds does not clear it.
     */
    private Object nativeAdObject = null;
    private AdsEventAdapter partnerListener = null;

    public NativeAdsController(Context context) {
        super(context);

        createPartnerListener();
    }

    /**
     * Destroys the current adapter but keeps the reference, so currentAds and nativeAdObject still
     * point at it afterwards.
     */
    public void dismissAds() {
        try {
            // Destroy ads
            if (currentAds != null) {
                currentAds.destroy();
            }
        } catch (Exception ex) {
            AdNetworks.logException(logTag, "dismissAds", ex);
        }
    }

    /**
     * Meant to be called after onLoaded; with no adapter built yet the resulting exception is
     * swallowed with no log entry and no callback.
     */
    public void renderAds(View parent) {
        try {
            currentAds.bindView(parent);
        } catch (Exception ex) {}
    }

    @Override
    protected void onFacebookAdUnit(FacebookAd fbAd) {
        try {
            AdNetworks.logDebug(logTag, "onAdsFacebook");

            // A null ad, a null placementId or a zero-length placementId count as a missing unit
            // and go to the reload-then-error path.
            if (fbAd == null || fbAd.placementId == null || fbAd.placementId.length() == 0) {
                AdNetworks.logDebug(logTag, "onAdsFacebook ads is null");

                // Reload ads
                if (reloadAds()) {
                    return;
                }

                if (listener != null) {
                    listener.onError(-2, AdsErrorMessages.getErrorMessage(-2));
                }

                return;
            }

            // Native adapters start loading through loadAdsPartner rather than load, and the
            // listener is attached first so the outcome reaches partnerListener.
            FacebookNativeAdapter ads = new FacebookNativeAdapter(context, fbAd);
            ads.setListener(partnerListener);
            ads.loadAdsPartner();

            // Save the current ads
            currentAds = ads;
        } catch (Exception ex) {
            AdNetworks.logException(logTag, "onAdsFacebook", ex);
        }
    }

    @Override
    protected void onGoogleAdUnit(GoogleAd googleAd) {
        try {
            AdNetworks.logDebug(logTag, "onAdsGoogle");

            // Native Google ads need both appId and unitId, so either one being null or
            // zero-length counts as a missing unit.
            if (googleAd == null || googleAd.appId == null || googleAd.appId.length() == 0
                || googleAd.unitId == null || googleAd.unitId.length() == 0) {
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

            GoogleNativeAdapter ads = new GoogleNativeAdapter(context, googleAd);
            ads.setListener(partnerListener);
            ads.loadAdsPartner();

            // Save the current ads
            currentAds = ads;
        } catch (Exception ex) {
            AdNetworks.logException(logTag, "onAdsGoogle", ex);
        }
    }

    @Override
    public boolean isReady() {
        try {
            if (currentAds != null) {
                // ready is refreshed from the adapter on every call, so it falls back to false
                // whenever the partner reports the ad as not loaded.
                ready = currentAds.isLoaded();
            } else {
                ready = false;
            }
        } catch (Exception ex) {
            // If isLoaded throws, ready keeps its earlier value and that value is returned.
            AdNetworks.logException(logTag, "isAdsLoaded", ex);
        }

        return ready;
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
            // Each callback reads listener when the event arrives, so a listener set after
            // construction still receives events.
            partnerListener = new AdsEventAdapter() {
                @Override
                public void onFailed() {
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
                public void onRewarded(int amount, String type) {
                    // Reward events are forwarded for native ads too, with amount and type passed
                    // through unchanged.
                    super.onRewarded(amount, type);

                    try {
                        AdNetworks.logDebug(logTag, "onRewarded");
                        if (listener != null) {
                            listener.onRewarded(amount, type);
                        }
                    } catch (Exception ex) {
                        AdNetworks.logException(logTag, "onRewarded", ex);
                    }
                }

                @Override
                public void onLoaded() {
                    super.onLoaded();

                    try {
                        AdNetworks.logDebug(logTag, "onLoaded");

                        // reset the reload count
                        resetReloadCount();

                        // Check ads object
                        if (currentAds == null) {
                            // currentAds is assigned only after loadAdsPartner returns, so a load
                            // callback fired during that call on the first load finds null here
                            // and sends error -2 instead of onLoaded.
                            if (listener != null)  {
                                listener.onError(-2, AdsErrorMessages.getErrorMessage(-2));
                            }

                            return;
                        }
                        // The ad object is stored before ready is set and listener is told, so
                        // getNativeAd already returns it when listener.onLoaded runs.
                        nativeAdObject = currentAds.getAd();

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
            // If building the listener throws, partnerListener stays null and adapters created
            // later are given null through setListener.
            AdNetworks.logException(logTag, "setupAdsData", ex);
        }
    }

    @Override
    protected String getAdFormat() {
        // Each controller returns its own fixed format string to the base class through this
        // override.
        return "native";
    }

    /**
     * Returns the partner's ad as a plain Object, which the caller must cast to the partner's own
     * type; it is null before the first successful load.
     */
    public Object getNativeAd() {
        return nativeAdObject;
    }
}
