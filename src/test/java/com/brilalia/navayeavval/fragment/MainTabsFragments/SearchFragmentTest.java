/*
 * Drives the search tab end to end against the stub server: typing a query, opening a result,
 * running a query again from the history, loading more results by scrolling, and limiting the
 * history's size. Each test starts from openSearchTab, which selects the search item, finds the
 * SearchFragment among the fragment manager's pages and waits for the first full list of 19 items.
 * The three views captured there are shared by every test. The tests tell the history panel from
 * the result list by which of the two is shown.
 */
package com.brilalia.navayeavval.fragment.MainTabsFragments;

import android.content.Intent;
import android.os.AsyncTask;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.brilalia.navayeavval.R;
import com.brilalia.navayeavval.ServerTestBase;
import com.brilalia.navayeavval.activity.HomeActivity;
import com.brilalia.navayeavval.activity.MusicPlayerActivity;
import com.brilalia.navayeavval.core.Core;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class SearchFragmentTest extends ServerTestBase {
    SearchFragment search;
    EditText query;
    /**
     * Looked up once per test from the fragment's root view; results and history take turns on
     * screen, and the tests check which one isShown.
     */
    RecyclerView results, history;

    @Before
    public void openSearchTab() throws Exception {
        Core.getInstance().getDataHolder().setUserId("U1");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((BottomNavigationView) home.findViewById(R.id.navigation)).setSelectedItemId(R.id.search);
        // The search item is page index 2 of the view pager, so a change in tab order fails here
        // before the fragment lookup depends on it.
        assertEquals(2, ((ViewPager) home.findViewById(R.id.viewpager)).getCurrentItem());
        // The class must match exactly, so a subclass of SearchFragment is not picked; if no page
        // matches, search stays null and the next line throws.
        for (Fragment page : home.getSupportFragmentManager().getFragments())
            if (page.getClass() == SearchFragment.class) search = (SearchFragment) page;
        query = search.getView().findViewById(R.id.fragment_search_EditText);
        results = search.getView().findViewById(R.id.fragment_search_list_recyclerView);
        history = search.getView().findViewById(R.id.search_history_list);
        // Typing searches once the first full list is in.
        waitUntil(() -> results.getAdapter() != null && results.getAdapter().getItemCount() == 19);
    }

    @Test
    public void searchesTheServerAndSearchesAgainFromTheHistory() throws Exception {
        query.setText("باران");
        // The stub data gives three rows for this query; checking one known title proves these are
        // this query's rows and not the first full list.
        waitUntil(() -> results.isShown() && !history.isShown() && results.getChildCount() == 3 && showsText(results, "باران (ویدیو)"));
        tap(results, "باران بهاری");
        // Tapping a song row starts the player, which receives the song's id as the "id" extra.
        Intent song = nextActivity();
        assertEquals(MusicPlayerActivity.class.getName(), song.getComponent().getClassName());
        assertEquals("M1", song.getStringExtra("id"));

        // Clearing the text switches back to the history, which now holds the query typed above.
        query.setText("");
        waitUntil(() -> history.isShown() && !results.isShown());
        tap(history, "باران");
        waitUntil(() -> results.isShown() && results.getChildCount() == 3 && showsText(results, "باران (ویدیو)"));
        // Tapping a history row writes its text back into the box as well as searching again.
        assertEquals("باران", query.getText().toString());
    }

    @Test
    public void moreResultsLoadOnScrollAlsoAfterAFailedPageAndNotIntoANewSearch() throws Exception {
        // Twenty tracks share a title prefix, so the query needs more than one page; the first
        // page shows 15 rows, as the wait below shows.
        for (int i = 1; i <= 20; i++) {
            StubServer.Track track = new StubServer.Track();
            track.id = "T" + i;
            track.title = "ترانه " + i;
            // The stub server reads its data from its own threads, so every addition holds the
            // server's lock.
            synchronized (server) {
                server.data().musics.add(track);
            }
        }
        query.setText("ترانه");
        waitUntil(() -> results.getChildCount() == 15 && showsText(results, "ترانه 14"));
        NestedScrollView scroll = search.getView().findViewById(R.id.nestedScroll);
        // A page that fails to come is asked for again by the next scroll.
        System.setProperty("navayeavval.server", "http://127.0.0.1:1");
        scroll.scrollTo(0, 100000);
        // Waits for the failed request's task to end before the real address is restored, so the
        // failure really happens.
        serialTasksEnded();
        System.setProperty("navayeavval.server", server.address());
        // Scrolling back up and then down again fires a new load, since scrolling to the position
        // the view already has changes nothing.
        scroll.scrollTo(0, 0);
        scroll.scrollTo(0, 100000);
        // 21 rows are the 20 added tracks plus one item already in the stub data whose title
        // contains the query; the next line checks for that item.
        waitUntil(() -> results.getChildCount() == 21 && showsText(results, "ترانه 20"));
        assertTrue(showsText(results, "تاریخ ترانه"));

        // A page asked for just after a new query was typed ends after the search; the search's
        // results show, once each.
        query.setText("باران");
        scroll.scrollTo(0, 0);
        scroll.scrollTo(0, 100000);
        // Both the new search and the late page are allowed to finish before the count is checked;
        // exactly 3 rows means the late page added nothing to the new results.
        serialTasksEnded();
        waitUntil(() -> results.getChildCount() == 3 && showsText(results, "باران (ویدیو)"));
    }

    @Test
    public void shortTextShowsTheHistoryWhichKeepsTenAndAnEmptyResultShowsNothing() throws Exception {
        // Eleven searches are submitted with the keyboard's search action, one more than the
        // history keeps.
        for (int i = 1; i <= 11; i++) {
            query.setText("جستجو " + i);
            query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        }
        // A two-letter query counts as short text, so the history shows instead of results.
        query.setText("نا");
        waitUntil(() -> history.isShown() && !results.isShown() && history.getChildCount() == 10);
        // The oldest entry is the one dropped; the second entry and the newest one stay.
        assertFalse(showsText(history, "جستجو 1"));
        assertTrue(showsText(history, "جستجو 2") && showsText(history, "جستجو 11"));

        // Waits for the server's answer to a search that finds nothing.
        query.setText("ناموجود");
        // The task is read by reflection because an empty result also looks like the state before
        // the reply, so the test waits for the task itself to finish.
        Field task = SearchFragment.class.getDeclaredField("searchAsync");
        task.setAccessible(true);
        waitUntil(() -> ((AsyncTask<?, ?, ?>) task.get(search)).getStatus() == AsyncTask.Status.FINISHED);
        assertTrue(results.isShown() && !history.isShown());
        assertEquals(0, results.getAdapter().getItemCount());
    }
}
