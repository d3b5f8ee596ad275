/*
 * Shows the artist list that Core's data holder already holds, without making any request of its
 * own. The layout is inflated once and cached, so later calls return the same bound view.
 */
package com.brilalia.navayeavval.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brilalia.navayeavval.R;
import com.brilalia.navayeavval.adapter.ArtistListRecyclerAdapter;
import com.brilalia.navayeavval.core.Core;

public class ArtistFragment extends Fragment {

    View layout;
    RecyclerView listRecycler;

    public ArtistFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if (layout == null) {
            layout = inflater.inflate(R.layout.fragment_artist, container, false);

            // Any exception while binding the list is printed, and the layout is still returned
            // without a working list.
            try {
                listRecycler = (RecyclerView) layout.findViewById(R.id.fragment_artist_recyclerView);
                // The list comes from Core's data holder, so it must be loaded before this view is
                // first created. The adapter also receives the string "singer" and the fragment
                // manager.
                listRecycler.setAdapter(new ArtistListRecyclerAdapter(getActivity(),
                        Core.getInstance().getDataHolder().getArtistListModel().getResult(),
                        "singer", getFragmentManager()));
                listRecycler.setHasFixedSize(true);
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(),
                        LinearLayoutManager.VERTICAL, false);

                listRecycler.setLayoutManager(linearLayoutManager);
                listRecycler.setItemAnimator(new DefaultItemAnimator());
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return layout;
    }

}
