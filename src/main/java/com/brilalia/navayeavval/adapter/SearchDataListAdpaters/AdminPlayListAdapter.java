/*
 * Uses SearchDataListRecyclerAdapter unchanged, except that getShowNumber answers true, which
 * turns on the parent's row numbering.
 */
package com.brilalia.navayeavval.adapter.SearchDataListAdpaters;

import android.app.Activity;
import android.support.v4.app.FragmentManager;

import com.brilalia.navayeavval.model.ItemResultModel;

import java.util.List;

public class AdminPlayListAdapter extends SearchDataListRecyclerAdapter {


    public AdminPlayListAdapter(Activity activity, List<ItemResultModel> data, FragmentManager fragmentManager) {
        super(activity, data, fragmentManager);
    }

    @Override
    protected boolean getShowNumber() {
        return true;
    }


}
