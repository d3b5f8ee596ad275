/*
 * Lists the bank transactions for ProfileFragment.phoneNumber, loading them in batches. initialize
 * binds the views and starts the first GetBankTransaction. The scroll listener starts another when
 * the end of the list comes into view. Each task sends the number of items already held and
 * appends the reply to bankTransactionList. The adapter that onResume builds over that same list
 * shows it. isLoading stops a second load from starting while one runs. A network listener shows a
 * dialog when the connection drops.
 */
package com.brilalia.navayeavval.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.brilalia.navayeavval.ListItems.ListTools.Adapter.RecyclerView.BankTransactionsRVAdapter;
import com.brilalia.navayeavval.R;
import com.brilalia.navayeavval.core.AppService;
import com.brilalia.navayeavval.core.Core;
import com.brilalia.navayeavval.fragment.MainTabsFragments.ProfileFragment;
import com.brilalia.navayeavval.model.GetBankTransactions;
import com.brilalia.navayeavval.net.NetworkChangeReceiver;
import com.brilalia.navayeavval.util.CustomDialogs;
import com.brilalia.navayeavval.util.ErrorDialogHelper;

import java.util.ArrayList;

public class BankTransactionsFragment extends Fragment implements NetworkChangeReceiver.NetworkListener {

    public static String TAG = "BankTransactionsFragment";
    private View view;
    private AppCompatTextView txtTitle, txtNothing;
    private ProgressBar loading;
    private RecyclerView recyclerView;
    /**
     * Set to true while a GetBankTransaction runs and back to false when it finishes. The scroll
     * listener checks it so that fast scrolling cannot start overlapping loads.
     */
    private boolean isLoading;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Created with the fragment rather than with its view. Items loaded earlier therefore stay
     * when the view is rebuilt, and new results are appended after them.
     */
    ArrayList<GetBankTransactions.Result> bankTransactionList = new ArrayList<>();
    BankTransactionsRVAdapter bankTransactionsRVAdapter;
    ImageView imgBack;

    int page = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Unlike the album screen, the layout is inflated again each time the view is created.
        view = inflater.inflate(R.layout.fragment_titled_list, container, false);

        initialize();
        onClick();
        return view;
    }

    private void initialize() {
        NetworkChangeReceiver.registerObserver(getContext(), this);
        txtTitle = (AppCompatTextView) view.findViewById(R.id.txt_title);
        txtNothing = (AppCompatTextView) view.findViewById(R.id.txtNothing);
        recyclerView = (RecyclerView) view.findViewById(R.id.recylerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        txtTitle.setText(R.string.panel_trakonesh_banki);
        txtNothing.setText(R.string.err_tarakonesh);
        imgBack = (ImageView) view.findViewById(R.id.img_back);

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        new GetBankTransaction().execute();
    }

    private void onClick() {
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int pxScroll, int pyScroll) {
                super.onScrolled(recyclerView, pxScroll, pyScroll);

                // Only downward scrolls (positive dy) are considered, and only when no load is
                // running.
                if (!isLoading && pyScroll > 0) {
                    int VisibleItemCount = recyclerView.getLayoutManager().getChildCount();
                    int TotalItemCount = recyclerView.getLayoutManager().getItemCount();
                    int PastVisibleItems = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                    // Triggers once the last item is visible. For example, with 5 children shown
                    // and the first visible at position 15, 5 + 15 = 20 meets a total of 20, so
                    // the next batch is requested.
                    if ((VisibleItemCount + PastVisibleItems) >= TotalItemCount) {
                        isLoading = true;
                        new GetBankTransaction().execute();
                    }
                }
            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();

        // A new adapter is built over the same list on each resume, so items loaded earlier appear
        // again at once.
        bankTransactionsRVAdapter = new BankTransactionsRVAdapter(bankTransactionList);
        recyclerView.setAdapter(bankTransactionsRVAdapter);

        bankTransactionsRVAdapter.notifyDataSetChanged();
    }


    @Override
    public void onStart() {
        super.onStart();
        NetworkChangeReceiver.registerObserver(getActivity(), this);

    }

    @Override
    public void onStop() {
        super.onStop();
        NetworkChangeReceiver.unRegisterObserver(getActivity(), this);
    }

    /**
     * Only a lost connection leads to a dialog. Regaining the connection does nothing.
     */
    @Override
    public void onNetworkStateChange(boolean isNetworkConnected) {
        if (!isNetworkConnected)
            ErrorDialogHelper.showNetworkDialog(getActivity());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        NetworkChangeReceiver.unRegisterObserver(getContext(), this);
        // The next view has its own spinner.
        loading = null;
    }

    /**
     * Each instance runs once. Every load, whether the first, a scroll load or a retry, creates a
     * new one.
     */
    class GetBankTransaction extends AsyncTask<Void, Void, Void> {

        Pair<GetBankTransactions, Integer> resultModelPair;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            isLoading = true;
            // The spinner is looked up once per view and then reused by later tasks.
            if (loading == null) {
                loading = (ProgressBar) view.findViewById(R.id.loading);
            }
            loading.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... voids) {

            // The second argument is the count of items already held. For example, after 10 items
            // it passes 10, so the request can continue after what is loaded.
            resultModelPair = Core.getInstance().getAppService().getBankTransaction
                    (ProfileFragment.phoneNumber, bankTransactionList.size());

            return null;
        }


        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // On success, a null result adds nothing. If the list is then still empty, the
            // "nothing" text is shown.
            if (resultModelPair.second == AppService.STATUS_CODE_OK) {

                if (resultModelPair.first.getResult() != null)
                    bankTransactionList.addAll(resultModelPair.first.getResult());

                if (bankTransactionList.size() > 0) {
                    txtNothing.setVisibility(View.GONE);
                    // The adapter is told about the change only when there is at least one item.
                    bankTransactionsRVAdapter.notifyDataSetChanged();
                } else {
                    txtNothing.setVisibility(View.VISIBLE);
                }
            } else {

                // Retry closes the shared dialog and starts a new task. Cancel closes it and
                // leaves the screen through the activity's back handling.
                View.OnClickListener onClickListenerPositive = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CustomDialogs.dialog.dismiss();
                        new GetBankTransaction().execute();
                    }
                };

                View.OnClickListener onClickListenerCancel = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CustomDialogs.dialog.dismiss();
                        getActivity().onBackPressed();
                    }
                };

                ErrorDialogHelper.showNetworkDialog(getActivity(), onClickListenerPositive, onClickListenerCancel);
            }

            // loading is null once onDestroyView has run, so the spinner is hidden only while a
            // view exists.
            if (loading != null) {
                loading.setVisibility(View.GONE);
            }

            // Reset on both the success and the error path, so that later scrolling can trigger
            // the next load.
            isLoading = false;
        }
    }

}
