/*
 * Checks the lists opened from the playlists tab that show downloaded songs, downloaded podcasts
 * and recently played songs. The downloaded helper sets up each song: it saves an AlbumMusicModel
 * row and, only when asked, creates the file at the path DownloadHelperAsync gives, so a test can
 * have rows with or without a file. Each test opens a list through open, which clicks an entry
 * inside AllPlayListsFragment, and then reads the page on top through page(home). Playback checks
 * go through Robolectric's media player shadow, which needs media info registered for each data
 * source it is given.
 */
package com.brilalia.navayeavval.fragment.MyMusic;

import android.Manifest;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.brilalia.navayeavval.R;
import com.brilalia.navayeavval.ServerTestBase;
import com.brilalia.navayeavval.activity.HomeActivity;
import com.brilalia.navayeavval.activity.MusicPlayerActivity;
import com.brilalia.navayeavval.core.Core;
import com.brilalia.navayeavval.core.DataHolder;
import com.brilalia.navayeavval.fragment.MainTabsFragments.AllPlayListsFragment;
import com.brilalia.navayeavval.model.AlbumMusicModel;
import com.brilalia.navayeavval.util.DownloadHelperAsync;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

import stubserver.StubServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 19 and 20: My Music, downloaded podcasts and recently played, from the playlists tab. */
public class MyMusicListsTest extends ServerTestBase {
    HomeActivity home;

    @Before
    public void openPlaylistsTab() {
        Core.getInstance().getDataHolder().setUserId("U1");
        // Read access to external storage is granted before the activity starts, so the lists can
        // read the folder that holds the downloaded files.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((BottomNavigationView) home.findViewById(R.id.navigation)).setSelectedItemId(R.id.play_list);
    }

    /**
     * Clicks the entry with this id in each attached AllPlayListsFragment; if none is attached,
     * nothing happens.
     */
    void open(int entry) {
        for (Fragment f : home.getSupportFragmentManager().getFragments())
            if (f instanceof AllPlayListsFragment) f.getView().findViewById(entry).performClick();
    }

    /** A song kept as downloaded; its file is written only when withFile. */
    static File downloaded(String id, String title, String singer, String podcast, boolean withFile) throws Exception {
        AlbumMusicModel m = new AlbumMusicModel();
        m.setMusicID(id);
        m.setTitle(title);
        m.setSingerTitle(singer);
        // The podcast flag is a string: "0" keeps the song in My Music, and "1" moves it to the
        // podcasts list, as the first test shows.
        m.setIsPodcast(podcast);
        m.save();
        File file = DownloadHelperAsync.getLocalFile(m);
        if (withFile) assertTrue(file.createNewFile());
        // Registers a long duration for the file's path so the shadow player can prepare and play
        // it; this is done even when no file is created.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(100_000_000, 0));
        return file;
    }

    @Test
    public void myMusicListsTheDownloadsAndPlaysThemAsALocalList() throws Exception {
        downloaded("M1", "باران بهاری", "آرش نوری", "0", true);
        File m2 = downloaded("M2", "چتر", "آرش نوری", "0", true);
        downloaded("P1", "گفتگو درباره\u200cی موسیقی", "گروه آوای شب", "1", true);
        // Only M2 has a download record on the server, so the removal below can also be checked on
        // the server side.
        synchronized (server) {
            StubServer.Download d = new StubServer.Download();
            d.userid = "U1";
            d.musicid = "M2";
            server.data().downloads.add(d);
        }

        open(R.id.MyMusic);
        waitUntil(() -> showsText(page(home), "باران بهاری") && showsText(page(home), "چتر"));
        assertTrue(showsText(page(home), "موزیک های من"));
        // The podcast row stays out of My Music.
        assertFalse(showsText(page(home), "گفتگو درباره\u200cی موسیقی"));

        // a tap plays the local file in a my-music session: previous follows the local list
        tap(page(home), "باران بهاری");
        // The player activity is built from the intent that the tap started, because Robolectric
        // does not launch it by itself.
        MusicPlayerActivity player = Robolectric.buildActivity(MusicPlayerActivity.class, nextActivity()).setup().get();
        waitUntil(() -> DataHolder.getPlayer() != null && DataHolder.getPlayer().isPlaying());
        // The data source is a file in the local folder, named from the singer and the title, so
        // the local copy is what plays and not a server address.
        assertEquals(DataSource.toDataSource(new File(DownloadHelperAsync.getLocalDirectory(), "آرش نوری _ باران بهاری.mp3").getPath()),
                shadowOf(DataHolder.getPlayer()).getDataSource());
        // Previous leads to the other downloaded song, which shows that the session walks the
        // local list.
        player.findViewById(R.id.activity_music_player_backward).performClick();
        TextView song = player.findViewById(R.id.activity_music_player_song);
        waitUntil(() -> song.getText().toString().equals("چتر"));
        assertEquals(DataSource.toDataSource(m2.getPath()), shadowOf(DataHolder.getPlayer()).getDataSource());

        // a long press removes the download: the file, the row and the server's record go
        longPress(page(home), "چتر");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> !showsText(page(home), "چتر"));
        assertTrue(showsText(page(home), "باران بهاری"));
        assertFalse(m2.exists());
        assertNull(AlbumMusicModel.getAlbumMusicModelFromDB("M2"));
        // The server record is removed asynchronously, so the test waits for it instead of
        // asserting it at once.
        waitUntil(() -> { synchronized (server) { return server.data().downloads.isEmpty(); } });

        open(R.id.podcast);
        waitUntil(() -> showsText(page(home), "گفتگو درباره\u200cی موسیقی"));
        assertTrue(showsText(page(home), "پادکست ها"));
        assertFalse(showsText(page(home), "باران بهاری"));
    }

    @Test
    public void rowsWhoseFileIsGoneAreDropped() throws Exception {
        downloaded("M1", "باران بهاری", "آرش نوری", "0", true);
        // These rows are saved without a file; opening the list deletes them from the database,
        // podcasts included, and leaves only the row whose file exists.
        downloaded("M3", "پنجره", "آرش نوری", "0", false);
        downloaded("P2", "تاریخ ترانه", "مهسا رادمنش", "1", false);

        open(R.id.MyMusic);
        waitUntil(() -> showsText(page(home), "باران بهاری"));
        assertFalse(showsText(page(home), "پنجره"));
        assertNull(AlbumMusicModel.getAlbumMusicModelFromDB("M3"));
        assertNull(AlbumMusicModel.getAlbumMusicModelFromDB("P2"));
        assertEquals(1, AlbumMusicModel.getAllFromDB().size());
    }

    @Test
    public void recentlyPlayedShowsTheUsersPlaysPageByPage() throws Exception {
        synchronized (server) {
            // Sixty plays spread over M1 to M9 (i % 9 + 1), which is more than the first page of
            // 50 holds.
            for (int i = 0; i < 60; i++) server.data().history.computeIfAbsent("U1", k -> new java.util.ArrayList<>()).add("M" + (i % 9 + 1));
        }
        open(R.id.recently_played);
        waitUntil(() -> showsText(page(home), "اخیرا پخش شده") && showsText(page(home), "باران بهاری"));
        RecyclerView list = (RecyclerView) page(home).findViewById(R.id.fragment_search_list_recyclerView);
        assertEquals(50, list.getAdapter().getItemCount());

        NestedScrollView scroll = (NestedScrollView) page(home).findViewById(R.id.nestedScroll);
        // Scrolling by the child's full height reaches the end of the list, which asks for the
        // next page; a total of 60 means the remaining 10 arrived once.
        scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
        waitUntil(() -> list.getAdapter().getItemCount() == 60);
    }
}
