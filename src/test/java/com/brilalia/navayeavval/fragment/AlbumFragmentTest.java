/*
 * Tests the album page opened from a home banner click. It checks the songs, cover, share text,
 * song and bio clicks, and the progress bar when the page is left before its data arrives. Both
 * tests open HomeActivity for user "U1" and go through
 * VitrinCompetitionRecyclerAdapter.onVitrinClicked with album "A1". The second test holds the
 * server's lock to hold back the album reply until the page has been left.
 */
package com.brilalia.navayeavval.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.brilalia.navayeavval.R;
import com.brilalia.navayeavval.ServerTestBase;
import com.brilalia.navayeavval.activity.HomeActivity;
import com.brilalia.navayeavval.activity.MusicPlayerActivity;
import com.brilalia.navayeavval.adapter.VitrinCompetitionRecyclerAdapter;
import com.brilalia.navayeavval.core.Core;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.concurrent.ThreadPoolExecutor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class AlbumFragmentTest extends ServerTestBase {

    @Test
    public void showsTheAlbumAndPlaysBiosAndSharesFromIt() throws Exception {
        Core.getInstance().getDataHolder().setUserId("U1");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The same entry a home banner uses, with action "album", id "A1" and the album's title.
        VitrinCompetitionRecyclerAdapter.onVitrinClicked("album", "A1", "باران", home, home.getSupportFragmentManager());
        View screen = home.getWindow().getDecorView();
        // Waits for the artist, a song, the other-works header, another album and the loaded cover
        // image.
        waitUntil(() -> showsText(screen, "آرش نوری") && showsText(screen, "پنجره") && showsText(screen, "آثار دیگر آرش نوری")
                && showsText(screen, "دریا") && ((ImageView) screen.findViewById(R.id.album_fragment_row_image)).getDrawable() != null);
        RecyclerView songs = screen.findViewById(R.id.fragment_album_songs);
        // The songs carry the album's cover, which the album request copies into them.
        assertEquals(View.VISIBLE, songs.getChildAt(2).findViewById(R.id.vitrin_image).getVisibility());

        screen.findViewById(R.id.fragment_album_imageShare).performClick();
        Intent share = nextActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The share text is the artist and album title on separate lines, a blank line, then a
        // link built from the album id and title.
        assertEquals("آرش نوری\nباران\n\n" + "http://musicapp.example/album/s/A1/باران", share.getStringExtra(Intent.EXTRA_TEXT));

        songs.getChildAt(1).performClick();
        Intent song = nextActivity();
        assertEquals(MusicPlayerActivity.class.getName(), song.getComponent().getClassName());
        // The second song opens the player with its own id and the album's id.
        assertEquals("M2", song.getStringExtra("id"));
        assertEquals("A1", song.getStringExtra("album_id"));

        screen.findViewById(R.id.fragment_album_imageBio).performClick();
        // The bio opens as a fragment tagged "bio", which must show the artist.
        waitUntil(() -> home.getSupportFragmentManager().findFragmentByTag("bio") != null);
        View bio = home.getSupportFragmentManager().findFragmentByTag("bio").getView();
        assertTrue(showsText(bio, "آرش نوری"));
    }

    @Test
    public void leavingBeforeTheAlbumArrivesHidesTheProgressBar() throws Exception {
        Core.getInstance().getDataHolder().setUserId("U1");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ProgressBar progress = home.getCoreProgressBar();
        // AsyncTask's shared pool is a ThreadPoolExecutor, so its active and queued task counts
        // can be checked.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // Waits until Home's own loading is done and the progress bar is hidden, so the next time
        // it shows, it belongs to the album request.
        waitUntil(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty() && progress.getVisibility() != View.VISIBLE);
        // The album's reply waits until the page is left.
        synchronized (server) {
            VitrinCompetitionRecyclerAdapter.onVitrinClicked("album", "A1", "باران", home, home.getSupportFragmentManager());
            waitUntil(() -> page(home) != null && progress.getVisibility() == View.VISIBLE);
            // Going back closes the album page while its request is still open.
            home.onBackPressed();
            waitUntil(() -> page(home) == null);
        }
        // Once the late reply arrives, the progress bar must end up hidden even though its page is
        // closed.
        waitUntil(() -> progress.getVisibility() != View.VISIBLE);
    }
}
