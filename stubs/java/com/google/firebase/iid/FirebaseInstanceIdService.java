// Stand-in for Firebase Instance ID (com.google.firebase.iid): the service an app extends to hear
// token refreshes. The stand-in never refreshes a token by itself.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {
    public FirebaseInstanceIdService() {
    }

    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
