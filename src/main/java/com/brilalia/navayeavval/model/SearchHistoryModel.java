package com.brilalia.navayeavval.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.query.Select;

import java.util.List;

/**
 * One stored search query.
 */
public class SearchHistoryModel extends Model {
    @Column
    private String text;

    public SearchHistoryModel() {
    }

    public SearchHistoryModel(String text) {
        this.text = text;
    }

    /**
     * Oldest query first, in the order they were saved.
     */
    public static List<SearchHistoryModel> getAllFromDB() {
        return new Select().from(SearchHistoryModel.class).execute();
    }

    /**
     * Deletes every stored copy of the query.
     */
    public static void removeFromDB(String text) {
        for (SearchHistoryModel model : getAllFromDB()) {
            if (model.text.equals(text))
                model.delete();
        }
    }

    @Override
    public String toString() {
        return text;
    }
}
