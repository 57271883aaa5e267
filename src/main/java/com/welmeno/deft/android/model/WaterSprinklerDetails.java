/*
 * Holds a sprinkler's id, name, on/off state and toggle value as a mutable bean with no checks.
 */
package com.welmeno.deft.android.model;

public class WaterSprinklerDetails {

    private String waterSprinklerId;
    private String waterSprinklerName;
    private boolean state;
    private int toggle;

    public String getWaterSprinklerId() {
        return waterSprinklerId;
    }

    public void setWaterSprinklerId(String waterSprinklerId) {
        this.waterSprinklerId = waterSprinklerId;
    }

    public String getWaterSprinklerName() {
        return waterSprinklerName;
    }

    public void setWaterSprinklerName(String waterSprinklerName) {
        this.waterSprinklerName = waterSprinklerName;
    }

    public boolean isState() {
        return state;
    }

    public void setState(boolean state) {
        this.state = state;
    }

    /**
     * Returns the int despite the is prefix, as RoomAppliance does, so callers must compare the
     * value rather than use it as a boolean; it is 0 until set.
     */
    public int isToggle() {
        return toggle;
    }

    public void setToggle(int toggle) {
        this.toggle = toggle;
    }
}
