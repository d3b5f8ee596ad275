/*
 * Builds a screen as a vertical list of sections, one per VitrinResult, where each result's type
 * picks both the row layout and how its items become child views. getItemViewType returns that
 * type, and onCreateViewHolder inflates one of three layouts for it. onBindViewHolder wraps the
 * section's items in data items and hands them to horizontal, grid, linear or pager child
 * adapters, while more buttons route clicks through
 * VitrinCompetitionRecyclerAdapter.onVitrinClicked. One auto slider is shared across binds, and
 * any null section in the data makes the whole list empty.
 */
package com.brilalia.navayeavval.adapter;

import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilalia.navayeavval.ListItems.BannerVitrinItem;
import com.brilalia.navayeavval.ListItems.ListTools.Adapter.RecyclerView.RecyclerViewDataItemAdapter;
import com.brilalia.navayeavval.ListItems.ListTools.Adapter.ViewPager.ViewPagerDataItemAdapter;
import com.brilalia.navayeavval.ListItems.ListTools.DataItem.DataItemBase;
import com.brilalia.navayeavval.ListItems.MainListVitrinItem;
import com.brilalia.navayeavval.ListItems.SimpleListVitrinItem;
import com.brilalia.navayeavval.ListItems.SliderVitrinItem;
import com.brilalia.navayeavval.ListItems.VitrinTitleItem;
import com.brilalia.navayeavval.R;
import com.brilalia.navayeavval.activity.CoreActivity;
import com.brilalia.navayeavval.model.VitrinModel;
import com.brilalia.navayeavval.util.ViewPagerAutoSlider;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import me.relex.circleindicator.CircleIndicator;

public class VitrinRecyclerAdapter extends RecyclerView.Adapter<VitrinRecyclerAdapter.ViewHolder> {


    /**
     * Needed both to inflate layouts and as the context that every child item receives.
     */
    CoreActivity context;
    List<VitrinModel.VitrinResult> data;
    FragmentManager fragmentManager;
    /**
     * Type 2 hides its header when the action is empty and this is true; type 3 shows a header
     * only when this is true and the action is non-empty.
     */
    boolean fromVitrin;

    public VitrinRecyclerAdapter(CoreActivity context, List<VitrinModel.VitrinResult> data, FragmentManager fragmentManager, boolean fromVitrin) {
        this.context = context;
        this.data = data;
        this.fragmentManager = fragmentManager;
        this.fromVitrin = fromVitrin;
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the server-given type as the view type means recycled holders are only reused
        // for sections of the same type, so each holder's layout matches its case in
        // onBindViewHolder.
        return data.get(position).getType();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = 0;
        // Types 1, 3, 5, 6, 7 and 8 share one layout and differ only in binding. A type not listed
        // here gets that layout too, and onBindViewHolder leaves it empty.
        switch (viewType) {
            case 1:
            case 3:
            case 5:
            case 6:
            case 7:
            case 8:
            default:
                layout = R.layout.vitrin_fragment_recycler;
                break;
            case 4:
                layout = R.layout.vitrin_banner_slider;
                break;
            case 2:
                layout = R.layout.vitrin_recycler_more_button;
                break;
        }
        // Inflated with attachToRoot false so RecyclerView can attach the row itself.
        View view = LayoutInflater.from(context).inflate(layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // Switches on the same type as getItemViewType, so each case finds the views of the layout
        // chosen for it.
        switch (data.get(position).getType()) {
            case 1:
                // Type 1 turns items into BannerVitrinItem rows scrolled horizontally.
                holder.bannerRecycler.setVisibility(View.VISIBLE);
                List<? extends DataItemBase> bannerItems = getBannerDataItems(data.get(position).getItems());
                RecyclerViewDataItemAdapter.initializeHorrizentalRecyclerView(holder.bannerRecycler, bannerItems);
                break;
            case 2:
                holder.listRecycler.setVisibility(View.VISIBLE);
                holder.boarderView.setVisibility(View.VISIBLE);
                holder.title.setText(data.get(position).getTitle());
                // An empty action with fromVitrin hides the whole header; otherwise the header
                // shows and only the more button depends on title and action.
                if (data.get(position).getAction().equals("") && fromVitrin) {
                    holder.moreTitleLayout.setVisibility(View.GONE);
                } else {
                    // Titles equal to one of these four localized strings keep their header but
                    // never get a more button, so no click target is set for them.
                    if (data.get(position).getTitle().equals(context.getString(R.string.genres)) ||
                            data.get(position).getTitle().equals(context.getString(R.string.profile_albums)) ||
                            data.get(position).getTitle().equals(context.getString(R.string.profile_musics)) ||
                            data.get(position).getTitle().equals(context.getString(R.string.profile_musicvideo))) {
                        holder.moreTitleLayout.setVisibility(View.VISIBLE);
                        holder.moreButton.setVisibility(View.GONE);
                    } else {
                        holder.moreTitleLayout.setVisibility(View.VISIBLE);
                        holder.moreButton.setVisibility(View.VISIBLE);
                        // A "music" action hides the button, but the click listener is still
                        // attached below.
                        if (data.get(position).getAction().equals("music"))
                            holder.moreButton.setVisibility(View.GONE);
                        holder.moreButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Looks the section up by the bound position at click time.
                                VitrinCompetitionRecyclerAdapter.onVitrinClicked(data.get(position), context, fragmentManager);
                            }
                        });
                    }
                }


                try {
                    // A failure while building the list items is only logged, so the section keeps
                    // its title but its list is not filled.
                    List<? extends DataItemBase> mainListItems = MainListVitrinItem.getMainListDataItems(data.get(position).getItems(), context, fragmentManager);
                    RecyclerViewDataItemAdapter.initializeHorrizentalRecyclerView(holder.listRecycler, mainListItems);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 3:
                if (!data.get(position).getAction().equals("") && fromVitrin) {
                    holder.moreTitleLayout.setVisibility(View.VISIBLE);
                    holder.title.setText(data.get(position).getTitle());
                    holder.moreButton.setVisibility(View.VISIBLE);
                    // A "lotteriesbox" action hides the header again, though the listener below is
                    // still set.
                    if (data.get(position).getAction().equals("lotteriesbox")) {
                        holder.moreButton.setVisibility(View.GONE);
                        holder.moreTitleLayout.setVisibility(View.GONE);
                    }
                    holder.moreButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            VitrinCompetitionRecyclerAdapter.onVitrinClicked(data.get(position), context, fragmentManager);
                        }
                    });

                } else
                    holder.moreTitleLayout.setVisibility(View.GONE);

                holder.bannerRecycler.setVisibility(View.VISIBLE);
                List<? extends DataItemBase> gridItems = getDataItems(data.get(position).getItems());
                // Items are laid out two per row, so five items take three rows with one cell left
                // empty.
                RecyclerViewDataItemAdapter.initializeGridRecyclerView(holder.bannerRecycler, 2, gridItems);
                break;

            case 4:
                showSlider(holder);
                List<? extends DataItemBase> slides = getSlideDataItems(data.get(position).getItems());
                // Reversing and then starting at the last index shows the server's first item
                // first: items A, B, C become C, B, A, and setCurrentItem(2) opens on A.
                Collections.reverse(slides);
                ViewPagerDataItemAdapter.initializeViewPager(holder.sliderViewPager, slides);
                // The indicator is attached after the pager has its adapter, so it can read the
                // page count.
                holder.slideIndicator.setViewPager(holder.sliderViewPager);
                holder.sliderViewPager.setCurrentItem(slides.size() - 1);

                // Cancelling first keeps a single auto slider running even when several type 4
                // rows are bound.
                if (viewPagerAutoSlider != null)
                    viewPagerAutoSlider.cancel();
                viewPagerAutoSlider = new ViewPagerAutoSlider(holder.sliderViewPager);
                viewPagerAutoSlider.startAutoSlide(4);
                break;
            case 5:
                holder.bannerRecycler.setVisibility(View.VISIBLE);
                List<? extends DataItemBase> horizontalItems = getDataItems(data.get(position).getItems());
                RecyclerViewDataItemAdapter.initializeHorrizentalRecyclerView(holder.bannerRecycler, horizontalItems);
                break;
            case 6:
                holder.bannerRecycler.setVisibility(View.VISIBLE);
                List<? extends DataItemBase> verticalItems = getDataItems(data.get(position).getItems());
                RecyclerViewDataItemAdapter.initializeLinearRecyclerView(holder.bannerRecycler, verticalItems);
                break;
            case 7:
                holder.bannerRecycler.setVisibility(View.VISIBLE);
                // Type 7 uses SimpleListVitrinItem rows in a vertical list, unlike type 6, which
                // stacks the VitrinTitleItem rows also used by types 3, 5 and 8.
                List<? extends DataItemBase> simpleListItems = SimpleListVitrinItem.getSimpleListVitrinItems(data.get(position).getItems(), context, fragmentManager);
                RecyclerViewDataItemAdapter.initializeLinearRecyclerView(holder.bannerRecycler, simpleListItems);
                break;
            case 8:
                holder.bannerRecycler.setVisibility(View.VISIBLE);
                // Same binding as type 5's items, but with removeTitle passed as true and laid out in
                // a two-column grid.
                List<? extends DataItemBase> untitledGridItems = getDataItems(data.get(position).getItems(), true);
                RecyclerViewDataItemAdapter.initializeGridRecyclerView(holder.bannerRecycler, 2, untitledGridItems);
                break;

        }
    }


    @Override
    public void onViewRecycled(ViewHolder holder) {
        super.onViewRecycled(holder);
    }

    /**
     * Each item becomes one SliderVitrinItem page; a LinkedList is returned, which
     * Collections.reverse in the type 4 case reorders in place.
     */
    private List<? extends DataItemBase> getSlideDataItems(List<VitrinModel.VitrinResultItem> items) {
        List<DataItemBase> slideDataItems = new LinkedList<>();
        for (VitrinModel.VitrinResultItem item : items) {
            slideDataItems.add(new SliderVitrinItem(context, fragmentManager, item));
        }
        return slideDataItems;
    }

    private List<? extends DataItemBase> getBannerDataItems(List<VitrinModel.VitrinResultItem> items) {
        List<DataItemBase> bannerDataItems = new LinkedList<>();
        for (VitrinModel.VitrinResultItem item : items) {
            bannerDataItems.add(new BannerVitrinItem(context, fragmentManager, item));
        }
        return bannerDataItems;
    }

    private List<? extends DataItemBase> getDataItems(List<VitrinModel.VitrinResultItem> items, boolean removeTitle) {
        // Both overloads delegate to VitrinTitleItem; this one passes removeTitle through, and
        // only type 8 calls it, with true.
        return VitrinTitleItem.getVitrinTitleDataItems(items, context, fragmentManager, removeTitle);

    }

    private List<? extends DataItemBase> getDataItems(List<VitrinModel.VitrinResultItem> items) {
        return VitrinTitleItem.getVitrinTitleDataItems(items, context, fragmentManager);
    }

    @Override
    public int getItemCount() {
        // Returns 0 if any entry is null, logging the first null index; for example [a, null, c]
        // logs index 1 and shows nothing. Otherwise the count is the list size, and a null or
        // empty list gives 0.
        int count = 0;
        for (int i = 0; data != null && i < data.size(); i++) {
            if (data.get(i) == null) {
                Log.e("null in getItemCount()", "index= " + i);
                return 0;
            }
        }
        if (data != null && data.size() > 0 && data.get(0) != null)
            count = data.size();
        return count;
    }

    /**
     * Holds the slider last started in onBindViewHolder so the next type 4 bind can cancel it; it
     * is null until the first one.
     */
    private ViewPagerAutoSlider viewPagerAutoSlider;

    private void showSlider(ViewHolder holder) {
    }

    private void hideSlider(ViewHolder holder) {
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ViewPager sliderViewPager;
        private final FrameLayout sliderViewPagerFrame;
        private final CircleIndicator slideIndicator;
        RecyclerView bannerRecycler, listRecycler;
        TextView title;
        TextView moreButton;
        View boarderView;
        LinearLayout moreTitleLayout;

        /**
         * Looks up every view id whatever the layout; ids absent from the inflated layout leave
         * their fields null, so each bind case must use only the views its own layout holds.
         */
        public ViewHolder(View v) {
            super(v);
            sliderViewPager = (ViewPager) v.findViewById(R.id.main_fragment_recycler_slider_pager);
            sliderViewPagerFrame = (FrameLayout) v.findViewById(R.id.main_fragment_recycler_slider_pager_frame);
            slideIndicator = (CircleIndicator) v.findViewById(R.id.indicator);

            bannerRecycler = (RecyclerView) v.findViewById(R.id.main_fragment_recycler_banner);
            listRecycler = (RecyclerView) v.findViewById(R.id.main_fragment_recycler_list);
            boarderView = v.findViewById(R.id.main_fragment_recycler_list_boarder);
            title = (TextView) v.findViewById(R.id.main_fragment_recycler_list_title);
            moreTitleLayout = (LinearLayout) v.findViewById(R.id.main_fragment_recycler_list_title_layout);

            moreButton = (TextView) v.findViewById(R.id.main_fragment_recycler_list_more);
        }
    }
}
