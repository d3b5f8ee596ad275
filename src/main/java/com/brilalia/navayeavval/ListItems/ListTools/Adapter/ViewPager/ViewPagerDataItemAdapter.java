/*
 * Turns DataItemBase items into ViewPager pages and reuses
 * RecyclerViewDataItemAdapter.DataItemViewHolder as the page object. instantiateItem inflates the
 * item's layout, adds it to the container, wraps it in a new holder and binds the item. The pager
 * keeps that holder as the page key, and isViewFromObject matches it to its view by identity.
 * destroyItem removes the view and recycles the holder, which clears the item's holder link.
 */
package com.brilalia.navayeavval.ListItems.ListTools.Adapter.ViewPager;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brilalia.navayeavval.ListItems.ListTools.Adapter.RecyclerView.RecyclerViewDataItemAdapter;
import com.brilalia.navayeavval.ListItems.ListTools.DataItem.DataItemBase;
import com.brilalia.navayeavval.ListItems.ListTools.Interface.ItemViewHolder;

import java.util.List;

/**
 * One page per DataItemBase item, inflated from the item's layout and bound through
 * initializeView; a destroyed page releases its item.
 */
public class ViewPagerDataItemAdapter extends PagerAdapter {

    List<? extends DataItemBase> dataItems;

    public ViewPagerDataItemAdapter(List<? extends DataItemBase> dataItems) {
        this.dataItems = dataItems;
    }

    public static void initializeViewPager(ViewPager viewPager, List<? extends DataItemBase> dataItems) {
        viewPager.setAdapter(new ViewPagerDataItemAdapter(dataItems));
    }

    @Override
    public int getCount() {
        return dataItems.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        DataItemBase dataItem = dataItems.get(position);
        // The view is inflated without attaching and then added by hand, because the pager expects
        // instantiateItem to put the page into the container itself.
        View view = LayoutInflater.from(container.getContext()).inflate(dataItem.getLayoutResId(), container, false);
        container.addView(view);
        ItemViewHolder holder = new RecyclerViewDataItemAdapter.DataItemViewHolder(view);
        holder.bindToDataItem(dataItem);
        return holder;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ItemViewHolder holder = (ItemViewHolder) object;
        container.removeView(holder.getView());
        holder.recycle();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((ItemViewHolder) object).getView() == view;
    }
}
