/*
 * Holds six on/off subscription flags, one per notification kind (energy, scheduler, global off,
 * lock, motion detection and error), declared as ReactiveAndroid columns. The no-argument
 * constructor leaves every flag false; the six-argument one copies each flag in order and, if that
 * raises, logs the exception message to Firebase for the signed-in user.
 */
package com.welmeno.deft.android.model;

import com.google.firebase.database.DatabaseReference;
import com.welmeno.deft.android.GlobalApplication;
import com.reactiveandroid.Model;
import com.reactiveandroid.annotation.Column;

public class LocalNotification extends Model {

    public LocalNotification() {
    }

    /**
     * Each flag is a primitive boolean column, so a new object starts with every subscription
     * false.
     */
    @Column(name = "isEnergyNotificationSubscribe")
    public boolean isEnergyNotificationSubscribe;

    @Column(name = "isSchedularNotificationSubscribe")
    public boolean isSchedularNotificationSubscribe;

    @Column(name = "isGlobalOffNotificationSubscribe")
    public boolean isGlobalOffNotificationSubscribe;

    @Column(name = "isLockNotificationSubscribe")
    public boolean isLockNotificationSubscribe;

    @Column(name = "isMotionDetectionSubscribe")
    public boolean isMotionDetectionSubscribe;

    @Column(name = "isErrorNotificationSubscribe")
    public boolean isErrorNotificationSubscribe;

    /**
     * Parameters follow the field order, energy first and error last; since all six are booleans,
     * swapping two at a call site still compiles.
     */
    public LocalNotification(boolean isEnergyNotificationSubscribe,
                             boolean isSchedularNotificationSubscribe,
                             boolean isGlobalOffNotificationSubscribe,
                             boolean isLockNotificationSubscribe,
                             boolean isMotionDetectionSubscribe,
                             boolean isErrorNotificationSubscribe) {

        try {
            this.isEnergyNotificationSubscribe = isEnergyNotificationSubscribe;
            this.isSchedularNotificationSubscribe = isSchedularNotificationSubscribe;
            this.isGlobalOffNotificationSubscribe = isGlobalOffNotificationSubscribe;
            this.isLockNotificationSubscribe = isLockNotificationSubscribe;
            this.isMotionDetectionSubscribe = isMotionDetectionSubscribe;
            this.isErrorNotificationSubscribe = isErrorNotificationSubscribe;
        } catch (Exception e) {
            // Writes the exception message to Firebase under notification/error/<user
            // uid>/<current millis>, giving each occurrence its own child keyed by time.
            DatabaseReference firebaseRef = GlobalApplication.firebaseRef;
            if (GlobalApplication.mAuth.getCurrentUser().getUid() != null) {
                firebaseRef.child("notification").child("error").child(GlobalApplication.mAuth.getCurrentUser().getUid()).child(String.valueOf(System.currentTimeMillis())).setValue(e.getMessage());
            }
        }
    }
}
