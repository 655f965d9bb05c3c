// Stand-in for Google Mobile Ads (com.google.android.gms.ads): initialisation only records the
// app id and the mute setting; getRewardedVideoAdInstance hands out one shared instance.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public class MobileAds {
    private static String appId = null;
    private static boolean appMuted = false;
    private static RewardedVideoAd rewardedVideoAd = null;

    public static synchronized void initialize(Context context, String applicationCode) {
        appId = applicationCode;
    }

    public static synchronized void setAppMuted(boolean muted) {
        appMuted = muted;
    }

    public static synchronized RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        if (rewardedVideoAd == null) {
            rewardedVideoAd = new RewardedVideoAd();
        }
        return rewardedVideoAd;
    }
}
