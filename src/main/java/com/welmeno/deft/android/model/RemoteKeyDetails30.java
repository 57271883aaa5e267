/*
 * Mutable bean of remote-key data: IR id, key id, owning remote id, tag and command, three status
 * flags, a recorded-command string, old and new key names, and a timestamp. Only the implicit
 * default constructor exists, so every reference field starts null and every flag false.
 */
package com.welmeno.deft.android.model;

public class RemoteKeyDetails30 {
    private String irid;
    private String keyid;
    private String remoteId;
    private String keyTag;
    private String command;
    /**
     * The flag fields are named isAdded, isRecorded and isStatic, but their accessors drop the
     * prefix (isAdded()/setAdded()), so JavaBeans-style tools see properties named added, recorded
     * and static.
     */
    private boolean isAdded;
    private boolean isRecorded;
    private boolean isStatic;

    private String keyRecordCommand;
    private String newKeyName;
    private String oldKeyName;
    /**
     * This is a boxed Long, so getTimestamp() returns null until set, and unboxing it to a long
     * before then throws NullPointerException.
     */
    private Long timestamp;

    public String getRemoteId() {
        return remoteId;
    }

    public void setRemoteId(String remoteId) {
        this.remoteId = remoteId;
    }

    public String getNewKeyName() {
        return newKeyName;
    }

    public void setNewKeyName(String newKeyName) {
        this.newKeyName = newKeyName;
    }

    public String getOldKeyName() {
        return oldKeyName;
    }

    public void setOldKeyName(String oldKeyName) {
        this.oldKeyName = oldKeyName;
    }

    public String getKeyTag() {
        return keyTag;
    }

    public void setKeyTag(String keyTag) {
        this.keyTag = keyTag;
    }

    public String getCommand() {
        return command;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public boolean isAdded() {
        return isAdded;
    }

    public void setAdded(boolean added) {
        isAdded = added;
    }

    public boolean isRecorded() {
        return isRecorded;
    }

    public void setRecorded(boolean recorded) {
        isRecorded = recorded;
    }

    public boolean isStatic() {
        return isStatic;
    }

    public void setStatic(boolean aStatic) {
        isStatic = aStatic;
    }

    public String getKeyid() {
        return keyid;
    }

    public void setKeyid(String keyid) {
        this.keyid = keyid;
    }

    public String getKeyRecordCommand() {
        return keyRecordCommand;
    }

    public void setKeyRecordCommand(String keyRecordCommand) {
        this.keyRecordCommand = keyRecordCommand;
    }

    public String getIrid() {
        return irid;
    }

    public void setIrid(String irid) {
        this.irid = irid;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }
}
