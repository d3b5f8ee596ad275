/*
 * Wraps showcase results as titled rows on the main_fragment_list_row layout, and its static
 * factory turns a whole result list into such rows.
 */
package com.brilalia.navayeavval.ListItems;

import android.support.v4.app.FragmentManager;

import com.brilalia.navayeavval.ListItems.ListTools.DataItem.DataItemBase;
import com.brilalia.navayeavval.R;
import com.brilalia.navayeavval.activity.CoreActivity;
import com.brilalia.navayeavval.model.VitrinModel;

import java.util.LinkedList;
import java.util.List;

public class MainListVitrinItem extends VitrinTitleItem {

    public MainListVitrinItem(CoreActivity activity, FragmentManager fragmentManager, VitrinModel.VitrinResultItem vitrinItem) {
        super(R.layout.main_fragment_list_row, activity, fragmentManager, vitrinItem);
    }

    /**
     * Creates one row per result, in list order. An empty list yields an empty list, while a null
     * list throws when the loop starts.
     */
    public static List<? extends DataItemBase> getMainListDataItems(List<VitrinModel.VitrinResultItem> vitrinItemList, CoreActivity activity, FragmentManager fragmentManager) {
        LinkedList<DataItemBase> items = new LinkedList<>();
        for (VitrinModel.VitrinResultItem item: vitrinItemList)
            items.add(new MainListVitrinItem(activity, fragmentManager, item));

        return items;
    }
}
