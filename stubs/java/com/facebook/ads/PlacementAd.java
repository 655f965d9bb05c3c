// Stand-in for the Facebook Audience Network SDK (com.facebook.ads): what the ad kinds share. An
// ad is made locally from its placement id: loadAd posts the outcome to the main looper (onError
// when the placement id is missing or contains "fail", otherwise onAdLoaded); a show posts its
// events in order, once per load.
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;

abstract class PlacementAd<L extends AdListener> implements Ad {
    protected final Handler handler = new Handler(Looper.getMainLooper());
    protected final String placementId;
    protected L listener = null;
    protected boolean loaded = false;
    protected boolean destroyed = false;

    PlacementAd(String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(L listener) {
        this.listener = listener;
    }

    public void loadAd() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) {
                    return;
                }
                loaded = placementId != null && !placementId.contains("fail");
                if (listener != null && loaded) {
                    listener.onAdLoaded(PlacementAd.this);
                } else if (listener != null) {
                    listener.onError(PlacementAd.this, new AdError("No fill for placement " + placementId));
                }
            }
        });
    }

    /** Posts the show's events once the ad is loaded; a shown ad must be loaded again. */
    protected boolean show(final Runnable events) {
        if (!loaded || destroyed) {
            return false;
        }
        loaded = false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onLoggingImpression(PlacementAd.this);
                    events.run();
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
