/*
 * Tests the browse tab of home against the stub server. browse is public so that other tests can
 * use it: it selects the tab in the bottom bar and waits for the tab's six rows. One test checks
 * each row's title, a sample item and its "more" button, then follows the playlists row into a
 * category. The other test replaces Core's AppService so that one request fails, and checks that
 * the remaining rows still show.
 */
package com.brilalia.navayeavval.fragment.MainTabsFragments;

import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.View;

import com.brilalia.navayeavval.R;
import com.brilalia.navayeavval.ServerTestBase;
import com.brilalia.navayeavval.activity.HomeActivity;
import com.brilalia.navayeavval.core.AppService;
import com.brilalia.navayeavval.core.Core;
import com.brilalia.navayeavval.fragment.MyMusic.AdminCategoryItemsFragment;
import com.brilalia.navayeavval.model.SearchModel;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class BrowseFragmentTest extends ServerTestBase {

    /** Opens the browse tab from the bottom bar and returns its list of rows once all six are in. */
    public static RecyclerView browse(HomeActivity home) throws Exception {
        ((BottomNavigationView) home.findViewById(R.id.navigation)).setSelectedItemId(R.id.browse);
        // The browse tab is page 3 of the view pager; selecting it in the bar moves the pager
        // there.
        assertEquals(3, ((ViewPager) home.findViewById(R.id.viewpager)).getCurrentItem());
        RecyclerView rows = null;
        // The pager's pages are fragments of the activity's manager, so the BrowseFragment is
        // found among them by type.
        for (Fragment page : home.getSupportFragmentManager().getFragments())
            if (page instanceof BrowseFragment) rows = page.getView().findViewById(R.id.fragment_home_main_RecyclerView);
        // Copied to an effectively final local so the lambda below can read it.
        RecyclerView list = rows;
        waitUntil(() -> list.getChildCount() == 6 && showsText(list, "ژانرها"));
        return list;
    }

    @Test
    public void showsSixRowsAndThePlaylistsPage() throws Exception {
        Core.getInstance().getDataHolder().setUserId("U1");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RecyclerView rows = browse(home);
        // The title and one sample item of each row, in list order.
        String[][] shown = {{"آهنگ های جدید", "دریا"}, {"آلبوم ها", "باران"}, {"موزیک ویدیوها", "باران (ویدیو)"},
                {"پلی لیست ها", "حال خوب"}, {"پادکست ها", "گفتگو درباره‌ی موسیقی"}, {"ژانرها", "پاپ"}};
        for (int i = 0; i < 6; i++) {
            View row = rows.getLayoutManager().findViewByPosition(i);
            assertTrue(shown[i][0], showsText(row, shown[i][0]) && showsText(row, shown[i][1]));
            // Every row but the genres has a "more" button.
            assertEquals(i < 5, showsText(row, "بیشتر"));
        }

        // Row 3 is the playlists row; its "more" opens a SearchFragment listing playlists.
        tap(rows.getLayoutManager().findViewByPosition(3), "بیشتر");
        FragmentManager pages = home.getSupportFragmentManager();
        waitUntil(() -> pages.findFragmentById(R.id.container) instanceof SearchFragment
                && showsText(pages.findFragmentById(R.id.container).getView(), "ورزش"));
        assertTrue(showsText(pages.findFragmentById(R.id.container).getView(), "پلی لیست ها"));
        tap(pages.findFragmentById(R.id.container).getView(), "ورزش");
        waitUntil(() -> pages.findFragmentById(R.id.container) instanceof AdminCategoryItemsFragment
                && showsText(pages.findFragmentById(R.id.container).getView(), "پرانرژی"));
        // The category lists only its own playlists, so a playlist from another category is
        // absent.
        assertNull(findText(pages.findFragmentById(R.id.container).getView(), "صبحگاهی"));
    }

    @Test
    public void theOtherRowsShowWhenOneFailsToLoad() throws Exception {
        Core.getInstance().getDataHolder().setUserId("U1");
        // The new musics' request fails, as it does when the network drops for it.
        Field service = Core.class.getDeclaredField("appService");
        service.setAccessible(true);
        service.set(Core.getInstance(), new AppService() {
            @Override
            public Pair<SearchModel, Integer> getSearchData(String itemId, String title, String parent, int start) {
                // Other searches go through to the real service; the "music" one returns no model
                // with STATUS_ERROR_IO.
                return parent.equals("music") ? new Pair<>(null, STATUS_ERROR_IO) : super.getSearchData(itemId, title, parent, start);
            }
        });
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((BottomNavigationView) home.findViewById(R.id.navigation)).setSelectedItemId(R.id.browse);
        View browse = null;
        for (Fragment page : home.getSupportFragmentManager().getFragments())
            if (page instanceof BrowseFragment) browse = page.getView();
        RecyclerView rows = browse.findViewById(R.id.fragment_home_main_RecyclerView);
        // Five rows instead of six: the failed new-musics row is left out and the rest still load.
        waitUntil(() -> rows.getChildCount() == 5 && showsText(rows, "آلبوم ها") && showsText(rows, "ژانرها"));
        assertNull(findText(rows, "آهنگ های جدید"));
    }
}
