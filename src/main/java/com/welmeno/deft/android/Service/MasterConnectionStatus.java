package com.welmeno.deft.android.Service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The service that GlobalApplication stops on log out, by starting it with the action
 * "ACTION.STOPFOREGROUND_ACTION". Nothing in the code starts it otherwise and it watches nothing:
 * given that action it stops itself.
 */
public class MasterConnectionStatus extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && "ACTION.STOPFOREGROUND_ACTION".equals(intent.getAction())) {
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
