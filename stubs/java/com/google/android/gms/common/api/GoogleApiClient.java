// Stand-in for Google Play services (com.google.android.gms.common.api): a client that only
// holds its context and the APIs (with their options) it was built with; it connects to nothing.
package com.google.android.gms.common.api;

import android.content.Context;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class GoogleApiClient {
    private final Context context;
    private final Map<Api<?>, Object> apis;

    private GoogleApiClient(Builder builder) {
        this.context = builder.context;
        this.apis = Collections.unmodifiableMap(new LinkedHashMap<>(builder.apis));
    }

    public static class Builder {
        private final Context context;
        private final Map<Api<?>, Object> apis = new LinkedHashMap<>();

        public Builder(Context context) {
            this.context = context;
        }

        public <O> Builder addApi(Api<O> api, O options) {
            apis.put(api, options);
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }
}
