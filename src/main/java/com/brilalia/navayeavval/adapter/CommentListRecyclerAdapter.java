/*
 * Shows comments, each with the author's name, the comment text and an image loaded through Glide.
 * Rows are display only, with no click handling set.
 */
package com.brilalia.navayeavval.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilalia.navayeavval.R;
import com.brilalia.navayeavval.model.CommentListModel;
import com.bumptech.glide.Glide;

import java.util.List;

public class CommentListRecyclerAdapter extends RecyclerView.Adapter<CommentListRecyclerAdapter.GenreGridViewHolder>
{
    Activity activity;
    List<CommentListModel.CommentDataModel> data;
    /**
     * Keeps a reference to the caller's list itself, so changes to it appear once the adapter is
     * notified.
     */
    public CommentListRecyclerAdapter(Activity activity, List<CommentListModel.CommentDataModel> items)
    {
        this.activity = activity;
        this.data = items;


    }

    @Override
    public GenreGridViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        return new GenreGridViewHolder(LayoutInflater.from(activity).inflate(R.layout.comment_list_row, parent, false));
    }

    @Override
    public void onBindViewHolder(final GenreGridViewHolder holder, final int position) {
        try {
            // Name and text are set together, and only when the comment text is non-null, so a row
            // without a comment gets neither.
            if (data.get(position).getComment() != null ) {
                holder.title.setText(data.get(position).getName());
                holder.content.setText(data.get(position).getComment());
            }

            try {
                // A null image address leaves the image view untouched.
                if (data.get(position).getImage() != null) {
                    Glide.with(activity).load(data.get(position).getImage()).into(holder.image);

                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (Exception ex) {
            // Errors while binding a row are logged, and the row is left partly filled.
            ex.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // The list given to the constructor must not be null, since its size is read without a
        // check.
        return data.size();
    }

    /**
     * Holds the title, content and image views of comment_list_row.
     */
    class GenreGridViewHolder extends RecyclerView.ViewHolder {

        TextView title,content;
        LinearLayout mainLayout;
        ImageView image;

        public GenreGridViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.comment_list_row_title);
            content = (TextView) itemView.findViewById(R.id.comment_list_row_content);
            image = (ImageView) itemView.findViewById(R.id.comment_list_row_image);
            mainLayout = (LinearLayout) itemView.findViewById(R.id.comment_list_row_mainLayout);
        }
    }

}
