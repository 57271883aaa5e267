/*
 * Carries one sensor's scene entry as a serializable bean: a hardware id, a room id and name, a
 * type string, and three booleans for motion, sensor and siren state. The booleans start as false
 * and the strings as null until their setters run, and the accessors add no checks.
 */
package com.welmeno.deft.android.model;

import java.io.Serializable;

public class SceneSensor implements Serializable {
    private String hardwareId;
    /**
     * The three flags are stored separately, so setting one never changes the other two.
     */
    private boolean motionState;
    private String roomId;
    private String roomName;
    private boolean sensorState;
    private boolean sirenState;
    private String type;

    public String getHardwareId() {
        return hardwareId;
    }

    public void setHardwareId(String hardwareId) {
        this.hardwareId = hardwareId;
    }

    public boolean isMotionState() {
        return motionState;
    }

    public void setMotionState(boolean motionState) {
        this.motionState = motionState;
    }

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

    public boolean isSensorState() {
        return sensorState;
    }

    public void setSensorState(boolean sensorState) {
        this.sensorState = sensorState;
    }

    public boolean isSirenState() {
        return sirenState;
    }

    public void setSirenState(boolean sirenState) {
        this.sirenState = sirenState;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
