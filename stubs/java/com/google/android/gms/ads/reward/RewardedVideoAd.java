// Stand-in for Google Mobile Ads (com.google.android.gms.ads.reward): the shared rewarded video
// instance (MobileAds.getRewardedVideoAdInstance). loadAd posts the outcome to the main looper:
// onRewardedVideoAdFailedToLoad(3) (no fill) when the unit id is missing or contains "fail",
// otherwise onRewardedVideoAdLoaded, and isLoaded turns true. show, once loaded, posts
// onRewarded(one "reward") then onRewardedVideoAdClosed.
package com.google.android.gms.ads.reward;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;

public class RewardedVideoAd {
    private static final String TAG = RewardedVideoAd.class.getSimpleName();
    private RewardedVideoAdListener listener = null;
    private boolean loaded = false;
    // Each load or destroy starts a new generation, so a result posted for an older request is
    // dropped.
    private int generation = 0;

    public RewardedVideoAd() {
    }

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(final String adUnitId, AdRequest request) {
        loaded = false;
        final int requestGeneration = ++generation;
        mainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (requestGeneration != generation) {
                    return;
                }
                if (adUnitId == null || adUnitId.contains("fail")) {
                    if (listener != null) {
                        listener.onRewardedVideoAdFailedToLoad(3);
                    }
                } else {
                    loaded = true;
                    if (listener != null) {
                        listener.onRewardedVideoAdLoaded();
                    }
                }
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) {
            Log.w(TAG, "show: the rewarded video has not loaded yet");
            return;
        }
        loaded = false;
        mainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onRewarded(new RewardItem("reward", 1));
                }
            }
        });
        mainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onRewardedVideoAdClosed();
                }
            }
        });
    }

    // The instance is shared by the whole process, so the main looper is looked up at each post.
    private static Handler mainHandler() {
        return new Handler(Looper.getMainLooper());
    }

    public void destroy(Context context) {
        generation++;
        loaded = false;
        listener = null;
    }
}
