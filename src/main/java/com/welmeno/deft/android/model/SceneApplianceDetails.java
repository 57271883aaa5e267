/*
 * Holds appliance data for a scene: slave, room, appliance and hardware ids, names, selection and
 * state flags, and dimming values. Besides plain accessors it implements Parcelable. writeToParcel
 * flattens all fifteen fields in a fixed order, and the Parcel constructor, reached through
 * CREATOR, reads them back in that same order, so the object can be carried in an Android Intent
 * or Bundle.
 */
package com.welmeno.deft.android.model;

import android.os.Parcel;
import android.os.Parcelable;

public class SceneApplianceDetails implements Parcelable {
    /* Appliance status active or inactive */
    private int state;
    /* Appliance selection status */
    private boolean checked,dimmable;
    /* Appliance slave id */
    private String slaveID;
    /* Appliance room id */
    private String roomId,dimType;
    /** Appliance Id */
    private String appId;
    /** Appliance Name */
    private String appName;
    /** Room Name */
    private String roomName;

    /** Appliance Current state (ON OFF) */
    private boolean currentState;

    /** door lock relay unique key. */
    private String uniqueKey;

    /**
     * The three dimming ints default to 0, and their setters enforce no range.
     */
    private int dimValue;
    private int minDimming;
    private int currentLevel;
    private String hardwareId;

    public SceneApplianceDetails() {
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isDimmable() {
        return dimmable;
    }

    public void setDimmable(boolean dimmable) {
        this.dimmable = dimmable;
    }

    public String getSlaveID() {
        return slaveID;
    }

    public void setSlaveID(String slaveID) {
        this.slaveID = slaveID;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public int getDimValue() {
        return dimValue;
    }

    public void setDimValue(int dimValue) {
        this.dimValue = dimValue;
    }

    public String getUniqueKey() {
        return uniqueKey;
    }

    public void setUniqueKey(String uniqueKey) {
        this.uniqueKey = uniqueKey;
    }

    public int getCurrentLevel() {
        return currentLevel;
    }

    public void setCurrentLevel(int currentLevel) {
        this.currentLevel = currentLevel;
    }

    /**
     * This boolean getter uses a get prefix rather than is. It is separate from the int state
     * field, and both are parcelled.
     */
    public boolean getCurrentState() {
        return currentState;
    }

    public void setCurrentState(boolean currentState) {
        this.currentState = currentState;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Adding, removing or reordering
     * a field must change both methods together, or every later value is read from the wrong slot.
     * Booleans come back true for any nonzero byte, and strings written as null read back as null.
     */
    public SceneApplianceDetails(Parcel in) {
        state = in.readInt();
        checked = in.readByte() != 0;
        dimmable = in.readByte() != 0;
        slaveID = in.readString();
        roomId = in.readString();
        appId = in.readString();
        appName = in.readString();
        roomName = in.readString();
        uniqueKey = in.readString();
        dimValue = in.readInt();
        currentLevel = in.readInt();
        currentState = in.readByte() != 0;
        dimType = in.readString();
        minDimming = in.readInt();
        hardwareId = in.readString();
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override public int describeContents() {
        return 0;
    }

    /**
     * The flags argument is ignored, and booleans are written as bytes 1 or 0; for example,
     * checked=true and dimmable=false give byte 1 then byte 0 right after the state int.
     */
    @Override public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeInt(state);
        dest.writeByte((byte) (checked ? 1 : 0));
        dest.writeByte((byte) (dimmable ? 1 : 0));
        dest.writeString(slaveID);
        dest.writeString(roomId);
        dest.writeString(appId);
        dest.writeString(appName);
        dest.writeString(roomName);
        dest.writeString(uniqueKey);
        dest.writeInt(dimValue);
        dest.writeInt(currentLevel);
        dest.writeByte((byte) (currentState ? 1:0));
        dest.writeString(dimType);
        dest.writeInt(minDimming);
        dest.writeString(hardwareId);
    }

    /**
     * Parcel reconstruction looks up this static CREATOR. createFromParcel delegates to the Parcel
     * constructor, and newArray only allocates an array of nulls of the requested size.
     */
    public static final Creator<SceneApplianceDetails> CREATOR = new Creator<SceneApplianceDetails>() {
        @Override public SceneApplianceDetails createFromParcel(final Parcel in) {
            return new SceneApplianceDetails(in);
        }

        @Override public SceneApplianceDetails[] newArray(final int size) {
            return new SceneApplianceDetails[size];
        }
    };

    public String getHardwareId() {
        return hardwareId;
    }

    public void setHardwareId(String hardwareId) {
        this.hardwareId = hardwareId;
    }

    public String getDimType() {
        return dimType;
    }

    public void setDimType(String dimType) {
        this.dimType = dimType;
    }

    public int getMinDimming() {
        return minDimming;
    }

    public void setMinDimming(int minDimming) {
        this.minDimming = minDimming;
    }
}
