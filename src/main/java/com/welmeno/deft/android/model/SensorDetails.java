/*
 * Holds one sensor's readings and settings: ids, room and sensor names, an appliances string,
 * integer temperature and light values, a motion string, and a boolean state plus an int toggle
 * for each of occupancy, motion, temperature and light. Only the implicit no-argument constructor
 * exists, so a new object starts with null strings, zero ints and false booleans, and the caller
 * fills it through setters. Each state and toggle pair is stored on its own, and nothing here
 * keeps the two in step.
 */
package com.welmeno.deft.android.model;

public class SensorDetails {

    private String id;
    private String roomId;
    private String roomName;
    private String sensorName;
    private int temperature;
    private int light;
    /**
     * Motion is a String while temperature and light are ints, so it cannot be compared with them
     * as a number without parsing.
     */
    private String motion;
    private String appliances;
    /**
     * Occupancy has a state flag and a toggle but no reading field, unlike temperature, light and
     * motion.
     */
    private boolean occupancyState;
    private boolean motionState;
    private boolean temperatureState;
    private boolean lightState;
    /**
     * The four toggles are ints, not booleans, so values other than 0 and 1 are stored as given,
     * and no setter limits their range.
     */
    private int lightToggle;
    private int motionToggle;
    private int occupancyToggle;
    private int temperatureToggle;

    public String getAppliances() {
        return appliances;
    }

    public void setAppliances(String appliances) {
        this.appliances = appliances;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getSensorName() {
        return sensorName;
    }

    public void setSensorName(String sensorName) {
        this.sensorName = sensorName;
    }

    public int getTemperature() {
        return temperature;
    }

    public void setTemperature(int temperature) {
        this.temperature = temperature;
    }

    public int getLight() {
        return light;
    }

    public void setLight(int light) {
        this.light = light;
    }

    public String getMotion() {
        return motion;
    }

    public void setMotion(String motion) {
        this.motion = motion;
    }

    public boolean isOccupancyState() {
        return occupancyState;
    }

    public void setOccupancyState(boolean occupancyState) {
        this.occupancyState = occupancyState;
    }

    public boolean isMotionState() {
        return motionState;
    }

    public void setMotionState(boolean motionState) {
        this.motionState = motionState;
    }

    public boolean isTemperatureState() {
        return temperatureState;
    }

    public void setTemperatureState(boolean temperatureState) {
        this.temperatureState = temperatureState;
    }

    public boolean isLightState() {
        return lightState;
    }

    public void setLightState(boolean lightState) {
        this.lightState = lightState;
    }

    public int getLightToggle() {
        return lightToggle;
    }

    public void setLightToggle(int lightToggle) {
        this.lightToggle = lightToggle;
    }

    public int getMotionToggle() {
        return motionToggle;
    }

    public void setMotionToggle(int motionToggle) {
        this.motionToggle = motionToggle;
    }

    public int getOccupancyToggle() {
        return occupancyToggle;
    }

    public void setOccupancyToggle(int occupancyToggle) {
        this.occupancyToggle = occupancyToggle;
    }

    public int getTemperatureToggle() {
        return temperatureToggle;
    }

    public void setTemperatureToggle(int temperatureToggle) {
        this.temperatureToggle = temperatureToggle;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }
}
