// Stand-in for the Facebook Audience Network SDK (com.facebook.ads): an interstitial made
// locally from its placement id (see PlacementAd); show, once loaded, posts
// onInterstitialDisplayed then onInterstitialDismissed.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd extends PlacementAd<InterstitialAdListener> {

    public InterstitialAd(Context context, String placementId) {
        super(placementId);
    }

    public boolean show() {
        return show(new Runnable() {
            @Override
            public void run() {
                listener.onInterstitialDisplayed(InterstitialAd.this);
                listener.onInterstitialDismissed(InterstitialAd.this);
            }
        });
    }
}
