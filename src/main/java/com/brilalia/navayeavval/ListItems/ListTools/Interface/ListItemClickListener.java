/*
 * Callback that receives the data item the user selected in a list.
 */
package com.brilalia.navayeavval.ListItems.ListTools.Interface;

public interface ListItemClickListener<DATA_ITEM_TYPE> {
    void onSelected(DATA_ITEM_TYPE DataItem);
}
