/*
 * A ReactiveAndroid table row that links a customer to an appliance and its room. The Model base
 * class supplies saving and loading, and each annotated public field maps to the column of the
 * same name in the Shortcut table, keyed by _id.
 */
package com.welmeno.deft.android.model;

import com.reactiveandroid.Model;
import com.reactiveandroid.annotation.Column;
import com.reactiveandroid.annotation.PrimaryKey;
import com.reactiveandroid.annotation.Table;
import com.welmeno.deft.android.AppDatabase;

/**
 * An appliance the customer put on the shortcuts page.
 */
@Table(database = AppDatabase.class, name = "Shortcut")
public class Shortcut extends Model {

    @PrimaryKey(name = "_id")
    public Long id;

    @Column(name = "customerId")
    public String customerId;

    @Column(name = "applianceId")
    public String applianceId;

    @Column(name = "roomId")
    public String roomId;
}
