package com.brilalia.navayeavval.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.brilalia.navayeavval.R;
import com.brilalia.navayeavval.adapter.GridAdapter;
import com.brilalia.navayeavval.model.ItemResultModel;

import java.util.List;

/**
 * Shows genres in a grid. The adapter is given the type "genre" and the fragment manager it uses
 * to open items.
 */
public class GenreFragment extends Fragment {

    View layout;
    GridView gridView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layout = inflater.inflate(R.layout.fragment_genre, container, false);
        gridView = (GridView) layout.findViewById(R.id.fragment_genre_gridView);
        // A failure while building the adapter is only logged. The grid is then left without an
        // adapter and shows nothing.
        try {
            gridView.setAdapter(new GridAdapter(getActivity(), getGernreItems(), "genre",getFragmentManager()));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return layout;
    }


    private List<ItemResultModel> getGernreItems() {
        List<ItemResultModel> items = null;
        return items;
    }
}
