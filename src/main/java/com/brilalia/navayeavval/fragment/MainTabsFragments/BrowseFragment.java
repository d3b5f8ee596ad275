/*
 * Fetches six catalogue sections in one background task and shows each one as a row, reusing
 * HomeFragment's layout, swipe layout and refreshItems. Loading starts in onViewCreated and runs
 * again on every connected report from the network listener. Each run clears vitrinResultList and
 * refills it, and the overridden getvitrinResults passes that list to the parent's refresh. The
 * static helpers turn a (model, status) pair into a VitrinResult row; AllPlayListsFragment and
 * SingerFragment reuse them.
 */
package com.brilalia.navayeavval.fragment.MainTabsFragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Pair;
import android.view.View;

import com.brilalia.navayeavval.R;
import com.brilalia.navayeavval.core.AppService;
import com.brilalia.navayeavval.core.Core;
import com.brilalia.navayeavval.model.ItemResultModel;
import com.brilalia.navayeavval.model.MusicList;
import com.brilalia.navayeavval.model.SearchModel;
import com.brilalia.navayeavval.model.VitrinModel;
import com.brilalia.navayeavval.net.NetworkChangeReceiver;
import com.brilalia.navayeavval.util.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class BrowseFragment extends HomeFragment implements NetworkChangeReceiver.NetworkListener {
    /**
     * Its contents are replaced on each run of GetVitrinItems, and the parent reads it through
     * getvitrinResults.
     */
    List<VitrinModel.VitrinResult> vitrinResultList = new LinkedList<>();
    private View toolbar;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // layout and mSwipeRefreshLayout are inherited from HomeFragment. With the toolbar hidden
        // and swipe-to-refresh disabled, reloads come only from getList.
        toolbar = layout.findViewById(R.id.toolbar);
        toolbar.setVisibility(View.GONE);
        mSwipeRefreshLayout.setEnabled(false);
        // Both this first load and later connected reports call getList, so two tasks can overlap.
        // Each one clears the list before refilling it, so whichever finishes last decides the
        // rows.
        getList();
        NetworkChangeReceiver.registerObserver(getContext(), this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        NetworkChangeReceiver.unRegisterObserver(getContext(), this);
    }

    @Override
    public void onNetworkStateChange(boolean connectionState) {
        if (connectionState) {
            getList();
        }
    }

    @Override
    protected List<VitrinModel.VitrinResult> getvitrinResults() {
        return vitrinResultList;
    }

    /**
     * Starts a new GetVitrinItems on every call. No running task is cancelled.
     */
    public void getList() {
        Utils.runOnExecutor(new GetVitrinItems());
    }

    /**
     * Defaults to row type 2 with no item action, so each item keeps the action from its own
     * model.
     */
    public static VitrinModel.VitrinResult getVitrinResult(Pair<SearchModel, Integer> result, String title, String action) {
        return getVitrinResult(result, title, action, 2);
    }

    public static VitrinModel.VitrinResult getVitrinResult(Pair<SearchModel, Integer> result, String title, String action, int type) {
        return getVitrinResult(result, title, action, type, null);
    }

    /**
     * Returns null unless the status is STATUS_CODE_OK and the model's error string is "0". Every
     * row gets the id "-1". For example, an OK reply with error "0" and 3 items, with itemAction
     * "x", gives a row of 3 items whose actions are all "x". With a null itemAction, each item
     * keeps its own action.
     */
    public static VitrinModel.VitrinResult getVitrinResult(Pair<SearchModel, Integer> result, String title, String action, int type, String itemAction) {
        if (result.second == AppService.STATUS_CODE_OK && result.first.getError().equals("0")) {
            VitrinModel.VitrinResult vitrinResult = new VitrinModel.VitrinResult();
            vitrinResult.setId("-1");
            vitrinResult.setAction(action);
            vitrinResult.setType(type);
            vitrinResult.setTitle(title);
            vitrinResult.setItems(toVitrinResultItem(result.first.getResult(), itemAction));
            return vitrinResult;
        } else
            return null;
    }

    /**
     * Applies the same success check to a MusicList. The row type is fixed at 2, and every item
     * gets action "genre" and the genre background drawable.
     */
    public static VitrinModel.VitrinResult addToListGenre(Pair<MusicList, Integer> result, String title, String action) {
        if (result.second == AppService.STATUS_CODE_OK && result.first.getError().equals("0")) {
            VitrinModel.VitrinResult vitrinResult = new VitrinModel.VitrinResult();
            vitrinResult.setId("-1");
            vitrinResult.setAction(action);
            vitrinResult.setType(2);
            vitrinResult.setTitle(title);
            vitrinResult.setItems(toVitrinResultItem(result.first.getResult(), "genre", R.drawable.gener_background));
            return vitrinResult;
        } else
            return null;
    }

    public static List<VitrinModel.VitrinResultItem> toVitrinResultItem(List<ItemResultModel> itemResultModels) {
        return toVitrinResultItem(itemResultModels, null);
    }

    public static List<VitrinModel.VitrinResultItem> toVitrinResultItem(List<ItemResultModel> itemResultModels, String action) {
        return toVitrinResultItem(itemResultModels, action, 0);
    }

    /**
     * Makes one item per model, in input order; an empty input gives an empty list. The shorter
     * overloads pass 0 as the background resource.
     */
    public static List<VitrinModel.VitrinResultItem> toVitrinResultItem(List<ItemResultModel> itemResultModels, String action, int backgroundImageRes) {
        // Sized up front to the input count, since exactly one item is added per model.
        ArrayList<VitrinModel.VitrinResultItem> itemResults = new ArrayList<>(itemResultModels.size());
        for (ItemResultModel itemResultModel : itemResultModels) {
            VitrinModel.VitrinResultItem item = new VitrinModel.VitrinResultItem();
            item.setId(itemResultModel.getItemId());
            item.setAction(action != null ? action : itemResultModel.getAction());
            item.setTitle(itemResultModel.getTitle());
            item.setImage(itemResultModel.getImage());
            item.setBackgroundImageRes(backgroundImageRes);
            itemResults.add(item);
        }
        return itemResults;
    }

    @Override
    protected boolean getTitleMode() {
        return false;
    }

    /**
     * The six requests run one after another on the executor thread, in the order below. Their
     * results sit in these fields until onPostExecute.
     */
    class GetVitrinItems extends AsyncTask<Void, Void, Void> {
        private Pair<SearchModel, Integer> recentMusics;
        private Pair<SearchModel, Integer> albums;
        private Pair<SearchModel, Integer> musicVideo;
        private Pair<SearchModel, Integer> playLists;
        private Pair<SearchModel, Integer> podcasts;
        private Pair<MusicList, Integer> genres;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The getSearchData calls differ only in the third argument, the section type; the
            // other arguments are the same empty strings and 0.
            recentMusics = Core.getInstance().getAppService().getSearchData("", "", "music", 0);
            albums = Core.getInstance().getAppService().getSearchData("", "", "album", 0);
            musicVideo = Core.getInstance().getAppService().getSearchData("", "", "musicvideo", 0);
            playLists = Core.getInstance().getAppService().getAdminCategories();
            podcasts = Core.getInstance().getAppService().getSearchData("", "", "podcast", 0);
            genres = Core.getInstance().getAppService().getGenres();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            if (isAdded()) {
                vitrinResultList.clear();
                // The row order is fixed: recent music, albums, music videos, playlists, podcasts,
                // genres. A failed request adds null in its slot, which is dropped before the rows
                // are shown.
                vitrinResultList.add(getVitrinResult(recentMusics, getString(R.string.recent_musics), "music_page"));
                vitrinResultList.add(getVitrinResult(albums, getString(R.string.albums), "albums_page"));
                vitrinResultList.add(getVitrinResult(musicVideo, getString(R.string.musicvideo), "musicvideo"));
                vitrinResultList.add(getVitrinResult(playLists, getString(R.string.playlists), "awadio_play_list_page", 2, "admin_category_item"));

                // Podcast items are relabelled before conversion because getVitrinResult gets a
                // null item action here, so each item keeps its own action. This check does not
                // read the error string, so items can be relabelled even when getVitrinResult
                // later drops the row.
                if (podcasts.second == AppService.STATUS_CODE_OK && podcasts.first.getResult() != null) {
                    for (ItemResultModel itemResultModel: podcasts.first.getResult())
                        itemResultModel.setAction("podcast");
                }

                vitrinResultList.add(getVitrinResult(podcasts, getString(R.string.podcasts), "podcast_page"));
                vitrinResultList.add(addToListGenre(genres, getString(R.string.genres), "genre_page"));
                // Removes every null slot. For example, if albums and genres fail, the six slots
                // become four rows.
                vitrinResultList.removeAll(Collections.singleton(null));

                // Calls the inherited refresh, which reads the list through the overridden
                // getvitrinResults.
                refreshItems();
            }
        }
    }
}
