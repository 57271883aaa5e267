/*
 * Plain bean pairing a room name with four counts (appliance, curtain, remote, sensor). The counts
 * default to 0 and the setters accept any int. Unlike RoomDetails, it is not Serializable.
 */
package com.welmeno.deft.android.model;

public class RoomSelectedAppliance {

    /* Room name */
    private String roomName;
    /* Room appliance counts */
    private int applianceCount, curtainCount, remoteCount;

    /**
     * Declared apart from the other three counts but handled the same way.
     */
    private int sensorCount;

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public int getApplianceCount() {
        return applianceCount;
    }

    public void setApplianceCount(int applianceCount) {
        this.applianceCount = applianceCount;
    }

    public int getCurtainCount() {
        return curtainCount;
    }

    public void setCurtainCount(int curtainCount) {
        this.curtainCount = curtainCount;
    }

    public int getRemoteCount() {
        return remoteCount;
    }

    public void setRemoteCount(int remoteCount) {
        this.remoteCount = remoteCount;
    }

    public int getSensorCount() {
        return sensorCount;
    }

    public void setSensorCount(int sensorCount) {
        this.sensorCount = sensorCount;
    }
}
