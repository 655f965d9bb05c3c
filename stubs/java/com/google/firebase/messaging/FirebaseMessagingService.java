// Stand-in for Firebase Cloud Messaging (com.google.firebase.messaging): the service an app
// extends to receive messages. Nothing delivers messages with the stand-in; a test calls
// onMessageReceived itself with a RemoteMessage.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    public FirebaseMessagingService() {
    }

    public void onMessageReceived(RemoteMessage message) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
