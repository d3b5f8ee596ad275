/*
 * Shows a searchable list of result items as RecyclerView rows and opens the tapped item. Each
 * bind fills a row with an optional rank number, the title, the singer, an image loaded through
 * Glide and an icon chosen by the item's action. The adapter keeps two lists: data, which is what
 * gets drawn, and items, a copy taken in the constructor. filter and cancelFilter rebuild data
 * from items. Subclasses change the row behaviour through getShowNumber, performClick,
 * performLongClick and getRowLayout.
 */
package com.brilalia.navayeavval.adapter.SearchDataListAdpaters;

import android.app.Activity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilalia.navayeavval.R;
import com.brilalia.navayeavval.adapter.VitrinCompetitionRecyclerAdapter;
import com.brilalia.navayeavval.model.ItemResultModel;
import com.brilalia.navayeavval.util.Utils;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class SearchDataListRecyclerAdapter extends RecyclerView.Adapter<SearchDataListRecyclerAdapter.GenreGridViewHolder> {

    /**
     * Optional extra listener, called after performClick with a null parent and the position
     * passed as both position and id.
     */
    AdapterView.OnItemClickListener onItemClickListener;
    Activity activity;
    /**
     * Only the value "genre" has an effect, in getShowNumber; the shorter constructor leaves it
     * empty, so rows are not numbered.
     */
    String type = "";
    FragmentManager fragmentManager;

    /**
     * The caller's list itself, not a copy, so filter and cancelFilter clear and refill that
     * caller's list in place.
     */
    List<ItemResultModel> data;

    /**
     * items is copied here once, so later filtering always works from the list as it was at
     * construction.
     */
    public SearchDataListRecyclerAdapter(Activity activity, List<ItemResultModel> data, FragmentManager fragmentManager) {
        this.activity = activity;
        this.data = data;
        items = new ArrayList<ItemResultModel>();
        items.addAll(data);
        this.fragmentManager = fragmentManager;
    }

    public SearchDataListRecyclerAdapter(Activity activity, List<ItemResultModel> data, FragmentManager fragmentManager, String type) {
        this.activity = activity;
        this.data = data;
        items = new ArrayList<ItemResultModel>();
        items.addAll(data);
        this.fragmentManager = fragmentManager;
        this.type = type;
    }

    // Unfiltered copy of the initial data, used to restore the list after filtering
    List<ItemResultModel> items;

    /**
     * Keeps the items whose title or singer contains the text, ignoring case. For example "ali"
     * keeps a title "Ali Baba" and drops one whose title and singer are both null. Empty text
     * restores every item.
     */
    public void filter(String charText) {

        data.clear();
        if (charText.isEmpty()) {
            data.addAll(items);
        } else {
            charText = charText.toLowerCase();
            for (ItemResultModel item : items) {
                if ((item.getTitle() != null && item.getTitle().toLowerCase().contains(charText)) || (item.getSinger() != null && item.getSinger().toLowerCase().contains(charText))) {
                    data.add(item);
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Same effect as filter with an empty string.
     */
    public void cancelFilter() {
        data.clear();
        data.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public GenreGridViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new GenreGridViewHolder(LayoutInflater.from(activity).inflate(getRowLayout(), parent, false));
    }

    @Override
    public void onBindViewHolder(GenreGridViewHolder holder, int position) {
        holder.setItem(data.get(position));
        try {
            if (getShowNumber()) {
                holder.number.setVisibility(View.VISIBLE);
                // Numbers start at 1, so position 0 shows as Utils.localeNumber("1").
                holder.number.setText(Utils.localeNumber(String.valueOf(position + 1)));
            } else if (holder.number != null) {
                holder.number.setVisibility(View.GONE);
            }

            if (data.get(position).getTitle() != null)
                holder.title.setText(data.get(position).getTitle());
            else
                holder.title.setText("");

            if (data.get(position).getSinger() != null) {
                holder.singer.setVisibility(View.VISIBLE);
                holder.singer.setText(data.get(position).getSinger());
            } else if (holder.singer != null) {
                holder.singer.setVisibility(View.GONE);
            }

            // A failed image load is caught here, so it does not stop the icon and click setup
            // below.
            try {
                if (data.get(position).getImage() != null && !data.get(position).getImage().equals("")) {
                    Glide.
                            with(activity).
                            load(data
                                    .get(position)
                                    .getImage()).
                            into(holder.image);
                    holder.image.setVisibility(View.VISIBLE);
                } else {
                    holder.image.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The icon depends on the action string. An action not listed here leaves the icon as
            // it is. Its size is the layout's unless the action is admin_category_item.
            holder.melodi_icon.getLayoutParams().height = holder.iconSize;
            holder.melodi_icon.getLayoutParams().width = holder.iconSize;
            if (data.get(position).getAction().equals("music")) {
                holder.melodi_icon.setImageResource(R.drawable.melodi);
            } else if (data.get(position).getAction().equals("musicvideo")) {
                holder.melodi_icon.setImageResource(R.drawable.ic_video_play);
            } else if (data.get(position).getAction().equals("album")) {
                holder.melodi_icon.setImageResource(R.drawable.ic_album);
            } else if (data.get(position).getAction().equals("singer")) {
                holder.melodi_icon.setImageResource(R.drawable.ic_singer);
            } else if (data.get(position).getAction().equals("admin_category_item")) {
                holder.melodi_icon.setImageResource(R.drawable.ic_playlist_category);
                holder.melodi_icon.getLayoutParams().height = 60;
                holder.melodi_icon.getLayoutParams().width = 60;
            } else if (data.get(position).getAction().equals("podcast")) {
                holder.melodi_icon.setImageResource(R.drawable.ic_podcast_label);
            }

            // Listeners are set again on every bind so that they capture this row's current
            // position.
            manageClickAndSelect(holder, position);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * True only for type "genre", unless a subclass overrides it.
     */
    protected boolean getShowNumber() {
        if (type != null && type.equals("genre")) return true;
        return false;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Holds the row's views, looked up once when the row is inflated.
     */
    class GenreGridViewHolder extends RecyclerView.ViewHolder {
        private ItemResultModel item;
        TextView title, singer, number;
        ImageView image;
        View mainLayout, titleBackground;
        public ImageView melodi_icon;
        /**
         * The icon width read from the inflated layout, later used by onBindViewHolder as the
         * default height and width.
         */
        int iconSize;

        public GenreGridViewHolder(View itemView) {
            super(itemView);
            number = (TextView) itemView.findViewById(R.id.list_number);
            titleBackground = itemView.findViewById(R.id.title_background);
            title = (TextView) itemView.findViewById(R.id.vitrin_competition_row_text);
            singer = (TextView) itemView.findViewById(R.id.list_row_Singer);
            image = (ImageView) itemView.findViewById(R.id.vitrin_image);
            mainLayout = itemView.findViewById(R.id.row_mainLayout);
            melodi_icon = (ImageView) itemView.findViewById(R.id.melodi_icon);
            iconSize = melodi_icon.getLayoutParams().width;
        }

        public void setItem(ItemResultModel item) {
            this.item = item;
        }
    }

    /**
     * A tap runs performClick before the external listener. A long press runs performLongClick and
     * returns true, so it consumes the event.
     */
    private void manageClickAndSelect(final GenreGridViewHolder viewHolder, final int position) {
        viewHolder.mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                performClick(position);
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(null, v, position, position);
                }
            }
        });
        viewHolder.mainLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                performLongClick(position);
                return true;
            }
        });
    }

    protected void performClick(int position) {
        VitrinCompetitionRecyclerAdapter.onVitrinClicked(getItem(position), activity, fragmentManager);
    }

    /**
     * Does nothing here; UserPlayListAdapter overrides it.
     */
    protected void performLongClick(int position) {

    }

    /**
     * Reads from the filtered list, so positions match what is on screen.
     */
    protected ItemResultModel getItem(int position) {
        return data.get(position);
    }

    /**
     * Replaces only data; items keeps the constructor's copy, so a later filter or cancelFilter
     * goes back to that older list.
     */
    public void setData(List<ItemResultModel> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    public AdapterView.OnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Subclasses can return a different row layout; the holder expects the ids it looks up to
     * exist in it.
     */
    protected int getRowLayout() {
        return R.layout.search_list_row;
    }
}
