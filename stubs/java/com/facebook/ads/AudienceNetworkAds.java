// Stand-in for the Facebook Audience Network SDK (com.facebook.ads): initialisation only records
// that it happened; nothing is fetched.
package com.facebook.ads;

import android.content.Context;

public class AudienceNetworkAds {
    private static volatile boolean initialized = false;

    public static void initialize(Context context) {
        initialized = true;
    }
}
