/*
 * Tests user playlists, adding the player's song to a playlist, and the system playlists reached
 * from the browse and playlists tabs, all against the stub server. The helpers share the one
 * HomeActivity held in home: tab builds it on first use and switches the bottom navigation, folder
 * puts a playlist straight into the server's data, and music takes a copy of that playlist's songs
 * under the server lock. The dialog helpers act on the latest dialog Robolectric recorded, so each
 * must run right after the action that opened its dialog. Songs M1 to M9 get a duration up front
 * so the shadow player can play whichever one a test taps.
 */
package com.brilalia.navayeavval.fragment.MyMusic;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.brilalia.navayeavval.R;
import com.brilalia.navayeavval.ServerTestBase;
import com.brilalia.navayeavval.activity.HomeActivity;
import com.brilalia.navayeavval.activity.MusicPlayerActivity;
import com.brilalia.navayeavval.core.Core;
import com.brilalia.navayeavval.core.DataHolder;
import com.brilalia.navayeavval.fragment.MainTabsFragments.AllPlayListsFragment;
import com.brilalia.navayeavval.fragment.MainTabsFragments.BrowseFragment;
import com.brilalia.navayeavval.util.ErrorDialogHelper;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import stubserver.StubServer;

import static org.junit.Assert.*;

/** Jobs 21-23: user playlists, adding the player's song to one, and the system playlists. */
public class PlayListsTest extends ServerTestBase {
    /**
     * Built on demand by tab; tests that only use the player never create it.
     */
    HomeActivity home;

    @Before
    public void signedIn() {
        Core.getInstance().getDataHolder().setUserId("U1");
        // The shadow player only prepares data sources that have media info, so each server audio
        // URL a test may play is registered here.
        for (int i = 1; i <= 9; i++)
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server.address() + "/files/audio/M" + i + ".mp3"),
                    new ShadowMediaPlayer.MediaInfo(100_000_000, 0));
    }

    /**
     * Each playlist made this way has the id F1, so a test adds at most one; the song ids keep the
     * given order.
     */
    StubServer.Playlist folder(String title, String... music) {
        StubServer.Playlist p = new StubServer.Playlist();
        p.id = "F1";
        p.owner = "U1";
        p.title = title;
        p.music.addAll(Arrays.asList(music));
        synchronized (server) { server.data().folders.add(p); }
        return p;
    }

    List<String> music(StubServer.Playlist p) {
        // The list is copied while the lock is held, because the server's threads change it as the
        // app adds or removes songs.
        synchronized (server) { return Arrays.asList(p.music.toArray(new String[0])); }
    }

    View tab(Class<?> type, int menuItem) {
        // The activity is built only on the first call, so later tab switches keep the same
        // activity and its fragments.
        if (home == null) home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((BottomNavigationView) home.findViewById(R.id.navigation)).setSelectedItemId(menuItem);
        for (Fragment f : home.getSupportFragmentManager().getFragments())
            if (type.isInstance(f)) return f.getView();
        return null;
    }

    static void answerYes() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    static void name(String name) {
        // Fills the name field of the latest dialog and presses confirm; the third test shows that
        // an empty name leaves the dialog open.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editTextDialogUserInput)).setText(name);
        dialog.findViewById(R.id.confirm).performClick();
    }

    static MusicPlayerActivity player(Intent intent) throws Exception {
        MusicPlayerActivity player = Robolectric.buildActivity(MusicPlayerActivity.class, intent).setup().get();
        // Waits for the shared player to start, so callers can use the player screen right away.
        waitUntil(() -> DataHolder.getPlayer() != null && DataHolder.getPlayer().isPlaying());
        return player;
    }

    /** Taps previous and waits for the player to show that song. */
    static void previousIs(MusicPlayerActivity player, String title) throws Exception {
        player.findViewById(R.id.activity_music_player_backward).performClick();
        TextView song = player.findViewById(R.id.activity_music_player_song);
        waitUntil(() -> song.getText().toString().equals(title));
    }

    @Test
    public void createsDeletesOpensAndPlaysUserPlaylists() throws Exception {
        StubServer.Playlist trip = folder("سفر", "M4", "M5");
        // The tab's own play_list entry opens the page with the user's playlists.
        tab(AllPlayListsFragment.class, R.id.play_list).findViewById(R.id.play_list).performClick();
        waitUntil(() -> showsText(page(home), "پلی لیست های من") && showsText(page(home), "سفر"));

        ((android.view.ViewGroup) page(home).findViewById(R.id.ripple_add)).getChildAt(0).performClick();
        name("کار");
        waitUntil(() -> showsText(page(home), "کار"));
        // The new playlist comes second on the server, after the seeded one.
        synchronized (server) { assertEquals("کار", server.data().folders.get(1).title); }

        longPress(page(home), "کار");
        answerYes();
        waitUntil(() -> !showsText(page(home), "کار"));
        // After the delete, only the seeded playlist is left on the server.
        synchronized (server) { assertEquals(1, server.data().folders.size()); }

        tap(page(home), "سفر");
        // Opening the seeded playlist lists its two songs by title.
        waitUntil(() -> showsText(page(home), "کوچه") && showsText(page(home), "ماه"));
        tap(page(home), "کوچه");
        // Previous from the tapped song goes to the playlist's other song, so the session follows
        // the playlist.
        previousIs(player(nextActivity()), "ماه");

        longPress(page(home), "ماه");
        answerYes();
        waitUntil(() -> !showsText(page(home), "ماه"));
        // On this page a long press removes the song from the playlist, not the playlist itself,
        // which leaves only M4 on the server.
        assertEquals(Arrays.asList("M4"), music(trip));
    }

    @Test
    public void addsThePlayersSongToAPlaylist() throws Exception {
        StubServer.Playlist trip = folder("سفر", "M4");
        MusicPlayerActivity player = player(new Intent(RuntimeEnvironment.getApplication(), MusicPlayerActivity.class).putExtra("id", "M1"));
        // Opens the player's playlist picker, which lists the user's playlists.
        player.findViewById(R.id.music_player_Play_list_layout).performClick();
        View screen = player.getWindow().getDecorView();
        waitUntil(() -> showsText(screen, "سفر"));

        tap(screen, "سفر");
        // The tick view belongs to the dialog shown after a successful add; the picker then
        // closes, so its row leaves the screen.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tick) != null);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        waitUntil(() -> !showsText(screen, "سفر"));
        // The song is appended after the one already there.
        assertEquals(Arrays.asList("M4", "M1"), music(trip));
    }

    @Test
    public void anEmptyNameIsRefusedAndADuplicateSongIsAddedOnlyWhenConfirmed() throws Exception {
        tab(AllPlayListsFragment.class, R.id.play_list).findViewById(R.id.play_list).performClick();
        // with no playlists yet the name dialog opens by itself
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // An empty name shows the no-input toast and keeps the dialog showing for a second try.
        name("");
        assertEquals(home.getString(R.string.no_input), ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        name("سفر");
        waitUntil(() -> showsText(page(home), "سفر"));

        StubServer.Playlist trip;
        // M1 is put into the playlist on the server directly, so adding the playing M1 again is a
        // duplicate.
        synchronized (server) { trip = server.data().folders.get(0); trip.music.add("M1"); }
        MusicPlayerActivity player = player(new Intent(RuntimeEnvironment.getApplication(), MusicPlayerActivity.class).putExtra("id", "M1"));
        player.findViewById(R.id.music_player_Play_list_layout).performClick();
        View screen = player.getWindow().getDecorView();
        waitUntil(() -> showsText(screen, "سفر"));
        tap(screen, "سفر");
        // A duplicate is not added straight away: an AlertDialog asks first, and the server's list
        // stays unchanged until the answer.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(player.getString(R.string.duplicate_music),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        assertEquals(Arrays.asList("M1"), music(trip));
        answerYes();
        waitUntil(() -> music(trip).size() == 2);
        // Once confirmed, the playlist holds the song twice.
        assertEquals(Arrays.asList("M1", "M1"), music(trip));
    }

    @Test
    public void leavingTheEmptyListBeforeItLoadsAndAFailedLoadCrashNothing() throws Exception {
        // Exceptions that escape any thread are collected here instead of going to the old
        // handler, which is restored in finally.
        List<Throwable> crashes = new ArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            View playlists = tab(AllPlayListsFragment.class, R.id.play_list);
            // The pool is cast so its active count and queue can be read; when both are empty, no
            // AsyncTask is still running.
            ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
            waitUntil(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
            // The list's reply waits until the page is left; then no name dialog opens.
            synchronized (server) {
                playlists.findViewById(R.id.play_list).performClick();
                waitUntil(() -> page(home) != null);
                home.onBackPressed();
                waitUntil(() -> page(home) == null);
            }
            waitUntil(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
            // No dialog was shown at all, so the late reply opened no name dialog for a page that
            // was already gone.
            assertNull(ShadowDialog.getLatestDialog());

            // The server property now points at a local port so the next load fails.
            System.setProperty("navayeavval.server", "http://127.0.0.1:1");
            playlists.findViewById(R.id.play_list).performClick();
            // ErrorDialogHelper keeps the error dialog in a static field, which the test polls.
            waitUntil(() -> ErrorDialogHelper.dialog != null && ErrorDialogHelper.dialog.isShowing());
            // No thread ended with an uncaught exception in either case.
            assertEquals(Collections.emptyList(), crashes);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    @Test
    public void browsesSystemPlaylistsAndPlaysInTheirOrder() throws Exception {
        // Browse is opened first, and one of its system playlist categories is checked before the
        // test moves to the playlists tab.
        View browse = tab(BrowseFragment.class, R.id.browse);
        waitUntil(() -> showsText(browse, "ورزش"));
        tap(browse, "ورزش");
        waitUntil(() -> showsText(page(home), "پرانرژی"));

        // The same activity now shows the playlists tab.
        View playlists = tab(AllPlayListsFragment.class, R.id.play_list);
        // the categories' grid shows their pictures; the first is "حال خوب"
        waitUntil(() -> playlists.findViewById(R.id.main_fragment_recycler_banner) != null
                && ((RecyclerView) playlists.findViewById(R.id.main_fragment_recycler_banner)).getChildCount() == 2);
        ((RecyclerView) playlists.findViewById(R.id.main_fragment_recycler_banner)).getChildAt(0).performClick();
        waitUntil(() -> showsText(page(home), "حال خوب"));
        waitUntil(() -> showsText(page(home), "صبحگاهی") && showsText(page(home), "آرامش"));
        tap(page(home), "صبحگاهی");
        waitUntil(() -> showsText(page(home), "باران بهاری") && showsText(page(home), "کوچه") && showsText(page(home), "جاده"));
        // System playlist pages show a header image and the app bar.
        assertEquals(View.VISIBLE, page(home).findViewById(R.id.page_image).getVisibility());
        assertTrue(page(home).findViewById(R.id.app_bar).isShown());

        tap(page(home), "کوچه");
        // Previous from the tapped song returns to the song before it in the listing, so playback
        // keeps the system playlist's order.
        previousIs(player(nextActivity()), "باران بهاری");
    }
}
