/*
 * Contract for a list row holder that binds a data item to its view, finds child views, and reacts
 * to recycling and to being shown or hidden.
 */
package com.brilalia.navayeavval.ListItems.ListTools.Interface;

import android.view.View;

import com.brilalia.navayeavval.ListItems.ListTools.DataItem.DataItemBase;

public interface ItemViewHolder {

    void bindToDataItem(DataItemBase dataItem);

    DataItemBase getDataItem();

    View getView();

    View findView(int id);

    void recycle();

    void onShowed();

    void onHide();
}
