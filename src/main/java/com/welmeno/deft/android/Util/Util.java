/*
 * Holds helpers for location permission, a light-level conversion and geofence registration.
 * attchToGeofensing and detachToGeofensing each check fine-location permission first. They then
 * register or remove a 100 m geofence through the Play services geofencing client, keyed by a
 * PendingIntent whose request code is the numeric geofence id. On completion they log a
 * timestamped note in the database. When asked to, they also add or remove the caller's FCM token
 * and a device label in two lists on the geofence's node. The two lists are kept index-aligned,
 * and detach relies on this when it removes by position.
 */
package com.welmeno.deft.android.Util;

import android.Manifest;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.welmeno.deft.android.GeofenceBroadcastReceiver;
import com.welmeno.deft.android.GlobalApplication;
import com.welmeno.deft.android.model.GeoFensingDetails;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class Util {


    /**
     * Returns true only when the app holds fine-location permission.
     */
    public static boolean checkPermissions(Context context) {
        int permissionState = ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
        return permissionState == PackageManager.PERMISSION_GRANTED;
    }

    public static int intensityLUXtoADC(String rawIntensity) {

        int intensity = 0;

        // Null or empty input yields 0, and non-numeric input makes parseInt throw
        // NumberFormatException.
        if (rawIntensity != null && !rawIntensity.equals("")) {
            /*
             *Lux to adc formula
             */
            intensity = (int) ((434.922 - Integer.parseInt(rawIntensity)) / (0.42387));
            // Only the upper bound is clamped: "0" gives 434.922/0.42387 ≈ 1026, which becomes
            // 1022; "434" gives 2; "500" gives -153, because the cast truncates toward zero.
            if (intensity > 1022) {
                intensity = 1022;
            }
        }

        return intensity;
    }



    //geo fensing
    public static PendingIntent getGeofencePendingIntent(String geofenceId) {

        Intent intent = new Intent(GlobalApplication.context, GeofenceBroadcastReceiver.class);
        intent.putExtra("geofensingId", geofenceId);
        // geofenceId must be a decimal integer string because it becomes the request code, and
        // equal ids yield matching PendingIntents, which is how detach removes the same
        // registration. FLAG_UPDATE_CURRENT replaces the extras on an existing match, and
        // FLAG_MUTABLE lets the location service add the event data to the intent.
        return PendingIntent.getBroadcast(GlobalApplication.context, Integer.parseInt(geofenceId), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    }

    // This creates a Geofencing Request.
    public static GeofencingRequest getGeofencingRequest(ArrayList<Geofence> mGeofenceList) {
        GeofencingRequest.Builder builder = new GeofencingRequest.Builder();
        // With INITIAL_TRIGGER_ENTER, an enter event fires at once if the device is already inside
        // the fence when it is added.
        builder.setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER);
        builder.addGeofences(mGeofenceList);
        return builder.build();
    }

    public static ArrayList<Geofence> populateGeofenceList(String geofenceId, double latitude, double longtitude) {

        ArrayList<Geofence> mGeofenceList = new ArrayList<>();

        // Only one fence is built, with a 100 m radius and a 12 h (43,200,000 ms) expiry, so
        // monitoring stops after that time unless attach runs again.
        mGeofenceList.add(new Geofence.Builder()

                // Set the request ID of the geofence. This is a string to identify this
                // geofence.
                .setRequestId(geofenceId)

                // Set the circular region of this geofence.
                .setCircularRegion(latitude, longtitude, 100)

                // Set the expiration duration of the geofence. This geofence gets automatically
                // removed after this period of time.
                .setExpirationDuration(12 * 60 * 60 * 1000)

                // Set the transition types of interest. Alerts are only generated for these
                // transition. We track entry and exit transitions.
                .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT)

                // Create the geofence.
                .build());

        return mGeofenceList;
    }

    /**
     * Requires the model's geofence id, latitude and longitude; fcmToken goes into the log note
     * and, if isAddFcmToken is set, is appended to the token list.
     */
    public static void attchToGeofensing(final Context context, final String fcmToken, final String devModel, final GeoFensingDetails model, final boolean isAddFcmToken) {

        GeofencingClient geofenceClient = LocationServices.getGeofencingClient(context);
        // Runtime permissions do not exist before Android M, so the check is skipped there;
        // without the permission, a toast is shown and no fence is registered.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context.checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(context, "enable location permission", Toast.LENGTH_SHORT).show();
            return;
        }

        // The same id serves as the geofence request id, the PendingIntent request code and the
        // database key.
        geofenceClient.addGeofences(getGeofencingRequest(populateGeofenceList(model.getGeoFensingId(), model.getLatitide(), model.getLongitude())), getGeofencePendingIntent(model.getGeoFensingId())).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (task.isSuccessful()) {
                    Calendar calendar = Calendar.getInstance();
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    final String time = simpleDateFormat.format(calendar.getTime());
                    // The log path is geoFencingBroadcastNotification/uid/geofenceId/epochMillis,
                    // so each attach gets its own entry.
                    GlobalApplication.firebaseRef.child("geoFencingBroadcastNotification").child("" + FirebaseAuth.getInstance().getCurrentUser().getUid()).child("" + model.getGeoFensingId()).child("" + System.currentTimeMillis()).setValue("broadcast attach from " + fcmToken + " at time " + time);
                    if (isAddFcmToken) {
                        ArrayList<String> listToken = model.getFcmToken();
                        ArrayList<String> listUserName = model.getActivatedUserName();
                        // When there is no token list, both lists start empty so that their
                        // lengths stay equal.
                        if (listToken == null) {
                            listToken = new ArrayList<>();
                            listUserName = new ArrayList<>();
                        }
                        listToken.add(fcmToken);
                        // The label is devModel followed by the handset model in parentheses, and
                        // it sits at the same index as its token.
                        listUserName.add(devModel + " ( " + android.os.Build.MODEL + " ) ");
                        // Both whole lists are written back, replacing the stored arrays under the
                        // current user's uid.
                        GlobalApplication.firebaseRef.child("geoFensing").child("" + FirebaseAuth.getInstance().getCurrentUser().getUid()).child(model.getGeoFensingId()).child("fcmToken").setValue(listToken);
                        GlobalApplication.firebaseRef.child("geoFensing").child("" + FirebaseAuth.getInstance().getCurrentUser().getUid()).child(model.getGeoFensingId()).child("activatedUserName").setValue(listUserName);
                    }
                }
            }
        });
    }

    /**
     * geofensingRef picks the node under geoFensing and under the log path, where attach uses the
     * current user's uid instead.
     */
    public static void detachToGeofensing(final Context context, final String fcmToken, final GeoFensingDetails model, final boolean isRemoveFcmToken, final String geofensingRef) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context.checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(context, "enable location permission", Toast.LENGTH_SHORT).show();
            return;
        }
        GeofencingClient geofenceClient = LocationServices.getGeofencingClient(context);

        // Remove geofencing boundary for this location.
        geofenceClient.removeGeofences(getGeofencePendingIntent(model.getGeoFensingId())).
                addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        // The detach note is logged whether or not the removal succeeded.
                        Calendar calendar = Calendar.getInstance();
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        final String time = simpleDateFormat.format(calendar.getTime());
                        GlobalApplication.firebaseRef.child("geoFencingBroadcastNotification").child("" + geofensingRef).child("" + model.getGeoFensingId()).child("" + System.currentTimeMillis()).setValue("broadcast detach from " + fcmToken + " at time " + time);
                        if (task.isSuccessful() && model.getFcmToken() != null && model.getFcmToken().contains(fcmToken) && isRemoveFcmToken) {
                            // The user name is removed by the token's index before the token
                            // itself is removed, because removing the token first would lose that
                            // index and misalign the lists.
                            int fcmTokenIndex = model.getFcmToken().indexOf(fcmToken);
                            model.getActivatedUserName().remove(fcmTokenIndex);
                            // remove(Object) drops only the first occurrence, which is the same
                            // entry that indexOf found.
                            model.getFcmToken().remove(fcmToken);
                            // The model's updated lists are written under geofensingRef, replacing
                            // the stored arrays.
                            GlobalApplication.firebaseRef.child("geoFensing").child("" + geofensingRef).child(model.getGeoFensingId()).child("fcmToken").setValue(model.getFcmToken());
                            GlobalApplication.firebaseRef.child("geoFensing").child("" + geofensingRef).child(model.getGeoFensingId()).child("activatedUserName").setValue(model.getActivatedUserName());
                        }
                    }
                });
    }
}
