// Stand-in for the Facebook Audience Network SDK (com.facebook.ads): a rewarded video made
// locally from its placement id. loadAd posts the outcome to the main looper (onError when the
// placement id is missing or contains "fail", otherwise onAdLoaded, and isAdLoaded turns true);
// show, once loaded, posts onRewardedVideoCompleted then onRewardedVideoClosed.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class RewardedVideoAd implements Ad {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String placementId;
    private RewardedVideoAdListener listener = null;
    private boolean loaded = false;
    private boolean destroyed = false;

    public RewardedVideoAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(RewardedVideoAdListener listener) {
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
                        listener.onError(RewardedVideoAd.this, new AdError("No fill for placement " + placementId));
                    }
                } else {
                    loaded = true;
                    if (listener != null) {
                        listener.onAdLoaded(RewardedVideoAd.this);
                    }
                }
            }
        });
    }

    public boolean isAdLoaded() {
        return loaded;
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
                    listener.onLoggingImpression(RewardedVideoAd.this);
                    listener.onRewardedVideoCompleted();
                }
            }
        });
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onRewardedVideoClosed();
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
