/*
 * Lists a user's lottery codes in a RecyclerView, one item_lottery_code row per entry. Each holder
 * looks up four text views when its row is inflated, and onBindViewHolder fills them from the
 * entry at that position. The caller's list is kept by reference, and its size sets the row count.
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

import com.brilalia.navayeavval.R;
import com.brilalia.navayeavval.model.UserLotteryCodes;

import java.util.ArrayList;

public class LotteryCodeRVAdapter extends RecyclerView.Adapter<LotteryCodeRVAdapter.DataObjectHolder>{

    private ArrayList<UserLotteryCodes.Datum> mDataSet;
    /**
     * Reassigned from the parent's context every time a row is inflated.
     */
    Context mContext;
    private Fragment fragment;
    private String fragment_tag;

    public LotteryCodeRVAdapter(ArrayList<UserLotteryCodes.Datum> myDataSet) {
        mDataSet = myDataSet;
    }

    @NonNull
    @Override
    public LotteryCodeRVAdapter.DataObjectHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        mContext = parent.getContext();
        final View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_lottery_code, parent, false);
        return new DataObjectHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull DataObjectHolder holder, int position) {

        if(mDataSet != null){

            // Title, code and date are written with no null checks. The period text is a fixed
            // string, the same on every row, and the date is shown after a fixed caption.
            holder.txt_purchase_way.setText(mDataSet.get(position).getTitle());
            holder.txt_lottery_code.setText(mDataSet.get(position).getCode());
            holder.txt_lottery_period.setText("دوره دهم");
            holder.txt_date.setText("تاریخ دریافت: "+mDataSet.get(position).getDate());
        }

    }

    @Override
    public int getItemCount() {
        // Requires a non-null list; an empty list yields no rows.
        return mDataSet.size();
    }

    /**
     * Holds the row's four text views, found by id once per inflated row.
     */
    public class DataObjectHolder extends RecyclerView.ViewHolder {

        private AppCompatTextView txt_lottery_code;
        private AppCompatTextView txt_lottery_period;
        private AppCompatTextView txt_purchase_way;
        private AppCompatTextView txt_date;

        public DataObjectHolder(View itemView) {
            super(itemView);
            txt_lottery_code = (AppCompatTextView) itemView.findViewById(R.id.txt_lottery_code);
            txt_lottery_period = (AppCompatTextView) itemView.findViewById(R.id.txt_lottery_period);
            txt_purchase_way = (AppCompatTextView) itemView.findViewById(R.id.txt_purchase_way);
            txt_date = (AppCompatTextView) itemView.findViewById(R.id.txt_date);
        }
    }
}
