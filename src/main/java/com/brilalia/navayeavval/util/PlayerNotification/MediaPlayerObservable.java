/*
 * Plays music through one MediaPlayer held in Core's data holder and passes play and pause events
 * to registered observers. The static playMusic picks a local file, the full remote file or a
 * preview, and hands it to preparePlayer, which swaps the shared player. The instance methods then
 * start or pause that shared player and notify every observer. start(Context) also launches the
 * notification service, registers the media-button receiver and phone-call listener once, and asks
 * for audio focus. Call-state changes and audio-focus losses both lead back into pause() on the
 * same shared player.
 */
package com.brilalia.navayeavval.util.PlayerNotification;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Environment;
import android.support.annotation.UiThread;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.brilalia.navayeavval.activity.CoreActivity;
import com.brilalia.navayeavval.activity.MusicPlayerActivity;
import com.brilalia.navayeavval.core.Core;
import com.brilalia.navayeavval.model.AlbumMusicModel;
import com.brilalia.navayeavval.util.DownloadHelperAsync;
import com.brilalia.navayeavval.util.MediaButtonIntentReceiver;

import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class MediaPlayerObservable {
    /**
     * Observers are notified in insertion order. Adding the same observer twice makes it receive
     * each event twice, and removeObserver drops only the first occurrence.
     */
    private LinkedList<MediaPlayerObservable.MediaPlayerObserver> mediaPlayerObservers = new LinkedList<>();

    private ComponentName mReceiverComponent;
    private AudioManager.OnAudioFocusChangeListener focusChangeListener;
    /**
     * Time of the last audio-focus request in milliseconds, compared against the current time by
     * isSelfRequest.
     */
    private long lastrequest;
    private AudioManager mAudioManager;
    private PhoneStateListener mPhoneListener;
    private TelephonyManager telephonyManager;
    /**
     * Guards registerMediaButton so the receiver and phone listener are registered once per
     * instance.
     */
    private boolean notRegistered = true;

    /**
     * Static, and true only while preparePlayer runs; isLoading exposes it to callers.
     */
    private static boolean loading;

    /**
     * Item recorded at the last start. pause sets it to null, so getCurrentlyPlaying returns null
     * while paused until the next start.
     */
    private AlbumMusicModel nowPlayinfItem;
    public static boolean isLoading() {
        return loading;
    }

    public interface MediaPlayerObserver {
        void paused(MediaPlayer player);

        void played(MediaPlayer player);
    }
    public void addObserver(MediaPlayerObservable.MediaPlayerObserver observer) {
        mediaPlayerObservers.add(observer);
    }

    public void removeObserver(MediaPlayerObservable.MediaPlayerObserver observer) {
        mediaPlayerObservers.remove(observer);
    }

    @UiThread
    public static void playMusic (final AlbumMusicModel music, final CoreActivity activity) throws IOException {
        playMusic(music, activity, activity.getApplicationContext());
    }

    @UiThread
    public static void playMusic (final AlbumMusicModel music, final CoreActivity activity, Context context) throws IOException {

        // A price of "-1" or a purchased item plays the full track; any other item plays only its
        // preview file.
        if (music.getPrice().equals("-1") || music.isPurchased())
        {
            List<String> filePaths = DownloadHelperAsync.getFilePaths(activity, context);
            // Local copies are matched by exact file name, built as singer, " _ ", title and
            // ".mp3"; for singer "A" and title "B" the name searched is "A _ B.mp3".
            String searchFilePath = music.getSingerTitle() + " _ " + music.getTitle() + ".mp3";
            if (filePaths.contains(searchFilePath)) {
                Log.i("filePath", "from sd");
                String folder_main = "Awadio";
                // A matched name is read from the Awadio folder under external storage; with no
                // match, the remote main file is streamed instead.
                String filePath = Environment.getExternalStorageDirectory().toString() + "/" + folder_main + "/" + searchFilePath;
                preparePlayer(filePath);
            }
            else {
                Log.i("filePath", "from url");
                preparePlayer(music.getMain_file());
            }
        }
        else
            preparePlayer(music.getPreview_file());
    }

    /**
     * prepare() is synchronous, so this call blocks until the source is ready. The old player is
     * swapped out only after the new one has prepared. On any failure the old player stays, the
     * new one is released and the failure is thrown to the caller as an IOException.
     */
    @UiThread
    public static void preparePlayer(String file) throws IOException {
        // Set before the player exists and cleared in finally, so isLoading reads true for the
        // whole blocking prepare, whether it succeeds or fails.
        loading = true;
        MediaPlayer player = new MediaPlayer();
        try {
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setDataSource(file);

            player.prepare();

            // Reached only after prepare succeeded, so a failed load leaves the current track
            // untouched.
            if (Core.getInstance().getDataHolder().getPlayer()!=null) {
                Core.getInstance().getDataHolder().getPlayer().pause();
                Core.getInstance().getDataHolder().getPlayer().release();
            }
            Core.getInstance().getDataHolder().setPlayer(player);

            Log.d("preparePlayer", "Prepared!");
        }
        catch (Exception e) {
            e.printStackTrace();
            Log.d("preparePlayer", "" + e.getMessage());
            player.release();
            throw e instanceof IOException ? (IOException) e : new IOException(e);
        } finally {
            loading = false;
        }
    }
    /**
     * Runs the play-count update as an async task; start(Context, music) does not wait for its
     * result.
     */
    private static void updatePlayCount(AlbumMusicModel music) {
        MusicPlayerActivity.UpdatePlayMusicAsync async = new MusicPlayerActivity.UpdatePlayMusicAsync(music);
        async.execute();
    }
    /**
     * Only notifies observers and does not touch the player; the no-argument pause() pauses the
     * shared player first and then calls this.
     */
    public void pause(MediaPlayer mp)
    {
        Log.d("MediaPlayerObservable", "pause");
        for (Iterator<MediaPlayerObserver> iterator = mediaPlayerObservers.iterator(); iterator.hasNext();)
            iterator.next().paused(mp);
    }
    /**
     * Only notifies observers; start() calls it after the shared player has started.
     */
    public void play(MediaPlayer mp) {
        Log.d("MediaPlayerObservable", "play");
        for (Iterator<MediaPlayerObserver> iterator = mediaPlayerObservers.iterator(); iterator.hasNext();)
            iterator.next().played(mp);
    }
    /**
     * Synchronized together with the notRegistered flag so concurrent calls register only once.
     * The flag is cleared after the try block even when a system call throws, so no second attempt
     * is made.
     */
    private synchronized void registerMediaButton(Context context){
        if(notRegistered){
            if(mPhoneListener == null){
                // Created once and reused. It pauses the shared player when a call goes off-hook
                // or starts ringing, and only if it is playing. Idle only logs, so playback is not
                // resumed after a call.
                mPhoneListener = new PhoneStateListener(){
                    public void onCallStateChanged(int state, String incomingNumber) {
                        try{
                            switch (state) {
                                case TelephonyManager.CALL_STATE_IDLE:
                                    Log.d("PhoneStateListener", "IDLE");
                                    break;
                                case TelephonyManager.CALL_STATE_OFFHOOK:
                                    Log.d("PhoneStateListener", "OFFHOOK");
                                    if (Core.getInstance().getDataHolder().getPlayer() != null && Core.getInstance().getDataHolder().getPlayer().isPlaying()) {
                                        pause();
                                    }
                                    break;
                                case TelephonyManager.CALL_STATE_RINGING:
                                    Log.d("PhoneStateListener", "RINGING");
                                    if(Core.getInstance().getDataHolder().getPlayer()!= null && Core.getInstance().getDataHolder().getPlayer().isPlaying()){
                                        pause();
                                        break;
                                    }
                            }
                        }
                        catch(Exception e){
                            Log.e("ContentValues", e.getMessage());
                        }
                    }
                };

            }
            try{
                mAudioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
                mReceiverComponent = new ComponentName(context, MediaButtonIntentReceiver.class);
                mAudioManager.registerMediaButtonEventReceiver(mReceiverComponent);
                telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
                telephonyManager.listen(mPhoneListener,PhoneStateListener.LISTEN_CALL_STATE);
            }
            catch (Exception e){
                e.printStackTrace();
            }

            notRegistered = false;
        }
    }
    /**
     * The listener is created once, with the first context passed in, and reused by later
     * requests. lastrequest is stamped just before the request so that isSelfRequest can recognise
     * focus changes caused by this very call.
     */
    public void requestAudioFocus(final Context context){
        if(focusChangeListener==null)
            focusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
                public void onAudioFocusChange(int focusChange) {
                    AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                    // Permanent and transient losses both pause only when the player is playing
                    // and the loss arrives more than 600 ms after this object's last request; gain
                    // and duck do nothing.
                    switch (focusChange) {
                        case AudioManager.AUDIOFOCUS_GAIN:
                            break;

                        case AudioManager.AUDIOFOCUS_LOSS:
                            //Lost focus for an unbounded amount of time: pause playback
                            if (Core.getInstance().getDataHolder().getPlayer() != null && Core.getInstance().getDataHolder().getPlayer().isPlaying() && !isSelfRequest()) {
                                pause();
                            }
                            break;

                        case  AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                            if (Core.getInstance().getDataHolder().getPlayer() != null && Core.getInstance().getDataHolder().getPlayer().isPlaying() && !isSelfRequest()) {
                                pause();
                            }
                        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                            //Lost focus for a short time, but it's ok to keep playing at an attenuated level
                            break;
                    }
                }
            };
        AudioManager am = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        lastrequest = System.currentTimeMillis();
        am.requestAudioFocus(focusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
    }
    /**
     * Returns true when at most 600 ms have passed since the last requestAudioFocus. With a
     * request at 10000, a loss at 10500 gives 500, so true and no pause; a loss at 10700 gives
     * 700, so false and playback pauses.
     */
    private boolean isSelfRequest(){
        long now = System.currentTimeMillis();
        long timeSinceRequest = now - lastrequest;
        if(timeSinceRequest <= 600) //the request happened less than 600 milliseconds ago
            return true;
        else
            return false;
    }

    /**
     * Does nothing when no player has been prepared. Otherwise it starts the player, records the
     * data holder's recently played item and notifies observers.
     */
    public void start(){
        MediaPlayer player = Core.getInstance().getDataHolder().getPlayer();
        if (player != null) {
            player.start();
            nowPlayinfItem = Core.getInstance().getDataHolder().getRecentlyPlayed();
            play(Core.getInstance().getDataHolder().getPlayer());
        }
    }
    /**
     * Order is: start playback, bring up the notification service, register the buttons and call
     * listener (first call only), then request focus, which stamps lastrequest.
     */
    public void start(Context context){
        start();
        startNotificationService(context);
        registerMediaButton(context);
        requestAudioFocus(context);
    }
    public void pause(){
        nowPlayinfItem = null;
        if (Core.getInstance().getDataHolder().getPlayer() != null) {
            Core.getInstance().getDataHolder().getPlayer().pause();
            pause(Core.getInstance().getDataHolder().getPlayer());
        }
    }

    /**
     * Writes the item, its image and singer into the data holder and starts the play-count update
     * before playback starts. start() later reassigns nowPlayinfItem from the data holder's
     * recently played item.
     */
    public void start(Context context, AlbumMusicModel music){
        Core.getInstance().getDataHolder().setCurrentPlaying(music, music.getImage(), music.getSingerTitle());
        nowPlayinfItem = music;
        updatePlayCount(music);
        start(context);
    }

    public AlbumMusicModel getCurrentlyPlaying(){
        return nowPlayinfItem;
    }

    /**
     * Sends the start-foreground action. The service builds its notification from the data
     * holder's player and recently played item, or stops itself when either is missing.
     */
    public static void startNotificationService(Context context) {
        Intent startIntent = new Intent(context, NotificationService.class);
        startIntent.setAction(PlayerNotificationHelper.Constants.STARTFOREGROUND_ACTION);
        context.startService(startIntent);
    }
}
