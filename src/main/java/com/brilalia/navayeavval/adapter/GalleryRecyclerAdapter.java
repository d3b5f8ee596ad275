/*
 * Shows GalleryModel images in a RecyclerView, with each row an ImageView built in code instead of
 * inflated. Every row is a fixed square, and Glide loads the image of the bound position into it.
 */
package com.brilalia.navayeavval.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.brilalia.navayeavval.model.GalleryModel;
import com.bumptech.glide.Glide;

import java.util.List;

/**
 * Shows each gallery image in a square row. There is no row layout for the gallery, so the row is
 * an ImageView built here.
 */
public class GalleryRecyclerAdapter extends RecyclerView.Adapter<GalleryRecyclerAdapter.GalleryViewHolder> {

    Activity activity;
    List<GalleryModel> data;

    public GalleryRecyclerAdapter(Activity activity, List<GalleryModel> data) {
        this.activity = activity;
        this.data = data;
    }

    @Override
    public GalleryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 120 dp converted to pixels and truncated: density 2.0 gives 240, density 1.5 gives 180.
        int size = (int) (120 * activity.getResources().getDisplayMetrics().density);
        ImageView image = new ImageView(activity);
        image.setLayoutParams(new RecyclerView.LayoutParams(size, size));
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return new GalleryViewHolder(image);
    }

    @Override
    public void onBindViewHolder(GalleryViewHolder holder, int position) {
        // Glide.with(activity) ties the load to the activity's lifecycle.
        Glide.with(activity).load(data.get(position).getImage()).into(holder.image);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    class GalleryViewHolder extends RecyclerView.ViewHolder {

        ImageView image;

        public GalleryViewHolder(ImageView image) {
            super(image);
            this.image = image;
        }
    }
}
