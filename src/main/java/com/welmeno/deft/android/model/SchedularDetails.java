/*
 * Holds a summary of one schedule: its name, time, active flag, days, and counts of appliances,
 * curtains and remotes. There are only getters, so all values come from a mapper or from
 * deserialization. Until then the counts read 0, activated reads false, and days stays null.
 */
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

    public String getName() {
        return name;
    }

    public String getTime() {
        return time;
    }

    public int getApplianceCount() {
        return applianceCount;
    }

    public int getCurtainCount() {
        return curtainCount;
    }

    public int getRemoteCount() {
        return remoteCount;
    }

    public boolean isActivated() {
        return activated;
    }

    public ArrayList<String> getDays() {
        return days;
    }
}
