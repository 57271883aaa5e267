/*
 * Stores each refreshed FCM token in the default shared preferences and posts each message that
 * carries a notification payload as a system notification. Every posted notification takes a fresh
 * id from a process-wide counter. The same id becomes the notification id, the dismiss broadcast's
 * request code and its EXTRA_NOTIFICATION_ID extra, so each Dismiss action is tied to its own
 * notification.
 */
package com.welmeno.deft.android.Service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.preference.PreferenceManager;

import androidx.core.app.NotificationCompat;

import java.util.concurrent.atomic.AtomicInteger;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.welmeno.deft.android.R;
import com.welmeno.deft.android.broadcast.FCMNotificationBroadcastReceiver;

/**
 * Firebase Cloud Messaging service: keeps this device's token where Login, GeoFensingActivity and
 * WifinitySensorSettingActivity read it, and shows incoming notifications with a dismiss action
 * handled by FCMNotificationBroadcastReceiver.
 */
public class FCMMessagingService extends FirebaseMessagingService {
    private static final String CHANNEL_ID = "deft_notifications";
    // each message gets its own id, so that messages within one second don't replace each other
    private static final AtomicInteger nextNotificationId = new AtomicInteger((int) (System.currentTimeMillis() / 1000));

    @Override
    public void onNewToken(String token) {
        // The preference key is the text of the registration_token string resource; apply writes
        // in the background.
        PreferenceManager.getDefaultSharedPreferences(this).edit().putString(getString(R.string.registration_token), token).apply();
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Data-only messages have no notification payload and are dropped here.
        if (remoteMessage.getNotification() == null) return;
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Notification channels exist only from Android O; creating a channel that already exists
        // with the same id does not add a second one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        // incrementAndGet gives a distinct id for each message, even when messages arrive on
        // different threads.
        int notificationId = nextNotificationId.incrementAndGet();
        Intent dismiss = new Intent(this, FCMNotificationBroadcastReceiver.class).putExtra("EXTRA_NOTIFICATION_ID", notificationId);
        // A distinct request code per id keeps FLAG_UPDATE_CURRENT from rewriting an earlier
        // notification's pending intent extra; FLAG_IMMUTABLE fixes the intent's contents.
        PendingIntent dismissIntent = PendingIntent.getBroadcast(this, notificationId, dismiss, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        manager.notify(notificationId, new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(remoteMessage.getNotification().getTitle())
                .setContentText(remoteMessage.getNotification().getBody())
                .addAction(0, "Dismiss", dismissIntent)
                .build());
    }
}
