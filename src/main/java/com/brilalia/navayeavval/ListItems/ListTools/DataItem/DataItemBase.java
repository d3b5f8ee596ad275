package com.brilalia.navayeavval.ListItems.ListTools.DataItem;

import android.view.View;

import com.brilalia.navayeavval.ListItems.ListTools.Interface.ItemViewHolder;

/**
 * One list entry that knows its row layout and binds itself to the inflated row. The DataItem
 * adapters inflate getLayoutResId(), attach a holder and call initializeView; releaseView is called
 * when the row is recycled or the page destroyed. T is the type of the data the item shows.
 */
public abstract class DataItemBase<T> {

    private int layoutResId;
    private ItemViewHolder holder;

    public DataItemBase(int layoutResId) {
        this.layoutResId = layoutResId;
    }

    public int getLayoutResId() {
        return layoutResId;
    }

    /**
     * The holder of the row this item is bound to, or null while it is not shown.
     */
    public ItemViewHolder getHolder() {
        return holder;
    }

    public void setHolder(ItemViewHolder holder) {
        this.holder = holder;
    }

    public View findView(int id) {
        return holder.findView(id);
    }

    public abstract void initializeView(View view);

    public void releaseView() {
        this.holder = null;
    }
}
