/*
 * Shows one genre's music list in a vertical RecyclerView, loaded off the main thread from the app
 * service using the id and title passed as fragment arguments. onCreateView inflates the layout
 * once and starts a GetGenreList task. The task shows the host activity's shared progress bar and
 * hides the list, fetches a list and status pair in the background, and then either installs the
 * adapter or shows a network dialog. In that dialog, retry runs a new task and back pops the back
 * stack. The host must be a CoreActivity, because the task casts getActivity() to reach that
 * progress bar.
 */
package com.brilalia.navayeavval.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brilalia.navayeavval.R;
import com.brilalia.navayeavval.activity.CoreActivity;
import com.brilalia.navayeavval.adapter.GenreDataListRecyclerAdapter;
import com.brilalia.navayeavval.core.AppService;
import com.brilalia.navayeavval.core.Core;
import com.brilalia.navayeavval.model.MusicList;
import com.brilalia.navayeavval.util.CustomDialogs;
import com.brilalia.navayeavval.util.ErrorDialogHelper;

public class GenreDataFragment extends Fragment {

    /**
     * Root view cached across onCreateView calls, so returning to this fragment from the back
     * stack reuses the built list instead of fetching again.
     */
    View layout;
    RecyclerView listRecycler;
    String title;
    /**
     * Read from the "id" argument and passed unchanged, along with title, to getGenreData.
     */
    String itemId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The fragment must be created with an arguments Bundle, or getArguments() returns null
        // and the next lines throw.
        if (layout == null) {

            layout = inflater.inflate(R.layout.fragment_genre_data, container, false);
            itemId = getArguments().getString("id");
            title = getArguments().getString("title");
            listRecycler = (RecyclerView) layout.findViewById(R.id.fragment_genre_data_recyclerView);
            new GetGenreList().execute();
        }

        return layout;
    }


    class GetGenreList extends AsyncTask<Void, Void, Void> {

        /**
         * Written in doInBackground and read only in onPostExecute: first is the parsed list,
         * second is the service status code.
         */
        Pair<MusicList, Integer> genrePair;

        @Override
        protected void onPreExecute() {
            ((CoreActivity) getActivity()).getCoreProgressBar().setVisibility(View.VISIBLE);
            // INVISIBLE rather than GONE, so the list keeps its layout space while the progress
            // bar is shown.
            listRecycler.setVisibility(View.INVISIBLE);
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            genrePair = Core.getInstance().getAppService().getGenreData(itemId, title);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Skips all UI work if the fragment was detached while loading, since getActivity()
            // would then be null.
            if (isAdded()) {
                // Success needs both the status to equal STATUS_CODE_OK and the body's error field
                // to be "0"; any other combination shows the network dialog.
                if (genrePair.second == AppService.STATUS_CODE_OK && genrePair.first.getError().equals("0")) {
                    try {
                        // Any exception while building the adapter is only printed, and the list
                        // is left without an adapter.
                        listRecycler.setAdapter(new GenreDataListRecyclerAdapter(getActivity(), genrePair.first.getResult(), getFragmentManager()));
                        listRecycler.setHasFixedSize(true);
                        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
                        listRecycler.setLayoutManager(layoutManager);
                        // The RecyclerView then takes no part in nested scrolling with its parent.
                        listRecycler.setNestedScrollingEnabled(false);
                        listRecycler.setItemAnimator(new DefaultItemAnimator());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {

                    View.OnClickListener retryListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CustomDialogs.dialog.dismiss();
                            // A new task is created because an AsyncTask instance can execute only
                            // once; its onPreExecute shows the progress bar again.
                            new GetGenreList().execute();
                        }
                    };
                    View.OnClickListener backListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((CoreActivity) getActivity()).getCoreProgressBar().setVisibility(View.INVISIBLE);
                            listRecycler.setVisibility(View.VISIBLE);
                            CustomDialogs.dialog.dismiss();
                            getFragmentManager().popBackStack();
                        }
                    };
                    ErrorDialogHelper.showNetworkDialog(getContext(),retryListener,backListener);
                }
                ((CoreActivity) getActivity()).getCoreProgressBar().setVisibility(View.INVISIBLE);
                listRecycler.setVisibility(View.VISIBLE);
            }
        }
    }
}
