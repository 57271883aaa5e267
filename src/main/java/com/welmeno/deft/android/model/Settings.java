/*
 * Holds device alert and light settings as integer states and timeouts, plus two temperature
 * limits kept as strings. One constructor fills six of the nine fields. The no-argument
 * constructor leaves every int at 0 and both limits null, and the setters fill in the rest.
 */
package com.welmeno.deft.android.model;

public class Settings {

    private int motionRelayState;
    private int motionLightState;
    private int sirenState;
    private int motionNotificateState;
    /**
     * Timeouts are plain ints, and this class checks neither their unit nor their range, so zero
     * and negative values are accepted.
     */
    private int motionLightTimeout;
    private int sirenTimeout;
    private int lightIntensityLimit;
    /**
     * The limits are Strings, so comparing them with a reading means parsing them first. An empty
     * or non-numeric value is stored as given.
     */
    private String temperatureLowerLimit;
    private String temperatureUpperLimit;

    /**
     * The parameter order differs from the field order, and all six parameters are ints, so
     * swapping two arguments still compiles without any warning. For example, passing a timeout
     * where a state is expected stores it silently. motionRelayState and both temperature limits
     * are not set here and stay 0 and null.
     */
    public Settings(int motionLightState, int sirenState, int motionNotificateState, int motionLightTimeout
            , int sirenTimeout, int lightIntensityLimit) {

        this.motionLightState = motionLightState;
        this.sirenState = sirenState;
        this.motionNotificateState = motionNotificateState;
        this.motionLightTimeout = motionLightTimeout;
        this.sirenTimeout = sirenTimeout;
        this.lightIntensityLimit = lightIntensityLimit;
    }

    public Settings() {
    }

    public int getMotionRelayState() {
        return motionRelayState;
    }

    public void setMotionRelayState(int motionRelayState) {
        this.motionRelayState = motionRelayState;
    }

    public int getSirenTimeout() {
        return sirenTimeout;
    }

    public void setSirenTimeout(int sirenTimeout) {
        this.sirenTimeout = sirenTimeout;
    }

    public int getMotionLightTimeout() {
        return motionLightTimeout;
    }

    public void setMotionLightTimeout(int motionLightTimeout) {
        this.motionLightTimeout = motionLightTimeout;
    }

    public int getLightIntensityLimit() {
        return lightIntensityLimit;
    }

    public void setLightIntensityLimit(int lightIntensityLimit) {
        this.lightIntensityLimit = lightIntensityLimit;
    }

    public int getMotionLightState() {
        return motionLightState;
    }

    public void setMotionLightState(int motionLightState) {
        this.motionLightState = motionLightState;
    }

    public int getSirenState() {
        return sirenState;
    }

    public void setSirenState(int sirenState) {
        this.sirenState = sirenState;
    }

    public int getMotionNotificateState() {
        return motionNotificateState;
    }

    public void setMotionNotificateState(int motionNotificateState) {
        this.motionNotificateState = motionNotificateState;
    }

    public String getTemperatureLowerLimit() {
        return temperatureLowerLimit;
    }

    public void setTemperatureLowerLimit(String temperatureLowerLimit) {
        this.temperatureLowerLimit = temperatureLowerLimit;
    }

    public String getTemperatureUpperLimit() {
        return temperatureUpperLimit;
    }

    public void setTemperatureUpperLimit(String temperatureUpperLimit) {
        this.temperatureUpperLimit = temperatureUpperLimit;
    }
}
