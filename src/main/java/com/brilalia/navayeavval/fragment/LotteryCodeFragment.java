/*
 * Lists the user's lottery codes in a paged RecyclerView, fetched from the app service with the
 * phone number held in ProfileFragment and the count of codes already loaded. onCreateView builds
 * the view once, calling initialize, which starts the first GetLotteryCodes task, and onClick,
 * whose scroll listener starts another task when the user scrolls to the end. onResume attaches an
 * adapter over the shared lotteryCodeList, which each successful task appends to. The isLoading
 * flag, set in onPreExecute and cleared at the end of onPostExecute, stops scrolling from starting
 * a second fetch while one runs. The fragment also observes network changes and shows an error
 * dialog when connectivity is lost.
 */
package com.brilalia.navayeavval.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brilalia.navayeavval.ListItems.ListTools.Adapter.RecyclerView.LotteryCodeRVAdapter;
import com.brilalia.navayeavval.R;
import com.brilalia.navayeavval.core.AppService;
import com.brilalia.navayeavval.core.Core;
import com.brilalia.navayeavval.fragment.MainTabsFragments.ProfileFragment;
import com.brilalia.navayeavval.model.UserLotteryCodes;
import com.brilalia.navayeavval.net.NetworkChangeReceiver;
import com.brilalia.navayeavval.util.CustomDialogs;
import com.brilalia.navayeavval.util.ErrorDialogHelper;

import java.util.ArrayList;

public class LotteryCodeFragment extends Fragment implements NetworkChangeReceiver.NetworkListener {
    private View view;
    private RecyclerView recylerView;
    private LotteryCodeRVAdapter lotteryCodeRVAdapter;
    /**
     * Holds every page loaded so far; its size is the offset sent with the next request, so after
     * 20 codes the next call passes 20.
     */
    ArrayList<UserLotteryCodes.Datum> lotteryCodeList = new ArrayList<>();
    /**
     * True from a task's onPreExecute until the end of its onPostExecute; the scroll listener
     * starts no fetch while it is set.
     */
    private boolean isLoading;
    TextView txtTitle;
    ImageView imgBack;
    TextView txtNothing;
    ProgressBar loading;
    /**
     * Advanced only by the scroll listener set in initialize; requests use lotteryCodeList.size()
     * as their offset, not this value.
     */
    int page=1;
    public static  String TAG="LotteryCodeFragment";
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view and its first request are created once; later calls return the cached view.
        if(view==null){

            view=inflater.inflate(R.layout.fragment_titled_list,container,false);
            initialize();
            onClick();
            getUserLotteryCodes();
        }
        return view;
    }

    private void initialize() {
        NetworkChangeReceiver.registerObserver(getContext(),this);
        recylerView=view.findViewById(R.id.recylerView);
        loading=view.findViewById(R.id.loading);
        txtNothing=view.findViewById(R.id.txtNothing);
        // Message shown in place of the list when a successful fetch leaves it empty.
        txtNothing.setText(R.string.err_code_ghore_keshi);
        txtTitle=view.findViewById(R.id.txt_title);
        txtTitle.setText(R.string.ghore_keshi_codes);
        imgBack=view.findViewById(R.id.img_back);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });
        // The listener set here is replaced when onClick calls setOnScrollListener, because that
        // method keeps a single listener.
        recylerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recylerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (!isLoading) {
                    // bottom of list!
                    if (dy > 0) {
                        int visibleItemCount = recyclerView.getLayoutManager().getChildCount();
                        int totalItemCount = recyclerView.getLayoutManager().getItemCount();
                        int pastVisibleItems = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                        if ((visibleItemCount + pastVisibleItems) >= totalItemCount) {
                            isLoading = true;
                            page++;
                            getUserLotteryCodes();
                        }

                    }
                }
            }
        });
        // First page request, started before onResume has attached lotteryCodeRVAdapter.
        new GetLotteryCodes().execute();
    }

    private void onClick() {
        // This is the scroll listener that stays attached, since it is set after the one in
        // initialize.
        recylerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                Log.d("isLoading",isLoading+"");
                if (!isLoading) {
                    // bottom of list!
                    if (dy > 0) {
                        int visibleItemCount = recyclerView.getLayoutManager().getChildCount();
                        int totalItemCount = recyclerView.getLayoutManager().getItemCount();
                        int pastVisibleItems = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                        // The end of the list is reached when the visible child count plus the
                        // first visible position covers the total; for example, 6 visible from
                        // position 4 of 10 gives 10 ≥ 10, so the next page loads.
                        if ((visibleItemCount + pastVisibleItems) >= totalItemCount) {
                            isLoading = true;
                            // A new task each time, since an AsyncTask instance can execute only
                            // once.
                            new GetLotteryCodes().execute();

                        }

                    }
                }
            }
        });

    }
    @Override
    public void onResume() {
        super.onResume();
        // A new adapter is made on every resume over the same list, so it shows all codes loaded
        // so far; tasks later refresh it through this field.
        lotteryCodeRVAdapter=new LotteryCodeRVAdapter(lotteryCodeList);
        recylerView.setAdapter(lotteryCodeRVAdapter);
        lotteryCodeRVAdapter .notifyDataSetChanged();
    }
    private void getUserLotteryCodes(){

    }
    @Override
    public void onStart() {
        super.onStart();
        // Registered in onStart and removed in onStop, so network callbacks arrive only while the
        // fragment is started.
        NetworkChangeReceiver.registerObserver(getActivity(), this);

    }

    @Override
    public void onStop() {
        super.onStop();
        NetworkChangeReceiver.unRegisterObserver(getActivity(), this);

    }
    @Override
    public void onNetworkStateChange(boolean isConnected) {
        // Only a loss of connection is handled; reconnecting does nothing here.
        if (!isConnected) {
            ErrorDialogHelper.showNetworkDialog(getActivity());
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        NetworkChangeReceiver.unRegisterObserver(getContext(), this);
    }
    class GetLotteryCodes extends AsyncTask<Void,Void,Void>{
        Pair<UserLotteryCodes, Integer> resultModelPair;
        @Override
        protected void onPreExecute() {
            // Set here as well as by the scroll listener, so tasks started from initialize and
            // from retry also block further scroll-triggered loads.
            isLoading=true;
            // Looks the progress view up again from the cached root if the field is still unset.
            if (loading==null){
                loading=view.findViewById(R.id.loading);
            }
            loading.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // The offset is the current list size, read on the background thread; the list is
            // changed only in onPostExecute, after this returns.
            resultModelPair = Core.getInstance().getAppService().getLotteryCode(ProfileFragment.phoneNumber, lotteryCodeList.size());
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Only the status code is checked here; the body's error field is not compared as in
            // the genre screens.
            if(resultModelPair.second == AppService.STATUS_CODE_OK){

                // A null result adds nothing, so the list keeps its earlier pages.
                if (resultModelPair.first.getResult()!=null){

                    lotteryCodeList.addAll(resultModelPair.first.getResult());
                }
                // With at least one code, the empty message is hidden and the adapter refreshed;
                // an empty list shows txtNothing instead.
                if (lotteryCodeList.size()>0){

                    txtNothing.setVisibility(View.GONE);
                    lotteryCodeRVAdapter.notifyDataSetChanged();
                }else {

                    txtNothing.setVisibility(View.VISIBLE);
                }
                if(isAdded()){

                }
            } else{

                View.OnClickListener retryListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CustomDialogs.dialog.dismiss();
                        // Retry dismisses the shared dialog and runs a fresh task with the same
                        // offset, since nothing was appended.
                        new GetLotteryCodes().execute();
                    }
                };
                View.OnClickListener backListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CustomDialogs.dialog.dismiss();
                        // Back leaves the screen through the activity's back handling.
                        getActivity().onBackPressed();
                    }
                };
                ErrorDialogHelper.showNetworkDialog(getActivity() ,retryListener,backListener);
            }
            // Runs after both branches: the spinner is hidden and isLoading cleared last, so after
            // a failure a later scroll can start another fetch.
            if (loading!=null){

                loading.setVisibility(View.GONE);
            }            isLoading=false;
        }
    }
}
