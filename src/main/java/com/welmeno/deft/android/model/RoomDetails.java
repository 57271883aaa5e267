/*
 * Serializable holder for a room's id, name, type, current temperature and last-active value. One
 * constructor fills all five fields and another fills only the three strings. Any exception raised
 * while either constructor assigns is written to the Firebase database under
 * notification/error/<current user uid>/<current millis>, with the exception message as the value.
 */
package com.welmeno.deft.android.model;

import com.welmeno.deft.android.GlobalApplication;

import java.io.Serializable;

public class RoomDetails implements Serializable {
    /** Room id */
    private String roomId;
    /** Room name */
    private String roomName;
    /** Room Type */
    private String roomType;


    /**
     * These fields are primitives, so the three-argument and no-argument constructors leave
     * temperature and lastActive at 0.
     */
    private int currentTemperature;

    private long lastActive;

    public int getCurrentTemperature() {
        return currentTemperature;
    }

    public void setCurrentTemperature(int currentTemperature) {
        this.currentTemperature = currentTemperature;
    }

    public long getLastActive() {
        return lastActive;
    }

    public void setLastActive(long lastActive) {
        this.lastActive = lastActive;
    }

    /**
     * Parameters run name, type, id, temperature, lastActive, which is not the field order, and
     * the three leading Strings can be swapped without any compile error.
     */
    public RoomDetails(String roomName, String roomType, String roomId, int currentTemperature, long lastActive) {
        try {
            this.currentTemperature = currentTemperature;
            this.roomName = roomName;
            this.roomType = roomType;
            this.lastActive = lastActive;
            this.roomId = roomId;
        } catch (Exception e) {
            /** Send crash report to firebase db*/
            GlobalApplication.firebaseRef.child("notification").child("error").child(GlobalApplication.mAuth.getCurrentUser().getUid()).child(String.valueOf(System.currentTimeMillis())).setValue(e.getMessage());
        }
    }

    public RoomDetails(String roomName, String roomType, String roomId) {
        try {
            this.roomName = roomName;
            this.roomType = roomType;
            this.roomId = roomId;
        }catch (Exception e) {
            /** Send crash report to firebase db*/
            GlobalApplication.firebaseRef.child("notification").child("error").child(GlobalApplication.mAuth.getCurrentUser().getUid()).child(String.valueOf(System.currentTimeMillis())).setValue(e.getMessage());
        }
    }

    /**
     * Creates an empty room whose strings are null and whose numbers are 0, to be filled through
     * the setters.
     */
    public RoomDetails(){}

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public String getRoomType() {
        return roomType;
    }

    public void setRoomType(String roomType) {
        this.roomType = roomType;
    }
}
