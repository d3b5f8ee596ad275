package com.brilalia.navayeavval.ListItems;

import android.support.v4.app.FragmentManager;

import com.brilalia.navayeavval.R;
import com.brilalia.navayeavval.activity.CoreActivity;
import com.brilalia.navayeavval.model.VitrinModel;

/**
 * Title item drawn with the slideer_item layout; all binding is inherited from VitrinTitleItem.
 */
public class SliderVitrinItem extends VitrinTitleItem {

    public SliderVitrinItem(CoreActivity activity, FragmentManager fragmentManager, VitrinModel.VitrinResultItem vitrinItem) {
        super(R.layout.slideer_item, activity, fragmentManager, vitrinItem);
    }
}
