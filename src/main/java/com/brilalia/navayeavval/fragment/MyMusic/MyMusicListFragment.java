/*
 * Shows downloaded tracks that are not podcasts. getSearchPairByCall reads all stored downloads,
 * and validatePath prunes and filters them into myMusics. The filtered list is then converted with
 * the "music" tag. decideToBeAdded is the filter hook that subclasses override to select another
 * kind of download.
 */
package com.brilalia.navayeavval.fragment.MyMusic;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.util.Pair;
import android.view.View;

import com.brilalia.navayeavval.R;
import com.brilalia.navayeavval.adapter.SearchDataListAdpaters.MyMusicListAdapter;
import com.brilalia.navayeavval.adapter.SearchDataListAdpaters.SearchDataListRecyclerAdapter;
import com.brilalia.navayeavval.core.Core;
import com.brilalia.navayeavval.fragment.MainTabsFragments.SearchFragment;
import com.brilalia.navayeavval.model.AlbumMusicModel;
import com.brilalia.navayeavval.model.SearchModel;
import com.brilalia.navayeavval.util.DownloadHelperAsync;

import java.util.LinkedList;
import java.util.List;

public class MyMusicListFragment extends SearchFragment {
    public List<AlbumMusicModel> myMusics;

    @Override
    protected Pair<SearchModel, Integer> getSearchPairByCall() {
        myMusics = AlbumMusicModel.getAllFromDB();
        validatePath();
        return convertToSearchModel(myMusics, "music");
    }

    @Override
    protected SearchDataListRecyclerAdapter getAdapter() {
        return new MyMusicListAdapter(getActivity(), data = searchPair.first.getResult(), getFragmentManager(), this);
    }

    /**
     * Keeps a download only if its local file exists and decideToBeAdded accepts it, and calls
     * delete() on entries whose file is gone. For example, with three entries: one with no file is
     * deleted, a podcast with a file is skipped but kept, and a non-podcast with a file is shown.
     */
    public void validatePath() {
        List<AlbumMusicModel> newList = new LinkedList<>();
        for (AlbumMusicModel download : myMusics) {
            if (DownloadHelperAsync.getLocalFile(download).exists()) {
                if (decideToBeAdded(download))
                    newList.add(download);
            } else {
                download.delete();
            }
        }
        // myMusics is replaced rather than edited, so the list returned by getAllFromDB is not
        // changed by this filtering.
        myMusics = newList;
    }

    protected boolean decideToBeAdded(AlbumMusicModel download) {
        return download.getIsPodcast().equals("0");
    }

    public static void showInContainer(FragmentManager fragmentManager) {

        MyMusicListFragment fragment = new MyMusicListFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        Core.getInstance().getNavigator().beginTransaction(fragment, "search", fragmentManager);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        txt_title.setText(getActivity().getResources().getString(R.string.my_music_fa));
    }

    @Override
    protected boolean isInLazyLoadMode() {
        return false;
    }
}
