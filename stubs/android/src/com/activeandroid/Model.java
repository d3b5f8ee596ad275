// Stands in for the Model base class of ActiveAndroid (com.activeandroid).
package com.activeandroid;

import android.content.ContentValues;

import java.lang.reflect.Field;

/**
 * A row of the table named after the subclass. Subclasses need a no-arg constructor, which loading
 * uses.
 */
public abstract class Model {
    /** The row id; null until the object is saved or when it was not loaded from the table. */
    Long id;

    /** Inserts a new object (a duplicate unique value replaces the old row) or updates a loaded one. */
    public final Long save() {
        synchronized (ActiveAndroid.class) {
            ContentValues values = new ContentValues();
            try {
                for (Field field : ActiveAndroid.columns(getClass())) {
                    String key = ActiveAndroid.quote(ActiveAndroid.columnName(field));
                    Object value = field.get(this);
                    if (value == null) values.putNull(key);
                    else if (value instanceof String) values.put(key, (String) value);
                    else values.put(key, ((Number) value).longValue());
                }
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
            String table = ActiveAndroid.quote(getClass().getSimpleName());
            if (id == null) id = ActiveAndroid.database(getClass()).insertOrThrow(table, null, values);
            else ActiveAndroid.database(getClass()).update(table, values, "\"Id\" = ?", new String[]{id.toString()});
            return id;
        }
    }

    /** Removes this object's row. */
    public final void delete() {
        synchronized (ActiveAndroid.class) {
            ActiveAndroid.database(getClass()).delete(ActiveAndroid.quote(getClass().getSimpleName()),
                    "\"Id\" = ?", new String[]{String.valueOf(id)});
        }
    }
}
