// Stand-in for ReActiveAndroid's Delete query (ORM library): removes the rows of one model table.
// Written from this project's callers.
package com.reactiveandroid.query;

import com.reactiveandroid.internal.database.Databases;

public final class Delete {

    private final Class<?> table;

    private Delete(Class<?> table) {
        this.table = table;
    }

    public static Delete from(Class<?> table) {
        return new Delete(table);
    }

    public void execute() {
        Databases.database(table).delete(Databases.table(table).name, null, null);
    }
}
