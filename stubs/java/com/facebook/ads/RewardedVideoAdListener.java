// Stand-in for the Facebook Audience Network SDK (com.facebook.ads): callbacks of a
// RewardedVideoAd.
package com.facebook.ads;

public interface RewardedVideoAdListener extends AdListener {
    void onRewardedVideoCompleted();

    void onRewardedVideoClosed();
}
