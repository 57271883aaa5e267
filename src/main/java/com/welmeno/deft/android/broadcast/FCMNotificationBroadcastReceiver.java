/*
 * Cancels the notification whose id arrives in the intent's EXTRA_NOTIFICATION_ID extra, after
 * showing a short toast on each broadcast.
 */
package com.welmeno.deft.android.broadcast;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

public class FCMNotificationBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Toast.makeText(context,"onReceived fire",Toast.LENGTH_SHORT).show();
        if (intent.hasExtra("EXTRA_NOTIFICATION_ID")) {
            int notificationId = intent.getIntExtra("EXTRA_NOTIFICATION_ID", 0);
            // Zero is the getIntExtra default, so an extra that is not an int, or an actual id of
            // 0, cancels nothing.
            if (notificationId != 0) {
                cancelNotification(context,notificationId);
            }
        }
    }
    private void cancelNotification(Context context,int notificationId) {

        String ns = Context.NOTIFICATION_SERVICE;
        NotificationManager nMgr = (NotificationManager) context.getSystemService(ns);
        nMgr.cancel(notificationId);
    }
}
