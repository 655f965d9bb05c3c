// Stand-in for Google Mobile Ads (com.google.android.gms.ads): an ad request; it keeps what the
// caller put in and is never sent anywhere.
package com.google.android.gms.ads;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Unlike the SDK's request, this one offers no getters: the builder's values are copied into
 * read-only lists and never read again.
 */
public class AdRequest {
    private final List<String> testDevices;
    private final List<String> keywords;
    private final String contentUrl;

    private AdRequest(Builder builder) {
        this.testDevices = Collections.unmodifiableList(new ArrayList<>(builder.testDevices));
        this.keywords = Collections.unmodifiableList(new ArrayList<>(builder.keywords));
        this.contentUrl = builder.contentUrl;
    }

    public static class Builder {
        private final List<String> testDevices = new ArrayList<>();
        private final List<String> keywords = new ArrayList<>();
        private String contentUrl = null;

        public Builder addTestDevice(String deviceId) {
            testDevices.add(deviceId);
            return this;
        }

        public Builder setContentUrl(String contentUrl) {
            this.contentUrl = contentUrl;
            return this;
        }

        public Builder addKeyword(String keyword) {
            keywords.add(keyword);
            return this;
        }

        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
