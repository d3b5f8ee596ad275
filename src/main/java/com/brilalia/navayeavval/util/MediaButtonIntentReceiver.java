/*
 * Handles three kinds of broadcast for the shared player in Core. A headset unplug or an "audio
 * becoming noisy" broadcast pauses playback if it is playing. A media-button key-down toggles play
 * and pause for the hook and play/pause keys and pauses for the stop key. Any other action is
 * ignored.
 */
package com.brilalia.navayeavval.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.KeyEvent;

import com.brilalia.navayeavval.core.Core;

public class MediaButtonIntentReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String intentAction = intent.getAction();
        if (intentAction.equals(Intent.ACTION_HEADSET_PLUG)) {
            // In a headset plug broadcast the "state" extra is 1 when plugged in and 0 when
            // unplugged, so only an unplug goes on to pause.
            int state = intent.getExtras().getInt("state");
            if (state == 1) {
                return;
            }
            Log.d("MediaButtonReceiver", "ACTION_HEADSET_PLUG");
            if (Core.getInstance().getDataHolder().getPlayer() != null) {
                if (Core.getInstance().getDataHolder().getPlayer().isPlaying()) {
                    Core.getInstance().getMediaPlayerObservable().pause();
                }
            }
            return;
        }
        if (intentAction.equals("android.media.AUDIO_BECOMING_NOISY")) {
            if (Core.getInstance().getDataHolder().getPlayer() != null) {
                if (Core.getInstance().getDataHolder().getPlayer().isPlaying()) {
                    Core.getInstance().getMediaPlayerObservable().pause();
                }
            }
            return;
        }
        if (!Intent.ACTION_MEDIA_BUTTON.equals(intentAction)) return;

        KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        if (event == null) return;
        // Only the key-down half of a press acts, so one press (down then up) toggles once, not
        // twice.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_HEADSETHOOK:
                    tooglePlayer(context);
                    break;
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                    tooglePlayer(context);
                    break;
                case KeyEvent.KEYCODE_MEDIA_STOP:
                    Core.getInstance().getMediaPlayerObservable().pause();
                    break;
            }
        }
        // Reached for both down and up events, so this receiver ends the ordered broadcast for
        // every media-button event it gets.
        abortBroadcast();
    }

    /**
     * Nothing happens while no player exists; otherwise it pauses a playing player or starts a
     * stopped one with the given context.
     */
    private void tooglePlayer(Context context) {
        if (Core.getInstance().getDataHolder().getPlayer() != null) {
            if (Core.getInstance().getDataHolder().getPlayer().isPlaying()) {
                Core.getInstance().getMediaPlayerObservable().pause();
            } else {
                Core.getInstance().getMediaPlayerObservable().start(context);
            }
        }
    }
}
