/*
 * Shows one biography page from three fragment arguments: a title and a description, each passed
 * through Utils.fromHtml, and an image that Glide loads from the image argument. The arguments are
 * read in onCreateView, so a caller must set them under the TITLE, DESC and IMAGE keys before the
 * view is created. Any exception while binding the views is printed, and the inflated layout is
 * still returned, possibly only partly filled.
 */
package com.brilalia.navayeavval.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilalia.navayeavval.R;
import com.brilalia.navayeavval.util.Utils;
import com.bumptech.glide.Glide;

public class BioFragment extends Fragment {
    View layout;
    /**
     * Bundle keys that a caller uses to fill this fragment's arguments.
     */
    public static final String TITLE = "title";
    public static final String DESC = "desc";
    public static final String IMAGE = "image";

    String title, description, image;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        layout = inflater.inflate(R.layout.fragment_bio, container, false);

        title = getArguments().getString(TITLE);
        image = getArguments().getString(IMAGE);
        description = getArguments().getString(DESC);

        try {
            TextView tvTitle = (TextView) layout.findViewById(R.id.fragment_bio_title);
            TextView tvDescription = (TextView) layout.findViewById(R.id.fragment_bio_des);
            ImageView imageView = (ImageView) layout.findViewById(R.id.fragment_bio_image);

            tvTitle.setText(Utils.fromHtml(title));
            tvDescription.setText(Utils.fromHtml(description));
            Glide.with(getActivity()).load(image).into(imageView);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return layout;
    }
}
