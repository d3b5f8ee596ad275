/*
 * Shows bank transaction results in a RecyclerView, one item_bank_taransactions row per entry.
 * onCreateViewHolder inflates a row, and its holder looks up the five text views once.
 * onBindViewHolder then copies the entry at that position into those views, turning the status
 * code into a display label through translateTransactionPurpose. The constructor keeps the
 * caller's list by reference, and getItemCount reads that list's size.
 */
package com.brilalia.navayeavval.ListItems.ListTools.Adapter.RecyclerView;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brilalia.navayeavval.R;
import com.brilalia.navayeavval.model.GetBankTransactions;

import java.util.ArrayList;

public class BankTransactionsRVAdapter extends RecyclerView.Adapter<BankTransactionsRVAdapter.DataObjectHolder> {

    /**
     * Reset to the parent's context each time a row is inflated, so it stays null until the first
     * onCreateViewHolder call.
     */
    Context mContext;
    private ArrayList<GetBankTransactions.Result> mDataset;

    public BankTransactionsRVAdapter(ArrayList<GetBankTransactions.Result> mDataset) {
        this.mDataset = mDataset;
    }

    @NonNull
    @Override
    public BankTransactionsRVAdapter.DataObjectHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        final View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_bank_taransactions, parent, false);
        return new DataObjectHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull DataObjectHolder holder, int position) {

        if(mDataset != null) {
            // A null status, date or type leaves that view untouched, so the row keeps whatever
            // text it already showed; only the reference number falls back to a dash.
            if (mDataset.get(position).getStatus() != null) {
                holder.txt_transaction_status.setText(translateTransactionPurpose(mDataset.get(position).getStatus()));
            }

            if (mDataset.get(position).getRefrenceId() != null) {
                // Concatenating with an empty string makes setText take the CharSequence overload
                // whatever type the id has.
                holder.txt_transaction_number.setText(mDataset.get(position).getRefrenceId()+"");
            } else {
                holder.txt_transaction_number.setText("-");
            }

            if(mDataset.get(position).getCreatedAt() != null ){
                holder.txt_transaction_date.setText(mDataset.get(position).getCreatedAt());
            }

            if(mDataset.get(position).getTransactiontype() != null ){
                holder.txt_transaction_type.setText(mDataset.get(position).getTransactiontype());
            }

            // The amount is written without a null check and always gets a currency suffix
            // appended.
            holder.txt_transaction_amount.setText( mDataset.get(position).getAmount() + " تومان");

        }
    }

    /**
     * Matches case-insensitively by upper-casing the code, then maps each known code to a fixed
     * display label. For example, "completed" becomes "COMPLETED" and returns that case's label.
     * An unknown code returns the empty string, which blanks the status view. The argument must be
     * non-null because toUpperCase is called on it, and onBindViewHolder checks for null before
     * calling.
     */
    public String translateTransactionPurpose(String transaction_purpose) {
        String purpose = "";
        switch (transaction_purpose.toUpperCase()) {
            case "PENDING":
                purpose = "در حال انتظار";
                break;

            case "CANCELED":
                purpose = "انصراف";
                break;

            case "COMPLETED":
                purpose = "موفق";
                break;

            case "CREATED":
                purpose = "انصراف";
                break;

            case "PURCHASE_APP":
                purpose = "خرید اپ";
                break;

            case "PURCHASE_SERVICE":
                purpose = "بسته تشویقی";
                break;

            case "PURCHASE_BOOK":
                purpose = "خرید کتاب";
                break;

            case "INCREASE_CREDIT":
                purpose = "افزایش شارژ";
                break;

            case "DEVELOPER_REGISTRATION":
                purpose = "عضویت در توسعه دهندگان";
                break;
        }
        return purpose;
    }

    @Override
    public int getItemCount() {
        // Requires a non-null list; an empty list gives zero rows, so no bind calls are made.
        return mDataset.size();
    }

    /**
     * Caches the row's text views by id, so binding never searches the layout again.
     */
    public class DataObjectHolder extends RecyclerView.ViewHolder {

        private AppCompatTextView txt_transaction_status;
        private AppCompatTextView txt_transaction_number;
        private AppCompatTextView txt_transaction_date;
        private AppCompatTextView txt_transaction_type;
        private AppCompatTextView txt_transaction_amount;

        public DataObjectHolder(View itemView) {
            super(itemView);
            txt_transaction_status = (AppCompatTextView) itemView.findViewById(R.id.txt_transaction_status);
            txt_transaction_number = (AppCompatTextView) itemView.findViewById(R.id.txt_transaction_number);
            txt_transaction_date = (AppCompatTextView) itemView.findViewById(R.id.txt_transaction_date);
            txt_transaction_type = (AppCompatTextView) itemView.findViewById(R.id.txt_transaction_type);
            txt_transaction_amount = (AppCompatTextView) itemView.findViewById(R.id.txt_transaction_amount);

        }

    }

}
