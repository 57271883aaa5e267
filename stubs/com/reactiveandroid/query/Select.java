// Stand-in for ReActiveAndroid's Select query (ORM library): rows of one model table, with where
// (values as parameters) and orderBy. Written from this project's callers.
package com.reactiveandroid.query;

import android.database.Cursor;

import com.reactiveandroid.Model;
import com.reactiveandroid.internal.database.Databases;
import com.reactiveandroid.internal.database.TableInfo;

import java.util.ArrayList;
import java.util.List;

public final class Select<T extends Model> {

    private final Class<T> table;
    private String where;
    private String[] args;
    private String orderBy;

    private Select(Class<T> table) {
        this.table = table;
    }

    public static <T extends Model> Select<T> from(Class<T> table) {
        return new Select<>(table);
    }

    public Select<T> where(String where, Object... args) {
        this.where = where;
        this.args = new String[args.length];
        for (int i = 0; i < args.length; i++) {
            Object a = args[i];
            this.args[i] = a instanceof Boolean ? ((Boolean) a ? "1" : "0") : String.valueOf(a);
        }
        return this;
    }

    public Select<T> orderBy(String orderBy) {
        this.orderBy = orderBy;
        return this;
    }

    public List<T> fetch() {
        return query(null);
    }

    public T fetchSingle() {
        List<T> rows = query("1");
        return rows.isEmpty() ? null : rows.get(0);
    }

    private List<T> query(String limit) {
        TableInfo info = Databases.table(table);
        List<T> rows = new ArrayList<>();
        Cursor cursor = Databases.database(table).query(info.name, null, where, args, null, null, orderBy, limit);
        try {
            while (cursor.moveToNext()) {
                rows.add(info.fromCursor(table, cursor));
            }
        } finally {
            cursor.close();
        }
        return rows;
    }
}
