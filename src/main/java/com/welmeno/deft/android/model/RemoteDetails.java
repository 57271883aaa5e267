/*
 * Describes one IR remote as read from the database, and it is Serializable so the whole object
 * can ride in an Intent. RemoteOperations.launchRemote reads its type and its newUI, newIR and
 * IRId values to choose which screen opens.
 */
package com.welmeno.deft.android.model;

import com.google.firebase.database.PropertyName;

import java.io.Serializable;

/**
 * An IR remote: remote/&lt;uid&gt;/&lt;Ids&gt;.
 */
public class RemoteDetails implements Serializable {
    private String remoteId;
    private String remoteName;
    private String remoteType;
    private String roomId;
    private String roomName;
    private String brand;
    private String source;
    /**
     * This is a primitive int, so a record with no temperature reads as 0, not null.
     */
    private int temperature;
    private String recordType;
    private boolean newIR;
    /**
     * When this is false, every TV, DVD and mood-light remote opens its old-style screen, whatever
     * newIR and IRId hold.
     */
    private boolean newUI;
    private boolean numberKeypadRecorded;

    public RemoteDetails() {
    }

    /** Key "IRId" in the database: the IR controller of the remote. */
    private String IRId;
    /** Key "Ids" in the database: this remote's own key under remote/&lt;uid&gt; (two digits, "01", "02", ...). */
    private String Ids;

    /**
     * The annotation ties the key to exactly IRId, not to a name derived from the getter, so
     * database records and this field line up.
     */
    @PropertyName("IRId")
    public String getIRId() {
        return IRId;
    }

    /**
     * The annotation keeps the key as Ids. RemoteOperations.deleteRemoteSupportedApplianceRef
     * matches this value against an appliance's remoteIndex.
     */
    @PropertyName("Ids")
    public String getIds() {
        return Ids;
    }

    public String getRemoteId() {
        return remoteId;
    }

    public String getRemoteName() {
        return remoteName;
    }

    public String getRemoteType() {
        return remoteType;
    }

    public String getRoomId() {
        return roomId;
    }

    public String getRoomName() {
        return roomName;
    }

    public String getBrand() {
        return brand;
    }

    public String getSource() {
        return source;
    }

    public int getTemperature() {
        return temperature;
    }

    public String getRecordType() {
        return recordType;
    }

    public boolean isNewIR() {
        return newIR;
    }

    public boolean isNewUI() {
        return newUI;
    }

    public boolean isNumberKeypadRecorded() {
        return numberKeypadRecorded;
    }
}
