/*
 * Lists competitions as image tiles and opens the question screen for the one that is tapped. It
 * reuses the artist_list_row layout but hides the title in each holder, so only the image shows. A
 * tap on an item whose id is "-1" does nothing. Any other id is passed as a string argument to a
 * new CompetitionQuestionFragment. The shared navigator shows that fragment under the tag
 * "questions", using the fragment manager from the constructor.
 */
package com.brilalia.navayeavval.adapter;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilalia.navayeavval.R;
import com.brilalia.navayeavval.core.Core;
import com.brilalia.navayeavval.fragment.CompetitionQuestionFragment;
import com.brilalia.navayeavval.model.ItemResultModel;
import com.bumptech.glide.Glide;

import java.util.List;

public class CompetitionListRecyclerAdapter extends RecyclerView.Adapter<CompetitionListRecyclerAdapter.GenreGridViewHolder>
{
    Activity activity;
    List<ItemResultModel> data;
    FragmentManager fragmentManager;
    public CompetitionListRecyclerAdapter(Activity activity, List<ItemResultModel> items, FragmentManager fragmentManager)
    {
        this.activity = activity;
        this.data = items;
        this.fragmentManager = fragmentManager;


    }

    @Override
    public GenreGridViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        return new GenreGridViewHolder(LayoutInflater.from(activity).inflate(R.layout.artist_list_row, parent, false));
    }

    @Override
    public void onBindViewHolder(final GenreGridViewHolder holder, final int position) {
        try {
            // The title text is still set, although the view was hidden when the holder was
            // created.
            if (data.get(position).getTitle() != null )
                holder.title.setText(data.get(position).getTitle());


            try {
                if (data.get(position).getImage() != null) {
                    Glide.with(activity).load(data.get(position).getImage()).into(holder.image);

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            holder.mainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Compared as a string, so an id equal to "-1" skips navigation entirely and
                    // the tap has no effect.
                    if (!"-1".equals(data.get(position).getItemId())) {
                        CompetitionQuestionFragment fragment = new CompetitionQuestionFragment();
                        Bundle args = new Bundle();
                        // Concatenating with an empty string turns the id into a String stored
                        // under the key "id".
                        args.putString("id", "" + data.get(position).getItemId());
                        fragment.setArguments(args);
                        Core.getInstance().getNavigator().beginTransaction(fragment, "questions", fragmentManager);
                    }
                }
            });

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // The list must not be null, since its size is read without a check.
        return data.size();
    }

    class GenreGridViewHolder extends RecyclerView.ViewHolder {

        TextView title;
        LinearLayout mainLayout;
        ImageView image;

        public GenreGridViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.vitrin_competition_row_text);
            // Hidden once when the holder is created; binding never makes it visible again.
            title.setVisibility(View.GONE);
            image = (ImageView) itemView.findViewById(R.id.vitrin_image);
            mainLayout = (LinearLayout) itemView.findViewById(R.id.row_mainLayout);
        }
    }

}
