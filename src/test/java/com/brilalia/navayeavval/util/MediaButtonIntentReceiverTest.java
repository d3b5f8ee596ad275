/*
 * Opens the player on a 20-second fake song and drives its playback from outside. A becoming-noisy
 * broadcast and a ringing call must each pause it, the play-pause and headset-hook media buttons
 * must each resume it, and a permanent audio-focus loss must pause it again. Each step waits for
 * the player's playing state, except the focus loss, which is asserted at once.
 */
package com.brilalia.navayeavval.util;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import com.brilalia.navayeavval.ServerTestBase;
import com.brilalia.navayeavval.activity.MusicPlayerActivityTest;
import com.brilalia.navayeavval.core.Core;
import com.brilalia.navayeavval.core.DataHolder;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Noisy audio, the media buttons, a call and a loss of audio focus, while a song plays. */
public class MediaButtonIntentReceiverTest extends ServerTestBase {

    /**
     * Sends only a key-down ACTION_MEDIA_BUTTON as an ordered broadcast, then waits until
     * isPlaying() equals playing. The caller passes the state that a toggle should reach from the
     * current one.
     */
    static void mediaButton(Context app, int keyCode, boolean playing) throws Exception {
        app.sendOrderedBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode)), null);
        waitUntil(() -> DataHolder.getPlayer().isPlaying() == playing);
    }

    @Test
    public void noisyAudioMediaButtonsCallsAndFocusLossPauseOrToggle() throws Exception {
        Core.getInstance().getDataHolder().setUserId("U1");
        ShadowMediaPlayer.addMediaInfo(MusicPlayerActivityTest.audio(server, "M1"), new ShadowMediaPlayer.MediaInfo(20000, 0));
        MusicPlayerActivityTest.open("id", "M1");
        Context app = RuntimeEnvironment.getApplication();

        app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        waitUntil(() -> !DataHolder.getPlayer().isPlaying());
        mediaButton(app, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, true);

        // Robolectric's shadow TelephonyManager reports the ringing state to its registered
        // listeners.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_RINGING);
        waitUntil(() -> !DataHolder.getPlayer().isPlaying());
        mediaButton(app, KeyEvent.KEYCODE_HEADSETHOOK, true);

        Thread.sleep(700);
        AudioManager audioManager = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // The last focus request's listener is called directly with AUDIOFOCUS_LOSS, and the
        // assertion follows with no wait, so the pause must happen inside that callback.
        shadowOf(audioManager).getLastAudioFocusRequest().listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertFalse(DataHolder.getPlayer().isPlaying());
    }
}
