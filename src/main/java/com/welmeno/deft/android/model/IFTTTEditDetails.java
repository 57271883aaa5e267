/*
 * Carries the state of a rule being edited: its name, id, an operation string, a duration string
 * and two lists of selected conditions and actions. Nothing is copied, so the getters hand back
 * the very lists that were set.
 */
package com.welmeno.deft.android.model;

import java.util.ArrayList;

public class IFTTTEditDetails {
    private String ruleName;
    private String ruleId;
    private String operation;
    private String duration;
    /**
     * Typed as Object so entries of any kind can be mixed; both lists stay null until their
     * setters run.
     */
    private ArrayList<Object> whenSelectionList;
    private ArrayList<Object> actionSelectionList;

    public ArrayList<Object> getWhenSelectionList() {
        return whenSelectionList;
    }

    /**
     * Stores the caller's reference, so later changes to that list are seen through this object
     * too.
     */
    public void setWhenSelectionList(ArrayList<Object> whenSelectionList) {
        this.whenSelectionList = whenSelectionList;
    }

    public ArrayList<Object> getActionSelectionList() {
        return actionSelectionList;
    }

    public void setActionSelectionList(ArrayList<Object> actionSelectionList) {
        this.actionSelectionList = actionSelectionList;
    }

    public String getOperation() {
        return operation;
    }

    public void setOperation(String operation) {
        this.operation = operation;
    }

    public String getRuleName() {
        return ruleName;
    }

    public void setRuleName(String ruleName) {
        this.ruleName = ruleName;
    }

    public String getRuleId() {
        return ruleId;
    }

    public void setRuleId(String ruleId) {
        this.ruleId = ruleId;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }
}
