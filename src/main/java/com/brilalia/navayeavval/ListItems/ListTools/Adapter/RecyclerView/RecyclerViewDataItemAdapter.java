/*
 * Binds a list of DataItemBase items to a RecyclerView and lets each item pick its layout and fill
 * its own row. The static helpers pair a layout manager (vertical list, horizontal list or grid)
 * with a new adapter over the list. getItemViewType returns the item's layout id, and RecyclerView
 * hands it back to onCreateViewHolder as the layout to inflate. onBindViewHolder links holder and
 * item both ways, and onViewRecycled undoes that link. The adapter keeps the caller's list itself,
 * so later changes to it need the usual notify calls.
 */
package com.brilalia.navayeavval.ListItems.ListTools.Adapter.RecyclerView;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brilalia.navayeavval.ListItems.ListTools.DataItem.DataItemBase;
import com.brilalia.navayeavval.ListItems.ListTools.Interface.ItemViewHolder;
import com.brilalia.navayeavval.util.RtlGridLayoutManager;

import java.util.List;

/**
 * Shows DataItemBase items, one row per item, inflated from the item's own layout. Items bind
 * themselves (and set their own click listeners) in initializeView and are released when their
 * row is recycled.
 */
public class RecyclerViewDataItemAdapter extends RecyclerView.Adapter<RecyclerViewDataItemAdapter.DataItemViewHolder> {

    /**
     * The caller's list, used directly: positions index it and its size is the item count.
     */
    List<? extends DataItemBase> dataItems;

    public RecyclerViewDataItemAdapter(List<? extends DataItemBase> dataItems) {
        this.dataItems = dataItems;
    }

    public static void initializeLinearRecyclerView(RecyclerView recyclerView, List<? extends DataItemBase> dataItems) {
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
        recyclerView.setAdapter(new RecyclerViewDataItemAdapter(dataItems));
    }

    /**
     * Not reversed, so the first item sits at the start edge.
     */
    public static void initializeHorrizentalRecyclerView(RecyclerView recyclerView, List<? extends DataItemBase> dataItems) {
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext(), LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setAdapter(new RecyclerViewDataItemAdapter(dataItems));
    }

    /**
     * spanCount items per row, laid out by RtlGridLayoutManager.
     */
    public static void initializeGridRecyclerView(RecyclerView recyclerView, int spanCount, List<? extends DataItemBase> dataItems) {
        recyclerView.setLayoutManager(new RtlGridLayoutManager(recyclerView.getContext(), spanCount));
        recyclerView.setAdapter(new RecyclerViewDataItemAdapter(dataItems));
    }

    /**
     * The item's layout is its view type, so rows are reused only between items of one layout.
     */
    @Override
    public int getItemViewType(int position) {
        return dataItems.get(position).getLayoutResId();
    }

    @Override
    public DataItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is a layout resource id, so it is inflated as is; attachToRoot is false because
        // RecyclerView adds the row to the parent itself.
        return new DataItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false));
    }

    @Override
    public void onBindViewHolder(DataItemViewHolder holder, int position) {
        // The adapter does no binding of its own; the item receives this holder and fills the row.
        holder.bindToDataItem(dataItems.get(position));
    }

    @Override
    public void onViewRecycled(DataItemViewHolder holder) {
        // Releasing the item drops its holder link, so DataItemBase.findView cannot reach views of
        // a row that now shows another item.
        super.onViewRecycled(holder);
        holder.recycle();
    }

    @Override
    public int getItemCount() {
        return dataItems.size();
    }

    /**
     * The row of one item. ViewPagerDataItemAdapter uses it for its pages too.
     */
    public static class DataItemViewHolder extends RecyclerView.ViewHolder implements ItemViewHolder {

        /**
         * The item this row shows, or null after recycle.
         */
        DataItemBase dataItem;

        public DataItemViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bindToDataItem(DataItemBase dataItem) {
            // The holder is set before initializeView, because the item's findView goes through
            // the holder and would have nothing to search otherwise.
            this.dataItem = dataItem;
            dataItem.setHolder(this);
            dataItem.initializeView(itemView);
        }

        @Override
        public DataItemBase getDataItem() {
            return dataItem;
        }

        @Override
        public View getView() {
            return itemView;
        }

        @Override
        public View findView(int id) {
            return itemView.findViewById(id);
        }

        @Override
        public void recycle() {
            // The item is released before the reference is dropped; the other order would leave no
            // item to release.
            dataItem.releaseView();
            dataItem = null;
        }

        // No item reacts to being shown or hidden.
        @Override
        public void onShowed() {
        }

        @Override
        public void onHide() {
        }
    }
}
