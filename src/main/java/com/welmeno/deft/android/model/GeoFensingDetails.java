/*
 * Holds a geofence's id, name and coordinates, along with two lists kept on it: fcmToken and
 * activatedUserName. Getters and setters with an empty constructor let Firebase read and write
 * instances.
 */
package com.welmeno.deft.android.model;

import java.util.ArrayList;

/**
 * A geofence of geoFensing/<uid>/<geoFensingId>, with the phones attached to it.
 */
public class GeoFensingDetails {
    private String geoFensingId;
    private String name;
    /**
     * The name latitide is kept exactly as written; the getter and setter use the same spelling,
     * which fixes the database key for this value.
     */
    private double latitide;
    private double longitude;
    /**
     * The setters store the given list itself, so changes the caller makes later show up here.
     */
    private ArrayList<String> fcmToken;
    private ArrayList<String> activatedUserName;

    public GeoFensingDetails() {
    }

    public String getGeoFensingId() {
        return geoFensingId;
    }

    public void setGeoFensingId(String geoFensingId) {
        this.geoFensingId = geoFensingId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getLatitide() {
        return latitide;
    }

    public void setLatitide(double latitide) {
        this.latitide = latitide;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public ArrayList<String> getFcmToken() {
        return fcmToken;
    }

    public void setFcmToken(ArrayList<String> fcmToken) {
        this.fcmToken = fcmToken;
    }

    public ArrayList<String> getActivatedUserName() {
        return activatedUserName;
    }

    public void setActivatedUserName(ArrayList<String> activatedUserName) {
        this.activatedUserName = activatedUserName;
    }
}
