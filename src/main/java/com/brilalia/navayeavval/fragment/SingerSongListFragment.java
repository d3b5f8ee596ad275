/*
 * Shows the songs from the singer result in Core's data holder as a vertical list, and sets the
 * activity title from the "title" argument each time the view is requested. The view is built once
 * per instance and reused afterwards. dataReady may be called before or after the view exists, and
 * the dataReady flag lets onCreateView fill the list when the call came first.
 */
package com.brilalia.navayeavval.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brilalia.navayeavval.R;
import com.brilalia.navayeavval.activity.CoreActivity;
import com.brilalia.navayeavval.adapter.ArtistListRecyclerAdapter;
import com.brilalia.navayeavval.core.Core;

public class SingerSongListFragment extends Fragment{

    public SingerSongListFragment() {

    }

    View layout;
    RecyclerView listRecycler ;
    /**
     * Set by dataReady() and never reset; onCreateView reads it when it first builds the view.
     */
    boolean dataReady;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (layout == null) {
            layout = inflater.inflate(R.layout.fragment_singer_songs, container, false);

            listRecycler = (RecyclerView) layout.findViewById(R.id.fragment_singer_list_recyclerView);

            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
            listRecycler.setLayoutManager(layoutManager);
            listRecycler.setItemAnimator(new DefaultItemAnimator());
            // If dataReady() ran earlier, listRecycler was still null and the exception was
            // caught, so the list is filled here from the data holder.
            if (dataReady) dataReady();
        }

        ((CoreActivity) getActivity()).setTitle(getArguments().getString("title"));

        return layout;
    }

    /**
     * Reads the singer result from the data holder. If it is called before the view exists, the
     * list is filled when the view is made; before the data is set, the exception is printed and
     * the list stays empty.
     */
    public void dataReady() {
        dataReady = true;
        try {
            // The adapter gets the singer's music list with item type "music". A missing result
            // anywhere along the chain throws, which is caught below.
            listRecycler.setAdapter(new ArtistListRecyclerAdapter(getActivity(), Core.getInstance().getDataHolder().getSingerResultModel().getResult().getMusic(), "music", getFragmentManager()));
            listRecycler.setHasFixedSize(true);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
