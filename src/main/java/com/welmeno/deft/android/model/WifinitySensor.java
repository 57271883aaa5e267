/*
 * Holds the state of one networked sensor as a plain bean. It keeps identity and room fields, a
 * filter and a controller type, and readings such as temperature, last motion, light, smoke, lpg
 * and co2 stored as strings. It also has integer thresholds for smoke, lpg and co2, a sync toggle,
 * and booleans for online, siren, motion light and overall state. With no constructor of its own,
 * a new object has null strings, zero ints and false booleans until setters fill it. Getters
 * return fields as stored, and setters accept any value.
 */
package com.welmeno.deft.android.model;

public class WifinitySensor {

    private String id;
    private String name;
    private String roomId;
    private String roomName;
    private String uuid;
    private String filter;
    private String controllerType;
    /**
     * The readings are Strings while the matching thresholds below are ints, so checking smoke
     * against smokeThreshold means parsing first. An empty or non-numeric reading would make
     * Integer.parseInt throw NumberFormatException.
     */
    private String currentTemp;
    private String lastMotion;
    private String lightIntensity;
    private boolean online;
    /**
     * An int rather than a boolean, so any integer is stored as given.
     */
    private int syncToggle;
    /**
     * The thresholds default to 0, and no setter checks their range, so a negative value is stored
     * as given.
     */
    private int smokeThreshold;
    private int lpgThreshold;
    private int co2Threshold;
    private String smoke;
    private String rs;
    private String raw;
    private String r0;
    private String lpg;
    private String co2;
    /**
     * Siren, motion light, online and state are separate flags, so setting one leaves the others
     * unchanged.
     */
    private boolean sirenStatus;
    private boolean motionLightStatus;
    private boolean state;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getFilter() {
        return filter;
    }

    public void setFilter(String filter) {
        this.filter = filter;
    }

    public String getControllerType() {
        return controllerType;
    }

    public void setControllerType(String controllerType) {
        this.controllerType = controllerType;
    }

    public String getCurrentTemp() {
        return currentTemp;
    }

    public void setCurrentTemp(String currentTemp) {
        this.currentTemp = currentTemp;
    }

    public String getLastMotion() {
        return lastMotion;
    }

    public void setLastMotion(String lastMotion) {
        this.lastMotion = lastMotion;
    }

    public String getLightIntensity() {
        return lightIntensity;
    }

    public void setLightIntensity(String lightIntensity) {
        this.lightIntensity = lightIntensity;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public int getSyncToggle() {
        return syncToggle;
    }

    public void setSyncToggle(int syncToggle) {
        this.syncToggle = syncToggle;
    }

    public int getSmokeThreshold() {
        return smokeThreshold;
    }

    public void setSmokeThreshold(int smokeThreshold) {
        this.smokeThreshold = smokeThreshold;
    }

    public int getLpgThreshold() {
        return lpgThreshold;
    }

    public void setLpgThreshold(int lpgThreshold) {
        this.lpgThreshold = lpgThreshold;
    }

    public int getCo2Threshold() {
        return co2Threshold;
    }

    public void setCo2Threshold(int co2Threshold) {
        this.co2Threshold = co2Threshold;
    }

    public String getSmoke() {
        return smoke;
    }

    public void setSmoke(String smoke) {
        this.smoke = smoke;
    }

    public String getRs() {
        return rs;
    }

    public void setRs(String rs) {
        this.rs = rs;
    }

    public String getRaw() {
        return raw;
    }

    public void setRaw(String raw) {
        this.raw = raw;
    }

    public String getR0() {
        return r0;
    }

    public void setR0(String r0) {
        this.r0 = r0;
    }

    public String getLpg() {
        return lpg;
    }

    public void setLpg(String lpg) {
        this.lpg = lpg;
    }

    public String getCo2() {
        return co2;
    }

    public void setCo2(String co2) {
        this.co2 = co2;
    }

    public String getRoomId() {
        return roomId;
    }

    public boolean isSirenStatus() {
        return sirenStatus;
    }

    public void setSirenStatus(boolean sirenStatus) {
        this.sirenStatus = sirenStatus;
    }

    public boolean isMotionLightStatus() {
        return motionLightStatus;
    }

    public void setMotionLightStatus(boolean motionLightStatus) {
        this.motionLightStatus = motionLightStatus;
    }

    /**
     * Pairs with getRoomId above, and both use the single roomId field.
     */
    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public boolean isState() {
        return state;
    }

    /**
     * Only stores the flag; nothing in this class passes it on or changes online along with it.
     */
    public void setState(boolean state) {
        this.state = state;
    }

}
