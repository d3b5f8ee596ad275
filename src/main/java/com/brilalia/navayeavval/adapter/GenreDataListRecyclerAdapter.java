/*
 * Shows a list of ItemResultModel entries as RecyclerView rows inflated from artist_list_row, each
 * with a title and an image that Glide loads. Tapping a row passes that row's item, the activity
 * and the fragment manager to VitrinCompetitionRecyclerAdapter.onVitrinClicked. The list is held
 * by reference and its size is read directly, so it must be non-null before the RecyclerView asks
 * for a count.
 */
package com.brilalia.navayeavval.adapter;

import android.app.Activity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilalia.navayeavval.R;
import com.brilalia.navayeavval.model.ItemResultModel;
import com.bumptech.glide.Glide;

import java.util.List;

public class GenreDataListRecyclerAdapter extends RecyclerView.Adapter<GenreDataListRecyclerAdapter.GenreGridViewHolder> {
    Activity activity;
    /**
     * Starts as null, but the constructor always assigns it; getItemCount calls size() with no
     * null check.
     */
    List<ItemResultModel> data = null;
    FragmentManager fragmentManager;

    public GenreDataListRecyclerAdapter(Activity activity, List<ItemResultModel> data, FragmentManager fragmentManager) {
        this.activity = activity;
        this.data = data;
        this.fragmentManager = fragmentManager;
    }

    @Override
    public GenreGridViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        View row = LayoutInflater.from(activity).inflate(R.layout.artist_list_row, parent, false);
        return new GenreGridViewHolder(row);
    }

    @Override
    public void onBindViewHolder(GenreGridViewHolder holder, final int position) {
        try {

            // A null title shows no title. A null image leaves the image as it was, so a recycled
            // row keeps the image it showed before.
            if (data.get(position).getTitle() != null)
                holder.title.setText(data.get(position).getTitle());
            else
                holder.title.setText("");

            // A separate try means a failed image load still lets the click listener below be set.
            try {
                if (data.get(position).getImage() != null)
                    Glide.with(activity).load(data.get(position).getImage()).into(holder.image);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // A new listener replaces the old one on every bind, so a recycled row never opens the
            // item it showed before.
            holder.mainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Uses the position captured when this row was bound, not the holder's current
                    // position.
                    VitrinCompetitionRecyclerAdapter.onVitrinClicked(data.get(position), activity, fragmentManager);
                }
            });
        } catch (Exception e) {
            // Any other failure leaves the row partly bound; the exception is only printed.
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    class GenreGridViewHolder extends RecyclerView.ViewHolder {
        LinearLayout mainLayout;

        TextView title;

        ImageView image;

        /**
         * Views are looked up once per holder, so each later bind reuses them without searching
         * the row again.
         */
        public GenreGridViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.vitrin_competition_row_text);

            image = (ImageView) itemView.findViewById(R.id.vitrin_image);

            mainLayout = (LinearLayout) itemView.findViewById(R.id.row_mainLayout);
        }
    }
}
