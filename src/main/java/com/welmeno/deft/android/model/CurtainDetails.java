/*
 * Holds one curtain's id, name, type, room and level as read from the database. The empty
 * constructor lets Firebase build instances.
 */
package com.welmeno.deft.android.model;

/**
 * A curtain of a room: MqttCurtain/&lt;uid&gt;/curtainDetails/&lt;curtainId&gt;.
 */
public class CurtainDetails {
    private String curtainId;
    private String curtainName;
    private String curtainType;
    private String curtainRoomName;
    private String roomId;

    public CurtainDetails() {
    }

    /**
     * This is the only value with a setter; the other fields are read-only.
     */
    private int curtainLevel;

    public int getcurtainLevel() {
        return curtainLevel;
    }

    public void setcurtainLevel(int curtainLevel) {
        this.curtainLevel = curtainLevel;
    }

    public String getCurtainId() {
        return curtainId;
    }

    public String getCurtainName() {
        return curtainName;
    }

    public String getCurtainType() {
        return curtainType;
    }

    public String getCurtainRoomName() {
        return curtainRoomName;
    }

    public String getRoomId() {
        return roomId;
    }
}
