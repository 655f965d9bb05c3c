// Stand-in for the Facebook Audience Network SDK (com.facebook.ads): a native ad made locally
// from its placement id (see PlacementAd); once loaded, the texts below are set.
// Clicks on the views given to registerViewForInteraction are reported as onAdClicked.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class NativeAd extends PlacementAd<NativeAdListener> {
    private final List<View> registeredViews = new ArrayList<>();

    public NativeAd(Context context, String placementId) {
        super(placementId);
    }

    public String getAdHeadline() {
        return loaded ? "Ad " + placementId : null;
    }

    public String getAdSocialContext() {
        return loaded ? "Sponsored by " + placementId : null;
    }

    public String getAdBodyText() {
        return loaded ? "About " + placementId : null;
    }

    public String getAdCallToAction() {
        return loaded ? "Open " + placementId : null;
    }

    public void registerViewForInteraction(View view, MediaView mediaView, MediaView iconView, List<View> clickableViews) {
        unregisterView();
        View.OnClickListener onClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!destroyed && listener != null) {
                    listener.onAdClicked(NativeAd.this);
                }
            }
        };
        for (View v : clickableViews) {
            v.setOnClickListener(onClick);
            registeredViews.add(v);
        }
        if (listener != null) {
            listener.onLoggingImpression(this);
        }
    }

    public void unregisterView() {
        for (View v : registeredViews) {
            v.setOnClickListener(null);
        }
        registeredViews.clear();
    }
}
