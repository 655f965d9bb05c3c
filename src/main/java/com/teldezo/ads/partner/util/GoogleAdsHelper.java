/*
 * Static helpers for Google Mobile Ads requests: buildRequest fills an AdRequest.Builder from test
 * devices, an optional content URL and keywords, and initMobileAds sets up the SDK muted.
 */
package com.teldezo.ads.partner.util;

import static com.teldezo.AdNetworks.getGoogleTestDevices;
import static com.teldezo.AdNetworks.logException;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;

import java.util.ArrayList;
import java.util.Set;

public final class GoogleAdsHelper {
    private static final String tag = GoogleAdsHelper.class.getSimpleName();

    /**
     * The builder is returned unbuilt so callers can add more before build(). If something throws
     * midway, the partly filled builder is still returned; the result is null only when its
     * constructor failed.
     */
    public static AdRequest.Builder buildRequest(String contentUrl, Bundle keywords) {
        AdRequest.Builder builder = null;
        try {
            builder = new AdRequest.Builder();
            // Add test devices
            ArrayList<String> testDevices = getGoogleTestDevices();
            if (testDevices != null && testDevices.size() != 0) {
                for(String dev : testDevices) {
                    builder.addTestDevice(dev);
                }
            }
            // Add Content URL
            if (contentUrl != null) {
                builder.setContentUrl(contentUrl);
            }
            // Add keywords
            if (keywords != null) {
                Set<String> klist = keywords.keySet();
                for (String key : klist) {
                    // getString returns null for missing or non-String values, so those entries
                    // are skipped; {"genre": "sport"} yields the keyword "genre: sport".
                    String value = keywords.getString(key);
                    if (value != null) {
                        builder.addKeyword(key + ": " + value);
                    }
                }
            }
        } catch (Exception e) {
            logException(tag, "buildGoogleRequest", e);
        }
        return builder;
    }

    /**
     * For Google Ads: initializes Mobile Ads muted, only when audio is off.
     */
    public static void initMobileAds(Context context, String appId, boolean audio) {
        // With audio on, this call does nothing at all, so the SDK is neither initialized nor
        // unmuted here.
        if (!audio) {
            try {
                MobileAds.initialize(context, appId);
                MobileAds.setAppMuted(true);
            } catch (Exception e) {
                logException(tag, "initWithSoundRequest", e);
            }
        }
    }

}
