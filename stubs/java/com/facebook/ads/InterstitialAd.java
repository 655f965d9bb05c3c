// Stand-in for the Facebook Audience Network SDK (com.facebook.ads): an interstitial made
// locally from its placement id. loadAd posts the outcome to the main looper (onError when the
// placement id is missing or contains "fail", otherwise onAdLoaded); show, once loaded, posts
// onInterstitialDisplayed then onInterstitialDismissed.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String placementId;
    private InterstitialAdListener listener = null;
    private boolean loaded = false;
    private boolean destroyed = false;

    public InterstitialAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) {
                    return;
                }
                if (placementId == null || placementId.contains("fail")) {
                    if (listener != null) {
                        listener.onError(InterstitialAd.this, new AdError("No fill for placement " + placementId));
                    }
                } else {
                    loaded = true;
                    if (listener != null) {
                        listener.onAdLoaded(InterstitialAd.this);
                    }
                }
            }
        });
    }

    public boolean show() {
        if (!loaded || destroyed) {
            return false;
        }
        loaded = false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onInterstitialDisplayed(InterstitialAd.this);
                    listener.onLoggingImpression(InterstitialAd.this);
                }
            }
        });
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onInterstitialDismissed(InterstitialAd.this);
                }
            }
        });
        return true;
    }

    @Override
    public void destroy() {
        destroyed = true;
        loaded = false;
        listener = null;
    }
}
