/*
 * Tests of the music video screen against the stub server, each with user U1 set. Opening a video
 * while an audio song plays must pause that song and stop the notification service. The screen
 * then shows the video's details and related videos and points ExoPlayer at the server's stream,
 * and the test drives fullscreen, volume, share and back. Other tests cover a failed load, the
 * like and dislike toggles, and a screen destroyed before its details request returns, which must
 * build no player.
 */
package com.brilalia.navayeavval.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.brilalia.navayeavval.R;
import com.brilalia.navayeavval.ServerTestBase;
import com.brilalia.navayeavval.core.Core;
import com.brilalia.navayeavval.core.DataHolder;
import com.brilalia.navayeavval.util.ErrorDialogHelper;
import com.brilalia.navayeavval.util.PlayerNotification.NotificationService;
import com.google.android.exoplayer2.Player;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowMediaPlayer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class MusicVideoPlayerActivityTest extends ServerTestBase {

    @Before
    public void user() {
        Core.getInstance().getDataHolder().setUserId("U1");
    }

    static MusicVideoPlayerActivity open(String id) {
        return Robolectric.buildActivity(MusicVideoPlayerActivity.class, new Intent().putExtra("id", id)).setup().get();
    }

    static String text(MusicVideoPlayerActivity video, int id) {
        return ((TextView) video.findViewById(id)).getText().toString();
    }

    @Test
    public void playsTheVideosStreamAndShowsItsDetails() throws Exception {
        ShadowMediaPlayer.addMediaInfo(MusicPlayerActivityTest.audio(server, "M1"), new ShadowMediaPlayer.MediaInfo(20000, 0));
        // M1 is started in the audio player first, so the test can check that the video screen
        // pauses it.
        MusicPlayerActivityTest.open("id", "M1");
        MusicVideoPlayerActivity video = open("V1");
        assertFalse(DataHolder.getPlayer().isPlaying());
        assertEquals(NotificationService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
        View screen = video.getWindow().getDecorView();
        waitUntil(() -> showsText(screen, "باران (ویدیو)") && showsText(screen, "کوچه (ویدیو)"));
        assertTrue(showsText(screen, "آرش نوری"));
        assertEquals("21", text(video, R.id.activity_music_player_play_couner));
        assertEquals("0", text(video, R.id.activity_music_player_like_couner));
        // player is the activity's ExoPlayer field. Its current media item must point at
        // <address>/files/video/V1.m3u8.
        assertEquals(server.address() + "/files/video/V1.m3u8", video.player.getCurrentMediaItem().playbackProperties.uri.toString());

        // After stop the player is idle, so the play button must prepare it again. The state then
        // becomes buffering with no player error.
        video.player.stop();
        video.findViewById(R.id.exo_play).performClick();
        assertTrue(video.player.getPlaybackState() == Player.STATE_BUFFERING && video.player.getPlayerError() == null);
        View fullscreen = video.findViewById(R.id.exo_fullscreen_button), quality = video.findViewById(R.id.setting_button);
        // Fullscreen requests landscape, shows the quality button and takes R.id.exoplayer out of
        // the hierarchy, so findViewById returns null. A second click restores portrait and the
        // original layout.
        fullscreen.performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, video.getRequestedOrientation());
        assertTrue(quality.isShown() && video.findViewById(R.id.exoplayer) == null);
        fullscreen.performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, video.getRequestedOrientation());
        assertTrue(video.findViewById(R.id.exoplayer).isShown() && !quality.isShown());

        SeekBar volume = video.findViewById(R.id.seekBar);
        // Volume progress 2 sets the music stream volume to 2.
        shadowOf(volume).getOnSeekBarChangeListener().onProgressChanged(volume, 2, true);
        assertEquals(2, ((AudioManager) video.getSystemService(AudioManager.class)).getStreamVolume(AudioManager.STREAM_MUSIC));

        // tap finds the view showing the share string.
        tap(screen, video.getString(R.string.share));
        Intent share = nextActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("باران (ویدیو) - آرش نوری\n" + "http://musicapp.example/musicvideo/v/V1/باران-(ویدیو)", share.getStringExtra(Intent.EXTRA_TEXT));

        // The back handler is called directly with a null view and must finish the screen.
        video.onBackClick(null);
        assertTrue(video.isFinishing());
    }

    @Test
    public void aFailedLoadLikeDislikeLikeAgainAndItsRemoval() throws Exception {
        // V404 is an unknown video, so its load raises the error dialog, and every other dialog
        // shown must be closed.
        open("V404");
        waitUntil(() -> ErrorDialogHelper.dialog != null && ErrorDialogHelper.dialog.isShowing());
        for (Dialog dialog : ShadowDialog.getShownDialogs()) assertTrue(dialog == ErrorDialogHelper.dialog || !dialog.isShowing());

        MusicVideoPlayerActivity video = open("V2");
        waitUntil(() -> showsText(video.getWindow().getDecorView(), "کوچه (ویدیو)"));
        video.findViewById(R.id.activity_music_player_like_layout).performClick();
        waitUntil(() -> text(video, R.id.activity_music_player_like_couner).equals("1"));
        video.findViewById(R.id.activity_music_player_dislike_layout).performClick();
        waitUntil(() -> text(video, R.id.activity_music_player_dislike_couner).equals("1"));
        assertEquals("0", text(video, R.id.activity_music_player_like_couner));
        // a like after the dislike likes it again
        video.findViewById(R.id.activity_music_player_like_layout).performClick();
        // A like after a dislike clears the dislike and likes the video again. A further like
        // removes it, leaving no likes for V2 on the server.
        waitUntil(() -> text(video, R.id.activity_music_player_dislike_couner).equals("0"));
        assertEquals("1", text(video, R.id.activity_music_player_like_couner));
        assertEquals(R.drawable.ic_selected_like, MusicPlayerActivityTest.icon(video, R.id.activity_music_player_like));
        video.findViewById(R.id.activity_music_player_like_layout).performClick();
        waitUntil(() -> text(video, R.id.activity_music_player_like_couner).equals("0"));
        synchronized (server) { assertTrue(server.data().likes.get("V2").isEmpty()); }
    }

    @Test
    public void aScreenLeftBeforeTheDetailsArriveBuildsNoPlayer() throws Exception {
        // The paused executor holds the details request so it cannot return before the screen is
        // destroyed.
        PausedExecutorService requests = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(requests);
        ActivityController<MusicVideoPlayerActivity> screen = Robolectric.buildActivity(MusicVideoPlayerActivity.class, new Intent().putExtra("id", "V1")).setup();
        screen.pause().stop().destroy();
        // runAll returning 1 shows exactly one task was queued. Idling delivers its result to the
        // destroyed activity, whose player must stay null.
        assertEquals(1, requests.runAll());
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(screen.get().player);
    }
}
