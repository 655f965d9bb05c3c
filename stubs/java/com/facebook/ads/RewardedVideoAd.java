// Stand-in for the Facebook Audience Network SDK (com.facebook.ads): a rewarded video made
// locally from its placement id (see PlacementAd; isAdLoaded turns true with onAdLoaded); show,
// once loaded, posts onRewardedVideoCompleted then onRewardedVideoClosed.
package com.facebook.ads;

import android.content.Context;

public class RewardedVideoAd extends PlacementAd<RewardedVideoAdListener> {

    public RewardedVideoAd(Context context, String placementId) {
        super(placementId);
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public boolean show() {
        return show(new Runnable() {
            @Override
            public void run() {
                listener.onRewardedVideoCompleted();
                listener.onRewardedVideoClosed();
            }
        });
    }
}
