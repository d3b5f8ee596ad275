/*
 * Lists the competitions fetched from the app service in a vertical RecyclerView, with rows bound
 * by CompetitionListRecyclerAdapter, which also receives the fragment manager. The view is
 * inflated and the data requested only the first time onCreateView finds no kept layout; later
 * calls return that same view without a new request. While GetCompetitionListData runs, the host
 * activity's shared progress bar is shown and the list is hidden, and once the reply arrives both
 * are reset. A failed reply shows the network dialog: retry fetches again, and cancel pops this
 * screen off the back stack. Each resume sets the activity title.
 */
package com.brilalia.navayeavval.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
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
import com.brilalia.navayeavval.adapter.CompetitionListRecyclerAdapter;
import com.brilalia.navayeavval.core.AppService;
import com.brilalia.navayeavval.core.Core;
import com.brilalia.navayeavval.model.CompetitionListModel;
import com.brilalia.navayeavval.util.CustomDialogs;
import com.brilalia.navayeavval.util.ErrorDialogHelper;

public class CompetitionListFragment extends Fragment {
    View layout;
    String itemId;
    RecyclerView listRecycler;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (layout == null) {

            layout = inflater.inflate(R.layout.fragment_competition_list, container, false);
            listRecycler = (RecyclerView) layout.findViewById(R.id.fragment_competition_list_recyclerView);
            new GetCompetitionListData().execute();
        }
        return layout;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The title is set on every resume so that it comes back when this screen returns to the
        // front.
        getActivity().setTitle("مسابقه");

    }

    /**
     * Loads the competition list in the background and binds it on the main thread, or offers
     * retry and cancel when the load fails.
     */
    class GetCompetitionListData extends AsyncTask<Void, Void, Void> {

        private Pair<CompetitionListModel, Integer> competitionPair;


        @Override
        protected void onPreExecute() {
            ((CoreActivity) getActivity()).getCoreProgressBar().setVisibility(View.VISIBLE);
            listRecycler.setVisibility(View.INVISIBLE);
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            competitionPair = Core.getInstance().getAppService().getCompetitionList();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The reply can arrive after the fragment has been detached, when getActivity() would
            // be null. In that case no view is touched.
            if (isAdded()) {
                // Success needs both an OK status and an error field equal to "0". Any other error
                // string counts as a failure.
                if (competitionPair.second == AppService.STATUS_CODE_OK && competitionPair.first.getError().equals("0")) {
                    try {
                        listRecycler.setAdapter(new CompetitionListRecyclerAdapter(getActivity(), competitionPair.first.getResult(), getFragmentManager()));
                        listRecycler.setHasFixedSize(true);
                        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
                        listRecycler.setLayoutManager(linearLayoutManager);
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
                            new GetCompetitionListData().execute();
                        }
                    };

                    View.OnClickListener cancelListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((CoreActivity) getActivity()).getCoreProgressBar().setVisibility(View.INVISIBLE);
                            listRecycler.setVisibility(View.VISIBLE);
                            CustomDialogs.dialog.dismiss();
                            getFragmentManager().popBackStack();
                        }
                    };
                    // The dialog stays open while the lines below hide the spinner and show the
                    // list again.
                    ErrorDialogHelper.showNetworkDialog(getContext(), retryListener, cancelListener);
                }
                ((CoreActivity) getActivity()).getCoreProgressBar().setVisibility(View.INVISIBLE);
                listRecycler.setVisibility(View.VISIBLE);
            }
        }

    }

}
