// Stand-in for Firebase (com.google.firebase): initialisation only keeps the application context
// (FirebaseInstanceId stores its token there); nothing is contacted.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    private static FirebaseApp instance = null;

    private final Context applicationContext;

    private FirebaseApp(Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    public static synchronized FirebaseApp initializeApp(Context context) {
        if (context != null) {
            Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            // Once per application: a new application object (as each Robolectric test makes)
            // gets a new FirebaseApp.
            if (instance == null || instance.applicationContext != appContext) {
                instance = new FirebaseApp(appContext);
            }
        }
        return instance;
    }

    public static synchronized FirebaseApp getInstance() {
        return instance;
    }

    public Context getApplicationContext() {
        return applicationContext;
    }
}
