/*
 * Carries the device tokens of one sensor and a second list of sound flags; there are only
 * getters, so a mapper must fill both lists, and each stays null until it does.
 */
package com.welmeno.deft.android.model;

import java.util.ArrayList;

/**
 * The devices that get a sensor's alarms: wifinitySensorDeviceToken/&lt;sensorId&gt;.
 */
public class RegistrationToken {
    private ArrayList<String> token;
    private ArrayList<Boolean> notificationSoundStatus;

    public RegistrationToken() {
    }

    public ArrayList<String> getToken() {
        return token;
    }

    public ArrayList<Boolean> getNotificationSoundStatus() {
        return notificationSoundStatus;
    }
}
