// Stand-in for Firebase Messaging's FirebaseMessagingService (outside library not served by any
// registry here): the service a push is handed to. Nothing delivers pushes here: the host calls
// onMessageReceived with a RemoteMessage it makes.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
