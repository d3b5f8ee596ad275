/*
 * Robolectric tests of the home screen. Each test starts through openHome, which sets user "U1" in
 * the shared Core data holder, builds the activity and keeps its view pager and bottom navigation
 * bar. The first test checks which page each bar item selects and that a page stacked over the
 * tabs goes away when another tab is chosen. It then checks the empty mini player slot and the
 * error dialog that connectivity broadcasts raise and dismiss. The second test checks that the
 * profile and playlist tabs fill from the stub server without any network change.
 */
package com.brilalia.navayeavval.activity;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.brilalia.navayeavval.R;
import com.brilalia.navayeavval.ServerTestBase;
import com.brilalia.navayeavval.core.Core;
import com.brilalia.navayeavval.util.ErrorDialogHelper;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeActivityTest extends ServerTestBase {
    HomeActivity home;
    ViewPager pager;
    BottomNavigationView navigation;

    @Before
    public void openHome() {
        // The user id must be in place before the activity is built, because setup runs onCreate
        // and onResume, and these may already load pages for this user.
        Core.getInstance().getDataHolder().setUserId("U1");
        // setup drives create, start, resume and makes the window visible, so the findViewById
        // calls below see inflated views.
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        pager = home.findViewById(R.id.viewpager);
        navigation = home.findViewById(R.id.navigation);
    }

    /**
     * Gets the fragment for a pager position through the adapter's getItem and returns its view.
     * The view stays null until that fragment has inflated one, so callers poll it inside
     * waitUntil instead of reading it once.
     */
    View tab(int position) {
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(position).getView();
    }

    @Test
    public void opensOnHomeSwitchesPagesFromTheBarAndNoticesANetworkLoss() throws Exception {
        // Position 4 is the home page, last of the five, and the screen must open on it with the
        // home item checked.
        assertEquals(4, pager.getCurrentItem());
        assertTrue(navigation.getMenu().findItem(R.id.home).isChecked());
        // Parallel arrays: selecting items[i] must leave the pager on a fragment whose simple
        // class name is pages[i], so index 0 expects the profile page and index 4 the home page.
        // The same order gives the positions that tab(int) uses below.
        int[] items = {R.id.profile, R.id.play_list, R.id.search, R.id.browse, R.id.home};
        String[] pages = {"ProfileFragment", "AllPlayListsFragment", "SearchFragment", "BrowseFragment", "HomeFragment"};
        for (int i = 0; i < 5; i++) {
            navigation.setSelectedItemId(items[i]);
            assertEquals(pages[i], ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getClass().getSimpleName());
        }
        // A page stacked over the tabs goes when another tab is chosen; back from a tab returns home.
        waitUntil(() -> showsText(tab(4), "تازه‌ترین آهنگ‌ها"));
        // Tapping this label on the home page attaches a fragment to R.id.container, which
        // findFragmentById then returns.
        tap(tab(4), "بیشتر");
        waitUntil(() -> home.getSupportFragmentManager().findFragmentById(R.id.container) != null);
        navigation.setSelectedItemId(R.id.browse);
        // Choosing another tab must remove the stacked fragment, leaving the container empty
        // again.
        waitUntil(() -> home.getSupportFragmentManager().findFragmentById(R.id.container) == null);
        // Back while on the browse tab must return to position 4 with home checked, not close the
        // screen.
        home.onBackPressed();
        assertEquals(4, pager.getCurrentItem());
        assertTrue(navigation.getMenu().findItem(R.id.home).isChecked());

        // The mini player bar's place is there, empty while nothing plays.
        ViewGroup playerBar = home.findViewById(R.id.player_bar_container);
        assertTrue(playerBar.isShown());
        assertEquals(0, playerBar.getChildCount());

        // The active network info is kept so it can be restored. A null on the shadow makes the
        // manager report no network, and the broadcast lets the activity react to the change.
        ConnectivityManager connectivity = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        home.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // ErrorDialogHelper.dialog is a static field, so the test waits for it to exist and to be
        // showing.
        waitUntil(() -> ErrorDialogHelper.dialog != null && ErrorDialogHelper.dialog.isShowing());
        // The field is known to be non-null from the wait above, and the second broadcast must
        // dismiss that same dialog.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        home.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitUntil(() -> !ErrorDialogHelper.dialog.isShowing());
    }

    @Test
    public void listsLoadWhenTheirPageOpensWithoutANetworkChange() throws Exception {
        // The profile form and the playlists tab's grid of playlist categories.
        waitUntil(() -> showsText(tab(0), "سارا احمدی") && tab(1).findViewById(R.id.main_fragment_recycler_banner) != null
                && ((RecyclerView) tab(1).findViewById(R.id.main_fragment_recycler_banner)).getChildCount() == 2);
        // The field may still be null if no dialog was ever created; either way, loading these
        // lists must not raise the error dialog.
        assertTrue(ErrorDialogHelper.dialog == null || !ErrorDialogHelper.dialog.isShowing());
    }
}
