/*
 * Bundles one mood's settings in a Serializable bean: its id and name, the room it belongs to,
 * several lists of appliance and slave identifiers, the IR command lists for switching the mood on
 * or off, scene remote entries, selection strings and per-room counts. Every method is a plain
 * getter or setter with no validation or copying. Each list passed to a setter is the same list
 * its getter later returns, so a caller that changes it changes this object. Fields never set stay
 * null, or 0 and false for the primitives.
 */
package com.welmeno.deft.android.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * No serialVersionUID is declared, so Java derives one from the class structure. Adding, removing
 * or retyping a field changes that value, and instances serialized before the change then fail to
 * deserialize.
 */
public class ModeDetails implements Serializable{
    /* Mood Appliance id */
    private ArrayList<String> applianceId;
    /* Mood name */
    private String moodName;
    /* Mood details id */
    private String modeId;
    /**
     * The room is held twice, by name here and by id in roomId, each with its own setter, so
     * callers must set both to keep them matching.
     */
    private String roomName;
    private String roomId;
    private ArrayList<String> offAppliances;
    /**
     * The two wifinity lists are typed as the List interface while the other id lists are
     * ArrayList, so their setters accept any List implementation and their getters return whatever
     * was stored.
     */
    private List<String> wifinitySlaveData;
    private List<String> wifinitySlaveOffAppliances;
    /* Mood IR On static */
    private ArrayList<String> moodOnStaticCommand;
    /* Mood IR Off static */
    private ArrayList<String> moodOffStaticCommand;
    /* Above list mood apply IR command if it selected */
    private ArrayList<String> moodONIRCommand;
    /**
     * This is the off counterpart of moodONIRCommand, and each list is set and read only through
     * its own accessors, so a list nobody sets stays null.
     */
    private ArrayList<String> moodOFFIRCommand;

    /**
     * This is a boxed Integer, so it is null until setToggle is called, and assigning getToggle()
     * to an int before then throws NullPointerException.
     */
    private Integer toggle;
    private ArrayList<SceneRemoteDetails> sceneRemoteDetails;
    private String applianceSelected;
    private String curtainSelected;
    /* Room appliance counts */
    private int curtainCount, lightCount, remoteCount;
    private String remoteSelected;
    private String applianceDetails;
    /**
     * The field is primitive, so it starts false. setState writes it and isState reads it back
     * boxed, so isState never returns null.
     */
    private boolean state;

    private ArrayList<String> slaveId;

    public ArrayList<String> getSlaveId() {
        return slaveId;
    }

    public void setSlaveId(ArrayList<String> slaveId) {
        this.slaveId = slaveId;
    }

    public List<String> getWifinitySlaveOffAppliances() {
        return wifinitySlaveOffAppliances;
    }

    public void setWifinitySlaveOffAppliances(List<String> wifinitySlaveOffAppliances) {
        this.wifinitySlaveOffAppliances = wifinitySlaveOffAppliances;
    }

    public List<String> getWifinitySlaveData() {
        return wifinitySlaveData;
    }

    public void setWifinitySlaveData(List<String> wifinitySlaveData) {
        this.wifinitySlaveData = wifinitySlaveData;
    }

    public ArrayList<SceneRemoteDetails> getSceneRemoteDetails() {
        return sceneRemoteDetails;
    }

    public void setSceneRemoteDetails(ArrayList<SceneRemoteDetails> sceneRemoteDetails) {
        this.sceneRemoteDetails = sceneRemoteDetails;
    }

    public ArrayList<String> getMoodOnStaticCommand() {
        return moodOnStaticCommand;
    }

    public void setMoodOnStaticCommand(ArrayList<String> moodOnStaticCommand) {
        this.moodOnStaticCommand = moodOnStaticCommand;
    }

    public ArrayList<String> getMoodOffStaticCommand() {
        return moodOffStaticCommand;
    }

    public void setMoodOffStaticCommand(ArrayList<String> moodOffStaticCommand) {
        this.moodOffStaticCommand = moodOffStaticCommand;
    }

    public String getApplianceDetails() {
        return applianceDetails;
    }

    public void setApplianceDetails(String applianceDetails) {
        this.applianceDetails = applianceDetails;
    }

    public void setState(boolean state) {
        this.state = state;
    }



    public Integer getToggle() {
        return toggle;
    }

    /**
     * The three counts are plain ints defaulting to 0, and their setters accept any value,
     * negatives included.
     */
    public int getLightCount() {
        return lightCount;
    }

    public void setLightCount(int lightCount) {
        this.lightCount = lightCount;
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

    public String getApplianceSelected() {
        return applianceSelected;
    }

    public void setApplianceSelected(String applianceSelected) {
        this.applianceSelected = applianceSelected;
    }

    public String getCurtainSelected() {
        return curtainSelected;
    }

    public void setCurtainSelected(String curtainSelected) {
        this.curtainSelected = curtainSelected;
    }

    public String getRemoteSelected() {
        return remoteSelected;
    }

    public void setRemoteSelected(String remoteSelected) {
        this.remoteSelected = remoteSelected;
    }

    public ArrayList<String> getMoodOFFIRCommand() {
        return moodOFFIRCommand;
    }

    public void setMoodOFFIRCommand(ArrayList<String> moodOFFIRCommand) {
        this.moodOFFIRCommand = moodOFFIRCommand;
    }

    public void setMoodONIRCommand(ArrayList<String> moodONIRCommand) {
        this.moodONIRCommand = moodONIRCommand;
    }

    public ArrayList<String> getMoodONIRCommand() {
        return moodONIRCommand;
    }

    public ArrayList<String> getOffAppliances() {
        return offAppliances;
    }

    public void setOffAppliances(ArrayList<String> offAppliances) {
        this.offAppliances = offAppliances;
    }

    public String getModeId() {
        return modeId;
    }

    public void setModeId(String modeId) {
        this.modeId = modeId;
    }

    public String getMoodName() {
        return moodName;
    }

    public void setMoodName(String moodName) {
        this.moodName = moodName;
    }

    public ArrayList<String> getApplianceId() {
        return applianceId;
    }

    public void setApplianceId(ArrayList<String> applianceId) {
        this.applianceId = applianceId;
    }

    public Boolean isState() {
        return state;
    }

    public void setToggle(Integer toggle) {
        this.toggle = toggle;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }
}
