/*
 * Shows all genres in a grid whose adapter is created around a list that is filled later.
 * onCreateView builds a GridAdapter over the list returned by getGernreItems, which starts a
 * GetGenres task and returns that list still empty. When the task finishes, it appends the fetched
 * genres to the same list and tells the adapter to refresh. The refresh depends on the adapter
 * reading that same list object. Unlike GenreDataFragment, the layout is inflated again on every
 * onCreateView, so each new view issues a new request.
 */
package com.brilalia.navayeavval.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.brilalia.navayeavval.R;
import com.brilalia.navayeavval.adapter.GridAdapter;
import com.brilalia.navayeavval.core.AppService;
import com.brilalia.navayeavval.core.Core;
import com.brilalia.navayeavval.model.ItemResultModel;
import com.brilalia.navayeavval.model.MusicList;
import com.brilalia.navayeavval.util.ErrorDialogHelper;

import java.util.ArrayList;
import java.util.List;

public class GenreFragment extends Fragment {

    View layout;
    GridView gridView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layout = inflater.inflate(R.layout.fragment_genre, container, false);
        gridView = (GridView) layout.findViewById(R.id.fragment_genre_gridView);
        try {
            // Any exception from creating the adapter is printed and the grid is left without one.
            gridView.setAdapter(new GridAdapter(getActivity(), getGernreItems(), "genre",getFragmentManager()));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return layout;
    }


    /**
     * The grid starts empty and fills when the genre list arrives.
     */
    private List<ItemResultModel> getGernreItems() {
        // Returned before the task adds anything, so the grid's first layout has no items.
        List<ItemResultModel> items = new ArrayList<>();
        new GetGenres(items).execute();
        return items;
    }

    class GetGenres extends AsyncTask<Void, Void, Void> {
        /**
         * The same list instance the adapter was built over; appended to only in onPostExecute, on
         * the main thread.
         */
        List<ItemResultModel> items;
        Pair<MusicList, Integer> genrePair;

        GetGenres(List<ItemResultModel> items) {
            this.items = items;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            genrePair = Core.getInstance().getAppService().getGenres();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Ignores the result if the fragment is no longer attached, since getContext() and the
            // grid's host would be gone.
            if (isAdded()) {
                // Same success test as the genre detail screen: the status equals STATUS_CODE_OK
                // and the error field is "0".
                if (genrePair.second == AppService.STATUS_CODE_OK && genrePair.first.getError().equals("0")) {
                    items.addAll(genrePair.first.getResult());
                    ((GridAdapter) gridView.getAdapter()).notifyDataSetChanged();
                } else
                    ErrorDialogHelper.showNetworkDialog(getContext());
            }
        }
    }
}
