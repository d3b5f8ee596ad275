/*
 * Shows a paged list of non-bank transactions for ProfileFragment.phoneNumber, loading a page when
 * the view is created and another each time a downward scroll reaches the end of the list. Each
 * GetNonBankTransaction sends the current list size as the offset, appends the returned rows to
 * nonBankTransactionList and refreshes the adapter. isLoading blocks scroll-triggered loads while
 * a request is running. The list is a field, so rows already loaded stay across view recreation,
 * and onResume binds a new adapter over that same list. A network listener is registered with each
 * view and removed with it, and it shows a dialog when the connection drops.
 */
package com.brilalia.navayeavval.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brilalia.navayeavval.ListItems.ListTools.Adapter.RecyclerView.NonBankTransactionsRVAdapter;
import com.brilalia.navayeavval.R;
import com.brilalia.navayeavval.core.AppService;
import com.brilalia.navayeavval.core.Core;
import com.brilalia.navayeavval.fragment.MainTabsFragments.ProfileFragment;
import com.brilalia.navayeavval.model.GetNonBankTransactions;
import com.brilalia.navayeavval.net.NetworkChangeReceiver;
import com.brilalia.navayeavval.util.CustomDialogs;
import com.brilalia.navayeavval.util.ErrorDialogHelper;

import java.util.ArrayList;

public class NonBankTransactionsFragment extends Fragment implements NetworkChangeReceiver.NetworkListener {
    ImageView imgBack;
    TextView txtTitle;
    Bundle bundle;
    View view;
    int page = 1;
    String service_id;

    NonBankTransactionsRVAdapter nonBankTransactionsRVAdapter;

    private AppCompatTextView txtNothing;
    private RecyclerView recyclerView;
    /**
     * Set before a request starts and cleared at the end of onPostExecute whatever the outcome;
     * the scroll listener ignores scrolls while it is true.
     */
    private boolean isLoading;
    private ProgressBar loading;
    /**
     * Its size is the offset of the next request, so it must only grow by appending results.
     */
    ArrayList<GetNonBankTransactions.Datum> nonBankTransactionList = new ArrayList<>();

    public NonBankTransactionsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_non_bank_transactions, container, false);
        bundle = this.getArguments();
        // The fragment must be created with arguments, since the bundle is read without a null
        // check.
        service_id = bundle.getString("ServiceId");
        initialize();
        onClick();
        return view;

    }


    private void initialize() {
        // Paired with unRegisterObserver in onDestroyView, so each created view registers once.
        NetworkChangeReceiver.registerObserver(getContext(), this);
        txtNothing = (AppCompatTextView) view.findViewById(R.id.txtNothing);

        recyclerView = (RecyclerView) view.findViewById(R.id.recylerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        txtNothing.setText(R.string.err_tarakonesh);

        txtTitle = (TextView) view.findViewById(R.id.txt_title);
        txtTitle.setText(R.string.non_bank_transaction);


        imgBack = (ImageView) view.findViewById(R.id.img_back);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        new GetNonBankTransaction().execute();

    }

    private void onClick() {
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                if (isLoading)
                    return;

                // Only downward scrolls can trigger a load.
                if (dy > 0) {
                    int visibleItemCount = recyclerView.getLayoutManager().getChildCount();
                    int totalItemCount = recyclerView.getLayoutManager().getItemCount();
                    // Example: 10 rows visible from position 40 in a list of 50 gives 10 + 40 >=
                    // 50, so the next page is requested.
                    int firstVisibleItemPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();

                    // load the next page once the end of the list is reached
                    if (visibleItemCount + firstVisibleItemPosition >= totalItemCount) {
                        isLoading = true;
                        new GetNonBankTransaction().execute();
                    }
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        NetworkChangeReceiver.unRegisterObserver(getContext(), this);
        // The next view has its own spinner.
        loading = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new adapter over the same list object keeps the rows already loaded when the view is
        // shown again.
        nonBankTransactionsRVAdapter = new NonBankTransactionsRVAdapter(nonBankTransactionList);
        recyclerView.setAdapter(nonBankTransactionsRVAdapter);
        nonBankTransactionsRVAdapter.notifyDataSetChanged();
    }

    @Override
    public void onNetworkStateChange(boolean connected) {
        if (!connected) {
            // Only a lost connection is reported; regaining it does nothing here.
            ErrorDialogHelper.showNetworkDialog(getActivity());

        }
    }


    class GetNonBankTransaction extends AsyncTask<Void, Void, Void> {
        Pair<GetNonBankTransactions, Integer> resultModelPair;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            isLoading = true;
            // Looked up lazily and cleared in onDestroyView, so a request after view recreation
            // finds the new view's progress bar.
            if (loading == null)
                loading = (ProgressBar) view.findViewById(R.id.loading);
            loading.setVisibility(View.VISIBLE);
        }


        @Override
        protected Void doInBackground(Void... params) {


            // The offset is the number of rows held, e.g. 20 after two pages of 10, so the server
            // returns rows that follow those.
            resultModelPair = Core.getInstance().getAppService().getNonBankTransaction(
                    ProfileFragment.phoneNumber, nonBankTransactionList.size());


            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

            super.onPostExecute(aVoid);


            if (resultModelPair.second == AppService.STATUS_CODE_OK) {

                // A successful reply with a null result adds nothing and is treated like an empty
                // page.
                if (resultModelPair.first.getResult() != null)
                    nonBankTransactionList.addAll(resultModelPair.first.getResult());

                // The empty message appears only when nothing has been loaded at all, not when a
                // later page is empty.
                if (nonBankTransactionList.size() > 0) {
                    txtNothing.setVisibility(View.GONE);
                    nonBankTransactionsRVAdapter.notifyDataSetChanged();
                } else
                    txtNothing.setVisibility(View.VISIBLE);


                if (isAdded()) {

                }

            } else {
                View.OnClickListener btnRety = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        CustomDialogs.dialog.dismiss();
                        // Retrying starts a new task, since an AsyncTask instance runs only once;
                        // the offset is still the list size.
                        new GetNonBankTransaction().execute();
                    }
                };
                View.OnClickListener btnCancel = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CustomDialogs.dialog.dismiss();
                        getActivity().onBackPressed();
                    }
                };

                ErrorDialogHelper.showNetworkDialog(getActivity(), btnRety, btnCancel);


            }

            // loading is null if the view was destroyed while the request ran.
            if (loading != null)
                loading.setVisibility(View.GONE);

            isLoading = false;
        }
    }


}
