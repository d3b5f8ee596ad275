/*
 * Reuses the downloaded-music screen for podcasts. Loading and validatePath are the same, but the
 * filter accepts entries marked "1" and results are tagged "podcast". validatePath deletes every
 * entry whose file is missing before it filters, so opening this screen also prunes missing
 * non-podcast downloads.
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
import com.brilalia.navayeavval.model.AlbumMusicModel;
import com.brilalia.navayeavval.model.SearchModel;

public class PodcastMyMusicListFragment extends MyMusicListFragment {
    @Override
    protected Pair<SearchModel, Integer> getSearchPairByCall() {
        myMusics = AlbumMusicModel.getAllFromDB();
        validatePath();
        return convertToSearchModel(myMusics, "podcast");
    }

    @Override
    protected boolean decideToBeAdded(AlbumMusicModel download) {
        return download.getIsPodcast().equals("1");
    }

    /**
     * This static method hides the parent's rather than overriding it. Call it on this class to
     * get a podcast screen.
     */
    public static void showInContainer(FragmentManager fragmentManager) {

        PodcastMyMusicListFragment fragment = new PodcastMyMusicListFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        Core.getInstance().getNavigator().beginTransaction(fragment, "search", fragmentManager);
    }

    /**
     * Runs after the parent's onViewCreated and replaces the title that the parent set.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        txt_title.setText(getActivity().getResources().getString(R.string.podcasts));
    }
}
