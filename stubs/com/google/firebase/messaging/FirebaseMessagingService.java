// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService (the Maven Central versions need androidx).
// No push channel reaches this machine; a message is handed in by calling onMessageReceived.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
