/*
 * Maps one row of the ApplianceWiseEnergy table in AppDatabase through ReactiveAndroid's Model
 * base class, recording an energy reading for an appliance along with its room, slave id, time and
 * duration.
 */
package com.welmeno.deft.android.model;

import com.welmeno.deft.android.AppDatabase;
import com.reactiveandroid.Model;
import com.reactiveandroid.annotation.Column;
import com.reactiveandroid.annotation.PrimaryKey;
import com.reactiveandroid.annotation.Table;

@Table(database = AppDatabase.class, name = "ApplianceWiseEnergy")
public class ApplianceWiseEnergy extends Model {

    /**
     * Stored in the _id column; a new object starts with id null until setId is called.
     */
    @PrimaryKey(name = "_id")
    private Long id;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }


    @com.reactiveandroid.annotation.Column(name = "datetime")
    public String datetime;

    @com.reactiveandroid.annotation.Column(name = "roomId")
    public String roomId;

    @com.reactiveandroid.annotation.Column(name = "slaveId")
    public String slaveId;

    /**
     * The only numeric column; every other value, including datetime and duration, is kept as
     * text.
     */
    @Column(name = "energy")
    public double energy;

    @Column(name = "applianceId")
    public String applianceId;

    @Column(name = "applianceName")
    public String applianceName;

    @Column(name = "duration")
    public String duration;

    public ApplianceWiseEnergy() {
    }

    /**
     * Fills every column except the key, so id remains null.
     */
    public ApplianceWiseEnergy(String datetime, String roomId, String slaveId, double energy, String applianceId, String applianceName, String duration) {
        this.datetime = datetime;
        this.roomId = roomId;
        this.slaveId = slaveId;
        this.energy = energy;
        this.applianceId = applianceId;
        this.applianceName = applianceName;
        this.duration = duration;
    }
}
