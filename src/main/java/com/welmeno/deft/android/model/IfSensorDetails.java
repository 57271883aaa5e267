/*
 * Describes one sensor used in a rule: its room, name and key, then for temperature and light a
 * comparison operator, a checked flag, an intensity and a current state, plus checked and state
 * flags for motion. It is Parcelable so it can be passed between Android components in an Intent
 * or Bundle. writeToParcel and the Parcel constructor must handle the fields in the same sequence,
 * because a Parcel is read back by position with no field names. CREATOR is the hook Android uses
 * to rebuild single instances and arrays.
 */
package com.welmeno.deft.android.model;

import android.os.Parcel;
import android.os.Parcelable;

public class IfSensorDetails implements Parcelable {
    private String id;
    private String index;
    private String roomId;
    private String roomName;
    private String sensorName;
    private String uniqueKey;
    private String tempOperator;
    private String lightOperator;
    /**
     * Three parallel flag sets, one each for temperature, light and motion; only temperature and
     * light have matching operator and intensity fields.
     */
    private boolean tempChecked, lightChecked, motionChecked;
    /**
     * Plain ints, 0 until set, carried through the parcel as 4-byte ints.
     */
    private int lightIntensity, tempIntensity;
    private boolean tempCurrentState, lightCurrentState, motionCurrentState;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getIndex() {
        return index;
    }

    public void setIndex(String index) {
        this.index = index;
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

    public String getSensorName() {
        return sensorName;
    }

    public void setSensorName(String sensorName) {
        this.sensorName = sensorName;
    }

    public String getUniqueKey() {
        return uniqueKey;
    }

    public void setUniqueKey(String uniqueKey) {
        this.uniqueKey = uniqueKey;
    }

    public String getTempOperator() {
        return tempOperator;
    }

    public void setTempOperator(String tempOperator) {
        this.tempOperator = tempOperator;
    }

    public String getLightOperator() {
        return lightOperator;
    }

    public void setLightOperator(String lightOperator) {
        this.lightOperator = lightOperator;
    }

    public boolean isTempChecked() {
        return tempChecked;
    }

    public void setTempChecked(boolean tempChecked) {
        this.tempChecked = tempChecked;
    }

    public boolean isLightChecked() {
        return lightChecked;
    }

    public void setLightChecked(boolean lightChecked) {
        this.lightChecked = lightChecked;
    }

    public boolean isMotionChecked() {
        return motionChecked;
    }

    public void setMotionChecked(boolean motionChecked) {
        this.motionChecked = motionChecked;
    }

    public int getLightIntensity() {
        return lightIntensity;
    }

    public void setLightIntensity(int lightIntensity) {
        this.lightIntensity = lightIntensity;
    }

    public int getTempIntensity() {
        return tempIntensity;
    }

    public void setTempIntensity(int tempIntensity) {
        this.tempIntensity = tempIntensity;
    }

    public boolean isTempCurrentState() {
        return tempCurrentState;
    }

    public void setTempCurrentState(boolean tempCurrentState) {
        this.tempCurrentState = tempCurrentState;
    }

    public boolean isLightCurrentState() {
        return lightCurrentState;
    }

    public void setLightCurrentState(boolean lightCurrentState) {
        this.lightCurrentState = lightCurrentState;
    }

    public boolean isMotionCurrentState() {
        return motionCurrentState;
    }

    public void setMotionCurrentState(boolean motionCurrentState) {
        this.motionCurrentState = motionCurrentState;
    }

    public IfSensorDetails() {
    }

    /**
     * Reads in exactly the order writeToParcel writes: eight strings, three checked bytes, light
     * then temperature intensity, three current-state bytes. Reading one field out of place shifts
     * every later value; swapping the two int reads, for example, would give lightIntensity the
     * temperature value.
     */
    protected IfSensorDetails(Parcel in) {
        id = in.readString();
        index = in.readString();
        roomId = in.readString();
        roomName = in.readString();
        sensorName = in.readString();
        uniqueKey = in.readString();
        tempOperator = in.readString();
        lightOperator = in.readString();
        // Any non-zero byte becomes true; the writer only ever produces 1 or 0.
        tempChecked = in.readByte() != 0;
        lightChecked = in.readByte() != 0;
        motionChecked = in.readByte() != 0;
        // Light comes before temperature here, the reverse of the temp-first order of the boolean
        // groups, and must stay so to match the writer.
        lightIntensity = in.readInt();
        tempIntensity = in.readInt();
        tempCurrentState = in.readByte() != 0;
        lightCurrentState = in.readByte() != 0;
        motionCurrentState = in.readByte() != 0;
    }

    /**
     * Mirrors the Parcel constructor field by field; a new field has to go in at the same position
     * in both methods.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(index);
        dest.writeString(roomId);
        dest.writeString(roomName);
        dest.writeString(sensorName);
        dest.writeString(uniqueKey);
        // Null strings are allowed, since Parcel's writeString and readString carry null through.
        dest.writeString(tempOperator);
        dest.writeString(lightOperator);
        // Each boolean is encoded as a single byte, 1 for true and 0 for false.
        dest.writeByte((byte) (tempChecked ? 1 : 0));
        dest.writeByte((byte) (lightChecked ? 1 : 0));
        dest.writeByte((byte) (motionChecked ? 1 : 0));
        dest.writeInt(lightIntensity);
        dest.writeInt(tempIntensity);
        dest.writeByte((byte) (tempCurrentState ? 1 : 0));
        dest.writeByte((byte) (lightCurrentState ? 1 : 0));
        dest.writeByte((byte) (motionCurrentState ? 1 : 0));
    }

    /**
     * Returns 0 because none of the written values is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The static CREATOR field that Parcelable requires: createFromParcel rebuilds one object
     * through the Parcel constructor and newArray allocates an array of the given size with every
     * slot null.
     */
    public static final Creator<IfSensorDetails> CREATOR = new Creator<IfSensorDetails>() {
        @Override
        public IfSensorDetails createFromParcel(Parcel in) {
            return new IfSensorDetails(in);
        }

        @Override
        public IfSensorDetails[] newArray(int size) {
            return new IfSensorDetails[size];
        }
    };
}
