/*
 * Shows the music of one user playlist, loaded by id from the app service with the "music" tag.
 * Each result is also stored in the static lastPlayList, which all instances share and every load
 * overwrites; it is separate from AdminPlayListFragment's. The adapter receives the playlist id
 * and this fragment along with the list.
 */
package com.brilalia.navayeavval.fragment.MyMusic;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Pair;
import android.view.View;

import com.brilalia.navayeavval.adapter.SearchDataListAdpaters.SearchDataListRecyclerAdapter;
import com.brilalia.navayeavval.adapter.SearchDataListAdpaters.UserPlayListAdapter;
import com.brilalia.navayeavval.core.Core;
import com.brilalia.navayeavval.fragment.MainTabsFragments.SearchFragment;
import com.brilalia.navayeavval.model.SearchModel;

public class UserPlayListFragment extends SearchFragment {
    public static Pair<SearchModel, Integer> lastPlayList;

    /**
     * Reads searchPair, so it relies on a load having set it; data is assigned the same result
     * list.
     */
    @Override
    protected SearchDataListRecyclerAdapter getAdapter() {
        return new UserPlayListAdapter(getActivity(), id, data = searchPair.first.getResult(), getFragmentManager(), this);
    }

    @Override
    protected Pair<SearchModel, Integer> getSearchPairByCall() {
        lastPlayList = convertToSearchModel(Core.getInstance().getAppService().getUserPlayListMusics(id), "music");
        return lastPlayList;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected boolean isInLazyLoadMode() {
        return false;
    }
}
