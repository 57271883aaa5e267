/*
 * Groups a controller id, a remote id, an old tag and a new key in one mutable object. It has a
 * getter and a setter for each field and no checks, so any field is null until it is set.
 */
package com.welmeno.deft.android.model;

public class RemoteKeyDetails {

    private String irId;
    private String remoteId;
    private String oldTag;
    private String newKey;

    public String getIrId() {
        return irId;
    }

    public void setIrId(String irId) {
        this.irId = irId;
    }

    public String getRemoteId() {
        return remoteId;
    }

    public void setRemoteId(String remoteId) {
        this.remoteId = remoteId;
    }

    public String getOldTag() {
        return oldTag;
    }

    public void setOldTag(String oldTag) {
        this.oldTag = oldTag;
    }

    public String getNewKey() {
        return newKey;
    }

    public void setNewKey(String newKey) {
        this.newKey = newKey;
    }
}
