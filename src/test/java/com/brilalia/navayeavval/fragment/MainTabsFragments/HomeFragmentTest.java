/*
 * Tests the home tab's vitrin rows against the stub server on a large screen. openHome starts home
 * as U1 and finds HomeFragment's list. row maps a row type and title to its index in the data
 * holder's vitrin result, then to the view at that position. page, opens and back follow a
 * fragment stacked in the container and pop it again. The tests tap items in each row type and
 * follow "more" buttons and shortcuts; they also check that each type renders, that the slider
 * moves on and that a refresh reloads titles.
 */
package com.brilalia.navayeavval.fragment.MainTabsFragments;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.brilalia.navayeavval.R;
import com.brilalia.navayeavval.ServerTestBase;
import com.brilalia.navayeavval.activity.HomeActivity;
import com.brilalia.navayeavval.activity.MusicPlayerActivity;
import com.brilalia.navayeavval.activity.MusicVideoPlayerActivity;
import com.brilalia.navayeavval.adapter.VitrinCompetitionRecyclerAdapter;
import com.brilalia.navayeavval.core.Core;
import com.brilalia.navayeavval.fragment.AlbumFragment;
import com.brilalia.navayeavval.fragment.MyMusic.AdminCategoryItemsFragment;
import com.brilalia.navayeavval.fragment.MyMusic.AdminPlayListFragment;
import com.brilalia.navayeavval.fragment.MyMusic.RecentlyPlayedMusicListFragment;
import com.brilalia.navayeavval.fragment.MyMusic.UserPlayListFragment;
import com.brilalia.navayeavval.fragment.SingerFragment;
import com.brilalia.navayeavval.model.VitrinModel;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The screen is wide enough to show every banner. */
@Config(qualifiers = "w1800dp-h3000dp")
public class HomeFragmentTest extends ServerTestBase {
    HomeActivity home;
    RecyclerView rows;

    @Before
    public void openHome() throws Exception {
        Core.getInstance().getDataHolder().setUserId("U1");
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        for (Fragment page : home.getSupportFragmentManager().getFragments())
            if (page.getClass() == HomeFragment.class) rows = page.getView().findViewById(R.id.fragment_home_main_RecyclerView);
        // The list is ready once the first titled row's header shows.
        waitUntil(() -> showsText(rows, "تازه‌ترین آهنگ‌ها"));
    }

    /** The shown row of the given type and title (untitled rows have ""). */
    View row(int type, String title) {
        // List positions follow the order of the vitrin result, so a row's index in the model is
        // its position in the list.
        List<VitrinModel.VitrinResult> results = Core.getInstance().getDataHolder().getVitrinModel().getResult();
        for (int i = 0; i < results.size(); i++)
            if (results.get(i).getType() == type && results.get(i).getTitle().equals(title))
                return rows.getLayoutManager().findViewByPosition(i);
        throw new AssertionError("no row " + type + " " + title);
    }

    /** The page stacked over the tabs, once it has its view. */
    Fragment page() throws Exception {
        // Stacked pages go into R.id.container over the tabs; it holds nothing while the tabs are
        // on top.
        waitUntil(() -> home.getSupportFragmentManager().findFragmentById(R.id.container) != null);
        return home.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Back from the stacked page to the tabs. */
    void back() throws Exception {
        home.onBackPressed();
        // Back is complete once the container is empty again, so the next tap starts from the
        // tabs.
        waitUntil(() -> home.getSupportFragmentManager().findFragmentById(R.id.container) == null);
    }

    /** Waits until the stacked page, of the given class, shows the text. */
    void opens(Class<?> screen, String text) throws Exception {
        // The class is checked at once, but the text is polled for because content loads after the
        // fragment is added.
        assertEquals(screen, page().getClass());
        waitUntil(() -> showsText(page().getView(), text));
    }

    @Test
    public void tappedItemsOpenTheirScreens() throws Exception {
        tap(row(2, "تازه‌ترین آهنگ‌ها"), "دریا");
        Intent next = nextActivity();
        // Tapping a song starts the music player with the song's id in the "id" extra.
        assertEquals(MusicPlayerActivity.class.getName() + " M9", next.getComponent().getClassName() + " " + next.getStringExtra("id"));
        tap(row(2, "موزیک ویدیو"), "کوچه (ویدیو)");
        next = nextActivity();
        assertEquals(MusicVideoPlayerActivity.class.getName() + " V2", next.getComponent().getClassName() + " " + next.getStringExtra("id"));

        tap(row(5, ""), "مهسا رادمنش");
        opens(SingerFragment.class, "شب‌های تهران");
        back();
        tap(row(2, "آلبوم‌ها"), "سفر");
        opens(AlbumFragment.class, "جاده");
        back();
        ((RecyclerView) row(8, "").findViewById(R.id.main_fragment_recycler_banner)).getChildAt(1).performClick();
        opens(SearchFragment.class, "سنتی");
        waitUntil(() -> showsText(page().getView(), "سه‌تار"));
        back();
        tap(row(3, "پلی‌لیست‌ها"), "حال خوب");
        opens(AdminCategoryItemsFragment.class, "آرامش");
        back();
        tap(row(6, ""), "پرانرژی");
        opens(AdminPlayListFragment.class, "چتر");
        back();

        // A user's own playlist opens from the same dispatcher, from the playlists tab's list.
        StubServer.Playlist mine = new StubServer.Playlist();
        mine.id = "F7";
        mine.owner = "U1";
        mine.music.add("M8");
        synchronized (server) {
            server.data().folders.add(mine);
        }
        // Calls the adapter's static click dispatcher directly with the user-playlist item type
        // and folder id F7.
        VitrinCompetitionRecyclerAdapter.onVitrinClicked("user_play_list_item", "F7", "", home, home.getSupportFragmentManager());
        opens(UserPlayListFragment.class, "ستاره");
    }

    @Test
    public void moreButtonsAndPageItemsOpenTheirPages() throws Exception {
        String[][] pages = {{"تازه‌ترین آهنگ‌ها", "پنجره"}, {"آلبوم‌ها", "سفر"}, {"موزیک ویدیو", "کوچه (ویدیو)"}, {"پادکست‌ها", "تاریخ ترانه"}};
        for (String[] more : pages) {
            // Each titled type 2 row's "more" opens a SearchFragment that shows the row's title
            // and its items.
            tap(row(2, more[0]), "بیشتر");
            opens(SearchFragment.class, more[1]);
            assertTrue(showsText(page().getView(), more[0]));
            back();
        }

        // The type 1 row holds shortcuts; this one opens the list of all genres.
        tap(row(1, ""), "همه‌ی سبک‌ها");
        opens(SearchFragment.class, "پاپ");
        tap(page().getView(), "سنتی");
        // Tapping a genre replaces the list with that genre's songs, so the pop entry disappears.
        waitUntil(() -> showsText(page().getView(), "پنجره") && !showsText(page().getView(), "پاپ"));
        // One back press here pops only the genre's songs and returns to the genre list, so back()
        // is not used.
        home.onBackPressed();
        waitUntil(() -> showsText(page().getView(), "پاپ"));
        back();

        synchronized (server) {
            // Seeds U1's listening history with one song for the recently played page.
            server.data().history.put("U1", new ArrayList<>(Arrays.asList("M5")));
        }
        tap(row(1, ""), "اخیراً شنیده‌شده");
        opens(RecentlyPlayedMusicListFragment.class, "ماه");
        back();
        tap(row(1, ""), "موزیک من");
        // This shortcut switches the pager to tab 1 instead of stacking a page.
        waitUntil(() -> ((ViewPager) home.findViewById(R.id.viewpager)).getCurrentItem() == 1);
    }

    @Test
    public void showsRowsOfEveryTypeSlidesAndRefreshesOnPull() throws Exception {
        assertTrue(showsText(row(2, "آلبوم‌ها"), "شب‌های تهران") && showsText(row(1, ""), "خرید اشتراک")
                && showsText(row(3, "پلی‌لیست‌ها"), "ورزش") && showsText(row(5, ""), "مهسا رادمنش")
                && showsText(row(6, ""), "آرامش") && showsText(row(7, ""), "باران بهاری") && showsText(row(7, ""), "آرش نوری"));
        // The type 8 row shows both of its banners at once on this wide screen.
        assertEquals(2, ((RecyclerView) row(8, "").findViewById(R.id.main_fragment_recycler_banner)).getChildCount());
        // The type 3 row has no "more" action, so its header is hidden.
        assertNull(findText(row(3, "پلی‌لیست‌ها"), "پلی‌لیست‌ها"));

        // The slider moves on by itself every 4 s.
        ViewPager slider = row(4, "").findViewById(R.id.main_fragment_recycler_slider_pager);
        int shown = slider.getCurrentItem();
        // The slider's page must change with no input at all.
        waitUntil(() -> slider.getCurrentItem() != shown);

        synchronized (server) {
            // Renaming the server's second home row makes the refresh visible on screen.
            server.data().home.get(1).title = "تازه‌های هفته";
        }
        // A pull calls the layout's refresh listener once its spinner animation ends, which needs drawing; call it.
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) rows.getParent().getParent();
        // The private mListener field of SwipeRefreshLayout holds the listener the fragment
        // registered.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        waitUntil(() -> showsText(rows, "تازه‌های هفته"));
    }
}
