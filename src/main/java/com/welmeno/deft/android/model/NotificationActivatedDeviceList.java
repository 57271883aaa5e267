/*
 * Groups seven lists of device strings, one per notification kind (motion, schecular, energy,
 * global off, lock, critical, information), into a plain bean with a getter and setter for each.
 * Lists are stored and returned by reference, with no copying or validation.
 */
package com.welmeno.deft.android.model;

import java.util.ArrayList;

public class NotificationActivatedDeviceList {
    /**
     * All seven lists share one declaration and default to null, so a list nobody sets stays null
     * and readers must check before iterating.
     */
    private ArrayList<String> motionActivatedDevice,schecularActivatedDevice,energyActivatedDevice,globalOffActivatedDevice,lockActivatedDevice,criticalNotificationDeviceToken,informationActivatedDevice;


    public ArrayList<String> getInformationActivatedDevice() {
        return informationActivatedDevice;
    }

    public void setInformationActivatedDevice(ArrayList<String> informationActivatedDevice) {
        this.informationActivatedDevice = informationActivatedDevice;
    }

    /**
     * Unlike the other six, this name ends in Token, yet the list is typed and handled exactly
     * like the rest.
     */
    public ArrayList<String> getCriticalNotificationDeviceToken() {
        return criticalNotificationDeviceToken;
    }

    public void setCriticalNotificationDeviceToken(ArrayList<String> criticalNotificationDeviceToken) {
        this.criticalNotificationDeviceToken = criticalNotificationDeviceToken;
    }

    /**
     * Leaves every list null, so each must be filled through its setter.
     */
    public NotificationActivatedDeviceList() {
    }

    /**
     * The parameter order (energy, motion, globalOff, schecular, lock, critical, information)
     * differs from the field declaration order. Every parameter is ArrayList<String>, so a swapped
     * argument still compiles and stores one kind's list under another.
     */
    public NotificationActivatedDeviceList(ArrayList<String> energyActivatedDevice, ArrayList<String> motionActivatedDevice, ArrayList<String> globalOffActivatedDevice, ArrayList<String> schecularActivatedDevice, ArrayList<String> lockActivatedDevice, ArrayList<String> criticalNotificationDeviceToken, ArrayList<String> informationActivatedDevice) {
        this.energyActivatedDevice = energyActivatedDevice;
        this.motionActivatedDevice = motionActivatedDevice;
        this.globalOffActivatedDevice = globalOffActivatedDevice;
        this.schecularActivatedDevice = schecularActivatedDevice;
        this.lockActivatedDevice = lockActivatedDevice;
        this.criticalNotificationDeviceToken = criticalNotificationDeviceToken;
        this.informationActivatedDevice = informationActivatedDevice;
    }

    public void setEnergyActivatedDevice(ArrayList<String> energyActivatedDevice) {
        this.energyActivatedDevice = energyActivatedDevice;
    }

    public void setGlobalOffActivatedDevice(ArrayList<String> globalOffActivatedDevice) {
        this.globalOffActivatedDevice = globalOffActivatedDevice;
    }

    public void setLockActivatedDevice(ArrayList<String> lockActivatedDevice) {
        this.lockActivatedDevice = lockActivatedDevice;
    }

    public void setMotionActivatedDevice(ArrayList<String> motionActivatedDevice) {
        this.motionActivatedDevice = motionActivatedDevice;
    }

    public void setSchecularActivatedDevice(ArrayList<String> schecularActivatedDevice) {
        this.schecularActivatedDevice = schecularActivatedDevice;
    }

    public ArrayList<String> getEnergyActivatedDevice() {
        return energyActivatedDevice;

    }

    public ArrayList<String> getGlobalOffActivatedDevice() {
        return globalOffActivatedDevice;
    }

    public ArrayList<String> getLockActivatedDevice() {
        return lockActivatedDevice;
    }

    public ArrayList<String> getMotionActivatedDevice() {
        return motionActivatedDevice;
    }

    public ArrayList<String> getSchecularActivatedDevice() {
        return schecularActivatedDevice;
    }
}
