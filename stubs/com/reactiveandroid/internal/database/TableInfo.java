// Part of the ReActiveAndroid stand-in (ORM library): the table of one model class, read from its
// @Table, @PrimaryKey and @Column annotations, and the copying between fields and rows.
package com.reactiveandroid.internal.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.reactiveandroid.annotation.Column;
import com.reactiveandroid.annotation.PrimaryKey;
import com.reactiveandroid.annotation.Table;

import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.Map;

public final class TableInfo {

    public final String name;
    public final String idName;
    private final Field idField;
    private final Map<String, Field> columns = new LinkedHashMap<>();

    TableInfo(Class<?> type) {
        Table table = type.getAnnotation(Table.class);
        name = table != null ? table.name() : type.getSimpleName();
        String id = "_id";
        Field idF = null;
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.isAnnotationPresent(PrimaryKey.class)) {
                    f.setAccessible(true);
                    idF = f;
                    id = f.getAnnotation(PrimaryKey.class).name();
                } else if (f.isAnnotationPresent(Column.class)) {
                    f.setAccessible(true);
                    columns.put(f.getAnnotation(Column.class).name(), f);
                }
            }
        }
        idField = idF;
        idName = id;
    }

    String createSql() {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"" + name + "\" (\""
                + idName + "\" INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Map.Entry<String, Field> column : columns.entrySet()) {
            sql.append(", \"").append(column.getKey()).append("\" ").append(sqlType(column.getValue().getType()));
        }
        return sql.append(")").toString();
    }

    private static String sqlType(Class<?> t) {
        if (t == String.class) {
            return "TEXT";
        }
        if (t == int.class || t == Integer.class || t == long.class || t == Long.class
                || t == boolean.class || t == Boolean.class) {
            return "INTEGER";
        }
        if (t == double.class || t == Double.class || t == float.class || t == Float.class) {
            return "REAL";
        }
        // Only strings, whole numbers, booleans and floating-point numbers can be columns in this
        // stub, and any other field type throws. ReActiveAndroid itself also stores other types,
        // such as dates, through its type serializers.
        throw new IllegalArgumentException("unsupported column type " + t.getName());
    }

    /** The saved id of the model, or null when it has none yet. */
    public Long getId(Object model) {
        try {
            Object id = idField == null ? null : idField.get(model);
            return id == null || ((Number) id).longValue() == 0 ? null : ((Number) id).longValue();
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    public void setId(Object model, long id) {
        try {
            if (idField != null) {
                idField.set(model, id);
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    public ContentValues toValues(Object model) {
        ContentValues values = new ContentValues();
        try {
            for (Map.Entry<String, Field> column : columns.entrySet()) {
                Object v = column.getValue().get(model);
                String key = column.getKey();
                if (v == null) {
                    values.putNull(key);
                } else if (v instanceof Boolean) {
                    values.put(key, (Boolean) v ? 1 : 0);
                } else if (v instanceof Integer || v instanceof Long) {
                    values.put(key, ((Number) v).longValue());
                } else if (v instanceof Float || v instanceof Double) {
                    values.put(key, ((Number) v).doubleValue());
                } else {
                    values.put(key, v.toString());
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return values;
    }

    public <T> T fromCursor(Class<T> type, Cursor cursor) {
        try {
            java.lang.reflect.Constructor<T> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            T model = constructor.newInstance();
            setId(model, cursor.getLong(cursor.getColumnIndexOrThrow(idName)));
            for (Map.Entry<String, Field> column : columns.entrySet()) {
                int i = cursor.getColumnIndexOrThrow(column.getKey());
                Field f = column.getValue();
                Class<?> t = f.getType();
                if (cursor.isNull(i)) {
                    if (!t.isPrimitive()) {
                        f.set(model, null);
                    }
                } else if (t == String.class) {
                    f.set(model, cursor.getString(i));
                } else if (t == int.class || t == Integer.class) {
                    f.set(model, cursor.getInt(i));
                } else if (t == long.class || t == Long.class) {
                    f.set(model, cursor.getLong(i));
                } else if (t == boolean.class || t == Boolean.class) {
                    f.set(model, cursor.getInt(i) != 0);
                } else if (t == double.class || t == Double.class) {
                    f.set(model, cursor.getDouble(i));
                } else {
                    f.set(model, cursor.getFloat(i));
                }
            }
            return model;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
