/*
 * Loads and shows a rewarded video ad from a partner network chosen by the inherited scheduler,
 * passing reward, click and close events to listener. Each unit hook first resets the reload
 * count. It then either builds a partner adapter with the shared partnerListener and calls
 * loadAdsPartner, or, with no usable id, falls back to reloadAds and error -2. showAds plays the
 * stored ad when it is loaded and otherwise reports error -3. When an ad closes, listener is told
 * first and the adapter is destroyed afterwards through destroyLastAds.
 */
package com.teldezo.ads;

import android.content.Context;

import com.teldezo.AdNetworks;
import com.teldezo.ads.base.AdsSchedulerBase;
import com.teldezo.ads.partner.AdsEventAdapter;
import com.teldezo.ads.partner.RewardedAdBase;
import com.teldezo.ads.rewarded.FacebookRewardedAdapter;
import com.teldezo.ads.rewarded.GoogleRewardedAdapter;
import com.teldezo.model.FacebookAd;
import com.teldezo.model.GoogleAd;

public class RewardedAdsController extends AdsSchedulerBase {
    private static final String logTag = RewardedAdsController.class.getSimpleName();
    /**
     * Latest adapter built by a hook; showAds, isReady and destroyLastAds all act on it.
     */
    private RewardedAdBase currentAds = null;
    private AdsEventAdapter partnerListener = null;

    public RewardedAdsController(Context context) {
        super(context);

        createPartnerListener();
    }

    /**
     * Destroys the stored adapter but leaves currentAds pointing at it, so isReady afterwards
     * depends on what isLoaded answers for the destroyed adapter.
     */
    private void destroyLastAds() {
        try {
            AdNetworks.logDebug(logTag, "destroyLastAds");

            if (currentAds != null) {
                currentAds.destroy();
            }
        } catch (Exception ex) {
            AdNetworks.logException(logTag, "destroyLastAds", ex);
        }
    }

    public void showAds() {
        try {
            // Unlike the interstitial controller, a show request with nothing loaded is reported
            // to listener, here as error -3.
            if (currentAds != null && currentAds.isLoaded()) {
                currentAds.show();
            } else {
                if (listener != null) {
                    listener.onError(-3, AdsErrorMessages.getErrorMessage(-3));
                }
            }
        } catch (Exception ex) {
            AdNetworks.logException(logTag, "showAds", ex);
        }
    }

    @Override
    protected void onFacebookAdUnit(FacebookAd fbAd) {
        try {
            AdNetworks.logDebug(logTag, "onAdsFacebook");

            // Reset on every call and before the id check, so the reloadAds result below is
            // decided right after a reset; the interstitial and native hooks have no such step.
            resetReloadCount();

            // A null ad, a null placementId or a zero-length placementId all count as a missing
            // unit.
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

            FacebookRewardedAdapter ads = new FacebookRewardedAdapter(context, fbAd);
            // Set the event listener
            ads.setListener(partnerListener);
            // currentAds is assigned only after this call returns, so the previous adapter stays
            // current until then.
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

            // Same reset as in the Facebook hook, done before the unitId check.
            resetReloadCount();

            // Only unitId is required here; appId is not checked as it is in the native
            // controller.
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

            GoogleRewardedAdapter ads = new GoogleRewardedAdapter(context, googleAd);
            // Set the event listener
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
                // ready is refreshed from the adapter on every call rather than relying on the
                // value set in onLoaded.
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
                    // A partner load failure goes through the same reloadAds check, reaching
                    // listener as error -2 only when reloadAds returns false.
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
                    // amount and type are passed through unchanged, and this event is reported
                    // separately from onClosed in whatever order the partner fires them.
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
                        // The reload count is cleared and ready set before listener.onLoaded runs,
                        // so a listener that checks isReady inside the callback gets the adapter's
                        // answer.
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

                        // listener hears onClosed before the adapter is destroyed; since both
                        // calls share one try, an exception thrown by listener skips
                        // destroyLastAds.
                        if (listener != null) {
                            listener.onClosed();
                        }

                        // Destroy ads
                        destroyLastAds();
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
        return "rewarded_video";
    }
}
