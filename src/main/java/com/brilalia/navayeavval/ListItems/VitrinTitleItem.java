/*
 * Extends the showcase row with a type label and a title strip. initializeView first runs
 * VitrinItem's image and click binding. It then sets the label icon from the result's action, and
 * shows or hides the title and its background together. Titles are on by default, and removeTitle
 * turns them off and returns the same item so the static factories can chain it while building a
 * list.
 */
package com.brilalia.navayeavval.ListItems;

import android.annotation.SuppressLint;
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

public class VitrinTitleItem extends VitrinItem {

    /**
     * Defaults to true; removeTitle(true) sets it to false, and initializeView reads it to decide
     * whether the title appears.
     */
    boolean showTitle = true;

    protected VitrinTitleItem(int itemLayoutId, CoreActivity context, FragmentManager fragmentManager, VitrinModel.VitrinResultItem vitrinItem) {
        super(itemLayoutId, context, fragmentManager, vitrinItem);
    }

    public VitrinTitleItem(CoreActivity context, FragmentManager fragmentManager, VitrinModel.VitrinResultItem vitrinItem) {
        super(context, fragmentManager, vitrinItem);
    }

    /**
     * Stores the inverse of its argument: removeTitle(true) hides the title and removeTitle(false)
     * shows it. Returns this for chaining.
     */
    public VitrinTitleItem removeTitle(boolean remove) {
        this.showTitle = !remove;
        return this;
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public void initializeView(View convertView) {
        // Runs first so the image, background and click listener are set before the label and
        // title are changed.
        super.initializeView(convertView);
        TextView title = (TextView) convertView.findViewById(R.id.vitrin_competition_row_text);
        ImageView label = (ImageView) getHolder().findView(R.id.lable_image_view);
        // lable_image_view may be absent from a layout. Then label is null and every branch is
        // skipped. Any action not listed, including "singer", hides the label, and a listed one
        // shows it again. getAction() must not be null.
        if (label != null)
            label.setVisibility(View.VISIBLE);
        if (vitrinItem.getAction().equals("music") && label != null)
            label.setImageResource(R.drawable.melodi);
        else if (vitrinItem.getAction().equals("musicvideo") && label != null)
            label.setImageResource(R.drawable.ic_video_play);
        else if (vitrinItem.getAction().equals("album") && label != null)
            label.setImageResource(R.drawable.ic_album);
        else if (vitrinItem.getAction().equals("admin_category_item") && label != null)
            label.setImageResource(R.drawable.ic_playlist_category);
        else if (vitrinItem.getAction().equals("podcast") && label != null)
            label.setImageResource(R.drawable.ic_podcast_label);
        else if (label != null)
            label.setVisibility(View.GONE);

        // The title and its background are shown only when titles are on and the text is
        // non-empty; for example, showTitle true with a title of "" hides both. getTitle() must be
        // non-null, and the layout must hold both title views, since neither is null-checked.
        if (this.showTitle && !vitrinItem.getTitle().equals("")) {
            title.setVisibility(View.VISIBLE);
            convertView.findViewById(R.id.title_background).setVisibility(View.VISIBLE);
            title.setText(vitrinItem.getTitle());
        } else {
            View background = convertView.findViewById(R.id.title_background);
            title.setVisibility(View.GONE);
            background.setVisibility(View.GONE);
        }
    }

    /**
     * Builds titled rows on the default layout, one per result in list order, with titles shown.
     */
    public static List<? extends DataItemBase> getVitrinTitleDataItems(List<VitrinModel.VitrinResultItem> vitrinItemList, CoreActivity activity, FragmentManager fragmentManager) {
        LinkedList<DataItemBase> items = new LinkedList<>();
        for (VitrinModel.VitrinResultItem item: vitrinItemList)
            items.add(new VitrinTitleItem(activity, fragmentManager, item));

        return items;
    }

    /**
     * Same as the three-argument form, but applies removeTitle(remove) to every row, so remove
     * true gives rows with no title.
     */
    public static List<? extends DataItemBase> getVitrinTitleDataItems(List<VitrinModel.VitrinResultItem> vitrinItemList, CoreActivity activity, FragmentManager fragmentManager, boolean remove) {
        LinkedList<DataItemBase> items = new LinkedList<>();
        for (VitrinModel.VitrinResultItem item: vitrinItemList)
            items.add(new VitrinTitleItem(activity, fragmentManager, item).removeTitle(remove));

        return items;
    }
}
