// Part of the ReActiveAndroid stand-in (ORM library): the open databases (Android's SQLite through
// SQLiteOpenHelper) and which one holds the table of each model class.
package com.reactiveandroid.internal.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.reactiveandroid.annotation.Database;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Databases {

    private static final Map<Class<?>, TableInfo> tables = new HashMap<>();
    private static final Map<Class<?>, SQLiteOpenHelper> helpers = new HashMap<>();
    private static final List<SQLiteOpenHelper> opened = new ArrayList<>();

    private Databases() {
    }

    /** Opens each configured database, creating the tables of its model classes; forgets earlier ones. */
    public static synchronized void open(Context context, List<DatabaseConfig> configs) {
        closeAll();
        for (DatabaseConfig config : configs) {
            Database database = config.databaseClass.getAnnotation(Database.class);
            String name = database != null ? database.name() : config.databaseClass.getSimpleName();
            int version = database != null ? database.version() : 1;
            final List<TableInfo> infos = new ArrayList<>();
            for (Class<?> model : config.modelClasses) {
                TableInfo info = new TableInfo(model);
                infos.add(info);
                tables.put(model, info);
            }
            SQLiteOpenHelper helper = new SQLiteOpenHelper(context, name, null, version) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    // tables are made in onOpen, which also follows onCreate and onUpgrade
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                    for (TableInfo info : infos) {
                        db.execSQL("DROP TABLE IF EXISTS \"" + info.name + "\"");
                    }
                }

                @Override
                public void onOpen(SQLiteDatabase db) {
                    for (TableInfo info : infos) {
                        db.execSQL(info.createSql());
                    }
                }
            };
            for (Class<?> model : config.modelClasses) {
                helpers.put(model, helper);
            }
            opened.add(helper);
            helper.getWritableDatabase();
        }
    }

    public static synchronized void closeAll() {
        for (SQLiteOpenHelper helper : opened) {
            helper.close();
        }
        opened.clear();
        helpers.clear();
        tables.clear();
    }

    public static synchronized TableInfo table(Class<?> model) {
        TableInfo info = tables.get(model);
        if (info == null) {
            throw new IllegalStateException("no table for " + model.getName() + ": ReActiveAndroid.init not run");
        }
        return info;
    }

    public static synchronized SQLiteDatabase database(Class<?> model) {
        table(model);
        return helpers.get(model).getWritableDatabase();
    }
}
