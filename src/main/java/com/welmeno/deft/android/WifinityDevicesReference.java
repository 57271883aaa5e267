package com.welmeno.deft.android;

import com.google.firebase.database.DatabaseReference;

/**
 * Firebase references of the Wifinity devices.
 */
public class WifinityDevicesReference {

    /** wifinitySensorDeviceToken/&lt;sensorId&gt;: {uid, token[], notificationSoundStatus[]}; null before the database is set up. */
    public static DatabaseReference getSensorDeviceTokenRef() {
        return GlobalApplication.firebaseRef == null ? null : GlobalApplication.firebaseRef.child("wifinitySensorDeviceToken");
    }
}
