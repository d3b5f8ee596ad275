/*
 * Shows non-bank transaction entries in a RecyclerView on item_non_bank_taransactions rows. Each
 * holder finds its views once when the row is inflated. onBindViewHolder then writes the price,
 * credit, start time and end time of the entry at that position. Every field it writes falls back
 * to a dash when the value is null, so those four views never keep text from an earlier binding.
 */
package com.brilalia.navayeavval.ListItems.ListTools.Adapter.RecyclerView;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.brilalia.navayeavval.R;
import com.brilalia.navayeavval.model.GetNonBankTransactions;

import java.util.ArrayList;

public class NonBankTransactionsRVAdapter extends RecyclerView.Adapter<NonBankTransactionsRVAdapter.DataObjectHolder> {

    private ArrayList<GetNonBankTransactions.Datum> mDataset;
    Context mContext;
    private Fragment fragment;
    private String fragment_tag;

    /**
     * Keeps the caller's list itself rather than a copy.
     */
    public NonBankTransactionsRVAdapter(ArrayList<GetNonBankTransactions.Datum>  mDataset) {
        this.mDataset = mDataset;
    }

    @NonNull
    @Override
    public NonBankTransactionsRVAdapter.DataObjectHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        mContext = parent.getContext();
        final View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_non_bank_taransactions, parent, false);
        return new DataObjectHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull DataObjectHolder holder, int position) {

        if(mDataset != null) {

            // Price and credit get a unit suffix only when present. For example, a price of 5000
            // shows as 5000 followed by the unit, and a null price shows as a dash.
            holder.txtMablagh.setText(mDataset.get(position).getPrice() != null ? mDataset.get(position).getPrice() + " ریال" : "-");
            holder.txtEtebar.setText(mDataset.get(position).getCredit() != null ? mDataset.get(position).getCredit() + " ریال" : "-");
            // Start and end times are shown exactly as the entry returns them, with no formatting.
            holder.txtStartDate.setText(mDataset.get(position).getDatetime() != null ? mDataset.get(position).getDatetime() : "-");
            holder.txtFinishDate.setText(mDataset.get(position).getEndtime() != null ? mDataset.get(position).getEndtime() : "-");

        }
    }

    @Override
    public int getItemCount() {
        // Requires a non-null list; the null check in onBindViewHolder runs only after a count has
        // been returned.
        return mDataset.size();
    }

    /**
     * Finds all seven views by id when the row is created; binding writes only the four amount and
     * date views.
     */
    public class DataObjectHolder extends RecyclerView.ViewHolder {

        private AppCompatTextView txtManba;
        private AppCompatTextView txtMablagh;
        private AppCompatTextView txtEtebar;
        private AppCompatTextView txtStartDate;
        private AppCompatTextView txtFinishDate;
        private AppCompatTextView txtStatus;
        private LinearLayout llTarakonesh;

        public DataObjectHolder(View itemView) {
            super(itemView);
            txtManba = (AppCompatTextView) itemView.findViewById(R.id.txtManba);
            txtMablagh = (AppCompatTextView) itemView.findViewById(R.id.txtMablagh);
            txtEtebar = (AppCompatTextView) itemView.findViewById(R.id.txtEtebar);
            txtStartDate = (AppCompatTextView) itemView.findViewById(R.id.txtStartDate);
            txtFinishDate = (AppCompatTextView) itemView.findViewById(R.id.txtFinishDate);
            txtStatus = (AppCompatTextView) itemView.findViewById(R.id.txtStatus);
            llTarakonesh = (LinearLayout) itemView.findViewById(R.id.llTarakonesh);

        }
    }

}
