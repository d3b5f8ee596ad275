/*
 * Shows the playlists of one admin category as a two-column grid. The category id goes to the app
 * service's admin category call, and the response is converted with the "admin_play_list_item"
 * tag. getAdapter then builds an AdminCategoryListAdapter over searchPair's result and also stores
 * that list in data.
 */
package com.brilalia.navayeavval.fragment.MyMusic;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.util.Pair;
import android.view.View;

import com.brilalia.navayeavval.adapter.SearchDataListAdpaters.AdminCategoryListAdapter;
import com.brilalia.navayeavval.adapter.SearchDataListAdpaters.SearchDataListRecyclerAdapter;
import com.brilalia.navayeavval.core.Core;
import com.brilalia.navayeavval.fragment.MainTabsFragments.SearchFragment;
import com.brilalia.navayeavval.model.SearchModel;

public class AdminCategoryItemsFragment extends SearchFragment {


    @Override
    protected Pair<SearchModel, Integer> getSearchPairByCall() {
        return convertToSearchModel(Core.getInstance().getAppService().getAdminCategoryPlayList(id), "admin_play_list_item");
    }

    @Override
    protected SearchDataListRecyclerAdapter getAdapter() {
        return new AdminCategoryListAdapter(getActivity(), data = searchPair.first.getResult(), getFragmentManager());
    }

    /**
     * Replaces the superclass setup without calling it, so nothing done there runs for this
     * screen. The span of 2 places the items two per row.
     */
    @Override
    protected void initRecyclerView() {
        listRecycler.setAdapter(searchDataListRecyclerAdapter);
        listRecycler.setHasFixedSize(false);
        customLayoutManager = new GridLayoutManager(getActivity(), 2);
        listRecycler.setLayoutManager(customLayoutManager);
        listRecycler.setNestedScrollingEnabled(false);
        listRecycler.setItemAnimator(new DefaultItemAnimator());
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Returns false, and this class has no page-fetching override, so the category list comes only
     * from getSearchPairByCall.
     */
    @Override
    protected boolean isInLazyLoadMode() {
        return false;
    }
}
