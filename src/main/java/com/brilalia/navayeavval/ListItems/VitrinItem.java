/*
 * Binds one showcase result to a list row. It loads the result's image with Glide, sets or clears
 * the image's background, and sends row clicks to
 * VitrinCompetitionRecyclerAdapter.onVitrinClicked. The layout defaults to vitrin_competition_row,
 * and subclasses pass their own through the protected constructor. initializeView must run before
 * releaseView, because releaseView clears the image view that initializeView stored.
 */
package com.brilalia.navayeavval.ListItems;

import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.brilalia.navayeavval.ListItems.ListTools.DataItem.DataItemBase;
import com.brilalia.navayeavval.R;
import com.brilalia.navayeavval.activity.CoreActivity;
import com.brilalia.navayeavval.adapter.VitrinCompetitionRecyclerAdapter;
import com.brilalia.navayeavval.model.VitrinModel;
import com.bumptech.glide.Glide;

public class VitrinItem extends DataItemBase {

    ImageView imageView;
    CoreActivity activity;
    VitrinModel.VitrinResultItem vitrinItem;
    private FragmentManager fragmentManager;

    public VitrinItem(CoreActivity activity, FragmentManager fragmentManager, VitrinModel.VitrinResultItem vitrinItem) {
        super(R.layout.vitrin_competition_row);
        this.vitrinItem = vitrinItem;
        this.activity = activity;
        this.fragmentManager = fragmentManager;
    }

    /**
     * Lets subclasses choose the row layout while keeping the same result, activity and fragment
     * manager.
     */
    protected VitrinItem(int layoutResId, CoreActivity activity, FragmentManager fragmentManager, VitrinModel.VitrinResultItem vitrinItem) {
        super(layoutResId);
        this.vitrinItem = vitrinItem;
        this.activity = activity;
        this.fragmentManager = fragmentManager;
    }

    @Override
    public void initializeView(View convertView) {
        // Stored in a field so releaseView clears the same view that this load targeted.
        this.imageView = (ImageView) getHolder().findView(R.id.vitrin_image);
        Glide.with(activity).load(this.vitrinItem.getImage()).into(this.imageView);

        // A value of 0 means the result has no background resource, so the background is cleared.
        if (this.vitrinItem.getBackgroundImageRes() != 0)
            this.imageView.setBackgroundResource(this.vitrinItem.getBackgroundImageRes());
        else
            this.imageView.setBackground(null);

        // Replaces any earlier listener on the row view with one tied to this item's result and
        // fragment manager.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("onVitrinClicked", "VitrinItem");
                VitrinCompetitionRecyclerAdapter.onVitrinClicked(vitrinItem, activity, fragmentManager);
            }
        });
    }

    @Override
    public void releaseView() {
        super.releaseView();
        // Clears Glide's request on the stored image view, cancelling any pending load for it.
        Glide.with(this.activity.getApplicationContext()).clear(this.imageView);
    }
}
