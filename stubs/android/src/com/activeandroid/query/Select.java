// Stands in for the Select query of ActiveAndroid (com.activeandroid).
package com.activeandroid.query;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;

import java.util.List;

/** new Select().from(type).execute() loads every row of the type's table, oldest first. */
public class Select {
    private Class<? extends Model> type;

    public Select from(Class<? extends Model> type) {
        this.type = type;
        return this;
    }

    @SuppressWarnings("unchecked")
    public <T extends Model> List<T> execute() {
        return (List<T>) ActiveAndroid.loadAll(type);
    }
}
