// Stand-in for the Facebook Audience Network SDK (com.facebook.ads): global settings; it only
// remembers the test devices it is given.
package com.facebook.ads;

import java.util.LinkedHashSet;
import java.util.Set;

public class AdSettings {
    private static final Set<String> testDevices = new LinkedHashSet<>();

    public static synchronized void addTestDevice(String deviceIdHash) {
        if (deviceIdHash != null) {
            testDevices.add(deviceIdHash);
        }
    }
}
