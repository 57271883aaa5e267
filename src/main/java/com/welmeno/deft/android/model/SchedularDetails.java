package com.welmeno.deft.android.model;

import java.io.Serializable;
import java.util.ArrayList;

public class SchedularDetails implements Serializable {
    private String id;
    private String name;
    private String time;
    private int applianceCount;
    private int curtainCount;
    private int remoteCount;
    private boolean activated;
    private ArrayList<String> days;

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

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getApplianceCount() {
        return applianceCount;
    }

    public void setApplianceCount(int applianceCount) {
        this.applianceCount = applianceCount;
    }

    public int getCurtainCount() {
        return curtainCount;
    }

    public void setCurtainCount(int curtainCount) {
        this.curtainCount = curtainCount;
    }

    public int getRemoteCount() {
        return remoteCount;
    }

    public void setRemoteCount(int remoteCount) {
        this.remoteCount = remoteCount;
    }

    public boolean isActivated() {
        return activated;
    }

    public void setActivated(boolean activated) {
        this.activated = activated;
    }

    public ArrayList<String> getDays() {
        return days;
    }

    public void setDays(ArrayList<String> days) {
        this.days = days;
    }
}
