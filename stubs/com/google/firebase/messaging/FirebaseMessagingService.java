// Stand-in for com.google.firebase.messaging.FirebaseMessagingService (Firebase Cloud Messaging, plain): an
// Android Service that the messaging host calls with this device's token and with incoming messages. Nothing
// delivers them here; a run or test plays the host and calls these members. Written from this project's callers.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onNewToken(String token) {
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
