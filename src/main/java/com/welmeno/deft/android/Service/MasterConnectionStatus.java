package com.welmeno.deft.android.Service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Service that watches the master while the app is open; GlobalApplication stops it on log out
 * with the action "ACTION.STOPFOREGROUND_ACTION".
 */
public class MasterConnectionStatus extends Service {
    public static final String STOP_ACTION = "ACTION.STOPFOREGROUND_ACTION";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && STOP_ACTION.equals(intent.getAction())) {
            stopForeground(true);
            stopSelf();
            return START_NOT_STICKY;
        }
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
