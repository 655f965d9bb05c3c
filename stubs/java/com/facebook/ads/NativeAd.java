// Stand-in for the Facebook Audience Network SDK (com.facebook.ads): a native ad made locally
// from its placement id. loadAd posts the outcome to the main looper: onError when the placement
// id is missing or contains "fail", otherwise onAdLoaded, after which the texts below are set.
// Clicks on the views given to registerViewForInteraction are reported as onAdClicked.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class NativeAd implements Ad {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String placementId;
    private NativeAdListener listener = null;
    private boolean loaded = false;
    private boolean destroyed = false;
    private final List<View> registeredViews = new ArrayList<>();

    public NativeAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(NativeAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed || listener == null) {
                    return;
                }
                if (placementId == null || placementId.contains("fail")) {
                    listener.onError(NativeAd.this, new AdError("No fill for placement " + placementId));
                } else {
                    loaded = true;
                    listener.onAdLoaded(NativeAd.this);
                }
            }
        });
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

    @Override
    public void destroy() {
        destroyed = true;
        loaded = false;
        listener = null;
    }
}
