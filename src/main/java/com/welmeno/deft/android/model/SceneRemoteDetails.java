/*
 * Holds one remote's part of a scene as a plain serializable bean: identifier strings, a type and
 * a name, two boolean flags, and three string lists for selected key tags, selected key names and
 * commands. Each field is read and written only through its own accessor, with no checks and no
 * derived values, so the object holds whatever the last setter calls left in it.
 */
package com.welmeno.deft.android.model;

import java.io.Serializable;
import java.util.ArrayList;

public class SceneRemoteDetails implements Serializable {

    private String remoteId;
    private String irid;
    private String remoteType;
    private String remoteNAme;
    private boolean newIR;
    private String hardwareId;
    private boolean newUI;
    /**
     * Nothing here keeps the tag list and the name list the same length or in the same order, so
     * any code that pairs them by index must make sure of that itself.
     */
    private ArrayList<String> selectedKeyTagList;
    private ArrayList<String> selectedKeyNameList;

    public String getRemoteId() {
        return remoteId;
    }

    public void setRemoteId(String remoteId) {
        this.remoteId = remoteId;
    }

    public String getIrid() {
        return irid;
    }

    public void setIrid(String irid) {
        this.irid = irid;
    }

    public String getRemoteType() {
        return remoteType;
    }

    public void setRemoteType(String remoteType) {
        this.remoteType = remoteType;
    }

    public String getRemoteNAme() {
        return remoteNAme;
    }

    public void setRemoteNAme(String remoteNAme) {
        this.remoteNAme = remoteNAme;
    }

    public boolean isNewIR() {
        return newIR;
    }

    public void setNewIR(boolean newIR) {
        this.newIR = newIR;
    }

    public String getHardwareId() {
        return hardwareId;
    }

    public void setHardwareId(String hardwareId) {
        this.hardwareId = hardwareId;
    }

    public boolean isNewUI() {
        return newUI;
    }

    public void setNewUI(boolean newUI) {
        this.newUI = newUI;
    }

    /**
     * Returns the stored list reference, not a copy, so a caller that adds or removes entries
     * changes this object's state.
     */
    public ArrayList<String> getSelectedKeyTagList() {
        return selectedKeyTagList;
    }

    public void setSelectedKeyTagList(ArrayList<String> selectedKeyTagList) {
        this.selectedKeyTagList = selectedKeyTagList;
    }

    public ArrayList<String> getSelectedKeyNameList() {
        return selectedKeyNameList;
    }

    public void setSelectedKeyNameList(ArrayList<String> selectedKeyNameList) {
        this.selectedKeyNameList = selectedKeyNameList;
    }

    private ArrayList<String> commandList;

    public ArrayList<String> getCommandList() {
        return commandList;
    }

    public void setCommandList(ArrayList<String> commandList) {
        this.commandList = commandList;
    }
}
