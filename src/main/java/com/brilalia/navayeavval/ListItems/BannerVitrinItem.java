/*
 * Makes a banner showcase row by passing the banner_row layout to VitrinTitleItem, which supplies
 * all image, label, title and click binding unchanged.
 */
package com.brilalia.navayeavval.ListItems;

import android.support.v4.app.FragmentManager;

import com.brilalia.navayeavval.R;
import com.brilalia.navayeavval.activity.CoreActivity;
import com.brilalia.navayeavval.model.VitrinModel;

public class BannerVitrinItem extends VitrinTitleItem {

    public BannerVitrinItem(CoreActivity activity, FragmentManager fragmentManager, VitrinModel.VitrinResultItem vitrinItem) {
        super(R.layout.banner_row, activity, fragmentManager, vitrinItem);
    }
}
