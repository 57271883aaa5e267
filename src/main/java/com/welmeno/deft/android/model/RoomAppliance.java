/*
 * Mirrors one appliance record as a plain bean, with a getter and a setter for every field and no
 * checks or conversions. The fields cover identity and location (id, room, slave, hardware, uid),
 * switching state, dimming, the remote link and usage counters. RemoteOperations finds records
 * through remoteIndex and clears the remoteIndex and remoteOperatedAppliance pair on each. It then
 * clears the same pair on the copy under rooms, which it reaches through roomId, slaveId and id,
 * so those three fields together locate that second copy.
 */
package com.welmeno.deft.android.model;

/**
 * An appliance (switch, dimmer, RGB strip) of a room: ApplianceDetails/&lt;uid&gt;/&lt;hardwareId&gt;_&lt;id&gt;.
 */
public class RoomAppliance {
    /**
     * This is the last key of the room copy's path,
     * rooms/<uid>/roomdetails/<roomId>/<slaveId>/appliance/<id>. When this field, roomId or
     * slaveId is null, deleteRemoteSupportedApplianceRef leaves that copy alone.
     */
    private String id;
    private String applianceName;
    private String applianceType;
    private String applianceTypeId;
    private String brand;
    private String roomId;
    private String roomName;
    private String slaveId;
    private String slaveType;
    private String hardwareId;
    private String uid;
    /**
     * The value is kept as text, not as a number, so any arithmetic must parse it first and must
     * handle a null or non-numeric value.
     */
    private String energy;
    /**
     * Holds the Ids key of the linked remote. Appliances are found by exact string equality on
     * this value, so "1" and "01" count as different remotes.
     */
    private String remoteIndex;
    private boolean state;
    private boolean dimmable;
    private String dimType;
    /**
     * Dimming values are plain ints and are never checked against minDimming or maxDimming, so a
     * caller that needs them in range must clamp them itself.
     */
    private int dimableValue;
    private int triacDimableValue;
    private int minDimming;
    private int maxDimming;
    private String stripType;
    private String property1;
    private String property2;
    private String property3;
    private boolean remoteOperatedAppliance;
    /**
     * These flags have no logic here; both start false and change only through their setters or
     * the mapper.
     */
    private boolean lock;
    private boolean processing;
    /**
     * This is a long, and it stays zero until a setter or the mapper fills it; nothing in this
     * class updates it.
     */
    private long lastOperated;
    /**
     * The counter only changes through its setter; nothing here increments it.
     */
    private int applianceOperatedCount;

    /**
     * Lets a reflection-based mapper, such as the database's, create the object empty before it
     * fills the fields.
     */
    public RoomAppliance() {
    }

    /** 1 when the appliance is a toggle (momentary) switch. */
    private int toggle;

    /**
     * Returns the int despite the is prefix, so callers compare it with 1 rather than treat it as
     * a boolean; a record without the key leaves it at 0.
     */
    public int isToggle() {
        return toggle;
    }

    public void setToggle(int toggle) {
        this.toggle = toggle;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getApplianceName() {
        return applianceName;
    }

    public void setApplianceName(String applianceName) {
        this.applianceName = applianceName;
    }

    public String getApplianceType() {
        return applianceType;
    }

    public void setApplianceType(String applianceType) {
        this.applianceType = applianceType;
    }

    public String getApplianceTypeId() {
        return applianceTypeId;
    }

    public void setApplianceTypeId(String applianceTypeId) {
        this.applianceTypeId = applianceTypeId;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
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

    public String getSlaveId() {
        return slaveId;
    }

    public void setSlaveId(String slaveId) {
        this.slaveId = slaveId;
    }

    public String getSlaveType() {
        return slaveType;
    }

    public void setSlaveType(String slaveType) {
        this.slaveType = slaveType;
    }

    public String getHardwareId() {
        return hardwareId;
    }

    public void setHardwareId(String hardwareId) {
        this.hardwareId = hardwareId;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getEnergy() {
        return energy;
    }

    public void setEnergy(String energy) {
        this.energy = energy;
    }

    public String getRemoteIndex() {
        return remoteIndex;
    }

    public void setRemoteIndex(String remoteIndex) {
        this.remoteIndex = remoteIndex;
    }

    public boolean isState() {
        return state;
    }

    public void setState(boolean state) {
        this.state = state;
    }

    public boolean isDimmable() {
        return dimmable;
    }

    public void setDimmable(boolean dimmable) {
        this.dimmable = dimmable;
    }

    public String getDimType() {
        return dimType;
    }

    public void setDimType(String dimType) {
        this.dimType = dimType;
    }

    public int getDimableValue() {
        return dimableValue;
    }

    public void setDimableValue(int dimableValue) {
        this.dimableValue = dimableValue;
    }

    public int getTriacDimableValue() {
        return triacDimableValue;
    }

    public void setTriacDimableValue(int triacDimableValue) {
        this.triacDimableValue = triacDimableValue;
    }

    public int getMinDimming() {
        return minDimming;
    }

    public void setMinDimming(int minDimming) {
        this.minDimming = minDimming;
    }

    public int getMaxDimming() {
        return maxDimming;
    }

    public void setMaxDimming(int maxDimming) {
        this.maxDimming = maxDimming;
    }

    public String getStripType() {
        return stripType;
    }

    public void setStripType(String stripType) {
        this.stripType = stripType;
    }

    public String getProperty1() {
        return property1;
    }

    public void setProperty1(String property1) {
        this.property1 = property1;
    }

    public String getProperty2() {
        return property2;
    }

    public void setProperty2(String property2) {
        this.property2 = property2;
    }

    public String getProperty3() {
        return property3;
    }

    public void setProperty3(String property3) {
        this.property3 = property3;
    }

    public boolean isRemoteOperatedAppliance() {
        return remoteOperatedAppliance;
    }

    public void setRemoteOperatedAppliance(boolean remoteOperatedAppliance) {
        this.remoteOperatedAppliance = remoteOperatedAppliance;
    }

    public boolean isLock() {
        return lock;
    }

    public void setLock(boolean lock) {
        this.lock = lock;
    }

    public boolean isProcessing() {
        return processing;
    }

    public void setProcessing(boolean processing) {
        this.processing = processing;
    }

    public long getLastOperated() {
        return lastOperated;
    }

    public void setLastOperated(long lastOperated) {
        this.lastOperated = lastOperated;
    }

    public int getApplianceOperatedCount() {
        return applianceOperatedCount;
    }

    public void setApplianceOperatedCount(int applianceOperatedCount) {
        this.applianceOperatedCount = applianceOperatedCount;
    }
}
