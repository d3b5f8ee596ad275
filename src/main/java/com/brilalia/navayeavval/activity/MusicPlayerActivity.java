/*
 * Shows and controls the current track held in Core's data holder: title, singer, blurred and
 * rounded album art, a seek bar refreshed every second, a volume bar on the music stream, and
 * buttons for like, dislike, share, download, lyrics, playlists and repeat mode. Track changes all
 * go through GetNextMusic, which works out the next track id in the background from the local
 * database or the web service, fetches its details, merges them with any stored copy and loads it
 * into MediaPlayerObservable. Back on the UI thread it starts playback and runs a callback that
 * calls initialize, which rebuilds the screen only when the data holder's recently played model is
 * a different object from the one shown. The activity also observes MediaPlayerObservable, so a
 * track started elsewhere reaches the screen through played. A static reference keeps a single
 * live instance, and a synchronized flag allows only one next or previous request at a time.
 */
package com.brilalia.navayeavval.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDelegate;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.util.Pair;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.airbnb.lottie.LottieAnimationView;
import com.brilalia.navayeavval.R;
import com.brilalia.navayeavval.adapter.AlbumSongsRecyclerAdapter;
import com.brilalia.navayeavval.adapter.SearchDataListAdpaters.MyMusicListAdapter;
import com.brilalia.navayeavval.core.AppService;
import com.brilalia.navayeavval.core.Core;
import com.brilalia.navayeavval.fragment.MusicFragment;
import com.brilalia.navayeavval.fragment.MyMusic.ListOfUserPlayListsFragment;
import com.brilalia.navayeavval.model.AlbumMusicModel;
import com.brilalia.navayeavval.model.MusicModel;
import com.brilalia.navayeavval.model.StringResultModel;
import com.brilalia.navayeavval.util.CustomGestureDetector;
import com.brilalia.navayeavval.util.DownloadHelperAsync;
import com.brilalia.navayeavval.util.LoadingDialogHelper;
import com.brilalia.navayeavval.util.LogPressListener;
import com.brilalia.navayeavval.util.PlayerNotification.MediaPlayerObservable;
import com.brilalia.navayeavval.util.SwipeDismissBaseActivity;
import com.brilalia.navayeavval.util.Utils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.request.RequestOptions;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.concurrent.atomic.AtomicBoolean;

import jp.wasabeef.glide.transformations.BlurTransformation;
import jp.wasabeef.glide.transformations.ColorFilterTransformation;
import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import spencerstudios.com.bungeelib.Bungee;

/**
 * Listens to the player observable for play and pause events, and to the volume seek bar through
 * the SeekBar listener methods near the end of the class.
 */
public class MusicPlayerActivity extends SwipeDismissBaseActivity implements MediaPlayerObservable.MediaPlayerObserver, SeekBar.OnSeekBarChangeListener {

    /**
     * Newest instance. checkLastActivity finishes the previous one and stores this; onDestroy
     * clears the field only if it still points to this instance, because a newer one may already
     * have replaced it.
     */
    @Nullable
    public static MusicPlayerActivity lastMusicPlayerActivity;
    /**
     * Written only by setRepeatStateIcon and true only in SHUFFLE. It is static, so every instance
     * shares it; gotoNext and gotoPrevious pass it on to GetNextMusic.
     */
    public static boolean shuffleToggle = false;
    SeekBar seekBar;
    SeekBar seekBarVolume;
    TextView position, duration, singer, song;
    ImageView albumArt;
    ImageView background;
    ImageView playPauseButton;
    /**
     * Drives the one-second position refresh. A new handler is made each time initialize gets past
     * its early returns, and its callbacks are cleared in onDestroy.
     */
    Handler mHandler;
    private ImageView backward;
    private ImageView forward;
    private View likeButton;
    private ImageView likeImage;
    private View disLikeButton;
    private ImageView disLikeImage;
    private View shareButton;
    private View downloadLayout;
    private View closeButton;
    private View shuffle;
    private View repeatButton;
    private ImageView img_dec_vol, repeatImage;
    private View playListButton;
    private View lyric;
    /**
     * Track on screen. initialize compares it by reference with the data holder's recently played
     * model to decide whether anything needs rebuilding.
     */
    private AlbumMusicModel musicModel;
    private ImageView shuffleImage;
    private ScrollView scrollView;
    ProgressBar downloadProgressBar;
    /**
     * Kept in a field so the dialog's own yes listener can cancel it after removing the download.
     */
    private AlertDialog removeAlertDialog;
    /**
     * Starts at REPEAT_ALL. The repeat button advances it, and restartPlayer and
     * restartPlayerToBack branch on it.
     */
    private RepeatState repeatState = RepeatState.REPEAT_ALL;
    private FrameLayout playerLayout;

    /**
     * Set while a next or previous request is loading, so quick repeated clicks don't start another one.
     */
    protected boolean nextPreviousLoading = false;
    LoadingDialogHelper loadingDialogHelper;
    /**
     * Set with getAndSet on the background thread, so a share tap made while a request is
     * outstanding skips the network call. onPostExecute clears it.
     */
    private AtomicBoolean shareClicked = new AtomicBoolean(false);

    /**
     * Last value taken from the volume bar in onProgressChanged.
     */
    int  Volume= 0;

    AudioManager audioManager ;

    /**
     * Local copies of the user's like and dislike state. The buttons flip them first, and
     * likeInitialize reloads them from the model when a server reply arrives.
     */
    boolean isLike = false;
    boolean isDisLike = false;
    private LottieAnimationView downloadButton;
    private LottieAnimationView downloadCompleteButton;
    private LottieAnimationView downloadWhiteButton;
    private TextView likeCounter;
    private TextView dislikeCounter;
    private TextView playCounter;


    /**
     * Calls checkLastActivity first so any older player screen is finished before this one builds
     * its views. Registering as observer comes after initialize so a played callback finds the
     * views ready.
     */
    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        checkLastActivity();
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        setContentView(R.layout.activity_music_player);


        //for new intent
        String musicID = getIntent().getStringExtra("id");
        String albumID = getIntent().getStringExtra("album_id");



        // A track is only requested when the intent names one that differs from the recently
        // played track. For the same id the screen simply shows what is already playing.
        // prepareMusic only starts an AsyncTask, and its success runnable is posted to the UI
        // thread, so it cannot run before this onCreate has found the views below.
        if (musicID != null) {
            AlbumMusicModel recentlyPlayed = Core.getInstance().getDataHolder().getRecentlyPlayed();
            if (recentlyPlayed == null || !recentlyPlayed.getMusicID().equals(musicID)) {
                // A null or empty album id is passed as "", which GetNextMusic treats as "keep the
                // recently played album id".
                if (albumID != null && !albumID.equals(""))
                    prepareMusic(musicID, albumID);
                else prepareMusic(musicID, "");
            }
        }

        // Dismissed in onDestroy. GetNextMusic keeps its own helper for its loading dialog.
        loadingDialogHelper = new LoadingDialogHelper(getApplicationContext());

        playerLayout = (FrameLayout) findViewById(R.id.player_layout);

        // Gives the player area the usable screen size minus the status bar height.
        setPlayerSize(playerLayout);

        scrollView = ((ScrollView) findViewById(R.id.scrol_view));

        seekBar = (SeekBar) findViewById(R.id.activity_music_player_seekbar);
        singer = (TextView) findViewById(R.id.activity_music_player_singer);
        song = (TextView) findViewById(R.id.activity_music_player_song);
        position = (TextView) findViewById(R.id.activity_music_player_position);
        duration = (TextView) findViewById(R.id.activity_music_player_duration);
        albumArt = (ImageView) findViewById(R.id.activity_music_player_albumArt);
        background = (ImageView) findViewById(R.id.activity_music_background);
        playPauseButton = (ImageView) findViewById(R.id.activity_music_player_playPause);
        playCounter=(TextView) findViewById(R.id.activity_music_player_play_couner);
        likeButton = findViewById(R.id.activity_music_player_like_layout);
        likeImage = (ImageView) findViewById(R.id.activity_music_player_like);
        likeCounter = (TextView) findViewById(R.id.activity_music_player_like_couner);
        disLikeButton = findViewById(R.id.activity_music_player_dislike_layout);
        disLikeImage = (ImageView) findViewById(R.id.activity_music_player_dislike);
        dislikeCounter = (TextView) findViewById(R.id.activity_music_player_dislike_couner);
        closeButton = findViewById(R.id.close_button);

        img_dec_vol  = (ImageView) findViewById(R.id.img_dec_vol) ;

        // If nothing has played yet, both musicModel and the recently played model are null, so
        // initialize returns at once. The screen fills later through played or a GetNextMusic
        // success.
        initialize();
        // From here played and paused are called on this activity until onDestroy removes it.
        Core.getInstance().getMediaPlayerObservable().addObserver(this);

        initSeekbarVolume();


        // Keeps a gesture detector only while the scroll view sits at offset 0. At any other
        // offset it is set to null, so the swipe handling does not compete with scrolling the
        // content.
        scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                if(scrollView.getScrollY() == 0){
                    gestureDetector = new GestureDetector(new SwipeDetector());
                }else {
                    gestureDetector = null;
                }
            }
        });
    }

    /**
     * The bar's range is the music stream's own steps, so progress maps one to one to a volume
     * level. For example, a maximum of 15 with the current volume at 7 puts the bar at 7 of 15.
     */
    private void initSeekbarVolume() {
        seekBarVolume = (SeekBar) findViewById(R.id.seekBar);
        audioManager= (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        //max volume
        int maxVolume= audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // get Current Valume
        int currentValume=audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        seekBarVolume.setMax(maxVolume);
        seekBarVolume.setProgress(currentValume);
        // The listener is attached after setProgress, so filling the bar with the current volume
        // does not call setStreamVolume back.
        seekBarVolume.setOnSeekBarChangeListener(this);

        // setIcon Valume
        if(currentValume == 0) img_dec_vol.setImageResource(R.drawable.ic_mute);
        else  img_dec_vol.setImageResource(R.drawable.ic_down);
    }

    /**
     * The base activity's progress bar may still be showing from the screen that launched this
     * one, so it is hidden whenever the player comes to the front.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (getCoreProgressBar() != null)
            getCoreProgressBar().setVisibility(View.GONE);
    }

    /**
     * A destroyed instance is skipped because finishing it again has no effect. This instance then
     * becomes the one a later screen will finish.
     */
    private void checkLastActivity() {
        if (lastMusicPlayerActivity != null && !lastMusicPlayerActivity.isDestroyed())
            lastMusicPlayerActivity.finish();
        lastMusicPlayerActivity = this;
    }

    /**
     * Width is the usable screen width and height is the usable height minus the status bar. For
     * example, 1080 by 1920 with a 63 pixel status bar gives 1080 by 1857.
     */
    private void setPlayerSize(FrameLayout playerLayout) {
        Point screenDimensions = Utils.getAppUsableScreenSize(this);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(screenDimensions.x, screenDimensions.y - Utils.getStatusBarHeight(this));
        playerLayout.setLayoutParams(layoutParams);
    }

    /**
     * Unlike gotoNext, this does not go through checkNextPreviousLoading, yet its success runnable
     * still clears the flag. It has no fail runnable, so on failure only GetNextMusic's toast
     * appears.
     */
    private void prepareMusic(String musicID, String albumID) {
        new GetNextMusic(this, musicID, albumID)
                .setDoAfterSuccess(new Runnable() {
                    @Override
                    public void run() {
                        initialize();
                        nextPreviousLoading = false;
                    }
                })
                .requestDialog(true)
                .execute();
    }

    /**
     * Called from onCreate, from played and from every GetNextMusic success. The reference check
     * below makes repeated calls for the same track cost nothing.
     */
    private void initialize() {
        if (isFinishing()) return;

        if (musicModel == Core.getInstance().getDataHolder().getRecentlyPlayed()) return;

        musicModel = Core.getInstance().getDataHolder().getRecentlyPlayed();

        // Replaces the lower fragment with one for the new track id before the header views are
        // filled.
        initializeMusicFragment();

        // seeker init

        if (Core.getInstance().getDataHolder().getPlayer() != null) {
            song.setText(musicModel.getTitle());
            singer.setText(Core.getInstance().getDataHolder().getSingerTitle());
            // The bar works in whole seconds. A 245300 ms track gives a maximum of 245, and seeks
            // multiply back by 1000, so user seeks land on whole seconds.
            seekBar.setMax(Core.getInstance().getDataHolder().getPlayer().getDuration() / 1000);
            duration.setText(Utils.getTimeString(Core.getInstance().getDataHolder().getPlayer().getDuration()));


            if (Core.getInstance().getDataHolder().getPlayer().isPlaying()) {
                playPauseButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_pause_white));
            } else {
                playPauseButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_play_white));

            }
            // Chooses play or pause from the player's state at the moment of the click, not from
            // the icon. IllegalStateException from a player in the wrong state is caught and
            // printed.
            playPauseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        if (!Core.getInstance().getDataHolder().getPlayer().isPlaying()) {
                            playPlayer();
                        } else {
                            pausePlayer();
                        }
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                }
            });


            try {
                // The background gets a blur of radius 25 under a colour filter, and the album art
                // gets 10 dp rounded corners. Any exception from loading is printed and the views
                // keep their old images.
                MultiTransformation multiTransformation = new MultiTransformation<>(
                        new BlurTransformation(25),
                        new ColorFilterTransformation(ContextCompat.getColor(getApplicationContext(), R.color.blackFilter)));

                Glide.with(this).load(Core.getInstance().getDataHolder().getAlbumArtImage())
                    .apply(RequestOptions.bitmapTransform(new RoundedCornersTransformation((int) Utils.convertDpToPixel(10, this), 0)))
                    .into(albumArt);
                Glide.with(this).load(Core.getInstance().getDataHolder().getAlbumArtImage())
                    .apply(RequestOptions.bitmapTransform(multiTransformation))
                    .into(background);
            } catch (Exception e) {
                e.printStackTrace();
            }

            this.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Only drags by the user seek. The refresh loop's own setProgress calls arrive
                    // with fromUser false, so they never seek the player.
                    if (fromUser) {
                        try {
                            Core.getInstance().getDataHolder().getPlayer().seekTo(progress * 1000);
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        }
                    }

                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });
        }
        // This runnable refreshes the position every second by posting itself again after 1000 ms.
        // The loop of an earlier initialize is removed first, so only one runs.
        if (mHandler != null) mHandler.removeCallbacksAndMessages(null);
        mHandler = new Handler();
        // On the UI thread this first run happens immediately. Every run then reposts itself to
        // mHandler, which belongs to the thread that called initialize.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (Core.getInstance().getDataHolder().getPlayer() != null) {
                    int mCurrentPosition = 0;
                    try {
                        mCurrentPosition = Core.getInstance().getDataHolder().getPlayer().getCurrentPosition();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                    // A position of 83500 ms puts the bar at 83. If getCurrentPosition threw, the
                    // bar and label drop to 0 for that tick.
                    seekBar.setProgress(mCurrentPosition / 1000);
                    position.setText(Utils.getTimeString(mCurrentPosition));
                }

                // Reposts even when there is no player, so the loop keeps going until the
                // handler's callbacks are cleared.
                mHandler.postDelayed(this, 1000);
            }
        });

        // Only the player present now gets this listener. When it finishes, restartPlayer chooses
        // what follows from repeatState.
        if (Core.getInstance().getDataHolder().getPlayer() != null)
            Core.getInstance().getDataHolder().getPlayer().setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    musicFinished();
                }
            });


        initializeBottomMenu();

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });


        // The detector's onDown calls onBackPressed, so merely pressing down on the close button
        // already leaves the screen before any click is delivered.
        CustomGestureDetector mCustomGestureDetector = new CustomGestureDetector() {
            @Override
            public boolean onDown(MotionEvent e) {
                onBackPressed();
                return super.onDown(e);
            }
        };
        final GestureDetector mGestureDetector = new GestureDetector(this, mCustomGestureDetector);
        mGestureDetector.setOnDoubleTapListener(mCustomGestureDetector);
        closeButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                return mGestureDetector.onTouchEvent(event);
            }
        });
    }


    /**
     * A fresh fragment is built for every track change, with the track id and the "music" type as
     * arguments. commitAllowingStateLoss lets the swap happen even after the activity has saved
     * its state, where a plain commit would throw.
     */
    private void initializeMusicFragment() {
        if (isFinishing())
            return;
        if (musicModel != null) {
            MusicFragment musicFragment = new MusicFragment();
            Bundle args = new Bundle();
            args.putString("id", musicModel.getMusicID());
            args.putString("musicvideo", "music");
            musicFragment.setArguments(args);
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.music_container, musicFragment);
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    /**
     * A finished track is handled exactly like a tap on forward.
     */
    private void musicFinished() {
        restartPlayer();
    }

    /**
     * Runs on every rebuild, so all buttons are bound again. Each listener reads the musicModel
     * field when it is clicked, so it always acts on the track shown at that time.
     */
    private void initializeBottomMenu() {
        lyric = findViewById(R.id.activity_music_player_lyric_layout);
        lyric.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog opens only for a non-null, non-empty lyric. Otherwise a short toast
                // is shown instead.
                if (musicModel.getLyric() != null && !musicModel.getLyric().equals("")) {
                    showLyricsDialog(musicModel.getTitle(),
                            musicModel.getSingerTitle(),
                            musicModel.getLyric() + "");
                } else
                    Toast.makeText(getApplicationContext(), "متن آهنگ موجود نمی باشد", Toast.LENGTH_SHORT).show();
            }
        });


        seekLongPressInitialize();

        repeatButton = findViewById(R.id.activity_music_player_repeat_layout);
        repeatImage = (ImageView) findViewById(R.id.activity_music_player_repeat);
        repeatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Steps through the enum in declaration order and wraps around. For example,
                // SHUFFLE has ordinal 3, and (3 + 1) % 4 = 0 brings back REPEAT_ALL.
                repeatState = RepeatState.values()[(repeatState.ordinal() + 1) % RepeatState.values().length];
                Log.d("repeatStaterepeatState", "" + repeatState);
                setRepeatStateIcon();
            }
        });
        // Also called once at bind time, so the icon and shuffleToggle match repeatState even
        // before the first tap.
        setRepeatStateIcon();

        playListButton = findViewById(R.id.music_player_Play_list_layout);
        playListButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens a playlist picker for the current track through the app navigator, tagged
                // "search".
                ListOfUserPlayListsFragment fragmentForSelect = ListOfUserPlayListsFragment.getFragmentForSelect(musicModel);
                Core.getInstance().getNavigator().beginTransaction(fragmentForSelect, "search", getSupportFragmentManager());
            }
        });


        shareButton = findViewById(R.id.activity_music_player_share_layout);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new task is made for each tap. Duplicate requests are stopped inside the task
                // through shareClicked.
                new ShareMusicAsync(musicModel).execute();
            }
        });

        downloadProgressBar=(ProgressBar) findViewById(R.id.progrssBar);
        downloadButton = (LottieAnimationView) findViewById(R.id.music_player_download);
        downloadWhiteButton = (LottieAnimationView) findViewById(R.id.music_player_download_white);
        downloadCompleteButton = (LottieAnimationView) findViewById(R.id.music_player_download_completed);

        // The completed icon acts as a remove button. Confirming deletes the local file and the
        // database row, reports the removal through RemoveDownload, closes the dialog and resets
        // the download controls.
        downloadCompleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("downloadCompleteButton","111");
                removeAlertDialog = Utils.showYessNoDialog(MusicPlayerActivity.this,
                        getString(R.string.remove_my_music_message),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                AlbumMusicModel albumMusicModel = AlbumMusicModel
                                        .getAlbumMusicModelFromDB(musicModel.getMusicID());
                                DownloadHelperAsync.getLocalFile(albumMusicModel).delete();
                                albumMusicModel.delete();
                                new MyMusicListAdapter.RemoveDownload(musicModel.getMusicID()).execute();
                                removeAlertDialog.cancel();
                                downloadNotStartedMode();
                            }
                        });

            }
        });
        downloadLayout = findViewById(R.id.music_player_download_layout);

        // A stored row for the track means it is already downloaded. Only the not-started mode
        // binds the download click.
        if(AlbumMusicModel.getAlbumMusicModelFromDB(musicModel.getMusicID()) == null) downloadNotStartedMode();
        else downloadCompletedMode();


        likeInitialize();

    }

    /**
     * Shows the finished state without playing anything, by parking the completion animation at
     * progress 0.9.
     */
    private void downloadCompletedMode(){
        downloadButton.setVisibility(View.GONE);
        downloadWhiteButton.setVisibility(View.GONE);
        downloadCompleteButton.setVisibility(View.VISIBLE);
        downloadCompleteButton.setProgress(0.9f);
        downloadProgressBar.setVisibility(View.GONE);
    }

    /**
     * With true, the progress bar appears, the looping download animation runs and the layout is
     * disabled so a second tap cannot start another download. With false, the completion animation
     * plays from its start and the layout is enabled again.
     */
    private void changeDownloadMode(boolean on) {

        downloadWhiteButton.setVisibility(View.GONE);
        if(on){
            downloadProgressBar.setVisibility(View.VISIBLE);
            downloadCompleteButton.setVisibility(View.GONE);
            downloadButton.setVisibility(View.VISIBLE);
            downloadButton.setEnabled(false);
            downloadLayout.setEnabled(false);

            downloadButton.setProgress(0f);
            downloadButton.playAnimation();
            downloadButton.setRepeatCount(1000);
        }else{
            downloadProgressBar.setVisibility(View.GONE);
            downloadCompleteButton.setVisibility(View.VISIBLE);

            downloadButton.setVisibility(View.GONE);

            downloadCompleteButton.playAnimation();
            downloadCompleteButton.setProgress(0f);
            downloadCompleteButton.playAnimation();
            downloadCompleteButton.setRepeatCount(0);
            downloadCompleteButton.playAnimation();
            downloadLayout.setEnabled(true);
        }

    }
    /**
     * Shows only the white icon and binds a new click listener each time it is entered, whether
     * first shown, after a failed download or after a removal.
     */
    private void downloadNotStartedMode(){
        downloadProgressBar.setVisibility(View.GONE);
        downloadCompleteButton.setVisibility(View.GONE);
        downloadButton.setVisibility(View.GONE);

        downloadWhiteButton.setVisibility(View.VISIBLE);

        downloadButton.setProgress(0f);

        downloadLayout.setEnabled(true);

        View.OnClickListener onClickListener =new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The controls switch to the downloading look first. Then the download is reported
                // to the server, and the file transfer starts with two callbacks and a progress
                // listener.
                changeDownloadMode(true);
                Log.i("musicModel",musicModel.getMusicID());
                new downloadSubmit(musicModel).execute();
                // The first runnable moves to the completed look, and the second returns to the
                // not-started look.
                AlbumSongsRecyclerAdapter.download(MusicPlayerActivity.this, musicModel, new Runnable() {
                    @Override
                    public void run() {
                        Log.i("OnClickListener","changeDownloadMode");
                        changeDownloadMode(false);
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        Log.i("OnClickListener","downloadNotStartedMode");
                        downloadNotStartedMode();
                    }
                },new DownloadHelperAsync.ProgressListener() {
                    @Override
                    public void onProgressChage(final double progress) {
                        // Progress is cut to an int for the bar, so 42.7 shows as 42.
                        downloadProgressBar.setProgress((int)progress);
                    }
                });
            }
        };
        downloadLayout.setOnClickListener(onClickListener);
    }

    /**
     * Static task that reports a download of the given track to the app service in the background
     * and keeps the reply for onPostExecute.
     */
    public static   class  downloadSubmit extends AsyncTask {

        AlbumMusicModel albumMusicModel;
        Pair<StringResultModel, Integer> result;

        public downloadSubmit(AlbumMusicModel musicModel) {

            this.albumMusicModel = musicModel;
        }

        @Override
        protected Object doInBackground(Object[] params) {

            result = Core.getInstance().getAppService().downloadSubmit(albumMusicModel.getMusicID());

            return null;
        }

        @Override
        protected void onPostExecute(Object o) {

            if (result.second == AppService.STATUS_CODE_OK) {
                if (result.first.getResult() != null) {
                }
            }

            super.onPostExecute(o);
        }
    }

    /**
     * Reports one play of the model's track. Static like downloadSubmit, so MediaPlayerObservable
     * can start it without an activity; the reply is not used.
     */
    public static class UpdatePlayMusicAsync extends AsyncTask {

        /**
         * Model whose track id is sent in doInBackground.
         */
        AlbumMusicModel albumMusicModel;

        public UpdatePlayMusicAsync(AlbumMusicModel musicModel) {
            this.albumMusicModel = musicModel;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            Core.getInstance().getAppService().updatePlayMusic(albumMusicModel.getMusicID());
            return null;
        }
    }


    /**
     * Forward and backward each react to a short press, which changes track, and to holding, which
     * scrubs in 2 second steps while the view stays pressed.
     */
    private void seekLongPressInitialize() {

        forward = (ImageView) findViewById(R.id.activity_music_player_forward);
        backward = (ImageView) findViewById(R.id.activity_music_player_backward);

        backward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoPrevious(musicModel);
            }
        });
        forward.setOnTouchListener(new LogPressListener() {
            @Override
            public void doWhileViewIsPressed() {
                // Jumping past the end wraps to the start. At 178000 ms on a 179000 ms track,
                // 180000 is beyond the end, so the player seeks to 0.
                int currentPosition = Core.getInstance().getDataHolder().getPlayer().getCurrentPosition();
                int duration = Core.getInstance().getDataHolder().getPlayer().getDuration();
                Core.getInstance().getDataHolder().getPlayer()
                    .seekTo(
                        currentPosition + 2000 > duration ? 0 : currentPosition + 2000);
            }

            @Override
            public void doClickPressed() {
                restartPlayer();
            }
        });

        backward = (ImageView) findViewById(R.id.activity_music_player_backward);
        // Holding scrubs back 2 seconds per step but never below 0. At 1500 ms the seek goes to 0
        // rather than to -500.
        backward.setOnTouchListener(new LogPressListener() {
            @Override
            public void doWhileViewIsPressed() {
                int currentPosition = Core.getInstance().getDataHolder().getPlayer().getCurrentPosition();
                Core.getInstance().getDataHolder().getPlayer()
                    .seekTo(
                        currentPosition - 2000 < 0 ? 0 : currentPosition - 2000);

            }

            @Override
            public void doClickPressed() {
                restartPlayerToBack();
            }
        });
    }

    /**
     * Does nothing without a model. Otherwise it sets both icons, the local flags and the three
     * counters from the model and binds the like and dislike buttons again. LikeMusicAsync calls
     * it after each reply.
     */
    private void likeInitialize() {
        if(musicModel==null) return;
        if (musicModel.getUserlikestatus()) {
            likeImage.setImageResource(R.drawable.ic_selected_like);
            isLike = true;
        } else {
            likeImage.setImageResource(R.drawable.ic_unselected_like);
            isLike = false;
        }

        if (musicModel.getUserdlikestatus()) {
            disLikeImage.setImageResource(R.drawable.ic_selected_dislike);
            isDisLike = true;
        } else {
            disLikeImage.setImageResource(R.drawable.ic_unselected_dislike);
            isDisLike = false;
        }
        playCounter.setText(musicModel.getPlay());
        likeCounter.setText( musicModel.getLike());
        dislikeCounter.setText( musicModel.getDlike());

        likeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icons change at once, before any reply. For example, with isLike false a tap
                // shows the selected like, clears the dislike icon, sets isLike to true and sends
                // a like request.
                if (isLike) likeImage.setImageResource(R.drawable.ic_like);
                else {
                    likeImage.setImageResource(R.drawable.ic_selected_like);
                    disLikeImage.setImageResource(R.drawable.ic_unselected_dislike);
                }
                isLike = !isLike;

                // Sends the new value, so a tap on an already liked track asks the server to
                // remove the like.
                new LikeMusicAsync(musicModel, true, isLike).execute();
            }
        });
        disLikeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isDisLike) disLikeImage.setImageResource(R.drawable.ic_dislike);
                else {
                    disLikeImage.setImageResource(R.drawable.ic_selected_dislike);
                    likeImage.setImageResource(R.drawable.ic_unselected_like);
                }
                isDisLike = !isDisLike;
                new LikeMusicAsync(musicModel, false, isDisLike).execute();
            }
        });
    }

    /**
     * A null count gives "". Any other text is parsed with Double.parseDouble, which throws
     * NumberFormatException for non-numeric input.
     */
    private String getReadable(String count) {
        if(count ==null) return "";
        return getReadable(Double.parseDouble(count));
    }

    /**
     * Inner class so that onPostExecute can call likeInitialize on this activity. like picks like
     * or dislike, and trunOn picks adding or removing, giving four service calls.
     */
    private class LikeMusicAsync extends AsyncTask {

        AlbumMusicModel albumMusicModel;
        boolean like;
        boolean trunOn;
        Pair<MusicModel, Integer> result;

        public LikeMusicAsync(AlbumMusicModel musicModel, boolean like, boolean trunOn) {
            this.albumMusicModel = musicModel;
            this.like = like;
            this.trunOn = trunOn;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            if (like) {
                if (trunOn)
                    result = Core.getInstance().getAppService().likeMusic(albumMusicModel.getMusicID());
                else
                    result = Core.getInstance().getAppService().removeLikeMusic(albumMusicModel.getMusicID());
            } else {
                if (trunOn)
                    result = Core.getInstance().getAppService().disLikeMusic(albumMusicModel.getMusicID());
                else
                    result = Core.getInstance().getAppService().removeDisLikeMusic(albumMusicModel.getMusicID());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            // On an OK reply with a result, the counters and both user flags are copied from the
            // server into the shared model. The screen is then redrawn from it, which also repairs
            // any optimistic icon change.
            if (result.second == AppService.STATUS_CODE_OK) {
                if (result.first.getResult() != null) {

                    albumMusicModel.setLike(result.first.getResult().getLike());

                    albumMusicModel.setDlike(result.first.getResult().getDlike());

                    albumMusicModel.setUserlikestatus(result.first.getResult().getUserlikestatus());
                    albumMusicModel.setUserdlikestatus(result.first.getResult().getUserdlikestatus());
                    likeInitialize();
                }
            }
            super.onPostExecute(o);
        }
    }

    /**
     * Fetches share text for the track and opens the system chooser with it.
     */
    private class ShareMusicAsync extends AsyncTask {

        AlbumMusicModel albumMusicModel;
        Pair<StringResultModel, Integer> result;

        public ShareMusicAsync(AlbumMusicModel musicModel) {
            this.albumMusicModel = musicModel;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // The first task to get here gets false and makes the request. A task that finds the
            // flag already set leaves result null, and its onPostExecute skips the chooser.
            if (!shareClicked.getAndSet(true))
                result = Core.getInstance().getAppService().getShareForMusic(albumMusicModel.getMusicID());

            return null;
        }

        @Override
        protected void onPostExecute(Object o) {

            // An OK reply with non-empty text sends a share event, then offers the text as plain
            // text with the app name as subject. Any failure to open the chooser is ignored.
            if (result != null && result.second == AppService.STATUS_CODE_OK)
                if (!result.first.getResult().equals("")) {
                    Utils.sendMusicSharedEvent(albumMusicModel.getMusicID());
                    try {
                        Intent share = new Intent(android.content.Intent.ACTION_SEND);
                        share.setType("text/plain");
                        share.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                        share.putExtra(Intent.EXTRA_TEXT, result.first.getResult());
                        startActivity(Intent.createChooser(share, ""));
                    } catch (Exception ignored) {
                    }
                }
            super.onPostExecute(o);
            // Cleared after each task finishes so the next tap can request again.
            shareClicked.set(false);
        }
    }

    private void setRepeatStateIcon() {
        // Reset first so that leaving SHUFFLE turns shuffling off. Only the SHUFFLE case sets it
        // back to true.
        shuffleToggle = false;
        switch (repeatState) {
            case REPEAT_ALL:
                repeatImage.setImageResource(R.drawable.repeat_all);
                repeatImage.setColorFilter(getResources().getColor(R.color.gray_label));
                break;
            case REPEAT_ONE:
                repeatImage.setImageResource(R.drawable.repeat_one);
                repeatImage.setColorFilter(getResources().getColor(R.color.colorPrimary));
                break;
            case SHUFFLE:
                repeatImage.setImageResource(R.drawable.player_shuffle_variant);
                repeatImage.setColorFilter(getResources().getColor(R.color.colorPrimary));
                shuffleToggle = true;
                break;
            // Uses the same image as REPEAT_ALL and differs only in the primary tint instead of
            // gray.
            case REPEAT_ALL_LOOP:
                repeatImage.setImageResource(R.drawable.repeat_all);
                repeatImage.setColorFilter(getResources().getColor(R.color.colorPrimary));
                break;
        }
    }

    public void onLikeClick(View view) {

    }

    @Override
    public void onBackPressed() {
        // When the navigator's clearFragment returns false, the activity finishes, first opening
        // HomeActivity if Utils.backIsHome says back would not lead there. When it returns true,
        // only the progress bar is hidden and the activity stays.
        if (!Core.getInstance().getNavigator().clearFragment(getSupportFragmentManager())) {
            if (!Utils.backIsHome(this)) {
                startActivity(new Intent(this, HomeActivity.class));
                finish();
            } else
                finish();
        } else
            getCoreProgressBar().setVisibility(View.GONE);
        // The slide-down transition is applied on every path, including when the activity stays
        // open.
        Bungee.slideDown(this);
    }

    /**
     * Returns without doing anything while another next or previous request is loading. Both the
     * success and fail runnables clear the flag, so a failed request does not block later taps.
     */
    public void gotoNext(AlbumMusicModel albumMusicModel) {
        if (!checkNextPreviousLoading()) return;
        new GetNextMusic(this, albumMusicModel)
                .setShuffle(shuffleToggle)
                .setDoAfterSuccess(new Runnable() {
                    @Override
                    public void run() {
                        initialize();
                        nextPreviousLoading = false;
                    }
                })
                .setDoAfterFail(new Runnable() {
                    @Override
                    public void run() {
                        nextPreviousLoading = false;
                    }
                })
                .requestDialog(true)
                .execute();
    }

    /**
     * This is a synchronized check-and-set, so only one next or previous request runs at a time.
     * The flag is cleared by the doAfterSuccess runnables in gotoNext, gotoPrevious and
     * prepareMusic, and by the doAfterFail runnables in gotoNext and gotoPrevious.
     */
    private synchronized boolean checkNextPreviousLoading() {
        if (nextPreviousLoading) return false;
        nextPreviousLoading = true;
        return true;
    }

    public void gotoPrevious(AlbumMusicModel albumMusicModel) {

        if (!checkNextPreviousLoading()) return;

        // Same as gotoNext except for setNext(false). In shuffle mode both end up asking for a
        // random track, because GetNextMusic checks shuffle before next.
        new GetNextMusic(this, albumMusicModel)
                .setNext(false)
                .setShuffle(shuffleToggle)
                .setDoAfterSuccess(new Runnable() {
                    @Override
                    public void run() {
                        initialize();
                        nextPreviousLoading = false;
                    }
                })
                .setDoAfterFail(new Runnable() {
                    @Override
                    public void run() {
                        nextPreviousLoading = false;
                    }
                })
                .requestDialog(true)
                .execute();
    }

    private void showLyricsDialog(String title, String subText, String lirycText) {

        // A full-screen dialog without a title. Its close button dismisses it only while it is
        // showing.
        final Dialog dialog = new Dialog(this,
                android.R.style.Theme_Black_NoTitleBar);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.lyric_dialog);

        ImageView screen_shoot_back = (ImageView) dialog.findViewById(R.id.lyric_background);
        ImageView cover_imageView = (ImageView) dialog.findViewById(R.id.album_pic);

        ImageView btn_close = (ImageView) dialog.findViewById(R.id.close_btn);
        btn_close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
        Glide.with(this)
            .load(Core.getInstance().getDataHolder().getAlbumArtImage())

            .into(cover_imageView);
        MultiTransformation multiTransformation = new MultiTransformation<>(
                new BlurTransformation(25),
                new ColorFilterTransformation(ContextCompat.getColor(getApplicationContext(), R.color.blackFilter)));
        Glide.with(this).load(Core.getInstance().getDataHolder().getAlbumArtImage())
            .apply(RequestOptions.bitmapTransform(multiTransformation))
            .into(screen_shoot_back);
        TextView lirycTitle = (TextView) dialog.findViewById(R.id.title);
        lirycTitle.setText(title + " - " + subText);

        TextView lirycTextView = (TextView) dialog.findViewById(R.id.text_content);
        // Every "000000" in the lyric text is replaced with "ffffff" before the HTML is parsed.
        // The ScrollingMovementMethod set below lets long lyrics scroll inside the text view.
        lirycTextView.setText(Html.fromHtml(lirycText.replace("000000", "ffffff")));
        lirycTextView.setMovementMethod(new ScrollingMovementMethod());
        lirycTextView.setTextColor(getResources().getColor(R.color.white));

        dialog.show();
    }

    /**
     * Runs on track completion and on a short tap of forward. REPEAT_ONE replays the current track
     * from 0, and the other three states all request the next track, with SHUFFLE getting a random
     * one through shuffleToggle.
     */
    private void restartPlayer() {
        Log.d("repeatStaterepeatStatea", "" + repeatState);
        switch (repeatState) {
            case REPEAT_ALL:
                gotoNext(musicModel);
                break;
            case REPEAT_ONE:
                Core.getInstance().getDataHolder().getPlayer().seekTo(0);
                playPlayer();
                break;
            case SHUFFLE:
                gotoNext(musicModel);
                break;
            case REPEAT_ALL_LOOP:
                gotoNext(musicModel);
                break;
        }
    }

    /**
     * Backward counterpart of restartPlayer. In REPEAT_ONE a short tap on backward also replays
     * the current track rather than going back.
     */
    private void restartPlayerToBack() {
        Log.d("repeatStaterepeatStatea", "" + repeatState);
        switch (repeatState) {
            case REPEAT_ALL:
                gotoPrevious(musicModel);
                break;
            case REPEAT_ONE:
                Core.getInstance().getDataHolder().getPlayer().seekTo(0);
                playPlayer();
                break;
            case SHUFFLE:
                gotoPrevious(musicModel);
                break;
            case REPEAT_ALL_LOOP:
                gotoPrevious(musicModel);
                break;
        }
    }

    /**
     * Playback goes through the observable with the application context, and the icon is switched
     * right away instead of waiting for the played callback.
     */
    private void playPlayer() {
        Core.getInstance().getMediaPlayerObservable().start(getApplicationContext());
        playPauseButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_pause_white));
    }

    private void pausePlayer() {
        Core.getInstance().getMediaPlayerObservable().pause();
        playPauseButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_play_white));
    }

    /**
     * Returns the scroll view to offset 0 each time the screen becomes visible, which is the
     * offset at which the scroll listener keeps a gesture detector.
     */
    @Override
    protected void onStart() {
        super.onStart();
        scrollView.smoothScrollTo(0, 0);
    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static field only if it still points here, because a newer instance may
        // already own it.
        if (lastMusicPlayerActivity == this)
            lastMusicPlayerActivity = null;

        loadingDialogHelper.dismisLoading();
        Core.getInstance().getMediaPlayerObservable().removeObserver(this);
        // Stops the position refresh loop so it no longer reposts itself.
        if (mHandler != null) mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * After the icon update, initialize rebuilds the screen only if the recently played model has
     * changed, so a new track started elsewhere appears here.
     */
    @Override
    public void played(MediaPlayer player) {
        checkDialog();
        playPauseButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_pause_white));
        initialize();
    }

    @Override
    public void paused(MediaPlayer player) {
        checkDialog();
        playPauseButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_play_white));
    }

    private void checkDialog() {
    }

    /**
     * Static AsyncTask that loads the next, previous, random or named track. The constructor and
     * setters configure it, the setters return this so they can be chained before execute, and the
     * result is reported through the two runnables.
     */
    public static class GetNextMusic extends AsyncTask {


        /**
         * This helper belongs to the task and is shown in onPreExecute and dismissed in
         * onPostExecute, both only when requestDialog(true) was set.
         */
        LoadingDialogHelper loadingDialogHelper;
        private String musicID;
        Pair<MusicModel, Integer> musicModelIntegerPair;
        private Context context;
        private CoreActivity activity;
        private String albumID;
        private Pair<StringResultModel, Integer> result;
        /**
         * Direction used when no id is given: next by default, previous after setNext(false).
         * Shuffle takes precedence over both.
         */
        private boolean next = true;
        private boolean shuffle = false;
        Runnable doAfterSuccess;
        Runnable doAfterFail;
        boolean showDialog = false;

        AlbumMusicModel albumMusicModel;

        /**
         * For next or previous from a known model. activity stays null and only the context is
         * passed on to playMusic. The model also serves as the fallback if no new track is found.
         */
        public GetNextMusic(Context context, AlbumMusicModel albumMusicModel) {
            this.albumMusicModel = albumMusicModel;
            this.context = context;
            loadingDialogHelper = new LoadingDialogHelper(context);
        }

        public GetNextMusic(CoreActivity activity, AlbumMusicModel albumMusicModel, String albumID) {
            this.albumMusicModel = albumMusicModel;
            this.albumID = albumID;
            this.activity = activity;
            this.context = activity;
            loadingDialogHelper = new LoadingDialogHelper(activity);
        }

        /**
         * For a named track. A null id is refused at once, since the background step would
         * otherwise look for a neighbour instead.
         */
        public GetNextMusic(CoreActivity activity, String musicID, String albumID) {
            if (musicID == null)
                throw new IllegalArgumentException("musicID is null!");
            this.musicID = musicID;
            this.albumID = albumID;
            this.activity = activity;
            this.context = activity;
            loadingDialogHelper = new LoadingDialogHelper(activity);
        }

        public GetNextMusic setNext(boolean next) {
            this.next = next;
            return this;
        }

        public GetNextMusic setShuffle(boolean shuffle) {
            this.shuffle = shuffle;
            return this;
        }

        public GetNextMusic requestDialog(boolean showDialog) {
            this.showDialog = showDialog;
            return this;
        }

        public GetNextMusic setDoAfterSuccess(Runnable doAfterSuccess) {
            this.doAfterSuccess = doAfterSuccess;
            return this;
        }

        public GetNextMusic setDoAfterFail(Runnable doAfterFail) {
            this.doAfterFail = doAfterFail;
            return this;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (showDialog)
                loadingDialogHelper.showLoading();
        }

        /**
         * With no explicit id, the next id comes from the my-music database when a my-music
         * session is active. Otherwise, or when the database has no neighbour, it comes from the
         * web service. Both routes need a recently played track.
         */
        @Override
        protected Object doInBackground(Object[] params) {
            AlbumMusicModel recentlyPlayed = Core.getInstance().getDataHolder().getRecentlyPlayed();
            String playListId = Core.getInstance().getDataHolder().getCurrentPlayListID();
            boolean isInMyMusicSession = Core.getInstance().getDataHolder().getIsInMyMusicSession();

            Log.d("GetNextMusic", "playListId : " + playListId);
            if (musicID == null && recentlyPlayed != null) {
                if (isInMyMusicSession) {
                    musicID = getFromMyMusics(recentlyPlayed.getFromMyMusicIndex());
                }
                if (musicID == null) {
                    musicID = getFromWebservice(recentlyPlayed, playListId);
                }
            }

            // The album id defaults to the recently played track's. A non-empty explicit album id
            // overrides it and is also written into the recently played model.
            String albumId = "";
            if (recentlyPlayed != null)
                albumId = recentlyPlayed.getAlbumID();

            if (albumID != null && !albumID.equals("")) {
                albumId = albumID;
                if (recentlyPlayed != null)
                    recentlyPlayed.setAlbumID(albumID);
            }

            // When no id was found or the detail request is not OK, albumMusicModel keeps what the
            // constructor stored. That is the passed model for next or previous, so the current
            // track is loaded again, and null for the named-track constructor.
            if (musicID != null)
                musicModelIntegerPair = Core.getInstance().getAppService().getMusicDetail(musicID, albumId, playListId, "music");

            if (musicModelIntegerPair != null && musicModelIntegerPair.second == AppService.STATUS_CODE_OK)
                albumMusicModel = AlbumMusicModel.getAlbumMusicModel(musicModelIntegerPair.first.getResult());

            // Merges the fetched model with any stored copy, or falls back to the stored copy when
            // nothing was fetched.
            albumMusicModel = manageOfflineMode(musicID, albumMusicModel);

            // The album id set here follows the same order as above: an explicit non-empty id
            // first, then the recently played track's non-empty album id.
            if (albumMusicModel != null) {
                if (albumID != null && !albumID.equals(""))
                    albumMusicModel.setAlbumID(albumID);
                else if (recentlyPlayed != null && recentlyPlayed.getAlbumID() != null && !recentlyPlayed.getAlbumID().equals(""))
                    albumMusicModel.setAlbumID(recentlyPlayed.getAlbumID());
            }

            // Loads the track into the player on this background thread. An IOException sets
            // albumMusicModel to null, which onPostExecute treats as a failure.
            prepareMusic(albumMusicModel);

            return null;
        }

        /**
         * Asks the database for a random track when shuffling, otherwise for the row after or
         * before the given index. It returns null when there is no such row.
         */
        private String getFromMyMusics(long myMusicIndex) {
            Log.d("getFromMyMusics", "" + myMusicIndex);
            AlbumMusicModel model = null;
            if (shuffle) {
                Log.d("getFromMyMusics", "shuffle");
                model = AlbumMusicModel.getShuffleAlbumMusicModelFromDB();
            } else if (next) {
                Log.d("getFromMyMusics", "next");

                model = AlbumMusicModel.getNextAlbumMusicModelFromDB(myMusicIndex);
            } else {
                Log.d("getFromMyMusics", "prev");

                model = AlbumMusicModel.getPreviousAlbumMusicModelFromDB(myMusicIndex);
            }
            if (model != null) {
                return model.getMusicID();
            }

            return null;
        }

        /**
         * Calls the random, next or previous endpoint in that order of precedence. A reply of "0"
         * means there is no such track and yields null. A non-OK status leaves the musicID field
         * as it was.
         */
        private String getFromWebservice(AlbumMusicModel recentlyPlayed, String playListId) {
            if (shuffle)
                result = Core.getInstance().getAppService().getRandomMusic(recentlyPlayed.getMusicID(),
                    recentlyPlayed.getAlbumID(), playListId);
            else if (next)
                result = Core.getInstance().getAppService().getNextMusic(recentlyPlayed.getMusicID(),
                    recentlyPlayed.getAlbumID(), playListId);
            else
                result = Core.getInstance().getAppService().getPreviousMusic(recentlyPlayed.getMusicID(),
                    recentlyPlayed.getAlbumID(), playListId);

            if (result.second == AppService.STATUS_CODE_OK) {
                musicID = result.first.getResult().equals("0") ? null : result.first.getResult();
            }
            return musicID;
        }

        /**
         * A null model loads nothing, which leaves the failure decision to onPostExecute. activity
         * is null for tasks made with the Context constructor.
         */
        private void prepareMusic(AlbumMusicModel musicModel) {
            if (musicModel == null)
                return;

            try {
                Core.getInstance().getMediaPlayerObservable()
                    .playMusic(musicModel, activity, context);
            } catch (IOException e) {
                e.printStackTrace();
                // Nothing was loaded, so onPostExecute reports the failure.
                albumMusicModel = null;
            }
        }

        /**
         * A failing database lookup counts as no stored copy. With both a fetched and a stored
         * model, the stored row is updated from the fetched one and its my-music index is copied
         * over, since getFromMyMusics uses that index for neighbour lookups. With no fetched
         * model, the stored row is returned and may be null.
         */
        private AlbumMusicModel manageOfflineMode(String musicID, AlbumMusicModel musicModel) {
            AlbumMusicModel modelFromDB = null;
            try {
                modelFromDB = AlbumMusicModel.getAlbumMusicModelFromDB(musicID);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (musicModel != null) {
                if (modelFromDB != null) {
                    modelFromDB.updateInDB(musicModel);
                    musicModel.setFromMyMusicIndex(modelFromDB.getFromMyMusicIndex());
                }
                return musicModel;
            } else
                return modelFromDB;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            // Fails when there is no player or no model: a long toast is shown and the fail
            // runnable runs. Otherwise playback starts through the observable with the loaded
            // model and the success runnable runs.
            if (Core.getInstance().getDataHolder().getPlayer() == null || albumMusicModel == null) {
                Toast.makeText(context, context.getString(R.string.loading_music_Failed), Toast.LENGTH_LONG).show();
                if (doAfterFail != null)
                    doAfterFail.run();
            } else {
                Core.getInstance().getMediaPlayerObservable().start(context, albumMusicModel);
                if (doAfterSuccess != null)
                    doAfterSuccess.run();
            }
            // Dismissed only after the runnables have run, so the loading dialog covers the
            // rebuild done by initialize.
            if (showDialog)
                loadingDialogHelper.dismisLoading();
        }


    }

    /**
     * Every progress change is written to the music stream with flags 0, including setProgress
     * calls from onKeyDown. The icon shows mute only at 0.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,progress,0);

        Volume=progress;
        if(Volume==0) img_dec_vol.setImageResource(R.drawable.ic_mute);
        else img_dec_vol.setImageResource(R.drawable.ic_down);

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Declaration order is the order the repeat button cycles through: REPEAT_ALL,
     * REPEAT_ALL_LOOP, REPEAT_ONE, SHUFFLE.
     */
    public enum RepeatState {
        REPEAT_ALL, REPEAT_ALL_LOOP, REPEAT_ONE, SHUFFLE
    }

    /* for changing seekbar with volume up and down key  */

    @Override
    public boolean onKeyDown(final int keyCode, KeyEvent event) {
        // For the volume up, down and mute keys, a new thread reads the stream volume and moves
        // the volume bar to it. The key still goes to super, so the usual volume handling is not
        // consumed here.
        Log.d("onKeyDown", "" + keyCode);
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                    seekBarVolume.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
                } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                    seekBarVolume.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
                } else if (keyCode == KeyEvent.KEYCODE_VOLUME_MUTE) {
                    seekBarVolume.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
                }
            }
        }).start();

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Shortens a count to at most four characters with a unit suffix, using engineering notation
     * whose exponent is always a multiple of 3.
     */
    private static String getReadable(double number) {
        // Indexed by exponent divided by 3: E0 gives no suffix, E3 gives "k", E6 gives "m", E9
        // gives "b" and E12 gives "t".
        final String[] units = new String[]{"", "k", "m", "b", "t" };
        DecimalFormat decimalFormat = new DecimalFormat("###E0");
        String formatted = decimalFormat.format(number);
        // Only the last character of the formatted text is read as the exponent digit, and "E"
        // with that digit is replaced by the matching suffix. For example, exponent 6 gives index
        // 6 / 3 = 2 and the suffix "m".
        formatted = formatted.replaceAll(
            "E[0-9]",
            units[Character.getNumericValue(
                formatted.charAt(formatted.length() - 1)
            ) / 3]
        );

        // Drops the character before the suffix while the text is longer than four characters or
        // ends in a bare dot. For example, "12.34k" becomes "12.3k", then "12.k", then "12k".
        while (formatted.length() > 4 || formatted.matches("[0-9]+\\.[a-z]")) {
            formatted = formatted.substring(0, formatted.length() - 2)
                + formatted.substring(formatted.length() - 1);
        }
        return formatted ;
    }
}
