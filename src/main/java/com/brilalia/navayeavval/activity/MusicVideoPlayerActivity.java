/*
 * Plays one music video, chosen by the id extra of the launching Intent. It pauses the app's
 * shared audio player, stops the notification service and fetches the video's details in a
 * background task. Only on a success reply does it bind the views, start the HLS stream in an
 * ExoPlayer, and fill in titles, counters and a blurred background. A static field holds the
 * newest instance, so a new launch finishes an older screen. Like and dislike taps toggle flags
 * and images at once and send the change to the server, whose reply updates the counters in
 * compact form; fullscreen moves the player view into a full-screen dialog and back.
 */
package com.brilalia.navayeavval.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatDelegate;
import android.util.Log;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.brilalia.navayeavval.R;
import com.brilalia.navayeavval.core.AppService;
import com.brilalia.navayeavval.core.Core;
import com.brilalia.navayeavval.fragment.MusicFragment;
import com.brilalia.navayeavval.model.AlbumMusicModel;
import com.brilalia.navayeavval.model.MusicModel;
import com.brilalia.navayeavval.util.CustomDialogs;
import com.brilalia.navayeavval.util.ErrorDialogHelper;
import com.brilalia.navayeavval.util.LoadingDialogHelper;
import com.brilalia.navayeavval.util.PlayerNotification.NotificationService;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.PlaybackPreparer;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.ExoTrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.ui.TrackSelectionDialogBuilder;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.util.EventLogger;
import com.google.android.exoplayer2.util.Util;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.glide.transformations.BlurTransformation;
import jp.wasabeef.glide.transformations.ColorFilterTransformation;

import spencerstudios.com.bungeelib.Bungee;

/**
 * Four listener roles are implemented, but the click, visibility, touch-start and touch-stop
 * callbacks are empty; only seek bar progress and PlaybackPreparer carry behavior.
 */
public class MusicVideoPlayerActivity extends CoreActivity implements View.OnClickListener, PlaybackPreparer, PlayerControlView.VisibilityListener ,SeekBar.OnSeekBarChangeListener {


    /**
     * Newest live instance, set in checkLastActivity and cleared in onDestroy only while it still
     * points at the screen being destroyed, so a later screen's value is not wiped.
     */
    public static MusicVideoPlayerActivity musicVideoPlayerActivity;
    private PlayerView playerView;
    private ScrollView scrollView;


    TextView singer, song;
    private TextView dislikeCounter;
    private TextView likeCounter;
    private TextView playCounter;
    private ImageView likeImage;
    private ImageView disLikeImage;

    DefaultTrackSelector trackSelector;
    DefaultDataSourceFactory dataSourceFactory;
    /**
     * Compared by reference in onTracksChanged, so its checks run once per new track group array,
     * not on every callback.
     */
    private TrackGroupArray lastSeenTrackGroupArray;


    private MediaSource mVideoSource;
    SimpleExoPlayer player;


    /**
     * Bundle keys written in onSaveInstanceState and read back in onCreate before the fetch
     * starts.
     */
    private final String STATE_RESUME_WINDOW = "resumeWindow";
    private final String STATE_RESUME_POSITION = "resumePosition";
    private final String STATE_PLAYER_FULLSCREEN = "playerFullscreen";

    private ImageView mFullScreenIcon;
    private FrameLayout mFullScreenButton;
    private FrameLayout mFullScreenSetting;
    private Dialog mFullScreenDialog;
    SeekBar seekBarVolume;
    AudioManager audioManager;
    ImageView img_volume, background;
    /**
     * True while the player view sits inside the fullscreen dialog; it is restored from saved
     * state so initExoPlayer can put the view back into the dialog.
     */
    private boolean mExoPlayerFullscreen = false;
    /**
     * A fresh instance holds 0 here, not C.INDEX_UNSET, so the check in initExoPlayer passes and
     * the player seeks to window 0 at 0 ms.
     */
    private int mResumeWindow;
    /**
     * Position in milliseconds; onBackPressed clamps it to zero or more before storing it.
     */
    private long mResumePosition;
    MusicModel musicModel;
    Uri uri;
    /**
     * Last progress value from the volume seek bar; it is used only to pick the mute or volume
     * icon.
     */
    int Volume = 0;
    LoadingDialogHelper loadingDialogHelper;
    private View likeButton;
    /**
     * isLike and isDisLike start from the server's status in GetMusicVideoData; each click handler
     * that turns one on clears the other.
     */
    boolean isLike = false;
    boolean isDisLike = false;
    private View disLikeButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before any view work, so an older player screen is finished before this one
        // registers itself.
        checkLastActivity();

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        // The shared audio player is paused and its notification service stopped, so the app's
        // music does not play over the video.
        Core.getInstance().getMediaPlayerObservable().pause();
        stopService(new Intent(getApplicationContext(), NotificationService.class));
        setContentView(R.layout.activity_music_video_player);

        scrollView = findViewById(R.id.scrol_view);

        loadingDialogHelper = new LoadingDialogHelper(this);
        // Stays up until the player reports READY or IDLE, the load fails or the video has no
        // main file.
        loadingDialogHelper.showLoading();

        // Restored here, before the fetch, so initExoPlayer, which runs only after the fetch
        // succeeds, sees the saved window, position and fullscreen flag.
        if (savedInstanceState != null) {
            mResumeWindow = savedInstanceState.getInt(STATE_RESUME_WINDOW);
            mResumePosition = savedInstanceState.getLong(STATE_RESUME_POSITION);
            mExoPlayerFullscreen = savedInstanceState.getBoolean(STATE_PLAYER_FULLSCREEN);
        }
        // Without an id no fetch runs, so initialize and initExoPlayer are not called and the
        // fields they set stay null.
        String id = getIntent().getStringExtra("id");

        if (id != null) {
            GetMusicVideoData getMusicVideoData = new GetMusicVideoData(this,id);
            // The Runnable runs on the main thread from onPostExecute, after musicModel is set and
            // before the text views are filled, which is why initialize must look them up first.
            getMusicVideoData.setDoAfterSuccess(new Runnable() {
                @Override
                public void run() {
                    initialize();
                    initExoPlayer();
                }
            });
            getMusicVideoData.execute();
        }
    }
    /**
     * Looks up the views that onPostExecute fills and syncs the volume seek bar with the music
     * stream: with max 15 and current 0 the bar runs 0..15 at 0 and shows the mute icon.
     */
    private void initialize() {
        // for volume
        seekBarVolume = findViewById(R.id.seekBar);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        img_volume = findViewById(R.id.img_dec_vol);
        seekBarVolume.setMax(maxVolume);
        seekBarVolume.setProgress(currentVolume);
        // The listener is attached after setProgress, so the initial sync does not call
        // onProgressChanged or write the volume back.
        seekBarVolume.setOnSeekBarChangeListener(this);
        if (currentVolume == 0) {
            img_volume.setImageResource(R.drawable.ic_mute);
        } else {
            img_volume.setImageResource(R.drawable.ic_up);
        }

        singer = findViewById(R.id.activity_music_player_singer);
        song = findViewById(R.id.activity_music_player_song);
        playCounter = findViewById(R.id.activity_music_player_play_couner);

        likeButton = findViewById(R.id.activity_music_player_like_layout);
        likeImage = findViewById(R.id.activity_music_player_like);
        likeCounter = findViewById(R.id.activity_music_player_like_couner);

        disLikeButton = findViewById(R.id.activity_music_player_dislike_layout);
        disLikeImage = findViewById(R.id.activity_music_player_dislike);
        dislikeCounter = findViewById(R.id.activity_music_player_dislike_couner);

        background = findViewById(R.id.activity_music_background);
        scrollView.smoothScrollTo(0, 0);

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Flags 0 change the stream volume without showing the system volume panel. This also runs
        // when onKeyDown sets progress in code, since fromUser is ignored.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
        Volume = progress;

        if (Volume == 0) {
            img_volume.setImageResource(R.drawable.ic_mute);
        } else {
            img_volume.setImageResource(R.drawable.ic_up);
        }




    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores the fields, which only onBackPressed refreshes from the player; the live player
        // position is not read here.
        outState.putInt(STATE_RESUME_WINDOW, mResumeWindow);
        outState.putLong(STATE_RESUME_POSITION, mResumePosition);
        outState.putBoolean(STATE_PLAYER_FULLSCREEN, mExoPlayerFullscreen);
        super.onSaveInstanceState(outState);


    }

    private void initFullscreenDialog() {

        // In fullscreen, back first moves the player view back into the layout and hides the
        // setting button; the dialog's own back handling then dismisses it.
        mFullScreenDialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen) {
            @Override
            public void onBackPressed() {
                if (mExoPlayerFullscreen) {
                    closeFullscreenDialog();
                    mFullScreenSetting.setVisibility(View.GONE);
                }
                super.onBackPressed();
            }
        };
    }

    private void openFullscreenDialog() {

        // Does nothing if the player view is not currently shown on screen.
        if (!playerView.isShown()) return;
        // Landscape is requested, then the view is detached from its parent, since an Android view
        // can have only one parent and adding it to the dialog while still attached throws
        // IllegalStateException.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        ((ViewGroup) playerView.getParent()).removeView(playerView);
        mFullScreenDialog.addContentView(playerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mFullScreenIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_fullscreen_skrink));
        mExoPlayerFullscreen = true;
        mFullScreenDialog.show();
    }

    private void closeFullscreenDialog() {

        // Reverses openFullscreenDialog: portrait, view detached from the dialog and added back
        // into main_media_frame, flag cleared, expand icon restored.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        ((ViewGroup) playerView.getParent()).removeView(playerView);
        ((FrameLayout) findViewById(R.id.main_media_frame)).addView(playerView);
        mExoPlayerFullscreen = false;
        mFullScreenDialog.dismiss();
        mFullScreenIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_fullscreen_expand));
    }

    private void initFullscreenButton() {

        // The fullscreen and setting controls live inside the player's controller layout, so this
        // must run after playerView has been found.
        PlayerControlView controlView = playerView.findViewById(R.id.exo_controller);
        mFullScreenIcon = controlView.findViewById(R.id.exo_fullscreen_icon);
        mFullScreenButton = controlView.findViewById(R.id.exo_fullscreen_button);
        mFullScreenSetting = controlView.findViewById(R.id.setting_button);
        mFullScreenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The setting button is visible only while fullscreen, in both directions of the
                // toggle.
                if (!mExoPlayerFullscreen) {
                    openFullscreenDialog();
                    mFullScreenSetting.setVisibility(View.VISIBLE);
                } else {
                    closeFullscreenDialog();
                    mFullScreenSetting.setVisibility(View.GONE);
                }
            }
        });
    }

    private void initExoPlayer() {

        // The view, fullscreen dialog and media source are built only on the first call. An empty
        // main file returns before any player exists, which leaves player null; no player state
        // will dismiss the loading dialog then, so it is dismissed here.
        if (playerView == null) {

            playerView = findViewById(R.id.exoplayer);
            initFullscreenDialog();
            initFullscreenButton();
            if (!musicModel.getResult().getMain_file().equals("")) {
                String userAgent = Util.getUserAgent(MusicVideoPlayerActivity.this, getApplicationContext().getApplicationInfo().packageName);
                DefaultHttpDataSourceFactory defaultHttpDataSourceFactory = new DefaultHttpDataSourceFactory(userAgent, null,
                        DefaultHttpDataSource.DEFAULT_CONNECT_TIMEOUT_MILLIS,
                        DefaultHttpDataSource.DEFAULT_READ_TIMEOUT_MILLIS,
                        true);
                dataSourceFactory = new DefaultDataSourceFactory(this, null, defaultHttpDataSourceFactory);
                uri = Uri.parse(musicModel.getResult().getMain_file());
                mVideoSource = new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
            } else {
                loadingDialogHelper.dismisLoading();
                return;
            }
        }

        // Each call builds a new track selector and player and hands the player to the view;
        // adaptive selection lets the HLS stream switch quality as bandwidth changes.
        ExoTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory();

        trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);
        DefaultLoadControl loadControl = new DefaultLoadControl();
        player = new SimpleExoPlayer.Builder(this, new DefaultRenderersFactory(this))
                .setTrackSelector(trackSelector).setLoadControl(loadControl).build();
        player.addListener(new PlayerEventListener());
        player.addAnalyticsListener(new EventLogger(trackSelector));

        playerView.setPlayer(player);
        // The view calls preparePlayback through this preparer to prepare the same source again,
        // for example after a playback error.
        playerView.setPlaybackPreparer(this);
        playerView.setPlayer(player);

        // C.INDEX_UNSET marks an unknown window index, so any other stored window triggers a seek
        // before prepare.
        boolean haveResumePosition = mResumeWindow != C.INDEX_UNSET;
        if (haveResumePosition) {
            playerView.getPlayer().seekTo(mResumeWindow, mResumePosition);
        }
        // resetPosition and resetState are false, so the seek made just above survives prepare
        // instead of being reset to the start.
        player.prepare(mVideoSource, false, false);
        player.setPlayWhenReady(true); //auto play;
        playerView.setKeepScreenOn(true);

        // Prepare is asynchronous and the timeline is not known yet, so this logs C.TIME_UNSET at
        // this point.
        Log.d("getDuration", player.getDuration() + "");

        // After recreation with the fullscreen flag restored, the view goes straight into the
        // dialog; the flag is already true, so it is not set again here.
        if (mExoPlayerFullscreen) {
            ((ViewGroup) playerView.getParent()).removeView(playerView);
            mFullScreenDialog.addContentView(playerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            mFullScreenIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_fullscreen_skrink));
            mFullScreenDialog.show();
        }
    }

    /**
     * Maps player states to the loading dialog and controller visibility, and watches for new
     * track groups.
     */
    private class PlayerEventListener implements com.google.android.exoplayer2.Player.EventListener {

        @Override
        public void onLoadingChanged(boolean isLoading) {
        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            if (playbackState == com.google.android.exoplayer2.Player.STATE_ENDED) {
                Log.d("PlayerEventListener", "STATE_ENDED");
            } else if (playbackState == com.google.android.exoplayer2.Player.STATE_BUFFERING) {

                Log.d("PlayerEventListener", "STATE_BUFFERING");
                // The controller is shown while buffering so the user sees playback progress;
                // STATE_READY hides it again.
                playerView.showController();
            } else if (playbackState == com.google.android.exoplayer2.Player.STATE_IDLE) {
                Log.d("PlayerEventListener", "STATE_IDLE");
                // The player returns to IDLE after an error or a stop, so the loading dialog is
                // closed here as well as on READY.
                loadingDialogHelper.dismisLoading();
            } else if (playbackState == com.google.android.exoplayer2.Player.STATE_READY) {


                Log.d("PlayerEventListener", "STATE_READY");
                loadingDialogHelper.dismisLoading();
                playerView.hideController();
            }
        }

        @Override
        public void onPositionDiscontinuity(int reason) {

            player.getPlaybackError();
        }

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
            // A new array object means the stream's tracks changed; mapped info may still be null
            // before the selector has mapped any tracks.
            if (trackGroups != lastSeenTrackGroupArray) {
                DefaultTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
                if (mappedTrackInfo != null) {
                    if (mappedTrackInfo.getTypeSupport(C.TRACK_TYPE_VIDEO)
                            == MappingTrackSelector.MappedTrackInfo.RENDERER_SUPPORT_UNSUPPORTED_TRACKS) {

                    }

                    if (mappedTrackInfo.getTypeSupport(C.TRACK_TYPE_AUDIO)
                            == MappingTrackSelector.MappedTrackInfo.RENDERER_SUPPORT_UNSUPPORTED_TRACKS) {

                    }
                }
                lastSeenTrackGroupArray = trackGroups;
            }
        }


    }

    @Override
    public void preparePlayback() {
        // Prepares again with the same source, keeping position and state as in initExoPlayer.
        player.prepare(mVideoSource, false, false);
    }

    @Override
    public void onVisibilityChange(int visibility) {

    }

    public void onMenuClick(View view) {
        showMenuQuality();
    }

    /**
     * Mapped info is null until the stream's tracks are known, so nothing opens before loading.
     * The dialog edits renderer 0 with an empty title, and adaptive choices are offered only when
     * that renderer is video.
     */
    private void showMenuQuality() {
        DefaultTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
        if (mappedTrackInfo != null) {
            boolean enableRandomAdaptation =
                    mappedTrackInfo.getRendererType(0) == C.TRACK_TYPE_VIDEO;

            new TrackSelectionDialogBuilder(this, "", trackSelector, 0)
                    .setShowDisableOption(false)
                    .setAllowAdaptiveSelections(enableRandomAdaptation)
                    .build().show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // player stays null until initExoPlayer gets past the empty main file check, and the
            // catch absorbs the NullPointerException from that case.
            player.setPlayWhenReady(false);
        } catch (Exception e) {
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Resets the scroll to the top each time the screen becomes visible.
        scrollView.smoothScrollTo(0, 0);
    }

    @Override
    public void onClick(View view) {


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared only if still this instance, since a newer screen may already have replaced it
        // through checkLastActivity.
        if (musicVideoPlayerActivity == this) {
            musicVideoPlayerActivity = null;
        }
        // Reuses onBackPressed to store the position, release the player and dismiss the
        // fullscreen dialog while the screen is destroyed.
        onBackPressed();
    }

    public void onBackClick(View view) {
        onBackPressed();
    }

    public void onAddToPlayListClick(View view) {
    }

    /**
     * Example: isLike false and isDisLike true gives the selected like image, the unselected
     * dislike image, isDisLike false and isLike true, and the task calls likeMusicVideo; a second
     * tap sends trunOn false, so removeLikeMusicVideo runs.
     */
    public void onLikeClick(View view) {
        if (isLike) {
            likeImage.setImageResource(R.drawable.ic_like);
        } else {
            likeImage.setImageResource(R.drawable.ic_selected_like);
            disLikeImage.setImageResource(R.drawable.ic_unselected_dislike);
            isDisLike = false;
        }
        isLike = !isLike;
        // The second argument picks like rather than dislike; the third is the new state after the
        // toggle.
        LikeMusicAsync likeMusicAsync = new LikeMusicAsync(musicModel, true, isLike);
        likeMusicAsync.execute();
    }

    public void onShareClick(View view) {
            Intent i = new Intent(android.content.Intent.ACTION_SEND);
            i.setType("text/plain");
            // Shares plain text: the app name as subject and the model's share field as body,
            // through a chooser with an empty title.
            i.putExtra(android.content.Intent.EXTRA_SUBJECT,
                    getString(R.string.app_name));
            i.putExtra(android.content.Intent.EXTRA_TEXT,
                    musicModel.getResult().getShare());
            startActivity(Intent.createChooser(i, ""));
    }

    public void onDisLikeClick(View view) {

        if (isDisLike) {
            disLikeImage.setImageResource(R.drawable.ic_dislike);
        } else {
            disLikeImage.setImageResource(R.drawable.ic_selected_dislike);
            likeImage.setImageResource(R.drawable.ic_unselected_like);
            isLike = false;
        }

        isDisLike = !isDisLike;
        LikeMusicAsync likeMusicAsync = new LikeMusicAsync(musicModel, false, isDisLike);
        likeMusicAsync.execute();
    }

    /**
     * The network call runs in doInBackground and its result is stored in a field for
     * onPostExecute on the main thread; the images were already switched before the task started.
     */
    private class LikeMusicAsync extends AsyncTask {
        Pair<MusicModel, Integer> result;
        MusicModel musicModel;
        boolean trunOn;
        boolean like;

        public LikeMusicAsync(MusicModel musicModel, boolean like, boolean trunOn) {
            this.musicModel = musicModel;
            this.like = like;
            this.trunOn = trunOn;
        }


        @Override
        protected Object doInBackground(Object[] objects) {

            // like picks the like or dislike pair of endpoints and trunOn picks add or remove, all
            // keyed by the same item id.
            if (like) {
                if (trunOn) {
                    result = Core.getInstance().getAppService().likeMusicVideo(musicModel.getResult().getItemId());
                } else {
                    result = Core.getInstance().getAppService().removeLikeMusicVideo(musicModel.getResult().getItemId());
                }

            } else {
                if (trunOn) {
                    result = Core.getInstance().getAppService().disLikeMusicVideo(musicModel.getResult().getItemId());
                } else {
                    result = Core.getInstance().getAppService().removeDisLikeMusicVideo(musicModel.getResult().getItemId());
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            // Only an OK status with a non-null body updates anything. The four fields are copied
            // into the screen's model so later taps and shares see the new counts, and all three
            // counters are redrawn in compact form.
            if (result.second == AppService.STATUS_CODE_OK) {
                if (result.first.getResult() != null) {
                    musicModel.getResult().setLike(result.first.getResult().getLike());
                    musicModel.getResult().setDlike(result.first.getResult().getDlike());
                    musicModel.getResult().setUserlikestatus(result.first.getResult().getUserlikestatus());
                    musicModel.getResult().setUserdlikestatus(result.first.getResult().getUserdlikestatus());

                    playCounter.setText(getReadable(musicModel.getResult().getPlay()));
                    likeCounter.setText(getReadable(musicModel.getResult().getLike()));
                    dislikeCounter.setText(getReadable(musicModel.getResult().getDlike()));

                }
            }
            super.onPostExecute(o);
        }

    }

    /**
     * A null count shows as an empty string; any other text goes to Double.parseDouble, which
     * throws NumberFormatException for text that is not a number.
     */
    private String getReadable(String s) {
        if (s == null) {
            return "";
        }
        return getReadable(Double.parseDouble(s));
    }

    /**
     * Compact count format. 1289 formats as 1.289E3; the exponent digit 3 divided by 3 picks k,
     * giving 1.289k; the loop then cuts it to 1.28k and 1.2k. Digits are cut, not rounded.
     */
    private static String getReadable(double number) {
        final String[] quantityIndex = new String[]{"", "k", "m", "b", "t"};

        String result = new DecimalFormat("###E0").format(number);
        // Uses only the last character, the exponent's last digit: 3 picks k, 6 picks m, 9 picks
        // b, and 0 picks the empty suffix, so 123 stays 123.
        result = result.replaceAll("E[0-9]", quantityIndex[Character.getNumericValue(result.charAt(result.length() - 1)) / 3]);
        // Drops the character just before the suffix until at most four characters remain and no
        // bare dot is left before it; for example 1.k becomes 1k.
        while (result.length() > 4 || result.matches("[0-9]+\\.[a-z]")) {
            result = result.substring(0, result.length() - 2) + result.substring(result.length() - 1);
        }
        return result;
    }

    public void onSettingsClick(View view) {
        showMenuQuality();
    }

    /**
     * Skipped when the screen is finishing, since it runs from an async callback.
     * commitAllowingStateLoss avoids the IllegalStateException that commit throws once state has
     * been saved.
     */
    private void initializeMusicFragment() {
        if (isFinishing()) return;
        if (musicModel != null) {
            MusicFragment musicFragment = new MusicFragment();
            Bundle args = new Bundle();
            args.putString("id", musicModel.getResult().getItemId());
            // The fragment receives the item id and a musicvideo marker under fixed keys.
            args.putString("musicvideo", "musicvideo");
            musicFragment.setArguments(args);
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.music_container, musicFragment);
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    /**
     * Key handling itself goes to super below; for the three volume keys the thread only copies
     * the stream volume into the seek bar, which calls onProgressChanged and writes the same
     * volume back.
     */
    @Override
    public boolean onKeyDown(final int keyCode, KeyEvent event) {
        Log.d("onKeyDown", "" + keyCode);

        new Thread(new Runnable() {
            @Override
            public void run() {
                if ((keyCode == KeyEvent.KEYCODE_VOLUME_UP)) {

                    seekBarVolume.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
                } else if ((keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)) {

                    seekBarVolume.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
                } else if ((keyCode == KeyEvent.KEYCODE_VOLUME_MUTE)) {

                    seekBarVolume.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
                }
            }
        }).start();
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void onBackPressed() {
        // super.onBackPressed runs first, then the live player's window and position are stored
        // before release, so they can reach onSaveInstanceState.
        super.onBackPressed();
        // Remember the playback position and release the player
        if (playerView != null && playerView.getPlayer() != null) {
            mResumeWindow = playerView.getPlayer().getCurrentWindowIndex();
            // Math.max keeps a negative content position from being stored as the resume point.
            mResumePosition = Math.max(0, playerView.getPlayer().getContentPosition());
            playerView.getPlayer().release();
        }

        if (mFullScreenDialog != null)
            mFullScreenDialog.dismiss();

        // Applies the Bungee library's slide-down transition for leaving the screen.
        Bungee.slideDown(this);
    }

    private void checkLastActivity() {
        // An older instance that is not yet destroyed is finished, so only one player screen stays
        // open.
        if (musicVideoPlayerActivity != null && !musicVideoPlayerActivity.isDestroyed()) {
            musicVideoPlayerActivity.finish();
        }
        musicVideoPlayerActivity = this;
    }

    /**
     * Fetches the video details in doInBackground and applies them on the main thread in
     * onPostExecute, running doAfterSuccess only for an OK reply.
     */
    public class GetMusicVideoData extends AsyncTask<Void, Void, Void> {

        String videoID;

        private final Context context;
        Pair<MusicModel, Integer> musicVideoModelIntegerPair;
        /**
         * Failed requests are collected here; any entry switches onPostExecute to the network
         * error dialog.
         */
        List<SplashActivity.requests> errors;
        Runnable doAfterSuccess;

        public GetMusicVideoData(CoreActivity context, String videoID) {
            this.context = context;
            this.videoID = videoID;
        }

        /**
         * Returns this so it can be chained, and must be set before execute because onPostExecute
         * reads it.
         */
        public GetMusicVideoData setDoAfterSuccess(Runnable doAfterSuccess) {
            this.doAfterSuccess = doAfterSuccess;
            return this;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A fresh list for each run, created on the main thread before the background work
            // starts.
            errors = new ArrayList<>();
        }


        @Override
        protected Void doInBackground(Void... voids) {

            Log.d("GetMusicVideoData", "before services");

            // Blocking service call with the musicvideo type; it runs off the main thread here.
            musicVideoModelIntegerPair = Core.getInstance().getAppService().getMusicDetail(videoID, "musicvideo");
            // Only a 200 reply has a model to store as the recently played entry.
            if (musicVideoModelIntegerPair.second == AppService.STATUS_CODE_OK)
                Core.getInstance().getDataHolder().videoRecentlyPlayed = AlbumMusicModel.getAlbumMusicModel(musicVideoModelIntegerPair.first.getResult());

            Log.d("GetMusicVideoData", "after services");

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // A screen already destroyed builds no player that nothing would release.
            if (isDestroyed()) return;

            // musicModel is set before the fragment and the Runnable, since both read it.
            if (musicVideoModelIntegerPair.second == AppService.STATUS_CODE_OK) {
                musicModel = musicVideoModelIntegerPair.first;
                initializeMusicFragment();

                if (doAfterSuccess != null) {
                    doAfterSuccess.run();
                }
                singer.setText(musicVideoModelIntegerPair.first.getResult().getSinger_title());
                song.setText(musicVideoModelIntegerPair.first.getResult().getTitle());


                // These counters show the server's raw strings; only a like or dislike reply
                // redraws them through getReadable.
                likeCounter.setText(musicVideoModelIntegerPair.first.getResult().getLike());
                dislikeCounter.setText(musicVideoModelIntegerPair.first.getResult().getDlike());
                playCounter.setText(musicVideoModelIntegerPair.first.getResult().getPlay());

                // "1" marks the user's earlier like or dislike; other values leave the default
                // images and false flags.
                if (musicVideoModelIntegerPair.first.getResult().getUserlikestatus().equals("1")) {
                    likeImage.setImageResource(R.drawable.ic_selected_like);
                    isLike = true;
                }
                if (musicVideoModelIntegerPair.first.getResult().getUserdlikestatus().equals("1")) {
                    disLikeImage.setImageResource(R.drawable.ic_selected_dislike);
                    isDisLike = true;
                }


                // The background is the cover image with blur radius 25 and a dark color filter;
                // errors raised while building the request are logged and the background stays
                // empty.
                try {
                    MultiTransformation multi = new MultiTransformation(
                            new BlurTransformation(25),
                            new ColorFilterTransformation(ContextCompat.getColor(getApplicationContext(), R.color.blackFilter)));

                    Log.d("yyyyyyyy", musicVideoModelIntegerPair.first.getResult().getImage());

                    Glide.with(MusicVideoPlayerActivity.this)
                            .load(musicVideoModelIntegerPair.first.getResult().getImage())
                            .apply(RequestOptions.bitmapTransform(multi)).into(background);
                } catch (Exception e) {
                    Log.d("yyyyyyyy", musicVideoModelIntegerPair.first.getResult().getImage());
                    e.printStackTrace();
                }

            } else {
                // Any non-OK status records one error, which shows the network dialog below.
                errors.add(SplashActivity.requests.vitrin);
            }

            // On failure the loading dialog is closed first, then a network dialog opens; its
            // cancel button dismisses the shared CustomDialogs.dialog.
            if (errors.size() >= 1) {

                View.OnClickListener cancelOnClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        CustomDialogs.dialog.dismiss();
                    }
                };
                View.OnClickListener tryAgainOnclick = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finishActivity();
                    }
                };
                loadingDialogHelper.dismisLoading();
                ErrorDialogHelper.showNetworkDialog(context, tryAgainOnclick, cancelOnClickListener);

            } else {
                switch (musicVideoModelIntegerPair.second) {
                    case AppService.STATUS_CODE_OK:

                        break;
                    default:

                        break;

                }
            }
        }

        private void finishActivity() {
        }
    }

}
