/*
 * Describes one remote key chosen for a scene: its name, tag and command, the remote and
 * controller it belongs to, and a checked flag. It is Serializable so the whole object can go into
 * a Bundle or an Intent. Every field is mutable and unchecked.
 */
package com.welmeno.deft.android.model;

import java.io.Serializable;

public class SceneRemoteKey implements Serializable {
    private String keyName;
    private String keyTag;
    private String command;
    /**
     * Starts false, so a new key counts as not picked until setChecked(true) is called.
     */
    private boolean checked;
    private String irID;
    private String remoteId;
    private String remoteName;

    public String getKeyName() {
        return keyName;
    }

    public void setKeyName(String keyName) {
        this.keyName = keyName;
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

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public String getIrID() {
        return irID;
    }

    public void setIrID(String irID) {
        this.irID = irID;
    }

    public String getRemoteId() {
        return remoteId;
    }

    public void setRemoteId(String remoteId) {
        this.remoteId = remoteId;
    }

    public String getRemoteName() {
        return remoteName;
    }

    public void setRemoteName(String remoteName) {
        this.remoteName = remoteName;
    }
}
