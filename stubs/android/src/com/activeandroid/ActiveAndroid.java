// Stands in for ActiveAndroid (com.activeandroid): a small SQLite store with one table per Model class.
package com.activeandroid;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.annotation.Column;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Keeps the database named by the application's AA_DB_NAME meta-data. Tables are made on first
 * use. When the database file has been deleted (logout does that), the next operation reopens a
 * fresh, empty one.
 */
public final class ActiveAndroid {
    private static Context context;
    private static String databaseName;
    private static SQLiteDatabase database;
    private static final Set<Class<?>> tables = new HashSet<>();

    public static synchronized void initialize(Context ctx) {
        context = ctx.getApplicationContext();
        try {
            databaseName = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData.getString("AA_DB_NAME");
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /** Every row of the type's table in id (insertion) order, as new objects. */
    public static synchronized <T extends Model> List<T> loadAll(Class<T> type) {
        List<T> models = new ArrayList<>();
        Cursor cursor = database(type).rawQuery("SELECT * FROM " + quote(type.getSimpleName()) + " ORDER BY \"Id\"", null);
        try {
            Constructor<T> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            while (cursor.moveToNext()) {
                T model = constructor.newInstance();
                model.id = cursor.getLong(cursor.getColumnIndex("Id"));
                for (Field field : columns(type)) {
                    int i = cursor.getColumnIndex(columnName(field));
                    if (field.getType() == String.class) field.set(model, cursor.getString(i));
                    else if (field.getType() == int.class) field.setInt(model, cursor.getInt(i));
                    else field.setLong(model, cursor.getLong(i));
                }
                models.add(model);
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        } finally {
            cursor.close();
        }
        return models;
    }

    /** The open database with the type's table, reopened if its file is gone. */
    static synchronized SQLiteDatabase database(Class<?> type) {
        if (database == null || !context.getDatabasePath(databaseName).exists()) {
            if (database != null) database.close();
            database = context.openOrCreateDatabase(databaseName, Context.MODE_PRIVATE, null);
            tables.clear();
        }
        if (tables.add(type)) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(quote(type.getSimpleName()))
                    .append(" (\"Id\" INTEGER PRIMARY KEY AUTOINCREMENT");
            for (Field field : columns(type)) {
                Column column = field.getAnnotation(Column.class);
                sql.append(", ").append(quote(columnName(field)))
                        .append(field.getType() == String.class ? " TEXT" : " INTEGER");
                if (column.unique()) sql.append(" UNIQUE ON CONFLICT ").append(column.onUniqueConflict().name());
            }
            database.execSQL(sql.append(")").toString());
        }
        return database;
    }

    /** The @Column fields of the type and its superclasses, made accessible. */
    static List<Field> columns(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = type; c != Model.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.isAnnotationPresent(Column.class)) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    static String columnName(Field field) {
        String name = field.getAnnotation(Column.class).name();
        return name.isEmpty() ? field.getName() : name;
    }

    static String quote(String identifier) {
        return "\"" + identifier + "\"";
    }
}
