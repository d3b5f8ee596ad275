/*
 * Drives the artist list against the stub server. It sets user U1, starts home and waits until
 * home's data holds the artist list, then stacks ArtistFragment under the tag "artist" through the
 * navigator. Once three artist names show, it clicks the row with the group's name. It then waits
 * for a fragment tagged "singer" that shows one of that artist's albums.
 */
package com.brilalia.navayeavval.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.brilalia.navayeavval.R;
import com.brilalia.navayeavval.ServerTestBase;
import com.brilalia.navayeavval.activity.HomeActivity;
import com.brilalia.navayeavval.core.Core;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ArtistFragmentTest extends ServerTestBase {

    @Test
    public void listsTheArtistsLoadedWithTheHomeDataAndOpensOne() throws Exception {
        // The user id is set before the activity starts, because home loads its data for that
        // user.
        Core.getInstance().getDataHolder().setUserId("U1");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // ArtistFragment reads its list from the data holder, so it is opened only after home's
        // load has filled it.
        waitUntil(() -> Core.getInstance().getDataHolder().getArtistListModel() != null);
        Core.getInstance().getNavigator().beginTransaction(new ArtistFragment(), "artist", home.getSupportFragmentManager());
        waitUntil(() -> home.getSupportFragmentManager().findFragmentByTag("artist") != null);
        View list = home.getSupportFragmentManager().findFragmentByTag("artist").getView();
        waitUntil(() -> showsText(list, "آرش نوری") && showsText(list, "مهسا رادمنش") && showsText(list, "گروه آوای شب"));

        RecyclerView rows = list.findViewById(R.id.fragment_artist_recyclerView);
        // Only the child views that are laid out are searched, so a row scrolled off screen would
        // not be clicked.
        for (int i = 0; i < rows.getChildCount(); i++)
            if (showsText(rows.getChildAt(i), "گروه آوای شب")) rows.getChildAt(i).performClick();
        waitUntil(() -> home.getSupportFragmentManager().findFragmentByTag("singer") != null
                && showsText(home.getSupportFragmentManager().findFragmentByTag("singer").getView(), "سفر"));
    }
}
