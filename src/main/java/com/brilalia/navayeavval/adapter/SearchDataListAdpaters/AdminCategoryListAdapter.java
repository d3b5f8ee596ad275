/*
 * Binds the same search-result rows as SearchDataListRecyclerAdapter, but inflates
 * vitrin_competition_row for each row and hides the title background once the parent has bound it.
 */
package com.brilalia.navayeavval.adapter.SearchDataListAdpaters;

import android.app.Activity;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.brilalia.navayeavval.R;
import com.brilalia.navayeavval.model.ItemResultModel;

import java.util.List;

public class AdminCategoryListAdapter extends SearchDataListRecyclerAdapter {


    public AdminCategoryListAdapter(Activity activity, List<ItemResultModel> data, FragmentManager fragmentManager) {
        super(activity, data, fragmentManager);
    }

    @Override
    public void onBindViewHolder(GenreGridViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        // Runs after super, so the parent's binding cannot make the background visible again.
        holder.titleBackground.setVisibility(View.GONE);
    }

    @Override
    protected int getRowLayout() {
        return R.layout.vitrin_competition_row;
    }

}
