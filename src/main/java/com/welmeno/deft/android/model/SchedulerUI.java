/*
 * Bundles the device lists for a schedule into a serializable bean: a version number, appliance
 * and curtain lists for both the deft and the wifinity groups, two wifinity remote lists and a
 * wifinity sensor list. Serializing it also writes every SceneAppliance, SceneCurtain,
 * SceneRemotes and SceneSensor in those lists, so each of those types must be serializable. Each
 * list getter returns the stored reference, so a caller that changes a returned list changes this
 * object.
 */
package com.welmeno.deft.android.model;

import java.io.Serializable;
import java.util.ArrayList;

public class SchedulerUI implements Serializable {
    
    /**
     * Starts at 0 when never set, and nothing in this class reads or compares it.
     */
    private int version;
    private ArrayList<SceneAppliance> deftAppliance;
    private ArrayList<SceneCurtain> deftCurtain;
    /**
     * This field starts with a capital W, unlike the others. Its setter therefore assigns it
     * without this., because the parameter name differs only in case.
     */
    private ArrayList<SceneAppliance> WifinityAppliance;
    private ArrayList<SceneCurtain> wifinityCurtain;
    private ArrayList<SceneRemotes> wifinityRemote;
    private ArrayList<SceneRemotes> wifinityRemoteSequential;
    private ArrayList<SceneSensor> wifinitySensor;

    public ArrayList<SceneAppliance> getDeftAppliance() {
        return deftAppliance;
    }

    public void setDeftAppliance(ArrayList<SceneAppliance> deftAppliance) {
        this.deftAppliance = deftAppliance;
    }

    public ArrayList<SceneCurtain> getDeftCurtain() {
        return deftCurtain;
    }

    public void setDeftCurtain(ArrayList<SceneCurtain> deftCurtain) {
        this.deftCurtain = deftCurtain;
    }

    public ArrayList<SceneAppliance> getWifinityAppliance() {
        return WifinityAppliance;
    }

    public void setWifinityAppliance(ArrayList<SceneAppliance> wifinityAppliance) {
        WifinityAppliance = wifinityAppliance;
    }

    public ArrayList<SceneCurtain> getWifinityCurtain() {
        return wifinityCurtain;
    }

    public void setWifinityCurtain(ArrayList<SceneCurtain> wifinityCurtain) {
        this.wifinityCurtain = wifinityCurtain;
    }

    public ArrayList<SceneRemotes> getWifinityRemote() {
        return wifinityRemote;
    }

    public void setWifinityRemote(ArrayList<SceneRemotes> wifinityRemote) {
        this.wifinityRemote = wifinityRemote;
    }

    public ArrayList<SceneRemotes> getWifinityRemoteSequential() {
        return wifinityRemoteSequential;
    }

    public void setWifinityRemoteSequential(ArrayList<SceneRemotes> wifinityRemoteSequential) {
        this.wifinityRemoteSequential = wifinityRemoteSequential;
    }

    public ArrayList<SceneSensor> getWifinitySensor() {
        return wifinitySensor;
    }

    public void setWifinitySensor(ArrayList<SceneSensor> wifinitySensor) {
        this.wifinitySensor = wifinitySensor;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }
}
