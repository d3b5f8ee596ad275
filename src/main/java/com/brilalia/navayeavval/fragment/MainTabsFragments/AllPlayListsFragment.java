/*
 * Builds a tab with four shortcut views and a list of admin playlist rows. Each shortcut opens a
 * My Music screen through that screen's static showInContainer. The list is filled only after the
 * network listener reports a connection: onNetworkStateChange starts GetVitrinItems on an
 * executor, the task fetches admin categories in the background, and onPostExecute rebuilds
 * vitrinResultList on the main thread and calls refreshItems, which installs a new adapter.
 * Registration with NetworkChangeReceiver happens in onCreateView and is undone in onDestroyView,
 * so it spans the view's lifetime.
 */
package com.brilalia.navayeavval.fragment.MainTabsFragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brilalia.navayeavval.R;
import com.brilalia.navayeavval.activity.CoreActivity;
import com.brilalia.navayeavval.adapter.VitrinRecyclerAdapter;
import com.brilalia.navayeavval.core.Core;
import com.brilalia.navayeavval.fragment.MyMusic.ListOfUserPlayListsFragment;
import com.brilalia.navayeavval.fragment.MyMusic.MyMusicListFragment;
import com.brilalia.navayeavval.fragment.MyMusic.PodcastMyMusicListFragment;
import com.brilalia.navayeavval.fragment.MyMusic.RecentlyPlayedMusicListFragment;
import com.brilalia.navayeavval.model.SearchModel;
import com.brilalia.navayeavval.model.VitrinModel;
import com.brilalia.navayeavval.net.NetworkChangeReceiver;
import com.brilalia.navayeavval.util.Utils;

import java.util.LinkedList;
import java.util.List;

public class AllPlayListsFragment extends Fragment implements NetworkChangeReceiver.NetworkListener{
    View layout;
    private View playList;
    private View myMusic;
    private View podcast;
    private View recentlyPlayed;
    /**
     * The task's onPostExecute clears and refills this list on the main thread, and refreshItems
     * reads it through getvitrinResults.
     */
    private List<VitrinModel.VitrinResult> vitrinResultList = new LinkedList<>();
    /**
     * Has no adapter until the first fetch finishes; each refresh sets up its adapter, layout
     * manager and animator anew.
     */
    private RecyclerView adminPlayLists;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        layout = inflater.inflate(R.layout.play_list_fragment, container,false);
        playList = layout.findViewById(R.id.play_list);
        // Each shortcut passes the activity's support fragment manager, not this fragment's child
        // manager, so the activity's manager places the opened screen.
        playList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ListOfUserPlayListsFragment.showInContainer(getActivity().getSupportFragmentManager());
            }
        });

        myMusic = layout.findViewById(R.id.MyMusic);
        myMusic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    MyMusicListFragment.showInContainer(getActivity().getSupportFragmentManager());
            }
        });

        podcast = layout.findViewById(R.id.podcast);
        podcast.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PodcastMyMusicListFragment.showInContainer(getActivity().getSupportFragmentManager());
            }
        });

        recentlyPlayed = layout.findViewById(R.id.recently_played);
        recentlyPlayed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RecentlyPlayedMusicListFragment.showInContainer(getActivity().getSupportFragmentManager());
            }
        });
        adminPlayLists = (RecyclerView) layout.findViewById(R.id.admin_play_lists);
        // Nothing else in this class starts GetVitrinItems, so the playlist rows stay empty until
        // a connected-state report arrives through this registration.
        NetworkChangeReceiver.registerObserver(getContext(), this);

        return layout;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onCreateView, so no fetch is started for a view that has
        // been destroyed.
        NetworkChangeReceiver.unRegisterObserver(getContext(), this);
    }

    @Override
    public void onNetworkStateChange(boolean connectionState) {
        // A disconnect leaves the current rows as they are. Each connected report starts a new
        // task, so the rows are rebuilt again on every reconnect.
        if (connectionState) {
            Utils.runOnExecutor(new GetVitrinItems());
        }
    }

    private FragmentManager getMainActivityFragmentManager() {
        return getActivity().getSupportFragmentManager();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Rebuilds the list from scratch on every call, passing false as the adapter's last flag where
     * SingerFragment passes getTitleMode(). Any exception, such as a host activity that is not a
     * CoreActivity, is printed and the previous rows stay in place.
     */
    public void refreshItems() {
        List<VitrinModel.VitrinResult> vitrinResults = getvitrinResults();
        if (vitrinResults != null) {
            try {
                adminPlayLists.setAdapter(new VitrinRecyclerAdapter((CoreActivity) getActivity(), vitrinResults, getFragmentManager(), false));
                adminPlayLists.setHasFixedSize(true);
                LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
                adminPlayLists.setLayoutManager(mLayoutManager);
                // Turned off so the RecyclerView does not join a scrolling parent's nested scroll.
                adminPlayLists.setNestedScrollingEnabled(false);
                adminPlayLists.setItemAnimator(new DefaultItemAnimator());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    private List<VitrinModel.VitrinResult> getvitrinResults() {
        return vitrinResultList;
    }

    /**
     * Makes one request off the main thread and keeps the result in its field until onPostExecute
     * reads it on the main thread.
     */
    class GetVitrinItems extends AsyncTask<Void, Void, Void> {
        private Pair<SearchModel, Integer> adminCategory;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            adminCategory = Core.getInstance().getAppService().getAdminCategories();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // The task can finish after the fragment has been detached, and getString needs an
            // attached fragment; a detached fragment gets no update.
            if (isAdded()) {
                vitrinResultList.clear();
                // Returns null unless the status is STATUS_CODE_OK and the model's error is "0".
                // On failure the list stays empty after the clear, so no rows are shown. For
                // example, an OK reply with 5 items gives one row of type 8 holding 5 items, each
                // with action "admin_category_item".
                VitrinModel.VitrinResult vitrinResult = BrowseFragment.getVitrinResult(adminCategory, getString(R.string.recent_musics), "", 8, "admin_category_item");
                if (vitrinResult != null)
                    vitrinResultList.add(vitrinResult);

                refreshItems();
            }
        }
    }
}
