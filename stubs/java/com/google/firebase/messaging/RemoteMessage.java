// Stand-in for Firebase Cloud Messaging (com.google.firebase.messaging): a received message and
// its data map; new RemoteMessage(map) builds one (for tests).
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    private final Map<String, String> data;

    public RemoteMessage(Map<String, String> data) {
        this.data = Collections.unmodifiableMap(data == null ? new HashMap<String, String>() : new HashMap<>(data));
    }

    public Map<String, String> getData() {
        return data;
    }
}
