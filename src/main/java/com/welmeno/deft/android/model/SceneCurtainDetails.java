/*
 * Holds curtain data for a scene: ids, names, room, type, level, state and a selection flag. It
 * implements Parcelable, writing ten fields in writeToParcel and reading them back in the Parcel
 * constructor, which CREATOR calls. The two sequences must stay identical for the object to
 * survive being passed through an Intent or Bundle.
 */
package com.welmeno.deft.android.model;

import android.os.Parcel;
import android.os.Parcelable;

public class SceneCurtainDetails implements Parcelable {
    /** Curtain Id */
    private String curtainId;
    /** Room Name */
    private String roomName;
    /** Room Id */
    private String roomId;
    /** Current Curtain level */
    private int curtainLevel,currentState;
    /** Type of curtain */
    private String curtainType;
    /** Curtain selection status */
    private boolean checked;
    /** Curtain name */
    private String curtainName,uniqueKey,hardwareId;

    /**
     * Read order is curtainId, roomName, roomId, curtainLevel, curtainType, checked, curtainName,
     * uniqueKey, hardwareId, currentState, matching writeToParcel. currentState comes last in both
     * even though it is declared beside curtainLevel, and moving it in only one method shifts
     * every value after it.
     */
    public SceneCurtainDetails(Parcel in) {
        curtainId = in.readString();
        roomName = in.readString();
        roomId = in.readString();
        curtainLevel = in.readInt();
        curtainType = in.readString();
        checked = in.readByte() != 0;
        curtainName = in.readString();
        uniqueKey = in.readString();
        hardwareId = in.readString();
        currentState = in.readInt();
    }

    /**
     * Leaves the strings null, the ints 0 and checked false.
     */
    public SceneCurtainDetails() {
    }

    public String getCurtainId() {
        return curtainId;
    }

    public void setCurtainId(String curtainId) {
        this.curtainId = curtainId;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public int getCurtainLevel() {
        return curtainLevel;
    }

    public void setCurtainLevel(int curtainLevel) {
        this.curtainLevel = curtainLevel;
    }

    public String getCurtainType() {
        return curtainType;
    }

    public void setCurtainType(String curtainType) {
        this.curtainType = curtainType;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public String getCurtainName() {
        return curtainName;
    }

    public void setCurtainName(String curtainName) {
        this.curtainName = curtainName;
    }

    public String getUniqueKey() {
        return uniqueKey;
    }

    public void setUniqueKey(String uniqueKey) {
        this.uniqueKey = uniqueKey;
    }

    /**
     * Here currentState is an int, unlike the boolean of the same name in SceneApplianceDetails,
     * so the two values are not interchangeable.
     */
    public int getCurrentState() {
        return currentState;
    }

    public void setCurrentState(int currentState) {
        this.currentState = currentState;
    }

    /**
     * This is the entry point for rebuilding from a Parcel, and newArray returns an array of nulls
     * of the requested size.
     */
    public static final Creator<SceneCurtainDetails> CREATOR = new Creator<SceneCurtainDetails>() {
        @Override
        public SceneCurtainDetails createFromParcel(Parcel in) {
            return new SceneCurtainDetails(in);
        }

        @Override
        public SceneCurtainDetails[] newArray(int size) {
            return new SceneCurtainDetails[size];
        }
    };

    @Override public int describeContents() {
        return 0;
    }

    /**
     * The parameter i carries the flags and is unused. checked is written as byte 1 or 0 and
     * decoded with any nonzero byte meaning true.
     */
    @Override public void writeToParcel(final Parcel parcel, final int i) {
        parcel.writeString(curtainId);
        parcel.writeString(roomName);
        parcel.writeString(roomId);
        parcel.writeInt(curtainLevel);
        parcel.writeString(curtainType);
        parcel.writeByte((byte) (checked ? 1 : 0));
        parcel.writeString(curtainName);
        parcel.writeString(uniqueKey);
        parcel.writeString(hardwareId);
        parcel.writeInt(currentState);
    }


    public String getHardwareId() {
        return hardwareId;
    }

    public void setHardwareId(String hardwareId) {
        this.hardwareId = hardwareId;
    }
}
