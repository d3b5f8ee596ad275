/*
 * Shows recently played music page by page from the app service. The first load requests page 0,
 * and getMoreItemByCall passes the requested page number straight through; both responses are
 * converted without a tag. It is the only screen among these that returns true from
 * isInLazyLoadMode and overrides getMoreItemByCall.
 */
package com.brilalia.navayeavval.fragment.MyMusic;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.util.Pair;
import android.view.View;

import com.brilalia.navayeavval.R;
import com.brilalia.navayeavval.core.Core;
import com.brilalia.navayeavval.fragment.MainTabsFragments.SearchFragment;
import com.brilalia.navayeavval.model.SearchModel;

public class RecentlyPlayedMusicListFragment extends SearchFragment {

    @Override
    protected Pair<SearchModel, Integer> getSearchPairByCall() {
        return convertToSearchModel(Core.getInstance().getAppService().getRecentlyPlayedMusics(0));
    }

    @Override
    protected Pair<SearchModel, Integer> getMoreItemByCall(int pageNumber) {
        return convertToSearchModel(Core.getInstance().getAppService().getRecentlyPlayedMusics(pageNumber));
    }

    /**
     * Opens the screen with an empty argument bundle under the "search" tag.
     */
    public static void showInContainer(FragmentManager fragmentManager) {

        RecentlyPlayedMusicListFragment fragment = new RecentlyPlayedMusicListFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        Core.getInstance().getNavigator().beginTransaction(fragment, "search", fragmentManager);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        txt_title.setText(getActivity().getResources().getString(R.string.recently_played));
    }

    @Override
    protected boolean isInLazyLoadMode() {
        return true;
    }
}
