// Stand-in for the Facebook Audience Network SDK (com.facebook.ads): the events every ad kind's
// listener shares.
package com.facebook.ads;

public interface AdListener {
    void onAdLoaded(Ad ad);

    void onError(Ad ad, AdError adError);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
