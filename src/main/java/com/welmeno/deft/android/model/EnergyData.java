package com.welmeno.deft.android.model;

import com.reactiveandroid.Model;
import com.reactiveandroid.annotation.PrimaryKey;
import com.reactiveandroid.annotation.Table;
import com.welmeno.deft.android.AppDatabase;

/**
 * Local energy table registered with the database; nothing reads or writes its rows yet.
 */
@Table(database = AppDatabase.class, name = "EnergyData")
public class EnergyData extends Model {

    @PrimaryKey(name = "_id")
    public Long id;
}
