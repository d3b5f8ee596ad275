/*
 * Tests VitrinRecyclerAdapter's binding of home rows, each built from JSON in the server's row
 * format. bindInTurn creates one holder from the first position's view type and binds it to each
 * position in turn. This checks that a reused holder shows only the state of its latest row. The
 * rows are inflated into a FrameLayout attached to a CoreActivity built before each test. The
 * slider test reads ViewPagerAutoSlider's private timer by reflection to follow attach, detach and
 * destroy.
 */
package com.brilalia.navayeavval.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.brilalia.navayeavval.R;
import com.brilalia.navayeavval.ServerTestBase;
import com.brilalia.navayeavval.activity.CoreActivity;
import com.brilalia.navayeavval.model.VitrinModel;
import com.brilalia.navayeavval.util.ViewPagerAutoSlider;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/** The home screen's rows, each holder bound to one row and then rebound to another of its type. */
public class VitrinRecyclerAdapterTest extends ServerTestBase {
    private ActivityController<CoreActivity> controller;
    private CoreActivity activity;
    private FrameLayout parent;

    @Before
    public void openScreen() {
        // A fresh activity per test, so fragment managers and views don't carry over between
        // tests.
        controller = Robolectric.buildActivity(CoreActivity.class).setup();
        activity = controller.get();
        parent = new FrameLayout(activity);
        // -1 is MATCH_PARENT for both sides; the parent is attached so rows added to it are
        // attached to a window.
        activity.addContentView(parent, new ViewGroup.LayoutParams(-1, -1));
    }

    /** An adapter of the vitrin screen over rows given as the server's JSON. */
    private VitrinRecyclerAdapter adapter(String rowsJson) {
        // Gson accepts the unquoted keys and single-quoted strings used in these JSON literals.
        return new VitrinRecyclerAdapter(activity, Arrays.asList(new Gson().fromJson(rowsJson, VitrinModel.VitrinResult[].class)),
                activity.getSupportFragmentManager(), true);
    }

    /** A holder of the first row's type, bound to each row in turn. */
    private VitrinRecyclerAdapter.ViewHolder bindInTurn(VitrinRecyclerAdapter adapter, int... positions) {
        // Only the first position decides the holder type, so later positions must be of the same
        // type for the rebinding to be meaningful.
        VitrinRecyclerAdapter.ViewHolder holder = adapter.onCreateViewHolder(parent, adapter.getItemViewType(positions[0]));
        for (int position : positions) adapter.onBindViewHolder(holder, position);
        return holder;
    }

    @Test
    public void listRowsShowTheHeaderAndMoreButtonOfTheirOwnRow() {
        // The last row's title is the app's genres string, matched against the activity's
        // resources.
        VitrinRecyclerAdapter adapter = adapter("[{type: 2, title: 'A', action: 'music', items: []},"
                + "{type: 2, title: 'B', action: 'music_page', items: []}, {type: 2, title: 'C', action: '', items: []},"
                + "{type: 2, title: '" + activity.getString(R.string.genres) + "', action: 'genre', items: []}]");
        VitrinRecyclerAdapter.ViewHolder holder = bindInTurn(adapter, 0, 1);
        // The second row, "music_page", leaves the more button visible after the first row's
        // binding.
        assertEquals(View.VISIBLE, holder.moreButton.getVisibility());
        // An empty-action row and then the genres row: the header stays visible while the more
        // button is gone.
        holder = bindInTurn(adapter, 2, 3);
        assertEquals(View.VISIBLE, holder.moreTitleLayout.getVisibility());
        assertEquals(View.GONE, holder.moreButton.getVisibility());
    }

    @Test
    public void gridRowWithoutActionHidesTheHeaderOfTheRowBefore() {
        VitrinRecyclerAdapter adapter = adapter("[{type: 3, title: 'P', action: 'playlists', items: []},"
                + "{type: 3, title: '', action: '', items: []}, {type: 9, title: 'new', action: '', items: []}]");
        // Rebinding the grid holder from a row with a title and action to one with neither leaves
        // its header gone.
        assertEquals(View.GONE, bindInTurn(adapter, 0, 1).moreTitleLayout.getVisibility());
        // a row of a type this app doesn't know shows nothing, and the screen stays
        assertEquals(View.GONE, bindInTurn(adapter, 2).moreTitleLayout.getVisibility());
    }

    @Test
    public void itemsShowTheLabelAndTitleBandOfTheirOwnItem() {
        // The first item has an empty title and the second a title, so binding the second after
        // the first must restore the label and title band.
        VitrinRecyclerAdapter adapter = adapter("[{type: 5, title: '', action: '', items: [{title: '', action: 'singer'},"
                + "{title: 'Song', action: 'music'}]}]");
        // The row's items live in a nested RecyclerView with its own adapter, which is driven
        // directly here.
        RecyclerView items = bindInTurn(adapter, 0).bannerRecycler;
        RecyclerView.Adapter<RecyclerView.ViewHolder> itemAdapter = items.getAdapter();
        RecyclerView.ViewHolder item = itemAdapter.onCreateViewHolder(items, itemAdapter.getItemViewType(0));
        itemAdapter.onBindViewHolder(item, 0);
        itemAdapter.onBindViewHolder(item, 1);
        assertEquals(View.VISIBLE, item.itemView.findViewById(R.id.lable_image_view).getVisibility());
        assertEquals(View.VISIBLE, item.itemView.findViewById(R.id.title_background).getVisibility());
    }

    @Test
    public void sliderStopsWhenItsScreenClosesAndSlidesAgainWhenShownAgain() throws Exception {
        VitrinRecyclerAdapter adapter = adapter("[{type: 4, title: '', action: '', items: [{title: 'a', action: 'album'},"
                + "{title: 'b', action: 'album'}]}]");
        View row = bindInTurn(adapter, 0).itemView;
        // The timer is private, so it is read by reflection off the static slider instance.
        Field timer = ViewPagerAutoSlider.class.getDeclaredField("timer");
        timer.setAccessible(true);
        parent.addView(row);
        // Detaching the row from its window must stop the slider's timer.
        parent.removeView(row);
        assertNull(timer.get(ViewPagerAutoSlider.viewPagerAutoSlider));
        // Attaching again must start a new timer.
        parent.addView(row);
        assertNotNull(timer.get(ViewPagerAutoSlider.viewPagerAutoSlider));
        // Destroying the activity while the row is attached must also clear the timer.
        controller.pause().stop().destroy();
        assertNull(timer.get(ViewPagerAutoSlider.viewPagerAutoSlider));
    }
}
