/*
 * Maps one energy reading per room and date-time to a row of the RoomWiseEnergy table in
 * AppDatabase via ReactiveAndroid, with an _id primary key and roomId, datetime and energy
 * columns.
 */
package com.welmeno.deft.android.model;

import com.welmeno.deft.android.AppDatabase;
import com.reactiveandroid.Model;
import com.reactiveandroid.annotation.Column;
import com.reactiveandroid.annotation.PrimaryKey;
import com.reactiveandroid.annotation.Table;

@Table(database = AppDatabase.class, name = "RoomWiseEnergy")
public class RoomWiseEnergy extends Model {
    @PrimaryKey(name = "_id")
    private Long id;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }
    @Column(name = "roomId")
    public String roomId;

    @Column(name = "datetime")
    public String datetime;

    @Column(name = "energy")
    public double energy;


    /**
     * No-value constructor.
     */
    public RoomWiseEnergy() {
        super();
    }

    /**
     * Constructor
     */
    public RoomWiseEnergy(String datetime, String roomId , double energy) {
        super();
        this.datetime = datetime;
        this.roomId = roomId;
        this.energy = energy;
    }
}
