/*
 * Robolectric tests of the music player screen against the stub server. device registers songs M1
 * to M9 with ShadowMediaPlayer as 20-second streams at the server's audio URLs, so the MediaPlayer
 * that DataHolder holds can prepare and play them. A song left unregistered, or registered with an
 * exception, fails to load. Tests act through clicks, raw touch events and seek bar listeners,
 * then wait on the player's data source, its playing state and the title text. The static helpers
 * open, audio, press, text and icon are reused by the video player test, and the stub server's
 * data is read under a lock on the server.
 */
package com.brilalia.navayeavval.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.brilalia.navayeavval.R;
import com.brilalia.navayeavval.ServerTestBase;
import com.brilalia.navayeavval.core.Core;
import com.brilalia.navayeavval.core.DataHolder;
import com.brilalia.navayeavval.model.AlbumMusicModel;
import com.brilalia.navayeavval.util.DownloadHelperAsync;
import com.brilalia.navayeavval.util.ErrorDialogHelper;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.time.Duration;

import stubserver.StubServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class MusicPlayerActivityTest extends ServerTestBase {

    @Before
    public void device() {
        Core.getInstance().getDataHolder().setUserId("U1");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_EXTERNAL_STORAGE");
        // MediaInfo(20000, 0) is a 20000 ms duration with no preparation delay. The 00:20 label,
        // the seek bar maximum of 20 and the 21-second idles that let a song end all rest on this
        // length.
        for (int i = 1; i <= 9; i++) ShadowMediaPlayer.addMediaInfo(audio(server, "M" + i), new ShadowMediaPlayer.MediaInfo(20000, 0));
    }

    /**
     * Builds the key that ShadowMediaPlayer matches media info and exceptions against: the server
     * address, "/files/audio/", the id and ".mp3". For example, M1 gives
     * <address>/files/audio/M1.mp3, which must equal what the app sets on the player.
     */
    public static DataSource audio(StubServer server, String id) {
        return DataSource.toDataSource(server.address() + "/files/audio/" + id + ".mp3");
    }

    /** Opens the player screen as an item tap would and waits until the song plays. */
    public static MusicPlayerActivity open(String... extras) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MusicPlayerActivity.class);
        // The extras are read as key/value pairs, so open("id", "M1", "album_id", "A1") puts id=M1
        // and album_id=A1. An odd count would read past the end of the array.
        for (int i = 0; i < extras.length; i += 2) intent.putExtra(extras[i], extras[i + 1]);
        MusicPlayerActivity player = Robolectric.buildActivity(MusicPlayerActivity.class, intent).setup().get();
        // The wait only asks whether the shared player is playing. If another song is already
        // playing it can pass before the new one loads, so callers that need the new song use
        // waitFor.
        waitUntil(() -> DataHolder.getPlayer() != null && DataHolder.getPlayer().isPlaying());
        return player;
    }

    /** Waits until the player plays this data source and the screen shows the title. */
    void waitFor(MusicPlayerActivity player, String id, String title) throws Exception {
        // All three conditions are needed: the data source can match before the title on screen
        // has been refreshed.
        waitUntil(() -> audio(server, id).equals(shadowOf(DataHolder.getPlayer()).getDataSource())
                && DataHolder.getPlayer().isPlaying() && title.equals(text(player, R.id.activity_music_player_song)));
    }

    /**
     * A raw down/up pair 50 ms apart at (1,1) goes straight to the view, so touch listeners see it
     * as well as the click it produces.
     */
    static void press(MusicPlayerActivity player, int id) {
        View view = player.findViewById(id);
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    static String text(MusicPlayerActivity player, int id) {
        return ((TextView) player.findViewById(id)).getText().toString();
    }

    static int icon(Activity player, int id) {
        // Returns the resource id the ImageView's drawable was created from, for comparing with
        // R.drawable constants.
        return shadowOf(((ImageView) player.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void playsASongFromItsId() throws Exception {
        MusicPlayerActivity player = open("id", "M1");
        View screen = player.getWindow().getDecorView();
        waitFor(player, "M1", "باران بهاری");
        assertTrue(showsText(screen, "آرش نوری") && showsText(screen, "00:20"));
        // The seek bar counts whole seconds: 20000 ms / 1000 = 20.
        assertEquals(20, ((SeekBar) player.findViewById(R.id.activity_music_player_seekbar)).getMax());
        waitUntil(() -> showsText(screen, "چتر"));
        waitUntil(() -> ((ImageView) player.findViewById(R.id.activity_music_player_albumArt)).getDrawable() != null);
        // The first service start not yet consumed must carry the start-foreground action.
        assertEquals("com.brilalia.navayeavval.action.startforeground",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getAction());
        // The stub server changes its data from its own thread, so the history is read under the
        // server lock; U1's first entry must become M1 once the play is reported.
        waitUntil(() -> { synchronized (server) { return server.data().history.get("U1").get(0).equals("M1"); } });
    }

    @Test
    public void controlsPlayPauseSeekNextPreviousVolumeAndClose() throws Exception {
        MusicPlayerActivity player = open("id", "M1", "album_id", "A1");
        player.findViewById(R.id.activity_music_player_playPause).performClick();
        assertFalse(DataHolder.getPlayer().isPlaying());
        player.findViewById(R.id.activity_music_player_playPause).performClick();
        assertTrue(DataHolder.getPlayer().isPlaying());
        SeekBar seekBar = player.findViewById(R.id.activity_music_player_seekbar);
        // The listener is called with fromUser true, as a drag would. Progress 12 on the seconds
        // scale becomes a position of 12000 ms, which the check divides back by 1000.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 12, true);
        waitUntil(() -> DataHolder.getPlayer().getCurrentPosition() / 1000 == 12);

        // With album A1 given, forward moves to M2 and backward returns to M1.
        press(player, R.id.activity_music_player_forward);
        waitFor(player, "M2", "چتر");
        press(player, R.id.activity_music_player_backward);
        waitFor(player, "M1", "باران بهاری");

        SeekBar volume = player.findViewById(R.id.seekBar);
        // Volume 0 sets the music stream to 0 and switches the volume icon to the mute drawable.
        shadowOf(volume).getOnSeekBarChangeListener().onProgressChanged(volume, 0, true);
        AudioManager audioManager = (AudioManager) player.getSystemService(AudioManager.class);
        assertEquals(0, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(R.drawable.ic_mute, icon(player, R.id.img_dec_vol));

        // Close finishes the screen and starts HomeActivity.
        player.findViewById(R.id.close_button).performClick();
        assertTrue(player.isFinishing());
        assertEquals(HomeActivity.class.getName(), nextActivity().getComponent().getClassName());
    }

    @Test
    public void aNextSongThatFailsToLoadKeepsThisOneAndFreesForwardAndBack() throws Exception {
        // The exception registered for M2's source makes loading that song fail.
        ShadowMediaPlayer.addException(audio(server, "M2"), new IOException("no network"));
        MusicPlayerActivity player = open("id", "M1", "album_id", "A1");
        MediaPlayer playing = DataHolder.getPlayer();
        press(player, R.id.activity_music_player_forward);
        waitUntil(() -> RuntimeEnvironment.getApplication().getString(R.string.loading_music_Failed).equals(ShadowToast.getTextOfLatestToast()));
        // The failed load keeps the same MediaPlayer instance, still on M1.
        assertSame(playing, DataHolder.getPlayer());
        assertEquals(audio(server, "M1"), shadowOf(playing).getDataSource());
        // The controls respond again after the failure; in A1's order, backward from here is
        // expected to reach M3.
        press(player, R.id.activity_music_player_backward);
        waitFor(player, "M3", "پنجره");
    }

    @Test
    public void aDestroyedScreenIsNoLongerRefreshedWhileTheSongPlaysOn() throws Exception {
        // A controller is kept so the lifecycle can be stepped to destroy while the song plays.
        ActivityController<MusicPlayerActivity> screen = Robolectric.buildActivity(MusicPlayerActivity.class, new Intent().putExtra("id", "M1")).setup();
        waitUntil(() -> DataHolder.getPlayer() != null && DataHolder.getPlayer().isPlaying());
        SeekBar seekBar = screen.get().findViewById(R.id.activity_music_player_seekbar);
        screen.pause().stop().destroy();
        // Progress is read after destroy. Idling 3 s moves playback on by at least 3000 ms, yet
        // the seek bar must keep this value, showing that the destroyed screen is no longer
        // updated.
        int progress = seekBar.getProgress();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(DataHolder.getPlayer().isPlaying() && DataHolder.getPlayer().getCurrentPosition() >= 3000);
        assertEquals(progress, seekBar.getProgress());
    }

    @Test
    public void nextAndPreviousFollowThePlaylistOrTheDownloadedSongs() throws Exception {
        // With L1 as the current playlist, idling 21 s lets the 20 s song end, and the player
        // moves by itself to L1's next song, M4.
        Core.getInstance().getDataHolder().setCurrentPlayListID("L1");
        MusicPlayerActivity player = open("id", "M1");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
        waitFor(player, "M4", "کوچه");
        press(player, R.id.activity_music_player_backward);
        waitFor(player, "M1", "باران بهاری");

        // Clearing the playlist id and entering the my-music session makes next and previous
        // follow the downloaded songs in the local database instead.
        Core.getInstance().getDataHolder().setCurrentPlayListID("");
        Core.getInstance().getDataHolder().setIsInMyMusicSession(true);
        String[][] songs = {{"M5", "ماه"}, {"M6", "سه\u200cتار"}};
        for (String[] song : songs) {
            // Each song is saved as a row, given an empty local file, and has that file's path
            // registered as 20 s media. This lets the app find it as downloaded and lets
            // ShadowMediaPlayer play it.
            AlbumMusicModel row = new AlbumMusicModel();
            row.setMusicID(song[0]);
            row.setTitle(song[1]);
            row.setSingerTitle("مهسا رادمنش");
            row.save();
            assertTrue(DownloadHelperAsync.getLocalFile(row).createNewFile());
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(DownloadHelperAsync.getLocalFile(row).getPath()),
                    new ShadowMediaPlayer.MediaInfo(20000, 0));
        }
        MusicPlayerActivity downloads = open("id", "M5");
        waitUntil(() -> showsText(downloads.getWindow().getDecorView(), "سه\u200cتار"));
        // The expected local path is the download directory, then the singer, " _ ", the title and
        // ".mp3"; for M5 that is folder + "ماه.mp3".
        String folder = DownloadHelperAsync.getLocalDirectory() + "/مهسا رادمنش _ ";
        // the song playing before goes on until the new one has loaded
        waitUntil(() -> DataSource.toDataSource(folder + "ماه.mp3").equals(shadowOf(DataHolder.getPlayer()).getDataSource())
                && DataHolder.getPlayer().isPlaying() && text(downloads, R.id.activity_music_player_song).equals("ماه"));
        // Forward from M5 moves on to M6's local file.
        press(downloads, R.id.activity_music_player_forward);
        waitUntil(() -> shadowOf(DataHolder.getPlayer()).getDataSource().equals(DataSource.toDataSource(folder + "سه\u200cتار.mp3")));
    }

    @Test
    public void aDownloadedSongPlaysOfflineAndItsListAsksForTheNetwork() throws Exception {
        AlbumMusicModel row = new AlbumMusicModel();
        row.setMusicID("M5");
        row.setTitle("ماه");
        row.setSingerTitle("مهسا رادمنش");
        row.save();
        assertTrue(DownloadHelperAsync.getLocalFile(row).createNewFile());
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(DownloadHelperAsync.getLocalFile(row).getPath()),
                new ShadowMediaPlayer.MediaInfo(20000, 0));
        // The system property navayeavval.server is pointed at port 1 on loopback, where no server
        // is expected to answer. The downloaded song still plays while its list request raises the
        // error dialog.
        System.setProperty("navayeavval.server", "http://127.0.0.1:1");
        MusicPlayerActivity player = open("id", "M5");
        waitUntil(() -> "ماه".equals(text(player, R.id.activity_music_player_song)));
        waitUntil(() -> ErrorDialogHelper.dialog != null && ErrorDialogHelper.dialog.isShowing());
    }

    @Test
    public void failedLoadNoNextTrackRepeatCycleAndSwipeDown() throws Exception {
        // M404 has no registered media info, so its load fails with the loading_music_Failed
        // toast.
        Robolectric.buildActivity(MusicPlayerActivity.class, new Intent().putExtra("id", "M404")).setup();
        waitUntil(() -> RuntimeEnvironment.getApplication().getString(R.string.loading_music_Failed).equals(ShadowToast.getTextOfLatestToast()));

        // A playlist F7 owned by U1 and holding only M1 is added under the server lock.
        synchronized (server) {
            StubServer.Playlist one = new StubServer.Playlist();
            one.id = "F7";
            one.owner = "U1";
            one.music.add("M1");
            server.data().folders.add(one);
        }
        Core.getInstance().getDataHolder().setCurrentPlayListID("F7");
        MusicPlayerActivity player = open("id", "M1");
        // Each click moves the repeat mode to its next state: repeat all, repeat one, shuffle,
        // then repeat all again. The static shuffleToggle is true only after the third click,
        // where i == 2.
        int[] icons = {R.drawable.repeat_all, R.drawable.repeat_one, R.drawable.player_shuffle_variant, R.drawable.repeat_all};
        for (int i = 0; i < icons.length; i++) {
            player.findViewById(R.id.activity_music_player_repeat_layout).performClick();
            assertEquals(icons[i], icon(player, R.id.activity_music_player_repeat));
            assertEquals(i == 2, MusicPlayerActivity.shuffleToggle);
            // In repeat-one mode, idling 21 s lets the 20 s song end. It must restart in the same
            // player with its position back under 2000 ms.
            if (i == 1) {
                MediaPlayer current = DataHolder.getPlayer();
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
                assertSame(current, DataHolder.getPlayer());
                assertTrue(current.isPlaying() && current.getCurrentPosition() < 2000);
            }
        }
        // Back in repeat-all mode with a one-song playlist, forward builds a new player that plays
        // M1 again.
        MediaPlayer first = DataHolder.getPlayer();
        press(player, R.id.activity_music_player_forward);
        waitUntil(() -> DataHolder.getPlayer() != first && DataHolder.getPlayer().isPlaying());
        assertEquals(audio(server, "M1"), shadowOf(DataHolder.getPlayer()).getDataSource());

        // Down at y=100, a move to 300 and up at 500 make a 400-pixel downward swipe over 40 ms,
        // which must close the screen.
        long t = SystemClock.uptimeMillis();
        player.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        player.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, 300, 0));
        player.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 100, 500, 0));
        assertTrue(player.isFinishing());
    }

    @Test
    public void likeDislikeAndTheirRemovalShowTheServersCounts() throws Exception {
        MusicPlayerActivity player = open("id", "M1");
        // A like sets the like counter to 1 and selects the like icon.
        player.findViewById(R.id.activity_music_player_like_layout).performClick();
        waitUntil(() -> text(player, R.id.activity_music_player_like_couner).equals("1"));
        assertEquals(R.drawable.ic_selected_like, icon(player, R.id.activity_music_player_like));
        // A dislike after the like moves the count over: dislike 1, like 0.
        player.findViewById(R.id.activity_music_player_dislike_layout).performClick();
        waitUntil(() -> text(player, R.id.activity_music_player_dislike_couner).equals("1"));
        assertEquals("0", text(player, R.id.activity_music_player_like_couner));
        assertEquals(R.drawable.ic_selected_dislike, icon(player, R.id.activity_music_player_dislike));
        // A second dislike removes it, and the server then holds no likes for M1.
        player.findViewById(R.id.activity_music_player_dislike_layout).performClick();
        waitUntil(() -> text(player, R.id.activity_music_player_dislike_couner).equals("0"));
        synchronized (server) { assertTrue(server.data().likes.get("M1").isEmpty()); }
    }

    @Test
    public void sharesTheServersText() throws Exception {
        MusicPlayerActivity player = open("id", "M1");
        player.findViewById(R.id.activity_music_player_share_layout).performClick();
        // nextActivity is a chooser whose EXTRA_INTENT carries the share text: "title - singer", a
        // newline, then the server's link.
        Intent share = nextActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("باران بهاری - آرش نوری\n" + "http://musicapp.example/music/s/M1/باران-بهاری", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void showsTheLyricsOrSaysThereAreNone() throws Exception {
        MusicPlayerActivity player = open("id", "M1", "album_id", "A1");
        // The lyrics dialog shows "title - singer" and the lyric text. Its close button hides it,
        // and M2, which has no lyrics, gets a toast instead.
        player.findViewById(R.id.activity_music_player_lyric_layout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(showsText(dialog.getWindow().getDecorView(), "باران بهاری - آرش نوری"));
        assertTrue(((TextView) dialog.findViewById(R.id.text_content)).getText().toString().startsWith("باران که می\u200cبارد\nدلم تنگ می\u200cشود"));
        dialog.findViewById(R.id.close_btn).performClick();
        assertFalse(dialog.isShowing());
        press(player, R.id.activity_music_player_forward);
        waitFor(player, "M2", "چتر");
        player.findViewById(R.id.activity_music_player_lyric_layout).performClick();
        assertEquals("متن آهنگ موجود نمی باشد", ShadowToast.getTextOfLatestToast());
    }
}
