/*
 * Shows the music of one admin playlist with a header image in a collapsing app bar. The image URL
 * comes from the "page_image" argument when one is given; otherwise getSearchPairByCall fetches it
 * along with the music list. initRecyclerView shows the image only if a URL was found, so it has
 * to run after the load. Each loaded result is also stored in the static lastPlayList.
 */
package com.brilalia.navayeavval.fragment.MyMusic;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.brilalia.navayeavval.R;
import com.brilalia.navayeavval.adapter.SearchDataListAdpaters.AdminPlayListAdapter;
import com.brilalia.navayeavval.adapter.SearchDataListAdpaters.SearchDataListRecyclerAdapter;
import com.brilalia.navayeavval.core.AppService;
import com.brilalia.navayeavval.core.Core;
import com.brilalia.navayeavval.fragment.MainTabsFragments.SearchFragment;
import com.brilalia.navayeavval.model.MusicList;
import com.brilalia.navayeavval.model.SearchModel;
import com.brilalia.navayeavval.model.StringResultModel;
import com.bumptech.glide.Glide;

public class AdminPlayListFragment extends SearchFragment {
    private String pageImageURL = null;
    private ImageView pageImage;
    /**
     * Static, so all instances share it and it outlives the fragment. Every load overwrites it
     * with the latest playlist, and it is separate from UserPlayListFragment.lastPlayList.
     */
    public static Pair<SearchModel, Integer> lastPlayList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        pageImage = (ImageView) layout.findViewById(R.id.page_image);
        // If there are no arguments, this throws and the exception is caught. pageImageURL then
        // stays null, and the URL is requested from the service during loading.
        try {
            if (getArguments().containsKey("page_image"))
                pageImageURL = getArguments().getString("page_image");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        CollapsingToolbarLayout collapsingToolbarLayout = (CollapsingToolbarLayout) view.findViewById(R.id.collapsing_toolbar);
        collapsingToolbarLayout.setVisibility(View.VISIBLE);
    }


    /**
     * Loads the image from path with Glide, then makes both the image view and the app bar
     * visible.
     */
    private void setUpImageView(String path) {
        pageImage.setVisibility(View.VISIBLE);
        Glide.with(getActivity()).load(path).into(pageImage);
        AppBarLayout appBarLayout = (AppBarLayout) layout.findViewById(R.id.app_bar);
        appBarLayout.setVisibility(View.VISIBLE);
    }

    @Override
    protected void afterServiceSuccessfullCall() {
        super.afterServiceSuccessfullCall();
    }

    @Override
    protected Pair<SearchModel, Integer> getSearchPairByCall() {
        Pair<MusicList, Integer> response = Core.getInstance().getAppService().getAdminPlayListMusics(id);
        // Skips the image request when the argument already supplied a URL. The URL is kept only
        // when the status is OK and the error field is "0"; any other error code leaves it null,
        // and no header image is shown.
        if (pageImageURL == null) {
            Pair<StringResultModel, Integer> responseImageUrl = Core.getInstance().getAppService().getAdminPlayListImage(id);
            if (responseImageUrl.second == AppService.STATUS_CODE_OK && responseImageUrl.first.getError().equals("0"))
                pageImageURL = responseImageUrl.first.getResult();
        }
        lastPlayList = convertToSearchModel(response, "music");
        return lastPlayList;
    }

    @Override
    protected void initRecyclerView() {
        super.initRecyclerView();
        if (pageImageURL != null)
            setUpImageView(pageImageURL);
    }

    @Override
    protected SearchDataListRecyclerAdapter getAdapter() {
        return new AdminPlayListAdapter(getActivity(), data = searchPair.first.getResult(), getFragmentManager());
    }

    @Override
    protected boolean isInLazyLoadMode() {
        return false;
    }
}
