// Stand-in for Google Mobile Ads (com.google.android.gms.ads.formats): a unified native ad made
// locally from its unit id: headline "Ad <unit>", advertiser "Advertiser <unit>", body
// "About <unit>", call to action "Open <unit>", an icon Uri (none when the unit id contains
// "noicon", as many ads come) and one image "ad://image/<unit>".
// The icon is an image URL, as the SDK gives with setReturnUrlsForImageAssets(true): the
// stand-in server's /img/ path when quiz.server is set, else "ad://icon/<unit>". A click on a
// view registered through UnifiedNativeAdView reaches the loader's AdListener as
// onAdLeftApplication.
package com.google.android.gms.ads.formats;

import android.net.Uri;

import com.google.android.gms.ads.AdListener;

import java.util.ArrayList;
import java.util.List;

public class UnifiedNativeAd {
    private final String adUnitId;
    private AdListener adListener;
    private boolean destroyed = false;

    public UnifiedNativeAd(String adUnitId, AdListener adListener) {
        this.adUnitId = adUnitId;
        this.adListener = adListener;
    }

    public String getHeadline() {
        return "Ad " + adUnitId;
    }

    public String getAdvertiser() {
        return "Advertiser " + adUnitId;
    }

    public String getBody() {
        return "About " + adUnitId;
    }

    public String getCallToAction() {
        return "Open " + adUnitId;
    }

    public NativeAd.Image getIcon() {
        if (adUnitId.contains("noicon")) {
            return null;
        }
        String server = System.getProperty("quiz.server");
        return new NativeAd.Image(Uri.parse(server == null ? "ad://icon/" + adUnitId
                : server + "/img/ad-icon-" + Uri.encode(adUnitId) + ".png"));
    }

    public List<NativeAd.Image> getImages() {
        List<NativeAd.Image> images = new ArrayList<>();
        images.add(new NativeAd.Image(Uri.parse("ad://image/" + adUnitId)));
        return images;
    }

    public void destroy() {
        destroyed = true;
        adListener = null;
    }

    void recordClick() {
        if (!destroyed && adListener != null) {
            adListener.onAdLeftApplication();
        }
    }

    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd);
    }
}
