// Stand-in for ReActiveAndroid's Model (ORM library): a row of the table of its class.
// Written from this project's callers.
package com.reactiveandroid;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.reactiveandroid.internal.database.Databases;
import com.reactiveandroid.internal.database.TableInfo;

public abstract class Model {

    /** Inserts the row, or updates it when it has an id already; returns the id. */
    public Long save() {
        TableInfo table = Databases.table(getClass());
        SQLiteDatabase db = Databases.database(getClass());
        ContentValues values = table.toValues(this);
        Long id = table.getId(this);
        if (id != null) {
            if (db.update(table.name, values, table.idName + " = ?", new String[]{id.toString()}) > 0) {
                return id;
            }
            values.put(table.idName, id);
        }
        id = db.insertOrThrow(table.name, null, values);
        table.setId(this, id);
        return id;
    }

    /** Deletes the row of this model's id. */
    public void delete() {
        TableInfo table = Databases.table(getClass());
        Long id = table.getId(this);
        if (id != null) {
            Databases.database(getClass()).delete(table.name, table.idName + " = ?", new String[]{id.toString()});
        }
    }
}
