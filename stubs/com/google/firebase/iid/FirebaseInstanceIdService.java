// Stand-in for Firebase Instance ID's FirebaseInstanceIdService: the service that hears of a new token.
// The stand-in token never changes, so onTokenRefresh is only called by whoever starts the service.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
