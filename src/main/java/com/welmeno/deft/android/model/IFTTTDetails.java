/*
 * Plain in-memory holder for one if-then rule: its id, name, if and then statements, an operator
 * string, an enabled state, its creator and an optional sensor link. It has no persistence or
 * behaviour of its own; callers fill it by constructor or setters and read it back through the
 * getters.
 */
package com.welmeno.deft.android.model;

public class IFTTTDetails {
    private String ruleId;
    private String ifStatement;
    private String thenStatement;
    /**
     * Exposed through isState and setState; a new object starts with false.
     */
    private boolean state;
    private String operator;
    private String createdBy;
    private String ruleName;

    /**
     * sensorId and isCreatedBySensor can be set only through their setters; neither constructor
     * assigns them.
     */
    private String sensorId;

    private boolean isCreatedBySensor;

    public String getRuleId() {
        return ruleId;
    }

    public void setRuleId(String ruleId) {
        this.ruleId = ruleId;
    }

    public String getIfStatement() {
        return ifStatement;
    }

    public void setIfStatement(String ifStatement) {
        this.ifStatement = ifStatement;
    }

    public String getThenStatement() {
        return thenStatement;
    }

    public void setThenStatement(String thenStatement) {
        this.thenStatement = thenStatement;
    }

    public boolean isState() {
        return state;
    }

    public void setState(boolean state) {
        this.state = state;
    }

    public String getOperator() {
        return operator;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public String getRuleName() {
        return ruleName;
    }

    public void setRuleName(String ruleName) {
        this.ruleName = ruleName;
    }

    public String getSensorId() {
        return sensorId;
    }

    public void setSensorId(String sensorId) {
        this.sensorId = sensorId;
    }

    public boolean isCreatedBySensor() {
        return isCreatedBySensor;
    }

    /**
     * The accessor pair drops the is prefix of the field name, so the bean property reads as
     * createdBySensor.
     */
    public void setCreatedBySensor(boolean createdBySensor) {
        isCreatedBySensor = createdBySensor;
    }

    public IFTTTDetails() {
    }

    /**
     * Leaves ruleName, sensorId and isCreatedBySensor at null, null and false.
     */
    public IFTTTDetails(String ruleId, String ifStatement, String thenStatement, boolean state, String operator, String createdBy) {
        this.ruleId = ruleId;
        this.ifStatement = ifStatement;
        this.thenStatement = thenStatement;
        this.state = state;
        this.operator = operator;
        this.createdBy = createdBy;
    }
}
