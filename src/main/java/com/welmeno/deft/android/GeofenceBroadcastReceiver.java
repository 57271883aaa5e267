/*
 * Turns a geofence transition into master commands that are read from Firebase. onReceive filters
 * the event and picks the command node by transition type. It then calls goAsync to keep the
 * broadcast open while one single-value read of that node runs. The read's callbacks do all the
 * writes and release the pending result through finish, on success and on cancel alike.
 */
package com.welmeno.deft.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Receives the transitions of the geofences that Util.attchToGeofensing registers (extra "geofensingId").
 * On enter it sends the geofence's enterCommand list to the master, on exit its exitCommand list, each
 * command followed by "aa", and logs the firing under geoFencingFireNotification/<uid>/<id>/<millis>.
 */
public class GeofenceBroadcastReceiver extends BroadcastReceiver {
    private String TAG = GeofenceBroadcastReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);
        final String geofensingId = intent.getStringExtra("geofensingId");
        // Returns before goAsync when the event can't be parsed, reports an error, lacks the
        // geofence id extra, or no user is signed in; the uid read below relies on that last
        // check.
        if (geofencingEvent == null || geofencingEvent.hasError() || geofensingId == null
                || FirebaseAuth.getInstance().getCurrentUser() == null) {
            return;
        }
        final String commandNode;
        if (geofencingEvent.getGeofenceTransition() == Geofence.GEOFENCE_TRANSITION_ENTER) {
            commandNode = "enterCommand";
        } else if (geofencingEvent.getGeofenceTransition() == Geofence.GEOFENCE_TRANSITION_EXIT) {
            commandNode = "exitCommand";
        } else {
            // Any other transition, such as dwell, sends and logs nothing.
            return;
        }
        final String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // goAsync lets onReceive return while the Firebase read is pending; both callbacks must
        // call finish with this result, or the broadcast is never completed.
        final PendingResult pendingResult = goAsync();
        GlobalApplication.firebaseRef.child("geoFensing").child(uid).child(geofensingId).child(commandNode)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        DatabaseReference messageRef = GlobalApplication.firebaseRef.child("mqtt").child(uid)
                                .child("applianceData").child("message");
                        // Children are visited in key order. Each command goes to the same message
                        // node and is then overwritten with "aa", so two commands make the node
                        // read cmd1, aa, cmd2, aa in turn.
                        for (DataSnapshot command : dataSnapshot.getChildren()) {
                            messageRef.setValue(command.getValue(String.class));
                            messageRef.setValue("aa");
                        }
                        // Local device time in the default time zone, used only in the readable
                        // log text; the node key is epoch millis, so log entries sort by firing
                        // time.
                        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Calendar.getInstance().getTime());
                        GlobalApplication.firebaseRef.child("geoFencingFireNotification").child(uid).child(geofensingId)
                                .child("" + System.currentTimeMillis())
                                .setValue(commandNode + " fired on " + Build.MODEL + " at time " + time);
                        finish(pendingResult);
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        finish(pendingResult);
                    }
                });
    }

    /**
     * Called once from whichever callback runs, because a single-value listener gets either
     * onDataChange or onCancelled, not both.
     */
    private void finish(PendingResult pendingResult) {
        if (pendingResult != null) {
            pendingResult.finish();
        }
    }
}
