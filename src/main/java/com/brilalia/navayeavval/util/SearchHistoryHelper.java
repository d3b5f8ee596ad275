/*
 * Shows stored search history in a RecyclerView and saves new queries, keeping at most ten
 * entries.
 */
package com.brilalia.navayeavval.util;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.brilalia.navayeavval.model.SearchHistoryModel;
import com.brilalia.navayeavval.model.StringListItem;

import java.util.List;

public class SearchHistoryHelper {
    public static void loadHistory(RecyclerView searchHistoryRecyclerView, StringListItem.StringItemSelcetListener stringItemSelcetListener) {
        List<SearchHistoryModel> allFromDB = SearchHistoryModel.getAllFromDB();
        if (allFromDB.size() > 0) {
            // With no history the list is hidden instead of showing an empty list.
            StringListItem.fillList(searchHistoryRecyclerView, allFromDB, stringItemSelcetListener);
            searchHistoryRecyclerView.setVisibility(View.VISIBLE);
        } else {
            searchHistoryRecyclerView.setVisibility(View.GONE);
        }
    }

    public static void saveHistory(String query) {
        // Removing any entry for the same query first keeps one row per query.
        SearchHistoryModel.removeFromDB(query);
        new SearchHistoryModel(query).save();
        List<SearchHistoryModel> allFromDB = SearchHistoryModel.getAllFromDB();
        // At most one entry is removed per save: the first one returned, looked up by its toString
        // value.
        if (allFromDB.size() >= 11) {
            SearchHistoryModel.removeFromDB(allFromDB.get(0).toString());
        }
    }
}
