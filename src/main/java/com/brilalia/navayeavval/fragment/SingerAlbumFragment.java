/*
 * Shows a singer's albums in a grid built from the singer result stored in the shared data holder.
 * Whoever holds that data calls dataReady; if the view is not there yet, the flag makes
 * onCreateView fill the grid once it exists. The title comes from the arguments on every view
 * creation.
 */
package com.brilalia.navayeavval.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.brilalia.navayeavval.R;
import com.brilalia.navayeavval.activity.CoreActivity;
import com.brilalia.navayeavval.adapter.GridAdapter;
import com.brilalia.navayeavval.core.Core;

public class SingerAlbumFragment extends Fragment {

    View layout;
    GridView gridView;
    boolean dataReady;
    public SingerAlbumFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The layout is built once and reused, so a filled grid is kept when the view is requested
        // again.
        if(layout==null) {
            layout = inflater.inflate(R.layout.fragment_singer_album, container, false);
            gridView= (GridView) layout.findViewById(R.id.fragment_singer_gridView);
            if (dataReady) dataReady();
        }

        ((CoreActivity)getActivity()).setTitle(getArguments().getString("title"));

        return layout;
    }

    /**
     * A grid that is not created yet is filled when it is created. Any exception, including a
     * missing result, is printed and the grid is left as it was.
     */
    public void dataReady(){
        dataReady = true;
        // Before the view exists gridView is null, so the call throws and is caught, and only the
        // flag set above carries the work to onCreateView.
        try{
        gridView.setAdapter(new GridAdapter(getActivity(),
                Core.getInstance().getDataHolder().getSingerResultModel().getResult().getAlbum()
                , "album"
                , getFragmentManager()));}
        catch (Exception e){
            e.printStackTrace();
        }
    }
}
