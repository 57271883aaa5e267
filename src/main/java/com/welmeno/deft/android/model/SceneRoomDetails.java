/*
 * Groups the scene settings for one room into a serializable bean: room name and id, three integer
 * counts, three selection strings, a list of SceneRemoteDetails, a list of SceneRemoteKey and one
 * SchedulerUI. Java serialization walks the whole object graph, so writing this object also writes
 * the nested remote details, keys and scheduler data, and each of those types must be serializable
 * too. No method checks or derives anything; the accessors only store and return values.
 */
package com.welmeno.deft.android.model;

import java.io.Serializable;
import java.util.ArrayList;

public class SceneRoomDetails implements Serializable {
    private String roomName;
    private String roomId;
    /**
     * The three counts are plain ints that start at 0 and are not tied to the list sizes. Setting
     * remoteCount does not change sceneRemoteDetails, and changing that list does not change
     * remoteCount.
     */
    private int lightCount;
    private int curtainCount;
    private int remoteCount;
    private String curtainSelected;
    private String applianceSelected;
    private String remoteSelected;
    private ArrayList<SceneRemoteDetails> sceneRemoteDetails;
    /**
     * Stays null until it is set, like the other list fields, so readers should check for null
     * before iterating.
     */
    private ArrayList<SceneRemoteKey> sequentiallySelectedRemoteKeys;

    private SchedulerUI schedulerUI;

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

    public String getCurtainSelected() {
        return curtainSelected;
    }

    public void setCurtainSelected(String curtainSelected) {
        this.curtainSelected = curtainSelected;
    }

    public String getApplianceSelected() {
        return applianceSelected;
    }

    public void setApplianceSelected(String applianceSelected) {
        this.applianceSelected = applianceSelected;
    }

    public String getRemoteSelected() {
        return remoteSelected;
    }

    public void setRemoteSelected(String remoteSelected) {
        this.remoteSelected = remoteSelected;
    }

    public ArrayList<SceneRemoteDetails> getSceneRemoteDetails() {
        return sceneRemoteDetails;
    }

    public void setSceneRemoteDetails(ArrayList<SceneRemoteDetails> sceneRemoteDetails) {
        this.sceneRemoteDetails = sceneRemoteDetails;
    }

    public ArrayList<SceneRemoteKey> getSequentiallySelectedRemoteKeys() {
        return sequentiallySelectedRemoteKeys;
    }

    public void setSequentiallySelectedRemoteKeys(ArrayList<SceneRemoteKey> sequentiallySelectedRemoteKeys) {
        this.sequentiallySelectedRemoteKeys = sequentiallySelectedRemoteKeys;
    }

    public SchedulerUI getSchedulerUI() {
        return schedulerUI;
    }

    public void setSchedulerUI(SchedulerUI schedulerUI) {
        this.schedulerUI = schedulerUI;
    }
}
