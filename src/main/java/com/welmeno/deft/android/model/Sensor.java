/*
 * Describes a sensor as a plain mutable bean: ids for the sensor, its room and its slave, a name
 * and a new name, an on/off state, a type id, an appliances string, an index string, a toggle int,
 * and temperature fields with a timestamp. It has no serialization or persistence of its own.
 * Values come in through the constructors and setters and go out through the getters.
 */
package com.welmeno.deft.android.model;

public class Sensor {
    private String id;
    private String roomId;
    private String sensorName;
    private String slaveId;
    private boolean state;
    private int sensorTypeId;
    private String appliances;
    /**
     * Stored as a String, not an int, so any numeric use needs parsing first.
     */
    private String index;
    private int toggle;
    private String newSensorName;

    /**
     * A boxed Long, so it can be null when no timestamp has been set. currentTemperature, by
     * contrast, is an int that defaults to 0.
     */
    private Long tempTimestamp;
    private int currentTemperature;
    private String roomName;

    public String getNewSensorName() {
        return newSensorName;
    }

    public void setNewSensorName(String newSensorName) {
        this.newSensorName = newSensorName;
    }

    public Long getTempTimestamp() {
        return tempTimestamp;
    }

    public void setTempTimestamp(Long tempTimestamp) {
        this.tempTimestamp = tempTimestamp;
    }

    public int getCurrentTemperature() {
        return currentTemperature;
    }

    public void setCurrentTemperature(int currentTemperature) {
        this.currentTemperature = currentTemperature;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public int getSensorTypeId() {
        return sensorTypeId;
    }

    public void setSensorTypeId(int sensorTypeId) {
        this.sensorTypeId = sensorTypeId;
    }

    public Sensor() {
    }

    /**
     * The toggle parameter is an Integer assigned to an int field, so passing null throws
     * NullPointerException during unboxing. newSensorName, tempTimestamp and currentTemperature
     * are not set here and keep their default values.
     */
    public Sensor(String id, String roomId, String sensorName, String slaveId, boolean state, Integer toggle, int sensorTypeId, String appliances, String index, String roomId1, String roomName)

    {
        this.id = id;
        this.roomId = roomId;
        this.sensorName = sensorName;
        this.slaveId = slaveId;
        this.state = state;
        this.sensorTypeId = sensorTypeId;
        this.index = index;
        this.toggle = toggle;
        this.appliances = appliances;
        this.roomId = roomId1;
        this.roomName = roomName;

    }

    public void setToggle(int toggle) {
        this.toggle = toggle;
    }

    public int getToggle() {
        return this.toggle;
    }

    public void setAppliances(String appliances) {
        this.appliances = appliances;
    }

    public String getAppliances() {
        return this.appliances;
    }


    public void setIndex(String index) {
        this.index = index;
    }

    public String getIndex() {
        return this.index;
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

    public String getSlaveId() {
        return slaveId;
    }

    public void setSlaveId(String slaveId) {
        this.slaveId = slaveId;
    }

    public boolean isState() {
        return state;
    }

    public void setState(boolean state) {
        this.state = state;
    }
}
