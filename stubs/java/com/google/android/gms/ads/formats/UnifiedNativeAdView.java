// Stand-in for Google Mobile Ads (com.google.android.gms.ads.formats): the view that ties asset
// views to a UnifiedNativeAd; a click on a registered asset view is recorded on the ad.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Only three of the SDK view's asset setters exist here (call to action, body, headline); a click
 * reaches the ad only after setNativeAd.
 */
public class UnifiedNativeAdView extends FrameLayout {
    private UnifiedNativeAd nativeAd = null;
    private final Set<View> assetViews = new LinkedHashSet<>();
    private final View.OnClickListener onAssetClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (nativeAd != null) {
                nativeAd.recordClick();
            }
        }
    };

    public UnifiedNativeAdView(Context context) {
        super(context);
    }

    public void setNativeAd(UnifiedNativeAd nativeAd) {
        this.nativeAd = nativeAd;
    }

    public void setCallToActionView(View view) {
        addAssetView(view);
    }

    public void setBodyView(View view) {
        addAssetView(view);
    }

    public void setHeadlineView(View view) {
        addAssetView(view);
    }

    public void destroy() {
        for (View v : assetViews) {
            v.setOnClickListener(null);
        }
        assetViews.clear();
        nativeAd = null;
    }

    private void addAssetView(View view) {
        if (view != null) {
            view.setOnClickListener(onAssetClick);
            assetViews.add(view);
        }
    }
}
