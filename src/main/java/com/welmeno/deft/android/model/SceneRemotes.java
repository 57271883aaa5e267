/*
 * Describes one remote key saved in a scene: its room, controller, key, remote and the command to
 * send. It is Serializable so it can be passed whole in an Intent or a Bundle. Every field except
 * hardwareId has a setter.
 */
package com.welmeno.deft.android.model;

import java.io.Serializable;

public class SceneRemotes implements Serializable {
    private String roomId;
    private String command;
    /**
     * This field has no setter, so an object built by hand leaves it null, and only a mapper or
     * deserialization can fill it.
     */
    private String hardwareId;
    private String irId;
    private String keyName;
    private String keyId;
    private String remoteId;
    private String remoteName;

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getCommand() {
        return command;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public String getHardwareId() {
        return hardwareId;
    }

    public String getIrId() {
        return irId;
    }

    public void setIrId(String irId) {
        this.irId = irId;
    }

    public String getKeyName() {
        return keyName;
    }

    public void setKeyName(String keyName) {
        this.keyName = keyName;
    }

    public String getKeyId() {
        return keyId;
    }

    public void setKeyId(String keyId) {
        this.keyId = keyId;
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
