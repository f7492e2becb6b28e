/*
 * Maps bean classes onto SQLite tables by reflection: table() names a table after the class's
 * simple name and creates it on first use, with the @Key field as primary key and each other
 * instance field as an untyped column. createDb must run first, since every call works on the one
 * static connection it opens. Reads build beans with the no-arg constructor and fill int fields as
 * ints and the rest as strings; writes store each field value as its string form.
 */
package com.valdania.pedometer.goquan.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's small store over SQLite: a table per bean class, named after it, whose columns are the
 * bean's fields; the field marked @Key is the key. Values always go in as SQL parameters.
 */
public class DbUtils {

    /** Marks the bean's key field. */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.FIELD)
    public @interface Key {
    }

    /**
     * The one open connection shared by every call; createDb replaces it.
     */
    private static SQLiteDatabase db;

    /** Opens the database of that name, creating it if need be; the calls after it work on it. */
    public static void createDb(Context context, String name) {
        String path = context.getDatabasePath(name).getPath();
        // Same path and still open: nothing to do, so callers can call createDb before each use.
        if (db != null && db.isOpen() && db.getPath().equals(path)) {
            return;
        }
        if (db != null) {
            db.close();
        }
        db = context.openOrCreateDatabase(name, Context.MODE_PRIVATE, null);
    }

    /** The beans whose column equals the value. */
    public static <T> List<T> getQueryByWhere(Class<T> beanClass, String column, String[] values) {
        List<T> beans = new ArrayList<>();
        List<Field> fields = fields(beanClass);
        // Only the value is bound as a parameter; column goes into the SQL text, so it must be a
        // real column name. No matching row gives an empty list.
        Cursor cursor = db.query(table(beanClass), null, column + "=?", values, null, null, null);
        try {
            while (cursor.moveToNext()) {
                T bean = beanClass.newInstance();
                for (Field field : fields) {
                    int index = cursor.getColumnIndex(field.getName());
                    // int fields read the column as an int; every other field gets the column's
                    // text, which fits String fields such as StepData's.
                    if (field.getType() == int.class) {
                        field.setInt(bean, cursor.getInt(index));
                    } else {
                        field.set(bean, cursor.getString(index));
                    }
                }
                beans.add(bean);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        } finally {
            cursor.close();
        }
        return beans;
    }

    public static void insert(Object bean) {
        db.insert(table(bean.getClass()), null, values(bean));
    }

    /** Rewrites the row with the same key as the bean. */
    public static void update(Object bean) {
        ContentValues values = values(bean);
        String key = key(bean.getClass()).getName();
        // Matches on the key's own stored string, so the key itself cannot change through update,
        // and a bean whose key has no row changes nothing.
        db.update(table(bean.getClass()), values, key + "=?", new String[]{values.getAsString(key)});
    }

    private static List<Field> fields(Class<?> beanClass) {
        List<Field> fields = new ArrayList<>();
        for (Field field : beanClass.getDeclaredFields()) {
            // Static and synthetic fields are not columns.
            if (!Modifier.isStatic(field.getModifiers()) && !field.isSynthetic()) {
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    private static Field key(Class<?> beanClass) {
        for (Field field : fields(beanClass)) {
            if (field.isAnnotationPresent(Key.class)) {
                return field;
            }
        }
        // A bean class without @Key fails every call, since table() needs its key.
        throw new IllegalArgumentException(beanClass + " has no @Key field");
    }

    private static String table(Class<?> beanClass) {
        Field key = key(beanClass);
        // Columns carry no declared type, so SQLite keeps whatever text comes in; for CateData the
        // columns are cateid PRIMARY KEY, curpage.
        StringBuilder columns = new StringBuilder(key.getName() + " PRIMARY KEY");
        for (Field field : fields(beanClass)) {
            if (!field.equals(key)) {
                columns.append(", ").append(field.getName());
            }
        }
        // Runs on every call; IF NOT EXISTS leaves an existing table as it is, so that table keeps
        // its columns even if the bean gains fields.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + beanClass.getSimpleName() + " (" + columns + ")");
        return beanClass.getSimpleName();
    }

    private static ContentValues values(Object bean) {
        ContentValues values = new ContentValues();
        try {
            for (Field field : fields(bean.getClass())) {
                Object value = field.get(bean);
                // Every value goes in as its string form, so an int curpage of 3 is stored as "3";
                // null stays SQL NULL.
                values.put(field.getName(), value == null ? null : String.valueOf(value));
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return values;
    }
}
