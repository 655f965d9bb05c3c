// Stand-in for Google Mobile Ads (com.google.android.gms.ads): an interstitial made locally from
// its unit id. loadAd posts the outcome to the main looper (onAdFailedToLoad(3) when the unit id
// is missing or contains "fail", otherwise onAdLoaded); show, once loaded, posts onAdClosed.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class InterstitialAd {
    private static final String TAG = InterstitialAd.class.getSimpleName();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String adUnitId = null;
    private AdListener adListener = null;
    private boolean loaded = false;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        final String unitId = adUnitId;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (unitId == null || unitId.contains("fail")) {
                    if (adListener != null) {
                        adListener.onAdFailedToLoad(3);
                    }
                } else {
                    loaded = true;
                    if (adListener != null) {
                        adListener.onAdLoaded();
                    }
                }
            }
        });
    }

    public void show() {
        if (!loaded) {
            Log.w(TAG, "show: the interstitial has not loaded yet");
            return;
        }
        loaded = false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onAdClosed();
                }
            }
        });
    }
}
