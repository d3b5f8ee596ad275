/*
 * Runs a started service that keeps a foreground media notification in step with the shared
 * player. It subscribes to MediaPlayerObservable in onCreate and unsubscribes in onDestroy, and
 * every played or paused callback rebuilds the notification with the album art loaded again.
 * Buttons in the notification send PendingIntents back to this service, and onStartCommand routes
 * them to play/pause, previous, next or close. Previous and next run the player screen's
 * background track lookup and rebuild on success. Closing the notification or removing the app
 * task pauses playback and stops the service.
 */
package com.brilalia.navayeavval.util.PlayerNotification;

import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;

import com.brilalia.navayeavval.R;
import com.brilalia.navayeavval.activity.MusicPlayerActivity;
import com.brilalia.navayeavval.core.Core;
import com.brilalia.navayeavval.model.AlbumMusicModel;
import com.brilalia.navayeavval.util.PlayerNotification.PlayerNotificationHelper.Constants;
import com.brilalia.navayeavval.util.Utils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import static com.bumptech.glide.request.RequestOptions.bitmapTransform;

public class NotificationService extends Service implements MediaPlayerObservable.MediaPlayerObserver {
    /**
     * Cached album art, already sized. While it is set, showNotification reuses it instead of
     * loading again; refresh clears it.
     */
    private Bitmap albumImage;

    private final String LOG_TAG = "NotificationService";
    private RemoteViews views;
    private RemoteViews bigViews;
    Notification status;
    /**
     * Held in a field while Glide loads the album art; each new load replaces it with a new
     * target.
     */
    SimpleTarget<Drawable> target;

    /**
     * Returns null, so the service can only be started, not bound.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Core.getInstance().getMediaPlayerObservable().removeObserver(this);
    }

    /**
     * Registers with the shared observable so play and pause events from any caller refresh this
     * notification; onDestroy unregisters.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        Core.getInstance().getMediaPlayerObservable().addObserver(this);
    }

    /**
     * A START_STICKY restart can deliver a null intent, which becomes an empty action and matches
     * no branch. The player and recently played item are checked before any action, so even play,
     * next or previous stop the service when nothing is loaded.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = "";
        AlbumMusicModel nowPlayingItem = Core.getInstance().getDataHolder().getRecentlyPlayed();
        if (intent != null) {
            action = intent.getAction();
        }
        if (action == null)
            action = "";

        // With nothing to show, the service stops and the action is not handled.
        if(Core.getInstance().getDataHolder().getPlayer() == null || nowPlayingItem == null){
            dismisNotification();
            return START_STICKY;
        }


        if (action.equals(Constants.STARTFOREGROUND_ACTION)) {
            showNotification();
        } else if (action.equals(Constants.PREV_ACTION)) {
            Log.i(LOG_TAG, "Clicked Previous");
            gotoPrevious(nowPlayingItem);
        } else if (action.equals(Constants.PLAY_ACTION)) {
            Log.i(LOG_TAG, "Clicked Play");
            // Toggling through the observable fires played or paused, and those callbacks already
            // refresh the notification; the showNotification below rebuilds it once more.
            if (Core.getInstance().getDataHolder().getPlayer() != null) {
                if (Core.getInstance().getDataHolder().getPlayer().isPlaying())
                    Core.getInstance().getMediaPlayerObservable().pause();
                else
                    Core.getInstance().getMediaPlayerObservable().start();
            }
            else
                Core.getInstance().getMediaPlayerObservable().start();

            showNotification();
        } else if (action.equals(Constants.NEXT_ACTION)) {
            gotoNext(nowPlayingItem);

            Log.i(LOG_TAG, "Clicked Next");
        } else if (action.equals(Constants.STOPFOREGROUND_ACTION)) {
            Log.i(LOG_TAG, "Received Stop Foreground Intent");
            Core.getInstance().getMediaPlayerObservable().pause();

            dismisNotification();
        }
        return START_STICKY;
    }
    /**
     * stopForeground(true) also removes the notification. stopSelf leads to onDestroy, which
     * unregisters the observer.
     */
    private void dismisNotification() {
        stopForeground(true);
        stopSelf();
    }
    private void showNotification() {
        // Fresh RemoteViews are built on every call, so each rebuild starts from the layouts and
        // carries over no earlier view state.
        views = new RemoteViews(getPackageName(), R.layout.player_notification_small);
        bigViews = new RemoteViews(getPackageName(), R.layout.player_notification_expanded);

        if (albumImage != null) {
            bigViews.setImageViewBitmap(R.id.status_bar_album_art,
                    albumImage);
            views.setImageViewBitmap(R.id.status_bar_album_art,
                    albumImage);

        } else
        {
            // Glide calls onStart first, which clears both art slots, then onResourceReady on
            // success. The drawable becomes a 128 dp square bitmap and is cached in albumImage.
            // showNotification then runs again, takes the cached branch and so starts no further
            // load.
            target = new SimpleTarget<Drawable>() {
                @Override
                public void onStart() {
                    super.onStart();

                    System.out.println("IMAGE: onPrepareLoad");
                    bigViews.setImageViewBitmap(R.id.status_bar_album_art,
                            null);
                    views.setImageViewBitmap(R.id.status_bar_album_art,
                            null);
                }

                @Override
                public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                    System.out.println("IMAGE: onBitmapLoaded");
                    int size = (int) (Utils.convertDpToPixel(128, getApplicationContext()));
                    albumImage = Utils.getBitmap(resource, size, size);
                    showNotification();
                }

                @Override
                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                    super.onLoadFailed(errorDrawable);
                    System.out.println("IMAGE: onBitmapFailed");
                    if (albumImage != null) {
                        refresh();
                    }
                }
            };
            Context applicationContext = getApplicationContext();
            // Loads the data holder's album art, rounds its corners with a 10 dp radius and
            // requests it at 128 dp on both sides.
            Glide.with(this)
                    .load(Core.getInstance().getDataHolder().getAlbumArtImage())
                    .apply(bitmapTransform(new RoundedCornersTransformation((int)Utils.convertDpToPixel(10, this), 0)))
                    .apply(new RequestOptions().override((int)Utils.convertDpToPixel(128, applicationContext), (int)Utils.convertDpToPixel(128, applicationContext)))
                    .into(target);

        }


        // Tapping the notification body opens the player screen. SINGLE_TOP reuses the screen when
        // it is already on top, and FLAG_UPDATE_CURRENT updates an existing pending intent in
        // place.
        Intent notificationIntent = new Intent(this, MusicPlayerActivity.class);
        notificationIntent.setAction(Constants.MAIN_ACTION);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // All four button intents use request code 0, but Intent equality includes the action, so
        // each action gets its own PendingIntent.
        Intent previousIntent = new Intent(this, NotificationService.class);
        previousIntent.setAction(Constants.PREV_ACTION);
        PendingIntent ppreviousIntent = PendingIntent.getService(this, 0,
                previousIntent, 0);

        Intent playIntent = new Intent(this, NotificationService.class);
        playIntent.setAction(Constants.PLAY_ACTION);
        PendingIntent pplayIntent = PendingIntent.getService(this, 0,
                playIntent, 0);

        Intent nextIntent = new Intent(this, NotificationService.class);
        nextIntent.setAction(Constants.NEXT_ACTION);
        PendingIntent pnextIntent = PendingIntent.getService(this, 0,
                nextIntent, 0);

        Intent closeIntent = new Intent(this, NotificationService.class);
        closeIntent.setAction(Constants.STOPFOREGROUND_ACTION);
        PendingIntent pcloseIntent = PendingIntent.getService(this, 0, closeIntent, 0);



        views.setOnClickPendingIntent(R.id.status_bar_play,
                pplayIntent);
        bigViews.setOnClickPendingIntent(R.id.status_bar_play,
                pplayIntent);

        views.setOnClickPendingIntent(R.id.status_bar_next,
                pnextIntent);
        bigViews.setOnClickPendingIntent(R.id.status_bar_next,
                pnextIntent);

        views.setOnClickPendingIntent(R.id.status_bar_prev,
                ppreviousIntent);
        bigViews.setOnClickPendingIntent(R.id.status_bar_prev,
                ppreviousIntent);

        views.setOnClickPendingIntent(R.id.status_bar_collapse,
                pcloseIntent);
        bigViews.setOnClickPendingIntent(R.id.status_bar_collapse,
                pcloseIntent);

        Bitmap closeButtonIcon = Utils.getBitmapFromVectorDrawable(getApplicationContext(), R.drawable.close);
        bigViews.setImageViewBitmap(R.id.status_bar_collapse, closeButtonIcon);
        views.setImageViewBitmap(R.id.status_bar_collapse, closeButtonIcon);

        bigViews.setImageViewBitmap(R.id.status_bar_prev, Utils.getBitmapFromVectorDrawable(getApplicationContext(), R.drawable.player_skip_backward));
        bigViews.setImageViewBitmap(R.id.status_bar_next, Utils.getBitmapFromVectorDrawable(getApplicationContext(), R.drawable.player_skip_forward));

        views.setImageViewBitmap(R.id.status_bar_prev, Utils.getBitmapFromVectorDrawable(getApplicationContext(), R.drawable.player_skip_backward));
        views.setImageViewBitmap(R.id.status_bar_next, Utils.getBitmapFromVectorDrawable(getApplicationContext(), R.drawable.player_skip_forward));


        // The play button shows the pause icon while playing and the play icon otherwise,
        // including when there is no player.
        if (Core.getInstance().getDataHolder().getPlayer() != null) {
            if (Core.getInstance().getDataHolder().getPlayer().isPlaying()) {
                bigViews.setImageViewBitmap(R.id.status_bar_play, Utils.getBitmapFromVectorDrawable(getApplicationContext(), R.drawable.ic_pause_white));
                views.setImageViewBitmap(R.id.status_bar_play, Utils.getBitmapFromVectorDrawable(getApplicationContext(), R.drawable.ic_pause_white));
            }
            else {

                bigViews.setImageViewBitmap(R.id.status_bar_play, Utils.getBitmapFromVectorDrawable(getApplicationContext(), R.drawable.ic_play_white));
                views.setImageViewBitmap(R.id.status_bar_play, Utils.getBitmapFromVectorDrawable(getApplicationContext(), R.drawable.ic_play_white));
            }
        }
        else {
            bigViews.setImageViewBitmap(R.id.status_bar_play, Utils.getBitmapFromVectorDrawable(getApplicationContext(), R.drawable.ic_play_white));
            views.setImageViewBitmap(R.id.status_bar_play, Utils.getBitmapFromVectorDrawable(getApplicationContext(), R.drawable.ic_play_white));
        }

        // Title comes from the recently played item and artist from the data holder's singer
        // title, the same values setCurrentPlaying receives when a track starts.
        views.setTextViewText(R.id.status_bar_track_name, Core.getInstance().getDataHolder().getRecentlyPlayed().getTitle());

        bigViews.setTextViewText(R.id.status_bar_track_name, Core.getInstance().getDataHolder().getRecentlyPlayed().getTitle());

        views.setTextViewText(R.id.status_bar_artist_name, Core.getInstance().getDataHolder().getSingerTitle());

        bigViews.setTextViewText(R.id.status_bar_artist_name, Core.getInstance().getDataHolder().getSingerTitle());


        bigViews.setTextViewText(R.id.status_bar_album_name, "album ast");

        // On Android O and later the channel is created here, with high importance and no sound,
        // before startForeground. Creating a channel that already exists again is allowed.
        String channelId = "awadio_channel";
        String channelName = getString(R.string.app_name);
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(this, channelId)
                        .setChannelId(channelId).setVisibility(NotificationCompat.VISIBILITY_PUBLIC);

        // Maximum priority is set only when the keyguard is locked.
        if (((KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE)).isKeyguardLocked())
            builder.setPriority(Notification.PRIORITY_MAX);

        try
        {
            // The builder supplies only the channel and visibility. The custom views, ongoing
            // flag, tap intent and, above KitKat, the icon are written straight onto the
            // Notification fields.
            status = builder.build();

            status.contentView = views;
            status.bigContentView = bigViews;
            status.flags = Notification.FLAG_ONGOING_EVENT;
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT)
                status.icon = R.drawable.ic_new_logo;
            status.contentIntent = pendingIntent;

            NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
                channel.setSound(null, null);
                nm.createNotificationChannel(channel);
            }
            // startForeground both posts the notification and keeps the service in the foreground;
            // later calls with the same id replace it.
            startForeground(Constants.FOREGROUND_SERVICE, status);
        }
        catch (Exception ignored)
        {
        }

    }
    /**
     * Clearing the cached art forces showNotification to reload it, so a new track's art replaces
     * the old one.
     */
    private void refresh() {
        albumImage = null;
        showNotification();
    }
    public void gotoNext(AlbumMusicModel nowPlayingItem) {
        // Uses the player screen's shuffle setting. The lookup task runs in the background, not
        // waited for here; refresh runs from its success callback.
        new MusicPlayerActivity.GetNextMusic(getBaseContext(), nowPlayingItem)
                .setShuffle(MusicPlayerActivity.shuffleToggle)
                .setDoAfterSuccess(new Runnable() {
                    @Override
                    public void run() {
                        refresh();
                    }
                })
                .execute();
    }

    /**
     * Same as gotoNext except for setNext(false), which makes the lookup step backward.
     */
    public void gotoPrevious(AlbumMusicModel nowPlayingItem) {
        new MusicPlayerActivity.GetNextMusic(getBaseContext(), nowPlayingItem)
                .setNext(false)
                .setShuffle(MusicPlayerActivity.shuffleToggle)
                .setDoAfterSuccess(new Runnable() {
                    @Override
                    public void run() {
                        refresh();
                    }
                })
                .execute();
    }

    /**
     * Both play and pause rebuild the notification, which also switches the play/pause icon.
     */
    @Override
    public void played(MediaPlayer player) {
        refresh();
    }

    @Override
    public void paused(MediaPlayer player) {
        refresh();

    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        Log.d("onTaskRemoved", "onTaskRemovedddd" + rootIntent);
        Core.getInstance().getMediaPlayerObservable().pause();
        dismisNotification();
    }

}
