/*
 * Shows a list of items, each as a title and an image loaded through Glide. A tap goes to
 * VitrinCompetitionRecyclerAdapter.onVitrinClicked, together with the action string and fragment
 * manager given to the constructor. The same row can therefore lead to different screens depending
 * on that action.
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

public class ArtistListRecyclerAdapter extends RecyclerView.Adapter<ArtistListRecyclerAdapter.GenreGridViewHolder>

{
    Activity activity;
    /**
     * Passed unchanged to onVitrinClicked, where it selects what a tap opens.
     */
    String action;
    List<ItemResultModel> data;
    FragmentManager fragmentManager;

    public ArtistListRecyclerAdapter(Activity activity, List<ItemResultModel> items, String action, FragmentManager fragmentManager)
    {
        this.activity = activity;
        this.data = items;
        this.action=action;
        this.fragmentManager = fragmentManager;
    }

    @Override
    public GenreGridViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        return new GenreGridViewHolder(LayoutInflater.from(activity).inflate(R.layout.artist_list_row, parent, false));
    }

    @Override
    public void onBindViewHolder(final GenreGridViewHolder holder, final int position) {
        try {
            if (data.get(position).getTitle() != null )
                holder.title.setText(data.get(position).getTitle());

            try {
                // Only a non-null image is loaded; otherwise the view keeps whatever it last
                // displayed.
                if (data.get(position).getImage() != null) {
                    Glide.with(activity).load(data.get(position).getImage()).into(holder.image);

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            holder.mainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The item at the bound position supplies its id and title when the row is
                    // tapped.
                    VitrinCompetitionRecyclerAdapter.onVitrinClicked(action,data.get(position).getItemId(),data.get(position).getTitle(),activity,fragmentManager);
                }
            });

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be built before any data arrives.
        if (data != null)
            return data.size();
        return 0;
    }

    /**
     * Holds the title, image and clickable layout found in artist_list_row.
     */
    class GenreGridViewHolder extends RecyclerView.ViewHolder {

        TextView title;
        LinearLayout mainLayout;
        ImageView image;

        public GenreGridViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.vitrin_competition_row_text);
            image = (ImageView) itemView.findViewById(R.id.vitrin_image);
            mainLayout = (LinearLayout) itemView.findViewById(R.id.row_mainLayout);
        }
    }

}
