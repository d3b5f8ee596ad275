/*
 * Feeds a list of ItemResultModel entries into a BaseAdapter-backed grid, one genre_grid_row per
 * entry showing a title and a Glide-loaded image. Rows are recycled through a view holder kept in
 * each row's tag, so inflation and view lookups happen only for new rows. The action string chosen
 * at construction decides what a tap opens: "album" opens AlbumFragment with the item id, "genre"
 * opens GenreDataFragment with the id and title, both through Core's navigator and the given
 * fragment manager. Any other action value makes taps do nothing.
 */
package com.brilalia.navayeavval.adapter;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilalia.navayeavval.R;
import com.brilalia.navayeavval.core.Core;
import com.brilalia.navayeavval.fragment.AlbumFragment;
import com.brilalia.navayeavval.fragment.GenreDataFragment;
import com.brilalia.navayeavval.model.ItemResultModel;
import com.bumptech.glide.Glide;

import java.util.List;

public class GridAdapter extends BaseAdapter {
    Activity activity;
    List<ItemResultModel> data = null;

    /**
     * Compared with equals inside the click handler, which runs outside getView's try block, so a
     * null action throws when a row is tapped.
     */
    String action;

    FragmentManager fragmentManager;

    public GridAdapter(Activity activity, List<ItemResultModel> data, String action, FragmentManager fragmentManager) {
        this.activity = activity;
        this.data = data;
        this.action = action;
        this.fragmentManager = fragmentManager;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so the grid shows empty instead of failing.
        if (data != null)
            return data.size();
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every item reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {

        View row = view;
        GridViewHolder holder = null;

        try {

            // Only a fresh row is inflated and given a holder; a recycled row already carries its
            // holder in its tag.
            if (row == null) {
                LayoutInflater inflater = LayoutInflater.from(activity);
                row = inflater.inflate(R.layout.genre_grid_row, viewGroup, false);

                holder = new GridViewHolder();
                holder.title = (TextView) row.findViewById(R.id.genre_grid_row_title);

                holder.image = (ImageView) row.findViewById(R.id.genre_grid_row_image);

                holder.mainLayout = (RelativeLayout) row.findViewById(R.id.genre_grid_row_mainLayout);

                row.setTag(holder);
            }

            // Read back from the tag in both cases, so new and recycled rows take the same binding
            // path below.
            holder = (GridViewHolder) row.getTag();

            // A null title clears the text so a recycled row does not keep the previous title; a
            // null image leaves the old image in place.
            if (data.get(position).getTitle() != null)
                holder.title.setText(data.get(position).getTitle());
            else
                holder.title.setText("");

            // A separate try keeps a failed image load from skipping the click listener setup.
            try {
                if (data.get(position).getImage() != null)
                    Glide.with(activity).load(data.get(position).getImage()).into(holder.image);
            } catch (Exception e) {
                e.printStackTrace();
            }

            holder.mainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The two checks are independent, but one string cannot equal both values, so
                    // a tap opens at most one fragment.
                    if (action.equals("album")) {
                        AlbumFragment albumFragment = new AlbumFragment();
                        Bundle args = new Bundle();
                        // The item is looked up by the position captured at bind time.
                        args.putString("id", data.get(position).getItemId());
                        albumFragment.setArguments(args);
                        Core.getInstance().getNavigator().beginTransaction(albumFragment, "album", fragmentManager);
                    }

                    if (action.equals("genre")) {
                        GenreDataFragment genreDataFragment = new GenreDataFragment();
                        Bundle args = new Bundle();
                        args.putString("id", data.get(position).getItemId());
                        args.putString("title", data.get(position).getTitle());
                        genreDataFragment.setArguments(args);
                        Core.getInstance().getNavigator().beginTransaction(genreDataFragment, "genre", fragmentManager);
                    }

                }
            });

        } catch (Exception e) {
            // If inflation itself fails, row stays null and null is returned to the grid.
            e.printStackTrace();
        }

        return row;
    }

    /**
     * Static, so a holder keeps no reference to the adapter.
     */
    static class GridViewHolder {
        RelativeLayout mainLayout;
        TextView title;

        ImageView image;

    }
}
