/*
 * Plays a 20-second fake song in the music player, then sends the forward button a touch-down, 600
 * ms of idle main-looper time, a small move and a lift, all as raw MotionEvents. It checks that
 * the hold advanced playback by at least two seconds and that the move-then-lift sequence did not
 * act as a tap.
 */
package com.brilalia.navayeavval.util;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.brilalia.navayeavval.R;
import com.brilalia.navayeavval.ServerTestBase;
import com.brilalia.navayeavval.activity.MusicPlayerActivity;
import com.brilalia.navayeavval.activity.MusicPlayerActivityTest;
import com.brilalia.navayeavval.core.Core;
import com.brilalia.navayeavval.core.DataHolder;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Holding the player's forward button seeks; the finger then moving a little before it lifts is no tap. */
public class LogPressListenerTest extends ServerTestBase {

    @Test
    public void aHoldThatMovesBeforeLiftingSeeksAndDoesNotSkip() throws Exception {
        Core.getInstance().getDataHolder().setUserId("U1");
        // MediaInfo(20000, 0) gives the fake stream a 20 000 ms duration and no preparation delay,
        // so the player is ready as soon as it opens.
        ShadowMediaPlayer.addMediaInfo(MusicPlayerActivityTest.audio(server, "M1"), new ShadowMediaPlayer.MediaInfo(20000, 0));
        MusicPlayerActivity player = MusicPlayerActivityTest.open("id", "M1");
        View forward = player.findViewById(R.id.activity_music_player_forward);

        long t = SystemClock.uptimeMillis();
        forward.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // Running the main looper's posted callbacks for 600 ms of virtual time lets whatever the
        // hold scheduled run without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(DataHolder.getPlayer().getCurrentPosition() >= 2000);
        // The finger moves from x 1 to x 4 at 600 ms and lifts at 650 ms, all with the down time t
        // of the same gesture.
        forward.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_MOVE, 4, 1, 0));
        forward.dispatchTouchEvent(MotionEvent.obtain(t, t + 650, MotionEvent.ACTION_UP, 4, 1, 0));
        assertFalse("a tap would load the next song", ShadowDialog.getLatestDialog().isShowing());
    }
}
