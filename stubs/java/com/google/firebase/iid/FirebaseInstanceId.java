// Stand-in for Firebase Instance ID (com.google.firebase.iid): one token per install, a random
// UUID made on first use. When FirebaseApp.initializeApp has given a context, the token is kept in
// that application's SharedPreferences ("com.google.firebase.iid", key "token"); otherwise it
// lives for the process only.
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.FirebaseApp;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final String PREFS_NAME = "com.google.firebase.iid";
    private static final String KEY_TOKEN = "token";
    private static FirebaseInstanceId instance = null;

    private String token = null;

    private FirebaseInstanceId() {
    }

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    public synchronized String getToken() {
        FirebaseApp app = FirebaseApp.getInstance();
        if (app == null) {
            if (token == null) {
                token = newToken();
            }
            return token;
        }
        SharedPreferences prefs = app.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String stored = prefs.getString(KEY_TOKEN, null);
        if (stored == null) {
            stored = token != null ? token : newToken();
            prefs.edit().putString(KEY_TOKEN, stored).apply();
        }
        token = stored;
        return token;
    }

    private static String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
