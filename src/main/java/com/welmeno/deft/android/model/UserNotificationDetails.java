/*
 * Holds six on/off notification preferences, for energy, schedular, motion, lock, global off and
 * information, as booleans with get-style accessors. The no-argument constructor leaves all six
 * false.
 */
package com.welmeno.deft.android.model;

public class UserNotificationDetails {
    private boolean energyActivate;
    private boolean schedularActivate;
    private boolean motionActivate;
    private boolean lockActivate;
    private boolean globalOffActivate;
    private boolean informationActivate;

    public UserNotificationDetails() {
    }

    /**
     * The arguments come in a different order from the fields: motion is second and schedular
     * third, and swapping two booleans still compiles but silently sets the wrong preference. For
     * example, new UserNotificationDetails(true, false, true, false, false, false) turns on energy
     * and schedular but leaves motion off.
     */
    public UserNotificationDetails(boolean energyActivate, boolean motionActivate, boolean schedularActivate,
                                   boolean lockActivate, boolean globalOffActivate, boolean informationActivate) {
        this.energyActivate = energyActivate;
        this.schedularActivate = schedularActivate;
        this.motionActivate = motionActivate;
        this.lockActivate = lockActivate;
        this.globalOffActivate = globalOffActivate;
        this.informationActivate = informationActivate;
    }

    public void setInformationActivate(boolean informationActivate) {
        this.informationActivate = informationActivate;
    }

    /**
     * The boolean getters here use the get prefix, not is, so code that looks up
     * isInformationActivate will not find it.
     */
    public boolean getInformationActivate() {
        return informationActivate;
    }

    public void setGlobalOffActivate(boolean globalOffActivate) {
        this.globalOffActivate = globalOffActivate;
    }

    public boolean getGlobalOffActivate() {
        return globalOffActivate;
    }

    public void setEnergyActivate(boolean energyActivate) {
        this.energyActivate = energyActivate;
    }

    public boolean getEnergyActivate() {
        return energyActivate;
    }

    public void setMotionActivate(boolean motionActivate) {
        this.motionActivate = motionActivate;
    }

    public boolean getMotionActivate() {
        return motionActivate;
    }

    public void setSchedularActivate(boolean schedularActivate) {
        this.schedularActivate = schedularActivate;
    }

    public boolean getSchedularActivate() {
        return schedularActivate;
    }

    public void setLockActivate(boolean lockActivate) {
        this.lockActivate = lockActivate;
    }

    public boolean getLockActivate() {
        return lockActivate;
    }
}
