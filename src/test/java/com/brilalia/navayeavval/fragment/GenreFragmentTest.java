/*
 * Checks two routes to a genre's songs against the stub server: the genre row of the browse tab,
 * which opens a SearchFragment, and the GenreFragment grid, which opens a GenreDataFragment.
 * openHome starts home as U1 before each test. page waits until the container's top fragment is of
 * a given class and shows a text, then returns its view. opensSong checks that the next started
 * activity is the music player for a given song id.
 */
package com.brilalia.navayeavval.fragment;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.brilalia.navayeavval.R;
import com.brilalia.navayeavval.ServerTestBase;
import com.brilalia.navayeavval.activity.HomeActivity;
import com.brilalia.navayeavval.activity.MusicPlayerActivity;
import com.brilalia.navayeavval.core.Core;
import com.brilalia.navayeavval.fragment.MainTabsFragments.BrowseFragmentTest;
import com.brilalia.navayeavval.fragment.MainTabsFragments.SearchFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class GenreFragmentTest extends ServerTestBase {
    HomeActivity home;

    @Before
    public void openHome() {
        Core.getInstance().getDataHolder().setUserId("U1");
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    View page(Class<?> screen, String text) throws Exception {
        // Polls rather than checking once, because the fragment transaction and its data load
        // finish later.
        waitUntil(() -> {
            Fragment top = home.getSupportFragmentManager().findFragmentById(R.id.container);
            return screen.isInstance(top) && showsText(top.getView(), text);
        });
        return home.getSupportFragmentManager().findFragmentById(R.id.container).getView();
    }

    void opensSong(String id) throws Exception {
        Intent song = nextActivity();
        // Class name and id are joined so that one assertion reports both on a mismatch.
        assertEquals(MusicPlayerActivity.class.getName() + id, song.getComponent().getClassName() + song.getStringExtra("id"));
    }

    @Test
    public void aGenreOfTheBrowseTabListsItsSongsNumbered() throws Exception {
        RecyclerView rows = BrowseFragmentTest.browse(home);
        // Position 5 of the browse list is the genres row.
        tap(rows.getLayoutManager().findViewByPosition(5), "پاپ");
        View genre = page(SearchFragment.class, "پاپ");
        RecyclerView songs = genre.findViewById(R.id.fragment_search_list_recyclerView);
        // The pop genre holds five songs, numbered from 1 in Persian digits.
        waitUntil(() -> songs.getChildCount() == 5);
        assertTrue(showsText(songs.getChildAt(0), "۱") && showsText(songs.getChildAt(0), "دریا"));
        assertTrue(showsText(songs.getChildAt(4), "۵") && showsText(songs.getChildAt(4), "ماه"));
        // A song of another genre does not show in this list.
        assertFalse(showsText(songs, "پنجره"));
        tap(songs, "کوچه");
        opensSong("M4");
    }

    @Test
    public void theGenreGridOpensAGenresSongs() throws Exception {
        // Nothing in the app opens the genre grid; it opens as its sibling pages do.
        Core.getInstance().getNavigator().beginTransaction(new GenreFragment(), "genre", home.getSupportFragmentManager());
        View grid = page(GenreFragment.class, "سنتی");
        assertTrue(showsText(grid, "پاپ"));
        tap(grid, "سنتی");
        View songs = page(GenreDataFragment.class, "جاده");
        assertTrue(showsText(songs, "پنجره") && showsText(songs, "ستاره") && !showsText(songs, "دریا"));
        tap(songs, "ستاره");
        opensSong("M8");
    }
}
