/*
 * Builds search-style showcase rows on the search_list_row layout. VitrinTitleItem first binds the
 * image, label, title and click, and then this class adds the singer name and an icon chosen from
 * the result's action. The static factory wraps a whole result list in this row type.
 */
package com.brilalia.navayeavval.ListItems;

import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilalia.navayeavval.ListItems.ListTools.DataItem.DataItemBase;
import com.brilalia.navayeavval.R;
import com.brilalia.navayeavval.activity.CoreActivity;
import com.brilalia.navayeavval.model.VitrinModel;

import java.util.LinkedList;
import java.util.List;

public class SimpleListVitrinItem extends VitrinTitleItem {

    protected SimpleListVitrinItem(CoreActivity activity, FragmentManager fragmentManager, VitrinModel.VitrinResultItem vitrinItem) {
        super(R.layout.search_list_row, activity, fragmentManager, vitrinItem);
    }

    @Override
    public void initializeView(View view) {
        // Must run first: it binds the shared image, label, title and click listener, which this
        // method only adds to.
        super.initializeView(view);
        TextView singerTitleTextView = (TextView) view.findViewById(R.id.list_row_Singer);
        ImageView icon = (ImageView) view.findViewById(R.id.melodi_icon);

        singerTitleTextView.setText(vitrinItem.getSinger_title());
        // Each listed action sets its own icon; for example, "podcast" sets the podcast label
        // drawable. Any other action leaves the icon as the layout or an earlier binding left it.
        // getAction() must be non-null.
        if (vitrinItem.getAction().equals("musicvideo"))
            icon.setImageResource(R.drawable.ic_video_play);
        else if (vitrinItem.getAction().equals("music"))
            icon.setImageResource(R.drawable.melodi);
        else if (vitrinItem.getAction().equals("album"))
            icon.setImageResource(R.drawable.ic_album);
        else if (vitrinItem.getAction().equals("singer"))
            icon.setImageResource(R.drawable.ic_singer);
        else if (vitrinItem.getAction().equals("admin_category_item"))
            icon.setImageResource(R.drawable.ic_playlist_category);
        else if (vitrinItem.getAction().equals("podcast"))
            icon.setImageResource(R.drawable.ic_podcast_label);
    }

    /**
     * One row per result, in list order, built with the protected constructor; a null list throws.
     */
    public static List<? extends DataItemBase> getSimpleListVitrinItems(List<VitrinModel.VitrinResultItem> vitrinItemList, CoreActivity activity, FragmentManager fragmentManager) {
        LinkedList<DataItemBase> items = new LinkedList<>();
        for (VitrinModel.VitrinResultItem item: vitrinItemList)
            items.add(new SimpleListVitrinItem(activity, fragmentManager, item));

        return items;
    }
}
